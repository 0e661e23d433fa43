/*
 * File helpers for the rest of the app: shareable URIs, readable sizes, blocking HTTP downloads,
 * raw resources, opening a file in another app, and stream copying. downloadFile, getRawData and
 * copy(File, File) all move their bytes through the private copy(InputStream, OutputStream).
 * ApkUtils.install and openFile both get their URI from getUriForFile. The storage-path and
 * parent-directory helpers pass straight through to FileDownloader, and no state is kept between
 * calls.
 */
package com.br.pl.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.base.sdkbaselib.downloader.FileDownloader;
import com.br.pl.base.log.LogX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Locale;

public class FileUtils {

    /**
     * Authority of com.br.pl.download.SecFileProvider (AndroidManifest.xml).
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.br.pl.fileprovider";

    /**
     * A content:// URI through SecFileProvider from Android N on, where file:// URIs can't leave
     * the app; a file:// URI before.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * A size for people, e.g. "512B", "12.3KB", "4.0MB", "1.2GB".
     */
    public static String FormetFileSize(long size) {
        // One decimal place. For example, 1536 gives 1536 / 1024.0 = 1.5, so "1.5KB". Anything
        // below 1024, negatives included, prints as whole bytes, e.g. "512B".
        DecimalFormat df = new DecimalFormat("0.0");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String getAviliableStoragePath(Context context, String folderName) {
        return FileDownloader.getAviliableStoragePath(context, folderName);
    }

    public static boolean createParentDir(File file) {
        return FileDownloader.createParentDir(file);
    }

    /**
     * Downloads url into file, blocking; false on any failure.
     */
    public static boolean downloadFile(URL url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Both the connect and each read wait at most 15 seconds. A stalled server therefore
            // ends in a timeout IOException and false, not a hang.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 returns before the file is opened, so nothing is written
            // for a refused request.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            createParentDir(file);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return true;
        } catch (IOException e) {
            LogX.e("download failed", url, e);
            return false;
        } finally {
            // Runs on every exit, the early non-200 return included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The raw resource as UTF-8 text, "" if it can't be read.
     */
    public static String getRawData(Context context, int rawRes) {
        // The whole resource is read into memory and then decoded as UTF-8. Any failure, a missing
        // resource id included, gives "".
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Opens the file in the app that handles its type.
     */
    public static void openFile(Context context, File file) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriForFile(context, file), TextUtils.isEmpty(mime) ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogX.e("no app opens", file, e);
        }
    }

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    /**
     * The shared storage root, or null when it is not mounted.
     */
    public static String getSDPath() {
        // Any state other than MEDIA_MOUNTED, read-only included, gives null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Copies in 8 KB chunks until read stops returning bytes at end of stream. Neither stream
        // is closed here; the callers own both.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
