// Stand-in for org.wlf FileDownloader's settings (see FileDownloader): the folder downloads are saved
// in, and whether to log each download.
package org.wlf.filedownloader;

import android.content.Context;

import java.io.File;

public class FileDownloadConfiguration {

    private final String mFileDownloadDir;
    private final boolean mDebugMode;

    private FileDownloadConfiguration(Builder builder) {
        mFileDownloadDir = builder.mFileDownloadDir;
        mDebugMode = builder.mDebugMode;
    }

    String getFileDownloadDir() {
        return mFileDownloadDir;
    }

    boolean isDebugMode() {
        return mDebugMode;
    }

    /**
     * Unlike the library's builder, only the download folder and the debug flag can be set.
     */
    public static class Builder {
        private String mFileDownloadDir;
        private boolean mDebugMode;

        public Builder(Context context) {
            mFileDownloadDir = new File(context.getFilesDir(), "file_downloader").getAbsolutePath();
        }

        public Builder configFileDownloadDir(String fileDownloadDir) {
            mFileDownloadDir = fileDownloadDir;
            return this;
        }

        public Builder configDebugMode(boolean debugMode) {
            mDebugMode = debugMode;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
