/*
 * Holds one DownloadManager and passes downloads, cancellations and cache-file lookups straight to
 * it. Instances come only from Builder, which fills a DownloadManager.Builder with the directory
 * and file naming and builds the manager in build().
 */
package com.mibetro.midrive.download;

import android.content.Context;

import com.mibetro.midrive.download.file.FileNameGenerator;

import java.io.File;

/**
 * Downloads files into one directory under generated names; a front for DownloadManager.
 */
public class FileDownloader {

    private final DownloadManager manager;

    /**
     * Private, so every instance is made through Builder.build().
     */
    private FileDownloader(DownloadManager manager) {
        this.manager = manager;
    }

    /**
     * Always downloads again, even when the file is already there.
     */
    public void download(String url, String md5, DownloadListener listener) {
        // This form passes true for forceDownload; use the four-argument form to reuse a finished
        // file.
        manager.download(url, md5, listener, true);
    }

    public void download(String url, String md5, DownloadListener listener, boolean forceDownload) {
        manager.download(url, md5, listener, forceDownload);
    }

    public boolean cancel(String url) {
        return manager.cancel(url);
    }

    public File getCacheFile(String url) {
        return manager.getCacheFile(url);
    }

    /**
     * Each setter forwards to the wrapped DownloadManager.Builder and returns this so calls can be
     * chained.
     */
    public static final class Builder {

        private final DownloadManager.Builder builder;

        public Builder(Context context) {
            builder = new DownloadManager.Builder(context);
        }

        public Builder setDirectory(File directory) {
            builder.setDirectory(directory);
            return this;
        }

        public Builder setFileNameGenerator(FileNameGenerator nameGenerator) {
            builder.setNameGenerator(nameGenerator);
            return this;
        }

        public FileDownloader build() {
            return new FileDownloader(builder.build());
        }
    }
}
