package com.mibetro.midrive.download.file;

import com.mibetro.midrive.download.CacheFile;
import com.mibetro.midrive.download.DownloadUtils;
import com.mibetro.midrive.download.Preconditions;
import com.mibetro.midrive.download.ProxyException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A cache file that is written to "name.download" while incomplete and renamed to its final name
 * by complete(). If the final file already exists it is opened as completed.
 */
public class PartialCacheFile implements CacheFile {

    static final String TEMP_POSTFIX = ".download";

    private final File completeFile;
    private final File tempFile;
    private final File directory;
    private final EvictionPolicy evictionPolicy;
    /**
     * The file currently holding the data: the final file once completed, else the temp file.
     */
    public File file;

    public PartialCacheFile(File file, File directory, EvictionPolicy evictionPolicy) {
        Preconditions.checkNotNull(file);
        this.directory = directory;
        this.evictionPolicy = Preconditions.checkNotNull(evictionPolicy);
        this.completeFile = file;
        this.tempFile = new File(file.getParentFile(), file.getName() + TEMP_POSTFIX);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        this.file = completeFile.exists() ? completeFile : tempFile;
    }

    public File getFile() {
        return file;
    }

    @Override
    public synchronized int available() throws ProxyException {
        return file.exists() ? (int) file.length() : 0;
    }

    @Override
    public synchronized void write(byte[] buffer, int length) throws ProxyException {
        DownloadUtils.checkRange(buffer, 0, length);
        if (isCompleted()) {
            throw new ProxyException("Error append cache: cache file " + file + " is completed!");
        }
        // Opened in append mode for each write, so nothing is left open when a download stops.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyException("Error writing " + length + " bytes to " + file, e);
        }
    }

    @Override
    public synchronized int read(byte[] buffer, long offset, int length) throws ProxyException {
        DownloadUtils.checkRange(buffer, offset, length);
        if (!file.exists()) return -1;
        try (RandomAccessFile accessFile = new RandomAccessFile(file, "r")) {
            accessFile.seek(offset);
            return accessFile.read(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyException("Error reading " + length + " bytes at " + offset + " from " + file, e);
        }
    }

    @Override
    public synchronized void complete() throws ProxyException {
        if (isCompleted()) return;
        if (completeFile.exists() && !completeFile.delete()) {
            throw new ProxyException("Error deleting old file " + completeFile);
        }
        if (!tempFile.exists()) {
            try {
                // An empty download still completes into an empty file.
                if (!tempFile.createNewFile()) throw new IOException("createNewFile failed");
            } catch (IOException e) {
                throw new ProxyException("Error creating " + tempFile, e);
            }
        }
        if (!tempFile.renameTo(completeFile)) {
            throw new ProxyException("Error renaming file " + tempFile + " to " + completeFile);
        }
        file = completeFile;
        try {
            evictionPolicy.touch(directory, file);
        } catch (IOException e) {
            throw new ProxyException("Error touching file " + file, e);
        }
    }

    @Override
    public synchronized boolean isCompleted() {
        return file == completeFile;
    }

    /**
     * Deletes the data, completed or not; later writes start a new partial file.
     */
    @Override
    public synchronized void delete() throws ProxyException {
        if (file.exists() && !file.delete()) {
            throw new ProxyException("Error deleting file " + file);
        }
        // A partial file left beside a completed one is dropped too, so the next run starts at 0.
        if (tempFile.exists() && !tempFile.delete()) {
            throw new ProxyException("Error deleting file " + tempFile);
        }
        file = tempFile;
    }

    @Override
    public void close() throws ProxyException {
        // Nothing is held open between calls.
    }
}
