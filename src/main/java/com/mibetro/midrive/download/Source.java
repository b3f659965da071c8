package com.mibetro.midrive.download;

/**
 * A remote file read as a stream, starting at any offset.
 */
public interface Source {

    /**
     * Opens the source so reading starts at {@code offset} bytes.
     */
    void open(int offset) throws ProxyException;

    /**
     * Total length of the remote file, or a negative number when it is unknown.
     */
    int length() throws ProxyException;

    /**
     * Reads into {@code buffer}; returns the number of bytes read, or -1 at the end.
     */
    int read(byte[] buffer) throws ProxyException;

    void close() throws ProxyException;

    /**
     * Whether the server accepts byte ranges, so a download can resume at an offset.
     */
    boolean isRangeSupported();
}
