package com.mibetro.midrive.base.model;

/**
 * One file to download: its URL, the expected MD5 (may be null) and its size in bytes, which is
 * summed to check free space before a batch starts.
 */
public class DownloadInfo {

    public String url;
    public String md5;
    public long fileSize;

    public DownloadInfo() {
    }

    public DownloadInfo(String url, String md5, long fileSize) {
        this.url = url;
        this.md5 = md5;
        this.fileSize = fileSize;
    }
}
