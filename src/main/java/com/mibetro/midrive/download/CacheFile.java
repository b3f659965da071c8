package com.mibetro.midrive.download;

/**
 * Contract for a download cache file. DownloadTask resumes from available() and calls complete()
 * only after verification.
 */
public interface CacheFile {
    void complete() throws ProxyException;

    /**
     * Returns the number of bytes cached so far. DownloadTask uses it as the resume offset.
     */
    int available() throws ProxyException;

    void close() throws ProxyException;

    boolean isCompleted();

    void delete() throws ProxyException;

    /** 将{@code length}字节从{@code buffer} 写入缓存。*/
    void write(byte[] buffer, int length) throws ProxyException;

    /** 从 {@code offset} 起最多读取 {@code length} 字节到 {@code buffer}。*/
    int read(byte[] buffer, long offset, int length) throws ProxyException;
}
