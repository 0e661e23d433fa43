/*
 * Helpers for picked files: resolves a Uri to a path and classifies a name or URL as video or
 * photo by a case-insensitive extension check.
 */
package com.br.pl.secfile;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.br.pl.base.log.LogX;
import com.br.pl.utils.SelFileUtils;

import org.jetbrains.annotations.NotNull;

public class AlUtils {

    @Nullable
    public static String getFileAbsolutePath(Activity context, Uri uri) {
        // Any Throwable from SelFileUtils, errors included, becomes null, so callers must handle a
        // null path.
        try {
            return SelFileUtils.getPathFromUri(context, uri);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @NotNull
    public static Boolean isVideo(@NotNull String url) {
        // Lowercasing makes CLIP.MP4 match, and only the end of the string is tested, so a URL
        // with a query after the extension does not count.
        url = url.toLowerCase();
        if (url.endsWith(".mkv") || url.endsWith(".wmv") || url.endsWith(".mp4") || url.endsWith(".avi")
                || url.endsWith(".mpeg") || url.endsWith(".3gp") || url.endsWith(".webm")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPhoto(@NotNull String url) {
        // Logs the input, then applies the same lowercase suffix test as isVideo to image
        // extensions.
        LogX.e(url);
        url = url.toLowerCase();
        if (url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".jpeg") || url.endsWith(".gif")
                || url.endsWith(".webp")) {
            return true;
        } else {
            return false;
        }
    }
}
