package com.mibetro.midrive.download.file;

import java.io.File;

/**
 * Keeps at most maxCount completed files, deleting the least recently used ones.
 */
public class FileCountEvictionPolicy extends LruEvictionPolicy {

    private final int maxCount;

    public FileCountEvictionPolicy(int maxCount) {
        if (maxCount <= 0) {
            throw new IllegalArgumentException("Max count must be positive number!");
        }
        this.maxCount = maxCount;
    }

    @Override
    protected boolean accept(File file, long totalSize, int totalCount) {
        return totalCount <= maxCount;
    }
}
