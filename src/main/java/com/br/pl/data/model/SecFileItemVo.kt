/*
 * Describes one entry of a file list, either a divider or a file as set by type, with the metadata
 * needed to find an embedded thumbnail. Instances sort newest first by lastModify.
 */
package com.br.pl.data.model

import android.content.Context
import android.graphics.Bitmap

import com.br.pl.secfile.SecFileUtil

const val SEC_ITEM_TYPE_DIVIDER = 0
const val SEC_ITEM_TYPE_FILE = 1

open class SecFileItemVo(type: Int) : Comparable<SecFileItemVo> {
    var lastModify: Long = 0;
    var metaSize = 0
    var originName = ""
    var originPath = ""
    open var originSize: Long = 0
    var md5 = ""
    var ver = 1
    var path = ""
    var title = ""
    var type = type
    var fileType = ""
    var isSecFile = true
    var thumbSize = 0

    /**
     * Reads the embedded thumbnail whenever thumbSize is positive, whatever isSecFile holds;
     * otherwise it returns null.
     */
    open fun getThumb(context: Context): Bitmap? {
        if (thumbSize > 0) {
            return SecFileUtil.getThumb(path, metaSize, thumbSize)
        }
        return null
    }

    /**
     * Uses substring checks, so both extensions like jpg and values like image/jpeg match.
     */
    open fun isImage(): Boolean {
        val fileType = fileType.lowercase()
        return fileType.contains("jpg")
                || fileType.contains("png")
                || fileType.contains("jpeg")
                || fileType.contains("gif")
                || fileType.contains("webp")
    }

    open fun isVideo(): Boolean {
        val fileType = fileType.lowercase()
        return fileType.contains("mp4") ||
                fileType.contains("mov") || fileType.contains("3gp")
    }

    fun isAPK(): Boolean {
        val fileType = fileType.lowercase()
        // Only the apk check ignores case; the package-archive check uses fileType as stored.
        return fileType.contains("apk") || this.fileType.contains("application/vnd.android.package-archive")
    }

    override fun compareTo(other: SecFileItemVo): Int {
        // Sorts the larger lastModify first, which gives newest-first lists; equal times compare equal.
        return other.lastModify.compareTo(lastModify)
    }
}
