/*
 * Supplies the thumbnail for a file list entry by falling back step by step: first an embedded
 * thumbnail, then an image thumbnail, then an icon chosen by file type.
 */
package com.br.pl.data.model

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.br.pl.R
import com.br.pl.secfile.SecFileUtil

import java.io.File
import java.io.FileInputStream

class FilesItemVo(type: Int) : SecFileItemVo(type) {
    /**
     * Matches the lowercased type, so doc and docx share the word icon and ppt and pptx share the
     * slide icon. Any other value, empty included, gets the unknown icon.
     */
    private fun getBitmapByFileType(context: Context, fileExt: String): Bitmap? {
        when (fileExt) {
            "doc" -> {
                return BitmapFactory.decodeResource(context.resources, R.drawable.ic_ft_word)
            }
            "ppt" -> {
                return BitmapFactory.decodeResource(context.resources, R.drawable.ic_ft_ppt)
            }
            "txt" -> {
                return BitmapFactory.decodeResource(context.resources, R.drawable.ic_ft_txt)
            }
            "zip" -> {
                return BitmapFactory.decodeResource(context.resources, R.drawable.ic_ft_zip)
            }
            "docx" -> {
                return BitmapFactory.decodeResource(context.resources, R.drawable.ic_ft_word)
            }
            "pptx" -> {
                return BitmapFactory.decodeResource(context.resources, R.drawable.ic_ft_ppt)
            }
        }
        return BitmapFactory.decodeResource(context.resources, R.drawable.file_type_unknow)
    }


    override fun getThumb(context: Context): Bitmap? {
        if (isSecFile && thumbSize > 0) {
            return SecFileUtil.getThumb(path, metaSize, thumbSize)
        } else if (isImage()) {
            // Requires the context to be an Activity, since it is cast to one here.
            val resolver: ContentResolver = (context as Activity).contentResolver
            val thumb = SecFileUtil.getImageThumbnail(context, resolver, path)
            if (thumb == null) {
                var origin = File(path)
                // The name is appended straight to the directory string. For a path ending in
                // a.jpg, this looks for a.jpg._thumb there; if that file is absent, the type icon
                // is used.
                var thumbFile = File(SecFileUtil.getDownloadThumbbailDir() + origin.name + "._thumb")
                if (thumbFile.exists()) {
                    return BitmapFactory.decodeStream(FileInputStream(thumbFile.absolutePath))
                }
            } else {
                return thumb
            }
        }
        return getBitmapByFileType(context, fileType.lowercase())
    }
}
