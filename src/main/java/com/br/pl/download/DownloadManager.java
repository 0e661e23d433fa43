/*
 * Wraps the FileDownloader library. init sets its download folder and registers one status
 * listener, which sends each progress, completion and failure event to that URL's listener in
 * downMap and to every listener in globalDownMap. startDownloadFileToDownloads asks the user to
 * confirm first. doDownloadWithDownloader refuses a URL already in downMap, records a row through
 * DownloadDataManager and calls beginDownload, whose listener writes progress and status back to
 * that row, shows a progress notification and installs finished APKs. init must run before any
 * other download call.
 */
package com.br.pl.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.br.pl.R;
import com.br.pl.base.log.LogX;
import com.br.pl.data.download.DownloadDataManager;
import com.br.pl.secfile.SecFileUtil;
import com.br.pl.ui.ConfirmDownloadView;
import com.br.pl.utils.ApkUtils;
import com.br.pl.utils.FileUtils;
import com.br.pl.utils.NotificationUtils;
import com.br.pl.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class DownloadManager {
    private final static String TAG = "DownloadManager";


    /**
     * Maps each URL to the listener of its running download. A URL present here counts as in
     * progress, and a second start for it is refused.
     */
    private static ConcurrentHashMap<String, DownloadListener> downMap = new ConcurrentHashMap<>();
    /**
     * Holds observers of every download. They are keyed by generated strings, so one listener
     * instance may appear under several keys.
     */
    private static ConcurrentHashMap<String, DownloadListener> globalDownMap = new ConcurrentHashMap<>();

    public interface DownloadListener {
        /**
         * Progress and total are byte counts taken from DownloadFileInfo.
         */
        public void onProgress(long progress, long total);
        public void onComplete(DownloadFileInfo fileInfo);
        public void onFail(DownloadFileInfo fileInfo, String msg);
    }

    public static void init(Context context) {
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(context);
        builder.configFileDownloadDir(FileUtils.getAviliableStoragePath(context, "download"));
        builder.configDebugMode(true);
        FileDownloader.init(builder.build());
        // Without this registration no library event would reach downMap or globalDownMap.
        FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
    }

    private static OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            String url = downloadFileInfo.getUrl();
            // The URL's own listener is told first, then every global listener, all with the same
            // byte counts.
            DownloadListener listener = downMap.get(url);
            if (listener != null) {
                listener.onProgress(downloadFileInfo.getDownloadedSizeLong(), downloadFileInfo.getFileSizeLong());
            }

            for (DownloadListener l :  globalDownMap.values()) {
                l.onProgress(downloadFileInfo.getDownloadedSizeLong(), downloadFileInfo.getFileSizeLong());
            }
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onFileDownloadStatusCompleted(final DownloadFileInfo downloadFileInfo) {
            String url = downloadFileInfo.getUrl();
            // a finished download is no longer in progress, whoever started it
            DownloadListener listener = downMap.remove(url);
            if (listener != null) {
                listener.onComplete(downloadFileInfo);
            }

            // Global listeners hear the completion of every URL, including URLs with no downMap
            // entry.
            for (DownloadListener l :  globalDownMap.values()) {
                l.onComplete(downloadFileInfo);
            }
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            // Removing the entry on failure, as on completion, lets the same URL be started again
            // through doDownloadWithDownloader.
            DownloadListener listener = downMap.remove(url);
            if (listener != null) {
                listener.onFail(downloadFileInfo, failReason.getMessage());
            }
            for (DownloadListener l : globalDownMap.values()) {
                l.onFail(downloadFileInfo, failReason.getMessage());
            }
        }

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {

        }

    };

    public static void startDownloadFileToDownloads(final Context context,
                                                    final String url, final String contentDisposition, final String mimetype,
                                                    final long contentLength) {
        // This name is used only for the confirmation view. Nothing happens if the user cancels.
        String fileName = FileUtils.guessFileName(url, contentDisposition, mimetype);
        ConfirmDownloadView.Companion.show(context, fileName, url, new ConfirmDownloadView.PopWindowResultListener() {
            @Override
            public void onPopSure() {
                doDownloadWithDownloader(context, url, contentDisposition, mimetype, contentLength);
            }

            @Override
            public void onPopCancel() {

            }
        });
    }
    public static void doDownloadWithDownloader(final Context context,
                                                final String url, final String contentDisposition, final String mimetype,
                                                final long contentLength) {

        final String fileName = FileUtils.guessFileName(url, contentDisposition, mimetype);

        final Set<String>  set = downMap.keySet();
        for (String name : set) {
            LogX.e(TAG, name, url);
            // A URL counts as a duplicate only on exact string equality, so the same file under a
            // different query string is downloaded again.
            if (name.equals(url)) {
                String msg = fileName + " " + context.getResources().getString(R.string.in_downloading);
                ToastUtil.show(context, msg, false);
                return;
            }
        }

        String msg = context.getResources().getString(R.string.downloading) + " " + fileName;
        ToastUtil.show(context, msg, false);
        // The returned id keys the row that every later progress and status update writes to.
        final long downloadId = DownloadDataManager.INSTANCE.addToDownload(context, url, fileName, mimetype);
        LogX.e(url, fileName, mimetype);
        beginDownload(context, downloadId, url);
    }
    public static void beginDownload(final Context context, final long downloadId, final String url) {
        // This name is guessed from the URL alone, without content disposition or MIME type, so it
        // can differ from the name stored in the row. It is used for the notification text and the
        // .apk check.
        final String fileName = FileUtils.guessFileName(url, null, null);
        // Using the URL's hash as the notification id means each progress update replaces the same
        // notification. Two URLs with equal hashes would share one notification.
        final int notifyId = url.hashCode();
        startDownload(url, new DownloadListener() {

            @Override
            public void onProgress(long progress, long total) {


                DownloadDataManager.INSTANCE.updateDownloadProgress(context, downloadId, progress, total);

                Intent intent;
                try {
                    // The tap target is loaded by class name. If that class is absent, the
                    // notification gets an empty intent. The data URI carries the row id.
                    intent = new Intent(context, Class.forName("com.torlaren.secandroid.LauncherActivity"));
                    intent.putExtra("target_page", "download");
                    intent.setAction("show_page_download");
                    intent.setData(Uri.parse("sec://page.download/?id=" + downloadId));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    intent = new Intent();
                }

                // For example, 3,500,000 of 7,000,000 bytes gives 50. A total of zero or less
                // gives 0, which avoids dividing by zero, and the multiplication is done in long.
                int percent = total > 0 ? (int) (progress * 100 / total) : 0;

                // The notification uses the "sec_download" channel and appears only on API 26 and
                // later. Older versions still get row updates but no notification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationUtils.showNotification(intent, "正在下载:" + fileName + " " + percent + "%", "", notifyId, "sec_download", percent, 100);
                }
            }

            @Override
            public void onComplete(DownloadFileInfo fileInfo) {
                DownloadDataManager.INSTANCE.updateDownloadSavePathAndStatus(context, downloadId, fileInfo.getFilePath(), DownloadDataManager.STATUS_DOWNLOAD_SUCCESS);


                // The guessed name is checked case-insensitively, while the library's file name is
                // checked case-sensitively.
                if (fileName.toLowerCase().endsWith(".apk") || fileInfo.getFileName().endsWith(".apk")) {
                    LogX.e("preparing install ...");
                    File file = new File(fileInfo.getFilePath());
                    ApkUtils.install(context, file, url);
                }

                downMap.remove(url);
            }

            @Override
            public void onFail(DownloadFileInfo fileInfo, String msg) {
                // A failure clears the stored save path along with setting the failed status.
                DownloadDataManager.INSTANCE.updateDownloadSavePathAndStatus(context, downloadId, "", DownloadDataManager.STATUS_DOWNLOAD_FAIL);


                downMap.remove(url);
            }
        });
    }

    public static void redownload(final Context context, final long downloadId, final  String url) {
        // The row is reset to zero progress and the prepare status before the old download is
        // deleted.
        DownloadDataManager.INSTANCE.updateDownloadProgress(context, downloadId, 0, 0);
        DownloadDataManager.INSTANCE.updateDownloadSavePathAndStatus(context, downloadId, "", DownloadDataManager.STATUS_PREPARE_DOWNLOAD);
        downMap.remove(url);
        LogX.e(url);
        // The download restarts only after the library reports the delete result. On success the
        // reported URL must match; on failure it restarts regardless.
        FileDownloader.delete(url, true, new OnDeleteDownloadFileListener() {

            @Override
            public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo) {

            }

            @Override
            public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo) {

                if (downloadFileInfo.getUrl().equals(url)) {
                    beginDownload(context, downloadId, url);
                }
            }

            @Override
            public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {
                beginDownload(context, downloadId, url);
            }
        });
    }
    public static void pauseDownload(final Context context, final long downloadId, String url) {
        // The paused status is written and the URL is dropped from downMap, so a later resume or
        // start is not refused.
        DownloadDataManager.INSTANCE.setStatusPaused(context, downloadId);

        FileDownloader.pause(url);
        downMap.remove(url);
    }
    public static void removeDownload(final Context context, final long downloadId, String url) {
        FileDownloader.delete(url, false, null);
        DownloadDataManager.INSTANCE.removeDownload(context, downloadId);
        downMap.remove(url);
    }
    public static void resumeDownload(final Context context, final long downloadId, String url) {
        // Resuming runs a fresh beginDownload with the same row id, which registers a new per-URL
        // listener.
        beginDownload(context, downloadId, url);
    }

    public static void startDownload(String url, DownloadListener listener) {
        // Any listener already stored for this URL is overwritten, so only the latest caller
        // receives per-URL events.
        FileDownloader.start(url);

        downMap.put(url, listener);
    }


    /**
     * Copies the file into the download folder, avoiding name clashes, then deletes the source. It
     * returns the new absolute path, or null if the source is missing or any step fails.
     */
    public static String moveToDownloadFolderWithExt(String fileName, String ext) {
        try {
            File file = new File(fileName);
            if (file.exists()) {
                String name = file.getName();
                // A null ext, or a path already ending in ext, keeps the name. "image" adds ".png"
                // unless the path ends in a common image extension, and any other ext is appended.
                // For example, "/tmp/a" with ".pdf" becomes "a.pdf".
                if (ext != null && (!fileName.endsWith(ext))) {
                    if (ext.equals("image")) {
                        if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".png")
                                || fileName.toLowerCase().endsWith(".gif") || fileName.toLowerCase().endsWith(".webp")
                                || fileName.toLowerCase().endsWith(".jpeg")) {

                        }else {
                            name += ".png";
                        }
                    } else {
                        name += ext;
                    }
                }
                // The download folder path is joined by plain concatenation, so it must end with a
                // separator.
                String sdcardPath = SecFileUtil.INSTANCE.getDownloadDir() + name;

                File desFile = new File(sdcardPath);
                int i = 0;
                // For example, if "a.png" is taken, "1_a.png" is tried next, then "2_a.png", until
                // a free name is found.
                while (desFile.exists()) {
                    desFile = new File(SecFileUtil.INSTANCE.getDownloadDir() + (++i) + "_" + name);
                }

                try {

                    FileUtils.createParentDir(desFile);
                    FileUtils.copy(file, desFile);
                    // The source is deleted only after the copy returns without an exception, and
                    // the delete result is not checked.
                    file.delete();

                    return desFile.getAbsolutePath();
                } catch (IOException e) {

                    e.printStackTrace();
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void registerDownloadListener(DownloadListener listener) {
        // The random part keeps keys distinct, so registering one listener twice creates two
        // entries and it is notified twice per event.
        String key = "glo_" + Math.random() + listener.hashCode();
        globalDownMap.put(key, listener);
    }

    public static void unRegisterDownloadListener(DownloadListener listener) {
        Set<String>  set = globalDownMap.keySet();

        // Entries are matched by identity, and only the first match is removed, so a listener
        // registered twice needs two calls.
        for (String k : set) {
            DownloadListener lis = globalDownMap.get(k);
            if (lis == listener) {
                globalDownMap.remove(k);
                break;
            }
        }
    }
}
