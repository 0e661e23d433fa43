// Stand-in for org.wlf's FileDownloader (not served by any registry here): a small working downloader
// on okhttp. start(url) downloads on a thread of its own into the configured folder, under the name
// the server gives (the same name taken by another file gets a "1_", "2_"... prefix); the registered
// listeners hear of progress, completion and failure on the main thread. pause(url) stops a running
// download and keeps what has come; start(url) then asks the server for the rest (Range), or takes
// the whole file again when the server sends it whole. delete(url, ...) stops a download and forgets it.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.URLUtil;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener.DeleteDownloadFileFailReason;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FileDownloader {

    private static final String TAG = "FileDownloader";
    private static final long PROGRESS_INTERVAL_MS = 500;

    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Records live only in this in-memory map and are lost when the process ends, unlike the
     * library, which keeps its download records in a database across restarts.
     */
    private static final Map<String, DownloadFileInfo> RECORDS = new ConcurrentHashMap<>();
    private static final CopyOnWriteArrayList<OnFileDownloadStatusListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static FileDownloadConfiguration sConfiguration;

    private interface StatusEvent {
        void tell(OnFileDownloadStatusListener listener);
    }

    private FileDownloader() {
    }

    public static void init(FileDownloadConfiguration configuration) {
        sConfiguration = configuration;
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        LISTENERS.addIfAbsent(listener);
    }

    /** Starts downloading url, unless it is being downloaded already; a paused download goes on where it stopped. */
    public static void start(String url) {
        final DownloadFileInfo current = RECORDS.get(url);
        if (current != null && !current.finished && !current.paused) {
            return;
        }
        final DownloadFileInfo info = new DownloadFileInfo(url, sConfiguration.getFileDownloadDir());
        RECORDS.put(url, info);
        // Each start runs on a plain thread of its own, and no waiting, preparing or prepared
        // callback is ever sent before bytes arrive, whereas the library reports those states to
        // its status listeners first.
        info.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (current != null && current.paused) {
                    try {
                        // its part is complete once its thread has ended
                        current.thread.join();
                    } catch (InterruptedException e) {
                        return;
                    }
                    info.temp = current.temp;
                }
                download(info);
            }
        }, TAG);
        info.thread.start();
    }

    /** Stops url's download and keeps what has come, for start(url) to go on with. */
    public static void pause(String url) {
        DownloadFileInfo info = RECORDS.get(url);
        if (info != null && !info.finished) {
            // No onFileDownloadStatusPaused reaches the listeners here, unlike the library, which
            // reports the paused state. Because stopped is set, report() also drops any event the
            // cancelled download posts afterwards, so a pause ends silently.
            info.paused = true;
            info.stopped = true;
            Call call = info.call;
            if (call != null) {
                call.cancel();
            }
        }
    }

    /** Stops url's download and forgets it; deleteDownloadedFileInPath also deletes the saved file. */
    public static void delete(final String url, boolean deleteDownloadedFileInPath,
                              final OnDeleteDownloadFileListener listener) {
        final DownloadFileInfo info = RECORDS.remove(url);
        if (info != null) {
            info.stopped = true;
            Call call = info.call;
            if (call != null) {
                call.cancel();
            }
            String path = info.getFilePath();
            if (deleteDownloadedFileInPath && path != null) {
                new File(path).delete();
            }
            if (info.temp != null) {
                info.temp.delete();
            }
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (info == null) {
                    listener.onDeleteDownloadFileFailed(null, new DeleteDownloadFileFailReason("no download of " + url));
                } else {
                    listener.onDeleteDownloadFilePrepared(info);
                    listener.onDeleteDownloadFileSuccess(info);
                }
            }
        });
    }

    private static void download(final DownloadFileInfo info) {
        File temp = info.temp;
        try {
            Request.Builder request = new Request.Builder().url(info.getUrl());
            if (temp != null) {
                request.header("Range", "bytes=" + temp.length() + "-");
            }
            Call call = CLIENT.newCall(request.build());
            info.call = call;
            if (info.stopped) {
                return;
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                }
                ResponseBody body = response.body();
                MediaType type = body.contentType();
                String fileName = URLUtil.guessFileName(info.getUrl(), response.header("Content-Disposition"),
                        type == null ? null : type.type() + "/" + type.subtype());
                // 206: the rest of a paused download, which goes after its part; otherwise the whole file
                boolean append = temp != null && response.code() == 206;
                long kept = append ? temp.length() : 0;
                info.setFileSize(body.contentLength() < 0 ? -1 : kept + body.contentLength());
                info.addDownloadedSize(kept);
                if (!append) {
                    if (temp != null) {
                        temp.delete();
                    }
                    File dir = new File(info.getFileDir());
                    dir.mkdirs();
                    temp = File.createTempFile("download", ".temp", dir);
                }
                info.temp = temp;
                long startMs = System.currentTimeMillis();
                long reportedMs = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp, append)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while (!info.stopped && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        info.addDownloadedSize(n);
                        long now = System.currentTimeMillis();
                        if (now - reportedMs >= PROGRESS_INTERVAL_MS) {
                            reportedMs = now;
                            reportDownloading(info, now - startMs);
                        }
                    }
                }
                if (info.stopped) {
                    return;
                }
                save(info, temp, fileName);
            }
            info.finished = true;
            if (sConfiguration.isDebugMode()) {
                Log.d(TAG, "downloaded " + info.getUrl() + " to " + info.getFilePath());
            }
            report(info, new StatusEvent() {
                @Override
                public void tell(OnFileDownloadStatusListener listener) {
                    listener.onFileDownloadStatusCompleted(info);
                }
            });
        } catch (final Exception e) {
            info.finished = true;
            if (sConfiguration.isDebugMode() && !info.stopped) {
                Log.d(TAG, "download of " + info.getUrl() + " failed", e);
            }
            report(info, new StatusEvent() {
                @Override
                public void tell(OnFileDownloadStatusListener listener) {
                    listener.onFileDownloadStatusFailed(info.getUrl(), info, new FileDownloadStatusFailReason(e.toString(), e));
                }
            });
        } finally {
            if (temp != null && !info.paused) {
                temp.delete();
            }
        }
    }

    private static void reportDownloading(final DownloadFileInfo info, long elapsedMs) {
        long downloaded = info.getDownloadedSizeLong();
        long total = info.getFileSizeLong();
        final float kbPerSecond = downloaded / 1024f / Math.max(1, elapsedMs) * 1000;
        final long remainingSeconds = total < 0 || downloaded == 0 ? -1 : (total - downloaded) * elapsedMs / downloaded / 1000;
        report(info, new StatusEvent() {
            @Override
            public void tell(OnFileDownloadStatusListener listener) {
                listener.onFileDownloadStatusDownloading(info, kbPerSecond, remainingSeconds);
            }
        });
    }

    /** Moves the finished temp file to its name, prefixed "1_", "2_"... while that name is taken. */
    private static synchronized void save(DownloadFileInfo info, File temp, String fileName) throws IOException {
        File target = new File(info.getFileDir(), fileName);
        for (int i = 1; target.exists(); i++) {
            target = new File(info.getFileDir(), i + "_" + fileName);
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot save " + target);
        }
        info.setFileName(target.getName());
    }

    /** Tells the listeners on the main thread, unless the download has been deleted meanwhile. */
    private static void report(final DownloadFileInfo info, final StatusEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (info.stopped || RECORDS.get(info.getUrl()) != info) {
                    return;
                }
                for (OnFileDownloadStatusListener listener : LISTENERS) {
                    event.tell(listener);
                }
            }
        });
    }
}
