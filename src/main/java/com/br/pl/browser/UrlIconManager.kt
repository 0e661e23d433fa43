package com.br.pl.browser

import android.graphics.Bitmap
import android.net.Uri
import com.br.pl.PApp
import java.io.File
import java.io.FileOutputStream

/**
 * Site icons kept as PNG files in the app's files dir, one per host, so every page of a site shares
 * its icon: "https://m.example.com/a?b" and "http://m.example.com/" give the same file.
 */
object UrlIconManager {

    private fun iconFile(url: String): File? {
        val host = Uri.parse(if (url.contains("://")) url else "http://$url").host
        if (host.isNullOrEmpty()) {
            return null
        }
        return File(File(PApp.instance.filesDir, "url_icons"), "$host.png")
    }

    /**
     * Null when no icon was saved for the URL's host.
     */
    fun getUrlIconFile(url: String): File? {
        val file = iconFile(url)
        return if (file != null && file.exists()) file else null
    }

    /**
     * Writes to a temporary file first and renames it, so a reader never sees half a file. A null
     * icon saves nothing.
     */
    fun saveUrlIcon(url: String, icon: Bitmap?) {
        val file = iconFile(url)
        if (icon == null || file == null) {
            return
        }
        file.parentFile.mkdirs()
        val tmp = File.createTempFile(file.name, ".tmp", file.parentFile)
        FileOutputStream(tmp).use { icon.compress(Bitmap.CompressFormat.PNG, 100, it) }
        if (!tmp.renameTo(file)) {
            tmp.delete()
        }
    }
}
