/*
 * Cuts the span between startMs and endMs out of a media file with ffmpeg and reports through the
 * supplied ExecListener via FFmpegClient.exec. The video stream is copied without re-encoding. The
 * constructor sets the fields once and execute reads them. Nothing runs until execute is called.
 */
package com.mibetro.midrive.app.gallery.shortvideo.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.ffmpeg.FFmpegClient;

public class CutSegmentTask {

    private Context context;
    private String inputPath, outputPath;
    private long startMs, endMs;
    private FFmpegClient.ExecListener callback;
    private boolean keepAudio;

    public CutSegmentTask(Context context, FFmpegClient.ExecListener callback, String inputPath, String outputPath, long startMs, long endMs, boolean keepAudio) {
        this.context = context;
        this.callback = callback;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.startMs = startMs;
        this.endMs = endMs;
        this.keepAudio = keepAudio;
    }

    public void execute() {
        //TS文件在-i之后指定起止时间
        boolean isTransferToSecond = inputPath.endsWith(".ts") || inputPath.endsWith(".TS");
        // With keepAudio the audio is re-encoded to AAC. Otherwise the audio stream is copied as
        // it is.
        String[] command;
        // Milliseconds become fractional seconds for ffmpeg. For example, startMs 1500 and endMs
        // 4000 give start 1.5 and duration 2.5.
        double start = startMs * 1.0 / 1000, duration = (endMs - startMs) * 1.0 / 1000;
        if (isTransferToSecond) {
            command = new String[]{
                    "ffmpeg",
                    "-i",
                    inputPath,
                    "-ss", String.valueOf(start),
                    "-t", String.valueOf(duration),
                    "-r", "30",
                    "-vcodec", "copy",
                    "-acodec", keepAudio ? "aac" : "copy",
                    outputPath, "-y"};
        } else {
            command = new String[]{
                    "ffmpeg",
                    "-ss", String.valueOf(start),
                    "-t", String.valueOf(duration),
                    "-i", inputPath,
                    "-r", "30",
                    "-vcodec", "copy",
                    "-acodec", keepAudio ? "aac" : "copy",
                    outputPath, "-y"};
        }
        LogUtils.i("***", "*******FFMPEG Command:" + JSON.toJSONString(command));
        FFmpegClient.exec(context, command, callback);
    }

}
