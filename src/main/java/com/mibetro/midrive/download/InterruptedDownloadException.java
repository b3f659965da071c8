package com.mibetro.midrive.download;

/**
 * Reading a source was interrupted, for example because the download thread was interrupted.
 */
public class InterruptedDownloadException extends ProxyException {

    public InterruptedDownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
