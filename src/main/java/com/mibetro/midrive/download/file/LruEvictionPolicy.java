/*
 * On each touch the file's time is set to now and the directory is trimmed: completed files are
 * listed oldest first and deleted one by one until the subclass's accept finds the remaining
 * totals within its limit.
 */
package com.mibetro.midrive.download.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the cache within a limit by deleting the least recently used files first. Use time is the
 * file's last-modified time. Unfinished downloads (".download" files) are left alone.
 */
abstract class LruEvictionPolicy implements EvictionPolicy {

    @Override
    public void touch(File directory, File file) throws IOException {
        // Setting the time first makes the touched file the newest, so trim reaches it last.
        setLastModifiedNow(file);
        trim(directory, file);
    }

    protected abstract boolean accept(File file, long totalSize, int totalCount);

    private synchronized void trim(File directory, File touched) {
        List<File> files = listCompletedFiles(directory);
        long totalSize = 0;
        for (File f : files) {
            totalSize += f.length();
        }
        int totalCount = files.size();
        for (File file : files) {
            // accept sees the totals left after each deletion; with a count limit of 3 and 5
            // files, the two oldest are deleted and the loop stops at the third.
            if (accept(file, totalSize, totalCount)) break;
            // The touched file is never deleted, even if it alone exceeds the limit.
            if (file.equals(touched)) continue;
            long length = file.length();
            // A failed delete leaves the totals unchanged, and the loop goes on to the next file.
            if (file.delete()) {
                totalCount--;
                totalSize -= length;
            }
        }
    }

    /**
     * Completed files, oldest first.
     */
    private static List<File> listCompletedFiles(File directory) {
        List<File> result = new ArrayList<>();
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) return result;
        for (File f : files) {
            if (f.isFile() && !f.getName().endsWith(PartialCacheFile.TEMP_POSTFIX)) {
                result.add(f);
            }
        }
        Collections.sort(result, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        return result;
    }

    /**
     * Some file systems refuse setLastModified; rewriting the last byte updates the time there.
     */
    static void setLastModifiedNow(File file) throws IOException {
        if (!file.exists()) return;
        long now = System.currentTimeMillis();
        // A time within one second of now counts as updated even when setLastModified reports
        // failure.
        if (file.setLastModified(now) || file.lastModified() >= now - 1000) return;
        long length = file.length();
        // An empty file has no byte to rewrite, so it is deleted and recreated instead.
        if (length == 0) {
            if (!file.delete() || !file.createNewFile()) {
                throw new IOException("Error recreating empty file " + file);
            }
            return;
        }
        try (RandomAccessFile accessFile = new RandomAccessFile(file, "rwd")) {
            accessFile.seek(length - 1);
            byte lastByte = accessFile.readByte();
            accessFile.seek(length - 1);
            accessFile.write(lastByte);
        }
    }
}
