/*
 * Downloads one url into its cache file and resumes from the bytes already stored when the server
 * allows it. run() opens a Source at the current local length and copies chunks into a
 * PartialCacheFile. It then checks the length and the optional md5 and marks the file complete.
 * Success, failure and cancel reach the listener through callbackExecutor, and each of them,
 * except a cancel that cancel() already handled, also sends ACTION_REMOVE_TASK so DownloadManager
 * drops the task. cancel() may come from any thread: it sets a volatile flag and clears cacheInfo
 * and listener, which the loop and every callback check again before use.
 */
package com.mibetro.midrive.download;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.download.file.PartialCacheFile;
import com.mibetro.midrive.download.sourcestorage.SourceInfoStorageFactory;

import java.util.concurrent.Executor;

public class DownloadTask implements Runnable {
    private static final String TAG = DownloadTask.class.getSimpleName();
    private final Object lock = new Object();
    private String url;
    private String expectedMd5;
    private volatile DownloadListener listener;
    /**
     * Volatile so a cancel() from another thread is seen by the download loop before its next
     * write.
     */
    private volatile boolean cancelled;
    /**
     * Set only by onFailed and read in download's finally to skip the last progress update after
     * an error.
     */
    private boolean failed;
    /**
     * Volatile because cancel() nulls it from another thread; download() copies it once into a
     * local.
     */
    private volatile CacheDirectory cacheInfo;
    private Context context;
    private final Executor callbackExecutor;

    public DownloadTask(Context context, Executor callbackExecutor, String url, String expectedMd5, CacheDirectory cacheInfo
            , DownloadListener listener) {
        this.url = url;
        this.expectedMd5 = expectedMd5;
        this.cacheInfo = cacheInfo;
        this.listener = listener;
        this.context = context.getApplicationContext();
        this.failed = false;
        this.callbackExecutor = callbackExecutor;
    }

    private void closeSource(Source source) {
        // A close error is reported through onFailed, so it can follow a success callback that was
        // already queued.
        if (null == source) return;
        try {
            source.close();
        } catch (ProxyException e) {
            onFailed(new ProxyException("Error closing source " + source, e));
        }
    }

    private void download() {
        // Read once, as cancel() may clear the field from another thread.
        CacheDirectory cacheInfo = this.cacheInfo;
        if (null == cacheInfo || isCancelledOrInterrupted()) {
            notifyCancelled();
            return;
        }

        try {
            // Picks HttpsUrlSource or HttpUrlSource by scheme; stored source info may already hold
            // the length before open.
            Source source = DownloadUtils.createSource(url, SourceInfoStorageFactory.create(context));
            PartialCacheFile cacheFile = new PartialCacheFile(cacheInfo.getCacheFile(url), cacheInfo.directory, cacheInfo.evictionPolicy);
            // A completed file from an earlier run is deleted, so every run produces a fresh copy
            // instead of returning early.
            if ((cacheFile.isCompleted())) {
                cacheFile.delete();
            }
            // 已下载长度
            int localLength = 0;
            // 文件总长度
            int totalLength = -1;

            try {
                // Resume point: with 3000 bytes stored, open sends Range bytes=3000- and writes
                // continue after them.
                localLength = cacheFile.available();
                source.open(localLength);
                // For a 206 reply this is the full size (body length plus offset); -1 when the
                // server sent no length.
                totalLength = source.length();
                // 支持Range 或者 尚未下载任何数据
                if (totalLength >= 0 && source.isRangeSupported() || localLength <= 0) {
                    byte[] buffer = new byte[DownloadUtils.BUFFER_SIZE];
                    int readBytes;
                    // -1 ends the stream; each chunk holds at most BUFFER_SIZE (8192) bytes.
                    while ((readBytes = source.read(buffer)) != -1) {
                        synchronized (lock) {
                            // Checked before every write, so a cancel stops within one chunk and
                            // leaves the partial file for a later resume.
                            if (isCancelledOrInterrupted()) {
                                notifyCancelled();
                                return;
                            }
                            cacheFile.write(buffer, readBytes);
                        }
                        localLength += readBytes;
                        notifyProgress(localLength, totalLength);
                    }
                    // Reached only at end of stream; a short body fails the length check and is
                    // reported as a failure.
                    if (verifyCompleted(cacheFile, source)) {
                        notifySuccess(cacheFile);
                    } else {
                        onFailed(new ProxyException("con`t complete file"));
                    }
                } else {
                    LogUtils.error(TAG, "unsupport range download source length:" + totalLength + " acceptRanges:" + source.isRangeSupported());
                    // Stored bytes cannot be resumed, so they are discarded and download runs
                    // again from offset 0, where localLength <= 0 takes the first branch; this
                    // source is still closed in the finally below.
                    localLength = 0;
                    cacheFile.delete();
                    download();
                    // The retry reports its own progress, so the final update below is skipped.
                    localLength = totalLength;
                }
            } catch (Throwable e) {
                onFailed(e);
            } finally {
                closeSource(source);
                // Sends one last update after a cancel mid-stream; with an unknown length (-1) it
                // always fires and becomes onProgress(100, 0).
                if (!failed && localLength != totalLength) {
                    notifyProgress(localLength, totalLength);
                }
            }
        } catch (ProxyException e) {
            onFailed(e);
        } catch (Exception e) {
            onFailed(e);
        }
    }

    private void notifySuccess(PartialCacheFile cacheFile) {
        // The remove broadcast goes out before the callback is queued; the listener is checked
        // again on the callback thread because cancel() may clear it meanwhile.
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(DownloadUtils.ACTION_REMOVE_TASK).putExtra(DownloadUtils.URL_KEY, url));

        if (null != listener) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onComplete(cacheFile.getFile());
                    }
                }
            });
        }
    }

    private void notifyCancelled() {
        // cancel() has already dropped the task from the map, where its url may name a new task.
        if (!cancelled) {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(DownloadUtils.ACTION_REMOVE_TASK).putExtra(DownloadUtils.URL_KEY, url));
        }

        // cancel() nulls the listener, so an explicit cancel reaches no callback, while a stop
        // through thread interrupt does.
        if (null != listener) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onCancel();
                    }
                }
            });
        }
    }

    private boolean verifyCompleted(PartialCacheFile cacheFile, Source source) throws ProxyException {
        synchronized (lock) {
            // Fails when cancelled, or when a length is known and the file size differs, for
            // example 5000 of 6000 bytes; with a null or empty expected md5 only this length check
            // applies.
            if (isCancelledOrInterrupted()
                    || source.length() >= 0 && cacheFile.available() != source.length()) {
                return false;
            }
            // complete() runs before hashing, so an md5 mismatch deletes the file that was just
            // completed.
            cacheFile.complete();
            if (!TextUtils.isEmpty(expectedMd5)) {
                if (null != listener) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                listener.onVerifying();
                            }
                        }
                    });
                }
                // Hashing runs on the task thread while lock is held; md5OfFile returns null on
                // errors, which never matches.
                String md5 = DownloadUtils.md5OfFile(cacheFile.file);
                if (!expectedMd5.equalsIgnoreCase(md5)) {
                    cacheFile.delete();
                    return false;
                }
            }
            return true;
        }
    }

    protected boolean hasEnoughStorage() {
        // Reports full only below 8192 bytes free (1024 * 8); any StatFs error, including a null
        // cacheInfo after cancel(), counts as enough space.
        try {
            StatFs fs = new StatFs(cacheInfo.directory.getPath());
            long sdCardSize = fs.getBlockSizeLong() * fs.getBlockCountLong();
            long sdAvailSize = fs.getBlockSizeLong() * fs.getAvailableBlocksLong();

            if (sdAvailSize < 1024 * 8) {
                LogUtils.error(TAG, "Download error storage unavailable!!");
                return false;
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    protected void notifyProgress(final long downloaded, final long total) {
        // A non-positive total becomes onProgress(100, 0); otherwise the arguments are passed
        // total first, then downloaded.
        if (null != listener) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        if (total <= 0) {
                            listener.onProgress(100, 0);
                        } else {
                            listener.onProgress(total, downloaded);
                        }
                    }
                }
            });
        }
    }

    /**
     * 处理传输文件中的错误。
     *
     * @param e 错误。
     */
    protected final void onFailed(Throwable e) {
        failed = true;
        if (e instanceof InterruptedDownloadException) {
            LogUtils.error(TAG, "Download is interrupted");
        } else {
            LogUtils.error(TAG, "Download error", e);
        }
        // A cancelled task is already out of the map and its url may name a newer task, so no
        // remove broadcast is sent.
        if (!cancelled) {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(DownloadUtils.ACTION_REMOVE_TASK).putExtra(DownloadUtils.URL_KEY, url));
        }

        if (null != listener) {
            // Storage is checked on the task thread; the result picks onStorageFull or onError for
            // the listener.
            final boolean storageUnavailable = !hasEnoughStorage();
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        if (storageUnavailable) {
                            listener.onStorageFull();
                        } else {
                            listener.onError();
                        }
                    }
                }
            });
        }
    }

    /**
     * Always returns true. It neither interrupts the thread nor closes the source, so a blocked
     * read completes first; a task not yet started stops at once because cacheInfo is null.
     */
    public boolean cancel() {
        cancelled = true;
        cacheInfo = null;
        listener = null;
        return true;

    }

    private boolean isCancelledOrInterrupted() {
        return Thread.currentThread().isInterrupted() || cancelled;
    }

    public boolean isRunning() {
        return !isCancelledOrInterrupted();
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        download();
    }
}
