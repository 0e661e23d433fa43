/*
 * Tracks file downloads both in the sec_download table and in an in-memory Vector that every
 * lookup and update goes through. initAllDownloads fills the Vector from the table and must run
 * first, because updates by id only act on items already in it. addToDownload inserts a row and
 * puts the new item first. The update methods change the item and, except for pausing, its row.
 * removeDownload drops the item and the row, and deletes the file unless another item still points
 * at it.
 */
package com.br.pl.data.download

import android.content.ContentValues
import android.content.Context
import com.br.pl.base.log.LogX
import com.br.pl.data.databsae.DBManager
import java.io.File
import java.util.Vector

object DownloadDataManager {

    /**
     * Only rows with a status above zero are loaded at start; STATUS_DELETED is the one value here
     * that falls outside that.
     */
    const val STATUS_DELETED = -1
    const val STATUS_PREPARE_DOWNLOAD = 1
    const val STATUS_DOWNLOADING = 2
    const val STATUS_DOWNLOAD_PAUSED = 3
    const val STATUS_DOWNLOAD_FAIL = 4
    const val STATUS_DOWNLOAD_SUCCESS = 5
    /**
     * Newest first: the load sorts by create_time descending and new items are inserted at index
     * 0.
     */
    private val downloadList: Vector<DownloadFileItemVo> = Vector()


    fun addToDownload(context: Context, url: String, name: String, fileType: String): Long {
        val db = DBManager.getWriteableDb(context)
        val value = ContentValues()
        val downloadItem = DownloadFileItemVo()
        downloadItem.name = name
        downloadItem.url = url
        downloadItem.createTime = System.currentTimeMillis()
        downloadItem.status = STATUS_PREPARE_DOWNLOAD
        downloadItem.fileType = fileType
        value.put("name", downloadItem.name)
        value.put("url", downloadItem.url)
        value.put("file_type", downloadItem.fileType)
        value.put("status", downloadItem.status)
        value.put("path", "")
        value.put("create_time", downloadItem.createTime)
        // The row id returned by insert, or -1 if SQLite reports a failure, becomes the item's id
        // for all later lookups.
        downloadItem.id = db.insert("sec_download", "name", value)
        downloadList.insertElementAt(downloadItem,0)
        LogX.e(downloadList)
        return downloadItem.id
    }


    fun initAllDownloads(context: Context) {
        val db = DBManager.getWriteableDb(context)
        val cursor = db.rawQuery("select * from sec_download where status >0 order by create_time desc", null)
        while (cursor.moveToNext()) {
            val downloadFileItemVo = DownloadFileItemVo()
            downloadFileItemVo.id = cursor.getLong(cursor.getColumnIndex("id"))
            downloadFileItemVo.name = cursor.getString(cursor.getColumnIndex("name"))
            downloadFileItemVo.url = cursor.getString(cursor.getColumnIndex("url"))
            downloadFileItemVo.createTime = cursor.getLong(cursor.getColumnIndex("create_time"))
            downloadFileItemVo.fileType = cursor.getString(cursor.getColumnIndex("file_type"))
            downloadFileItemVo.path = cursor.getString(cursor.getColumnIndex("path"))
            downloadFileItemVo.status = cursor.getInt(cursor.getColumnIndex("status"))
            // Rows left in prepare or downloading state are listed as failed; the table keeps the
            // old status until another update writes it.
            if (downloadFileItemVo.status == STATUS_DOWNLOADING || downloadFileItemVo.status == STATUS_PREPARE_DOWNLOAD) {
                downloadFileItemVo.status = STATUS_DOWNLOAD_FAIL
            }
            // A finished row whose file no longer exists is skipped, but its row stays in the
            // table.
            if(downloadFileItemVo.status == STATUS_DOWNLOAD_SUCCESS){
                val file =File(downloadFileItemVo.path)
                if(!file.exists()){
                    continue
                }
            }
            downloadList.add(downloadFileItemVo)
        }

        cursor.close()

    }

    /**
     * Returns the shared Vector itself, so callers see the live list and any change they make to
     * it.
     */
    fun getAllDownloads(context: Context): Vector<DownloadFileItemVo> {
        LogX.e(downloadList)
        return downloadList
    }

    fun updateDownloadProgress(context: Context, id: Long, downSize: Long, totalSize: Long) {
        val downloadFileItemVo = getDownloadFileItemVoById(id)
        if (downloadFileItemVo != null) {
            downloadFileItemVo.status = STATUS_DOWNLOADING
            downloadFileItemVo.downSize = downSize
            downloadFileItemVo.totalSize = totalSize
            doUpdateProgress(context, id, downloadFileItemVo.downSize, downloadFileItemVo.totalSize)
        }
    }

    /**
     * Scans the whole list and keeps the last match, returning null when the id is not loaded.
     */
    fun getDownloadFileItemVoById(id: Long): DownloadFileItemVo? {
        var find: DownloadFileItemVo? = null
        for (item in downloadList) {
            if (item.id == id) {
                find = item
            }
        }
        return find
    }

    private fun doUpdateProgress(context: Context, id: Long, downSize: Long, totalSize: Long) {
        val db = DBManager.getWriteableDb(context)
        db.execSQL("update  sec_download set status=?,total_size=?,down_size=? where id=?", arrayOf(STATUS_DOWNLOADING, totalSize, downSize, id))
    }

    /**
     * Only the in-memory status changes; the row still says downloading, so after a restart
     * initAllDownloads turns a paused item into STATUS_DOWNLOAD_FAIL.
     */
    fun setStatusPaused(context: Context, id: Long) {
        val downloadFileItemVo = getDownloadFileItemVoById(id)
        if (downloadFileItemVo != null) {
            downloadFileItemVo.status = STATUS_DOWNLOAD_PAUSED
        }
    }

    fun removeDownload(context: Context, id: Long) {
        var path = ""
        for (vo in downloadList) {
            if (vo.id == id) {
                path = vo.path
                // Breaking right after remove keeps the loop from stepping on through the changed
                // Vector.
                downloadList.remove(vo)
                break
            }
        }
        var isPathInUse: Boolean = false
        // The file is kept if another item still has the same path: with two items saved to one
        // file, removing one leaves the file for the other.
        outer@for (vo in downloadList) {
            if (path != "" && vo.path == path) {
                isPathInUse = true
                break@outer
            }
        }

        if (!isPathInUse) {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }

        }

        // The row is deleted even when no item with this id was in memory.
        val db = DBManager.getWriteableDb(context)
        db.execSQL("delete from sec_download where id=?", arrayOf(id))


    }

    /**
     * As with the progress update, nothing is written when the id is not in the loaded list.
     */
    fun updateDownloadSavePathAndStatus(context: Context, id: Long, path: String, status: Int) {
        val downloadFileItemVo = getDownloadFileItemVoById(id)
        if (downloadFileItemVo != null) {
            downloadFileItemVo.path = path
            downloadFileItemVo.status = status
            val db = DBManager.getWriteableDb(context)
            db.execSQL("update  sec_download set path=?,status=? where id=?", arrayOf(downloadFileItemVo.path, downloadFileItemVo.status, id))
        }
    }

}
