// Stand-in for org.wlf FileDownloader's record of one download (see FileDownloader). The file's
// name is known once the server answers; its size is -1 while unknown.
package org.wlf.filedownloader;

import java.io.File;

import okhttp3.Call;

public class DownloadFileInfo {

    private final String mUrl;
    private final String mFileDir;
    private volatile String mFileName;
    private volatile long mDownloadedSize;
    private volatile long mFileSize = -1;

    /** The running request and its thread, whether delete() or pause() has stopped it, and the part downloaded so far. */
    volatile Call call;
    volatile Thread thread;
    volatile boolean stopped;
    volatile boolean paused;
    volatile boolean finished;
    volatile File temp;

    DownloadFileInfo(String url, String fileDir) {
        mUrl = url;
        mFileDir = fileDir;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return mFileName == null ? null : new File(mFileDir, mFileName).getAbsolutePath();
    }

    public long getDownloadedSizeLong() {
        return mDownloadedSize;
    }

    public long getFileSizeLong() {
        return mFileSize;
    }

    String getFileDir() {
        return mFileDir;
    }

    void setFileName(String fileName) {
        mFileName = fileName;
    }

    void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    void addDownloadedSize(long size) {
        mDownloadedSize += size;
    }
}
