/*
 * Collects ffmpeg log pieces into whole lines for a running CommandRunnable. It takes the total
 * duration from the first Duration line that parses, then turns each status line's time into a
 * percentage sent to the command's callback. All parsing state lives in the runnable, so one
 * instance serves one command.
 */
package com.mibetro.midrive.remote;

import android.os.RemoteException;
import android.util.Log;

import java.util.regex.Matcher;

import io.reactivex.functions.Consumer;

/**
 * Turns ffmpeg log output into progress updates, based on lines like
 * <p>
 * frame=1305 fps= 35 q=14.1 size=N/A time=00:00:27.00 bitrate=N/A speed=0.746x
 */
class LogProgressCallback implements Consumer<String> {

    /**
     * Source of the line buffer, the duration and the callback; this class keeps no state of its
     * own.
     */
    final CommandRunnable runnable;

    @Override
    public void accept(String log) throws Exception {
        if (log != null && log.length() > 0) {
            if (log.endsWith("\n") | log.endsWith("\r") | log.endsWith("\r\n")) {
                runnable.logBuffer.append(log.replace("\n", "").replace("\r", ""));
                String line = runnable.logBuffer.toString();
                runnable.logBuffer = new StringBuilder();
                Log.d(FFmpegCMDService.getTag(), line);
                line = line.trim();
                // The search stops once a duration is set, including 0. A failed parse leaves -1,
                // so the next Duration line is tried.
                if (runnable.durationMillis < 0) {
                    Matcher matcher = FFmpegCMDService.DURATION_PATTERN.matcher(line);
                    if (matcher.find()) {
                        runnable.durationMillis = FFmpegCMDService.parseTime(matcher.group(1));
                    }
                }
                Matcher matcher = FFmpegCMDService.FRAME_PATTERN.matcher(line);
                long timeMs = -1;
                if (matcher.find()) {
                    timeMs = FFmpegCMDService.parseTime(matcher.group(3));
                }
                // A zero duration never yields progress, which also keeps the division below from
                // dividing by zero. Status lines seen before the duration is known are ignored.
                if (runnable.durationMillis > 0 && timeMs >= 0) {
                    // Clamping keeps progress at most 100 when the reported time passes the
                    // duration.
                    if (timeMs > runnable.durationMillis) {
                        timeMs = runnable.durationMillis;
                    }
                    // For example, a 60000 ms duration and time=00:00:27.00 give 27000 * 100 /
                    // 60000 = 45.
                    int progress = (int) (timeMs * 100l / runnable.durationMillis);
                    try {
                        runnable.callback.onProgress(progress);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                runnable.logBuffer.append(log.replace("\n", "").replace("\r", ""));
            }
        }
    }

    LogProgressCallback(CommandRunnable runnable) {
        this.runnable = runnable;
    }
}
