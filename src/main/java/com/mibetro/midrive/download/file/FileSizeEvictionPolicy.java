package com.mibetro.midrive.download.file;

import java.io.File;

/**
 * Keeps the completed files within maxSize bytes in total, deleting the least recently used ones.
 */
public class FileSizeEvictionPolicy extends LruEvictionPolicy {

    private final long maxSize;

    public FileSizeEvictionPolicy(long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive number!");
        }
        this.maxSize = maxSize;
    }

    @Override
    protected boolean accept(File file, long totalSize, int totalCount) {
        return totalSize <= maxSize;
    }
}
