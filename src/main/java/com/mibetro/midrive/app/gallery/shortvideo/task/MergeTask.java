/*
 * Muxes a video file and an audio file into one output with ffmpeg and reports through the
 * listener passed to FFmpegClient.exec.
 */
package com.mibetro.midrive.app.gallery.shortvideo.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.ffmpeg.FFmpegClient;

public class MergeTask {

    private Context context;
    private String videoPath, audioPath, outputPath;
    private FFmpegClient.ExecListener callback;

    public MergeTask(Context context, FFmpegClient.ExecListener callback, String videoPath, String audioPath, String outputPath) {
        this.context = context;
        this.callback = callback;
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.outputPath = outputPath;
    }

    /**
     * Both inputs are stream-copied without re-encoding, so their codecs must already suit the
     * output container. The -y flag overwrites an existing output file.
     */
    public void execute() {
        String[] command = new String[]{
                "ffmpeg",
                "-i", videoPath,
                "-i", audioPath,
                "-vcodec", "copy",
                "-acodec", "copy",
                outputPath, "-y"
        };
        LogUtils.i("***", "*******FFMPEG Command:" + JSON.toJSONString(command));
        FFmpegClient.exec(context, command, callback);
    }

}
