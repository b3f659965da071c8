package com.mibetro.midrive.download;

/**
 * What is known about a remote file: its url, total length (negative when unknown) and mime type.
 */
public class SourceInfo {

    public final String url;
    public final int length;
    public final String mime;

    public SourceInfo(String url, int length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }

    @Override
    public String toString() {
        return "SourceInfo{url='" + url + "', length=" + length + ", mime='" + mime + "'}";
    }
}
