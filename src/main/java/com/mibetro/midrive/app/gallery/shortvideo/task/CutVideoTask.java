/*
 * Runs a speed-adjusted cut through VideoUtils.cutFileWithSpeed on whatever thread calls run.
 * Meanwhile a Handler on the main looper polls VideoUtils.getCutProgress every 50 ms and relays
 * progress, success or failure to the ExecListener. The worker thread only posts messages, so
 * every listener call happens on the main thread. Polling reschedules itself until progress
 * reaches 100, or until a result message removes the pending poll.
 */
package com.mibetro.midrive.app.gallery.shortvideo.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibetro.midrive.app.gallery.shortvideo.VideoTrimFragment;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.ffmpeg.FFmpegClient;

import tv.danmaku.ijk.media.viewer.VideoUtils;

public class CutVideoTask implements Runnable {

    private static final int MSG_PROGRESS = 1;
    private static final int MSG_SUCCESS = 2;
    private static final int MSG_FAILURE = 3;

    private Context context;
    private Handler handler;
    private String inputPath, outputPath;
    private VideoTrimFragment.PlaybackSpeed speedMode;
    private long durationMs;
    private FFmpegClient.ExecListener callback;

    public CutVideoTask(Context context, FFmpegClient.ExecListener callback, String inputPath, String outputPath, VideoTrimFragment.PlaybackSpeed speedMode, long durationMs) {
        this.context = context;
        // The handler is built on the context's main looper, so messages sent from the worker
        // thread are handled on the main thread.
        handler = new ProgressHandler(this.context.getMainLooper());
        this.callback = callback;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.speedMode = speedMode;
        this.durationMs = durationMs;
    }

    @Override
    public void run() {
        // Clears any poll left over from an earlier run before starting a fresh 50 ms poll cycle.
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 50);
        try {
            double speed = 1.0;
            if (speedMode == VideoTrimFragment.PlaybackSpeed.slow) {
                speed = 0.5;
            } else if (speedMode == VideoTrimFragment.PlaybackSpeed.fast) {
                speed = 2.0;
            }
            // Cuts from second 0 for durationMs converted to seconds, so 12500 ms gives 12.5 s.
            // Speed is 0.5 for slow, 2.0 for fast and 1.0 otherwise.
            boolean isSuccess = VideoUtils.cutFileWithSpeed(inputPath, outputPath, 0, durationMs / 1000F, speed);
            LogUtils.i("***", "FFMPEG cut_file:" + isSuccess);
            handler.sendEmptyMessage(isSuccess ? MSG_SUCCESS : MSG_FAILURE);

        } catch (Exception e) {
            // An exception during the cut becomes a failure message, so the listener still hears a
            // result and polling stops.
            handler.sendEmptyMessage(MSG_FAILURE);
        }
    }

    public class ProgressHandler extends Handler {

        public ProgressHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS:
                    int progress = VideoUtils.getCutProgress();
                    if (callback != null) {
                        callback.onProgress(progress);
                    }
                    // Polling continues only while the cut reports under 100. At 100 or more, no
                    // further poll is queued.
                    if (progress < 100) {
                        handler.removeMessages(MSG_PROGRESS);
                        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 50);
                    }
                    break;
                case MSG_SUCCESS:
                    // Removing the pending poll stops progress reports once the final result has
                    // arrived.
                    handler.removeMessages(MSG_PROGRESS);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    break;
                case MSG_FAILURE:
                    handler.removeMessages(MSG_PROGRESS);
                    if (callback != null) {
                        callback.onFailure();
                    }
                    break;
            }
        }
    }

}
