/*
 * Builds an ffmpeg command that re-times an audio track and hands it to FFmpegClient.exec along
 * with the caller's listener, which receives the outcome. The constructor only stores its
 * arguments. Nothing runs until execute is called.
 */
package com.mibetro.midrive.app.gallery.shortvideo.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.gallery.shortvideo.VideoTrimFragment;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.ffmpeg.FFmpegClient;

public class AudioSpeedTask {

    private Context context;
    private String inputPath, outputPath;
    private VideoTrimFragment.PlaybackSpeed speedMode;
    private FFmpegClient.ExecListener callback;

    public AudioSpeedTask(Context context, FFmpegClient.ExecListener callback, String inputPath, String outputPath, VideoTrimFragment.PlaybackSpeed speedMode) {
        this.context = context;
        this.callback = callback;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.speedMode = speedMode;
    }

    /**
     * Maps slow to atempo=0.5, so a 10 s track becomes 20 s, and fast to atempo=2.0, so 10 s
     * becomes 5 s. Any other mode, including null, gets atempo=1. The -vn flag drops video, so the
     * output holds only AAC audio, and -y overwrites an existing output file.
     */
    public void execute() {
        String setpts;
        if (speedMode == VideoTrimFragment.PlaybackSpeed.slow) {
            setpts = "atempo=0.5";
        } else if (speedMode == VideoTrimFragment.PlaybackSpeed.fast) {
            setpts = "atempo=2.0";
        } else {
            setpts = "atempo=1";
        }

        String[] command = {"ffmpeg",
                "-i", inputPath,
                "-filter:a", setpts,
                "-acodec", "aac",
                "-vn", outputPath, "-y"};
        LogUtils.i("***", "*******FFMPEG Command:" + JSON.toJSONString(command));
        FFmpegClient.exec(context, command, callback);
    }

}
