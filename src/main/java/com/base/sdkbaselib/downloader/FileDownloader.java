/*
 * Works out where a downloaded file should be saved and wraps the request in a FileDownloadTask.
 * downloadFile hands off to createOrResumeTask, which, when no path is given, takes a name from
 * the URL, picks an app storage folder and adds "_1" until the name is free. It then builds an
 * okdownload DownloadTask for that URL and file and returns the task record. The folder and
 * storage helpers are public and can be used on their own.
 */
package com.base.sdkbaselib.downloader;

import android.content.Context;
import android.os.Environment;

import com.liulishuo.okdownload.DownloadTask;

import java.io.File;
import java.io.IOException;

public class FileDownloader {

    public static FileDownloadTask downloadFile(final Context context, final String url, String savePath, FileDownloadListener fileDownloadListener) {
        return createOrResumeTask(context, url, savePath, fileDownloadListener);
    }

    private static FileDownloadTask createOrResumeTask(final Context context, final String url, String savePath, FileDownloadListener fileDownloadListener) {
        FileDownloadTask task = new FileDownloadTask();
        task.url = url;
        // Only a null savePath triggers naming; a path from the caller is used as given, even if a
        // file already exists there.
        if (savePath == null) {
            String fileName = getFileName(url);
            savePath = getAviliableStoragePath(context, "downloads") + "/";
            savePath = testAndGetIfNewFileNameAviliable(savePath, fileName);
        }
        task.savePath = savePath;

        new DownloadTask.Builder(url, new File(savePath))
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .build();

        return task;
    }

    /**
     * Recurses until a free name is found, each round putting "_1" before the last extension: if
     * "a.txt" and "a_1.txt" both exist, the result is "a_1_1.txt". A name with no dot or a
     * trailing dot, such as "README", gets the suffix at the end.
     */
    private static String testAndGetIfNewFileNameAviliable(String savePath, String fileName) {
        File checkFile = new File(savePath + fileName);
        if (checkFile.exists()) {
            String ext = "";
            if (fileName.contains(".") && !fileName.endsWith(".")) {
                String[] split = fileName.split("\\.");
                // keep the dot with the extension so "_1" goes before it
                ext = "." + split[split.length - 1];
                fileName = fileName.substring(0, fileName.lastIndexOf(ext));
            }
            return testAndGetIfNewFileNameAviliable(savePath, fileName + "_1" + ext);
        } else {
            return savePath + fileName;
        }
    }


    public static boolean createParentDir(File file) {
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                return parentFile.mkdirs();
            }
        }
        return true;
    }

    /**
     * Cuts off any query, then keeps what follows the last slash, so ".../x/a.apk?v=2" gives
     * "a.apk". ".../x/?v=2" leaves an empty name and falls through to the fallback.
     */
    private static String getFileName(String url) {
        if (url != null && !url.endsWith("/")) {
            if (url.contains("?")) {
                url = url.split("\\?")[0];
            }
            int startIndex = url.lastIndexOf("/") + 1;
            if (startIndex > 0) {
                url = url.substring(startIndex);
            }
            if (url.length() > 0) {
                return url;
            }
        }
        // A URL with no name of its own gets the current time in milliseconds plus ".file".
        return (System.currentTimeMillis()) + ".file";
    }

    public static boolean createNewFileAndParentDir(File file) {
        boolean b = createParentDir(file);
        if (b) {
            if (!file.exists()) {
                b = false;
                try {
                    b = file.createNewFile();
                } catch (IOException e) {
                }
            }
        }
        return b;
    }

    /**
     * Returns null when the app folder cannot be made, or when there is no app folder and external
     * storage is not mounted.
     */
    public static String getAviliableStoragePath(Context context, String folderName) {
        File externalFilesDir = context.getExternalFilesDir(folderName + "/");
        if (externalFilesDir != null) {
            if (createNewFileAndParentDir(externalFilesDir)) {
                return externalFilesDir.getAbsolutePath();
            }
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/newssdk/" + folderName + "/");
                try {
                    file.mkdirs();
                } catch (Exception e) {
                }
                return file.getAbsolutePath();
            }
        }

        return null;
    }
}
