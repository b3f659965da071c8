/*
 * Runs one ffmpeg command on the service's worker thread and reports the exit status through the
 * callback. While the command runs, a LogProgressCallback turns log output into progress, keeping
 * its parsing state in this object's durationMillis and logBuffer.
 */
package com.mibetro.midrive.remote;

import android.os.RemoteException;

import tv.danmaku.ijk.media.player.pragma.Pragma;

class CommandRunnable implements Runnable {
    final FFmpegCMDParam param;

    final ExecCallback callback;

    final FFmpegCMDService service;

    /**
     * Stays -1 until a Duration line is parsed; progress is sent only while it is positive.
     */
    long durationMillis;

    StringBuilder logBuffer;


    CommandRunnable(FFmpegCMDService service, ExecCallback callback, FFmpegCMDParam param) {
        this.service = service;
        this.callback = callback;
        this.param = param;
        this.durationMillis = -1;
        logBuffer = new StringBuilder();
    }

    @Override
    public void run() {
        FFmpegCMDService.loadLibraries();
        Pragma.setLogCallback(new LogProgressCallback(this));
        // Blocks until ffmpeg returns; 0 means success and any other value means failure.
        int ret = Pragma.FFmpegExec(param.command);
        if (ret == 0) {
            try {
                callback.onSuccess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                callback.onFailure();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Pragma.setLogCallback(null);
    }
}
