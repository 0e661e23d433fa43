/*
 * Starts Android DownloadManager downloads after a storage-permission prompt and keeps a shared
 * concurrent map from each enqueued download id to its URL. It also watches the downloads provider
 * so it can react when a tracked download ends. startSystemDownload asks for permission and then
 * calls doSystemDownload, which skips URLs already in the map, enqueues a request into the public
 * Downloads folder and records the id. Once registerReceiver has attached the content observer,
 * each change URI yields an id for checkDownStatus. That method queries the row, forgets the id
 * when the download ends or disappears, and schedules an install for a finished .apk file.
 */
package com.br.pl.download;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.base.sdkbaselib.thread.ThreadManager;
import com.br.pl.PApp;
import com.br.pl.R;
import com.br.pl.base.log.LogX;
import com.br.pl.permission.OnPermissionResultListener;
import com.br.pl.permission.SecPermissionActivity;
import com.br.pl.permission.SecPermissionActivityKt;
import com.br.pl.utils.ApkUtils;
import com.br.pl.utils.FileUtils;
import com.br.pl.utils.ToastUtil;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class SysDownloadManager {
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    private static final String TAG = "SysDownloadManager";
    public static final String DOWNLOAD_DIR = "SecDownload/";
    /**
     * Read by doSystemDownload to refuse a second request for a URL still in flight, and cleared
     * by checkDownStatus once a download succeeds, fails or vanishes from the provider.
     */
    private static final ConcurrentHashMap<Long, String> downloadingMap = new ConcurrentHashMap<>();

    /**
     * Filled on the first getManager call from the application context, so the cached service is
     * not tied to any Activity.
     */
    static DownloadManager manager;

    private static DownloadManager getManager(Context context) {
        if (manager == null) {
            manager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return manager;
    }

    /**
     * The download begins only when the listener reports every requested permission granted;
     * otherwise a permission_error toast is shown and nothing is enqueued.
     */
    public static void startSystemDownload(final Context context, final String url, String contentDisposition, String mimetype, final long contentLength) {
        final String permission = SecPermissionActivityKt.STORAGE_PERMISSIONS;
        SecPermissionActivity.Companion.show(context, permission, new OnPermissionResultListener() {
            @Override
            public void onPermissionGranted(boolean isAllGranted) {
                if (isAllGranted) {
                    doSystemDownload(context, url, contentDisposition, mimetype, contentLength);
                    return;
                }
                ToastUtil.show(context, R.string.permission_error);
            }
        });
    }

    public static void doSystemDownload(final Context context, final String url, String contentDisposition, String mimetype, final long contentLength) {

        final String fileName = FileUtils.guessFileName(url, contentDisposition, mimetype);
        // Exact string match against URLs already enqueued: a repeat request only shows a
        // "downloading..." toast and returns.
        for (String dUrl : downloadingMap.values()) {
            LogX.e(TAG, dUrl, url);
            if (dUrl.equals(url)) {
                ToastUtil.show(context, fileName + " downloading...", false);
                return;
            }
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        final String sdPath = FileUtils.getSDPath();
        // Without an SD path the request is abandoned with a toast before anything is enqueued.
        if (sdPath == null) {
            ToastUtil.show(context, "sdcard error");
            return;
        }
        // This directory is created under the SD path, but the request's destination is set
        // separately below through setDestinationInExternalPublicDir.
        File fileDir = new File(sdPath + "/" + DOWNLOAD_DIR);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // from Android 10 on, the system saves only into its standard public folders
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_DIR + fileName);
        try {
            // The id returned by enqueue is the one the provider later reports in change URIs, so
            // storing it with the URL is what lets checkDownStatus recognise this download; any
            // exception leaves the map unchanged and shows a retry toast.
            long downloadId = getManager(context).enqueue(request);
            downloadingMap.put(downloadId, url);
            ToastUtil.show(context, "downloading:" + fileName, false);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context.getApplicationContext(), "can't download now,please try again later");
        }
    }

    // Watches the downloads provider and checks the status of the changed download id
    private static ContentObserver mDownloadObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            LogX.w(TAG, "mDownloadObserver onChange uri = " + uri);
            // -1 stays when parseId cannot read a numeric last segment, so such notifications are
            // ignored.
            long downloadId = -1L;

            try {
                downloadId = ContentUris.parseId(uri);
            } catch (Exception e) {
                e.printStackTrace();
                LogX.printStacktrace(e);
            }
            if (-1L == downloadId) return;

            checkDownStatus(downloadId);
        }
    };

    /**
     * notifyForDescendants is true so changes on per-download child URIs under CONTENT_URI are
     * delivered, and onChange reads the download id from those child URIs.
     */
    public static void registerReceiver(Context context) {
        context.getApplicationContext().getContentResolver().registerContentObserver(CONTENT_URI, true, mDownloadObserver);
    }

    /**
     * After this, finished downloads are no longer checked and their ids stay in downloadingMap.
     */
    public static void unRegisterReceiver(Context context) {
        context.getApplicationContext().getContentResolver().unregisterContentObserver(mDownloadObserver);
    }

    /**
     * May be called for any id; only ids present in downloadingMap reach the install path, while
     * failed or missing ids are removed either way.
     */
    public static void checkDownStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        String downloadFilePath = null;
        try {
            c = getManager(PApp.Companion.getInstance()).query(query);
            if (c != null && c.moveToFirst()) {
                int downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long contentSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long downloadSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int progress = 0;
                // Progress is only logged: a total of -1 means the size is unknown, so any
                // received bytes count as 100; otherwise, e.g. 512 of 2048 bytes gives
                // 512*100/2048 = 25, multiplying first in long arithmetic so the result does not
                // truncate to 0.
                if (contentSize == -1 && downloadSize > 0) {
                    progress = 100;
                } else if (contentSize > 0) {
                    progress = (int) ((downloadSize) * 100 / contentSize);
                }
                LogX.e(TAG, "download " + progress + "%, downloadStatus = " + downloadStatus);
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    // The entry is removed right after the path is read, so a repeated change
                    // notification for the same finished download does not trigger a second
                    // install.
                    if (downloadingMap.get(downloadId) != null) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            downloadFilePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        } else {
                            // from Android N on, apps get the local uri, not the file name
                            String url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (url != null) {
                                downloadFilePath = new File(Uri.parse(url).getPath()).getAbsolutePath();
                            }
                        }
                        LogX.e(TAG, "downloadFilePath->", downloadFilePath);
                        downloadingMap.remove(downloadId);
                        // Only paths ending in lowercase .apk are passed to ApkUtils.install,
                        // posted through ThreadManager with a 1000 ms delay and the application
                        // instance as context.
                        if (!TextUtils.isEmpty(downloadFilePath) && downloadFilePath.endsWith(".apk")) {
                            final String finalDownloadFilePath = downloadFilePath;
                            ThreadManager.INSTANCE.postInUIDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ApkUtils.install(PApp.Companion.getInstance(), new File(finalDownloadFilePath), "");
                                }
                            }, 1000);
                        }
                    }
                } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                    // Forgetting the failed id lets the same URL be requested again.
                    downloadingMap.remove(downloadId);
                }
            } else {
                // cancelled or removed from the system's list, so no longer downloading
                downloadingMap.remove(downloadId);
            }
        } catch (Exception e) {
            // Query or column errors are printed and swallowed; the cursor is still closed in
            // finally.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
