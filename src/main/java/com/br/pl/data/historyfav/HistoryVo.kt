/*
 * A history entry; it adds nothing to the fields of UrlItemVo.
 */
package com.br.pl.data.historyfav

import com.br.pl.data.model.UrlItemVo

class HistoryVo : UrlItemVo() {

}
