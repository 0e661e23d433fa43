/*
 * Shares text or an image through the Android system share intent. For an image,
 * getFileUriFromPath first resolves the input to a local file, downloading http(s) addresses
 * inside a task given to ThreadManager. insertImageToSystem then registers that file with
 * MediaStore, and the returned content URI is sent with ACTION_SEND. A failed download or a failed
 * MediaStore insert ends in the same share_error toast.
 */
package com.br.pl.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.R
import com.br.pl.utils.FileUtils
import com.br.pl.utils.ToastUtil
import java.io.File
import java.io.FileNotFoundException
import java.net.URL

object ShareManager {

    fun shareWithSystem(context: Context, title: String) {
        val share_intent = Intent(Intent.ACTION_SEND)
        share_intent.type = "text/plain" //设置分享内容的类型
        share_intent.putExtra(Intent.EXTRA_TEXT, title)
        // The chooser wraps the intent so the user picks the target app under the share_to_friends
        // title.
        context.startActivity(Intent.createChooser(share_intent, context.resources.getString(R.string.share_to_friends)))
    }

    fun shareImageWithSystem(context: Context, fpath: String) {
        getFileUriFromPath(context, fpath, object : ShareFileDownListener {
            override fun onSuccess(fp: String) {
                val uri = insertImageToSystem(context, fp)
                // An empty string means MediaStore returned nothing or the file was not found, and
                // it takes the same failure path as a failed download.
                if (uri.isEmpty()) {
                    onFail()
                    return
                }
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "image/*"
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
                context.startActivity(shareIntent)
            }

            override fun onFail() {
                ToastUtil.show(context, R.string.share_error)
            }

        })
    }

    /**
     * Returns the MediaStore content URI string, or an empty string when the file is not found or
     * MediaStore does not take it.
     */
    internal fun insertImageToSystem(context: Context, imagePath: String): String {
        var url = ""
        try {
            // insertImage can return null, which the elvis operator turns into the empty string
            // that callers test for.
            url = MediaStore.Images.Media.insertImage(context.contentResolver, imagePath, "分享", "你对图片的描述") ?: ""
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        return url
    }

    fun getFileUriFromPath(context: Context, furl: String, listener: ShareFileDownListener) {
        ThreadManager.execute(Runnable {
            if (furl.startsWith("http://") || furl.startsWith("https")) {
                //描述路径的字符串
                val path = FileUtils.getAviliableStoragePath(context, "share_tmp") + "/share.png"
                val file = File(path)
                var success = FileUtils.downloadFile(URL(furl), file)
                if (success) {
                    listener.onSuccess(file.absolutePath)
                } else {
                    listener.onFail()
                }
            } else {
                listener.onSuccess(furl)
            }
        })
    }

    /**
     * Receives the resolved local file path from getFileUriFromPath, or onFail when the download
     * reports failure.
     */
    interface ShareFileDownListener {
        fun onFail()
        fun onSuccess(fp: String)
    }
}
