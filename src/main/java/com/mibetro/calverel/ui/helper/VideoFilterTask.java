/*
 * Filters a video file in place and reports the outcome to a listener on the main thread. run
 * blocks while the filter works, and this class does not dispatch it to any thread. It checks free
 * space, writes the filtered output to temp.mp4 beside the source, and renames the result over the
 * source. Results travel as messages to a main-looper handler, which calls the listener with the
 * source path or the failure callback.
 */
package com.mibetro.calverel.ui.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.mibetro.midrive.base.utils.LogUtils;

import java.io.File;

import tv.danmaku.ijk.media.viewer.VideoUtils;

/**
 * 视频后处理
 */
public class VideoFilterTask implements Runnable {
    private static final String TAG = VideoFilterTask.class.getSimpleName();

    private static final int MSG_FILTER_SUCCESS = 1;
    private static final int MSG_FILTER_FAILED = 2;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread runs
     * the task.
     */
    private Handler resultHandler = new ResultHandler(Looper.getMainLooper());
    private FilterListener listener;
    private String sourcePath;
    private String tempPath;
    private String filterOptions;
    private String parentDir;

    public VideoFilterTask(FilterListener listener, File sourceFile, String filterOptions) {
        this.listener = listener;
        this.sourcePath = sourceFile.getAbsolutePath();
        this.filterOptions = filterOptions;
        this.parentDir = sourceFile.getParent();
        // The temp file has this fixed name in the source's folder, so the later rename stays
        // within one directory.
        tempPath = new File(this.parentDir, "temp.mp4").getAbsolutePath();
    }

    /**
     * Requires free bytes, block size times available blocks, of at least requiredSpace. Example:
     * 4096-byte blocks with 1000 available give 4,096,000 bytes, so a 5,000,000-byte source fails.
     * If StatFs throws, the check is skipped and true is returned.
     */
    protected boolean hasEnoughSpace(long requiredSpace) {
        try {
            StatFs sf = new StatFs(parentDir);
            long blockSize = sf.getBlockSizeLong();
            long blockCount = sf.getBlockCountLong();
            long availCount = sf.getAvailableBlocksLong();

            if (blockSize * availCount < requiredSpace) {
                LogUtils.e(TAG, "FilterStream error storage unavailable!!");
                return false;
            }
        } catch (Exception e) {
            // ignore
        }
        return true;
    }

    @Override
    public void run() {
        try {
            File tempFile = new File(tempPath);
            // A leftover temp file from an earlier run is removed before filtering.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            File srcFile = new File(sourcePath);
            // Free space must cover the whole source size, since the filtered copy sits next to
            // the source until the rename.
            boolean hasEnoughSpace = hasEnoughSpace(srcFile.length());
            if (hasEnoughSpace) {
                boolean result = VideoUtils.filterStream(sourcePath, tempPath, filterOptions);
                LogUtils.i(TAG, "FFMPEG filterStream:" + result);
                if (result) {
                    // The temp file is renamed over the source so it takes its name; if the rename
                    // fails the source is kept. The listener then receives the original path.
                    if (new File(tempPath).renameTo(new File(sourcePath))) {
                        resultHandler.sendEmptyMessage(MSG_FILTER_SUCCESS);
                        return;
                    }
                    LogUtils.e(TAG, "FilterStream rename failed");
                }
            }
            // Reached when space is short, the filter returns false, or the rename fails.
            resultHandler.sendEmptyMessage(MSG_FILTER_FAILED);
        } catch (Exception e) {
            LogUtils.logException(TAG, e);
            resultHandler.sendEmptyMessage(MSG_FILTER_FAILED);
        } finally {
            // Runs on every path; after a successful rename the temp path no longer exists, so
            // nothing is deleted.
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }

    }

    public interface FilterListener {
        void onFilterSucceeded(File file);

        void onFilterFailed();
    }

    /**
     * Inner handler that reads the task's listener and sourcePath; with a null listener the result
     * is dropped silently.
     */
    public class ResultHandler extends Handler {
        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FILTER_SUCCESS:
                    if (null != listener) {
                        listener.onFilterSucceeded(new File(sourcePath));
                    }
                    break;
                case MSG_FILTER_FAILED:
                    if (null != listener) {
                        listener.onFilterFailed();
                    }
                    break;
            }
        }
    }
}
