package com.br.pl.data.download

import com.br.pl.data.model.SEC_ITEM_TYPE_FILE
import com.br.pl.data.model.SecFileItemVo
import java.io.File

/**
 * One row of the download list (table sec_download). fileType holds the MIME type given by the web
 * page, so isImage() and isAPK() work on it. A download is a plain file, not a .sec container.
 */
class DownloadFileItemVo : SecFileItemVo(SEC_ITEM_TYPE_FILE) {
    /** Row id from db.insert, or -1 when the insert failed. */
    var id: Long = 0
    /** Display name; originName follows it, since the shared dialogs show originName. */
    var name = ""
        set(value) {
            field = value
            originName = value
        }
    var url = ""
    var createTime: Long = 0
    /** One of DownloadDataManager.STATUS_*. */
    var status = 0
    var downSize: Long = 0
    var totalSize: Long = 0

    /** The whole file is the original, so SecPhotoViewer reads all of it from offset 0. */
    override var originSize: Long
        get() = File(path).length()
        set(value) {}

    init {
        isSecFile = false
    }
}
