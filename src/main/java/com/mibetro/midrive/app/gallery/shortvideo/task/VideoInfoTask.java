/*
 * Wraps a single FFmpegClient.probe call so a caller can request media information for videoPath
 * and receive it through the ProbeListener given to the constructor.
 */
package com.mibetro.midrive.app.gallery.shortvideo.task;

import android.content.Context;

import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.ffmpeg.FFmpegClient;

public class VideoInfoTask {

    private Context context;
    private String videoPath;
    private FFmpegClient.ProbeListener callback;

    public VideoInfoTask(Context context, String videoPath, FFmpegClient.ProbeListener callback) {
        this.context = context;
        this.videoPath = videoPath;
        this.callback = callback;
    }

    public void execute() {
        LogUtils.i("***", "*******FFMPEG Command: getVideoInfo");
        FFmpegClient.probe(context, videoPath, callback);
    }

}
