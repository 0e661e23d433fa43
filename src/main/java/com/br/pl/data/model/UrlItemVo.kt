/*
 * Holds one saved url entry. The history and favorite managers fill only id, title, url and
 * createTime.
 */
package com.br.pl.data.model

open class UrlItemVo() {
    var id = 0
    var icon = ""
    var title = ""
    var url = ""
    var iconBase64 = ""
    var extra1 = ""
    var extra2 = ""
    var extra3 = ""
    var status = 0
    var createTime: Long = 0L
    var modifyTime: Long = 0L
    var sync_status = 0
}
