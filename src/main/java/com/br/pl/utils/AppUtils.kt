/*
 * Opens an installed app by package name, or otherwise downloads its APK and hands the file to the
 * installer, with a toast as feedback either way. A shared concurrent map holds one progress
 * object per package-plus-url request, and the download listener writes into it. While that entry
 * exists, repeat calls only toast the current percentage and start no second download. The entry
 * is removed on open, on completion or on failure, so the next call starts over.
 */
package com.br.pl.utils

import android.content.Context
import com.br.pl.PApp
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.download.DownloadManager
import org.wlf.filedownloader.DownloadFileInfo
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object AppUtils {
    val TAG = AppUtils::class.java.simpleName

    // download progress keyed by package name + url
    val progressMap = ConcurrentHashMap<String, ProgressObj>()

    fun openOrDownload(
        ctx: Context,
        label: String, pkg: String, url: String
    ) {
        val ctx = ctx.applicationContext
        val id = pkg + url

        if (!progressMap.containsKey(id)) {
            progressMap[id] = ProgressObj(0, 0) // reset progress initially
            val p = progressMap[id]!!

            if (PackageUtils.isPackageInstalled(ctx, pkg)) {
                PackageUtils.openApp(ctx, pkg)
                progressMap.remove(id)
            } else {
                // On this path the entry was just created as zeros, so the percentage is empty
                // here.
                val percentString = if (p.downloaded > 0 && p.total > 0)
                    "${(p.downloaded * 100 / p.total).toInt()}%"
                else "" //show % if available
                ToastUtil.show(ctx, "${ctx.resources.getString(R.string.preparing_app)} $label $percentString")
                // else download and install
                DownloadManager.startDownload(url, object : DownloadManager.DownloadListener {
                    // Mutates the same object that the else branch reads for later toasts.
                    override fun onProgress(downSize: Long, totalSize: Long) {
                        p.downloaded = downSize
                        p.total = totalSize
                    }

                    override fun onComplete(fi: DownloadFileInfo) {
                        ApkUtils.install(PApp.instance, File(fi.filePath), url)
                        progressMap.remove(id)
                    }

                    override fun onFail(fi: DownloadFileInfo?, errMsg: String?) {
                        progressMap.remove(id)
                        ToastUtil.show(ctx, "error opening app ${errMsg.orEmpty()}") // TODO: move string to strings.xml
                    }
                })
            }
        } else {
            LogX.e(TAG, "downloading..", pkg, url)
            val p = progressMap[id]!!
            // Integer percent, e.g. 512 of 2048 bytes gives 25%; unknown totals show nothing.
            val percentString = if (p.downloaded > 0 && p.total > 0)
                "${(p.downloaded * 100 / p.total).toInt()}%"
            else ""
            ToastUtil.show(ctx, "${ctx.resources.getString(R.string.preparing_app)} $label $percentString")
        }
    }

    data class ProgressObj(
        var total: Long,
        var downloaded: Long
    )
}
