/*
 * Callback base for a file download; the three lifecycle hooks default to doing nothing, and the
 * package-private abstract completion and error hooks limit subclasses to this package.
 */
package com.base.sdkbaselib.downloader;

public abstract class FileDownloadListener {

    public void onPrepare(FileDownloadTask task) {

    }

    public void onStart(FileDownloadTask task) {

    }

    public void onProgress(FileDownloadTask task) {

    }

    abstract void onComplete(FileDownloadTask task);

    abstract void onError(FileDownloadTask task);
}
