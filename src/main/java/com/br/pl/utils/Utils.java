package com.br.pl.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.br.pl.base.log.LogX;

import java.io.File;
import java.util.regex.Pattern;

public class Utils {

    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    public static boolean isContainChinese(String s) {
        return s != null && CHINESE.matcher(s).find();
    }

    /**
     * Hands url to the system to open, in a new task.
     */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogX.e("no app opens", url, e);
        }
    }

    /**
     * Tells the media store that the file was added, so the gallery shows it.
     */
    public static void refreshAlbumAdd(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Tells the media store that the file is gone: scanning a missing path drops its entry.
     */
    public static void refreshAlbumRemove(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }
}
