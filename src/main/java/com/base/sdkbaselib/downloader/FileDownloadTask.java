/*
 * Mutable record of one download: source URL, save path, state code, progress, sizes, MIME type
 * and a tag, plus thread and chunk limits; every field is public and starts at a default.
 */
package com.base.sdkbaselib.downloader;

public class FileDownloadTask {

    public static final int STATE_ERROR = -1;
    public static final int STATE_PREPARE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETE = 3;

    public String url;
    public int state = STATE_PREPARE;
    public int progress = 0;

    public String savePath = null;
    public long totalSize = -1;
    public long downloadedSize = 0;
    public String fileMime = "";

    public String tag;

    public int maxThreads = 5;
    /**
     * The default is 1024 * 1024 = 1,048,576.
     */
    public int chunkSize = 1024 * 1024;

}
