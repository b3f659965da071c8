package com.mibetro.midrive.app.gallery.shortvideo;

import java.io.File;

/**
 * One trim job: the source video (and its rs data file), the working files the cut, speed and
 * merge steps write, and what the trim screen chose (range length, speed, cover frame).
 */
public class TrimResult {
    /** Video being trimmed. */
    public String sourcePath;
    /** Rs (speed/track) data recorded with the source; may be empty. */
    public String rsPath;
    /** Final trimmed video. */
    public String outputPath;
    /** The cut range before any speed change. */
    public String segmentPath;
    /** Video track after a speed change, before the audio is merged back. */
    public String videoOnlyPath;
    /** Audio track after a speed change. */
    public String audioPath;

    public int width;
    public int height;
    public boolean hevc;

    private String coverKey;
    private long durationMs;
    private float speed = 1.0f;

    public TrimResult(String sourcePath, String rsPath, boolean hevc, String workDir) {
        this.sourcePath = sourcePath;
        this.rsPath = rsPath != null ? rsPath : "";
        this.hevc = hevc;
        this.outputPath = new File(workDir, "trim.mp4").getPath();
        this.segmentPath = new File(workDir, "segment.mp4").getPath();
        this.videoOnlyPath = new File(workDir, "video_only.mp4").getPath();
        this.audioPath = new File(workDir, "audio.aac").getPath();
    }

    /**
     * Clears what the previous probe and trim produced; the paths stay.
     */
    public void reset() {
        width = 0;
        height = 0;
        coverKey = null;
        durationMs = 0;
        speed = 1.0f;
    }

    public void setHevc(boolean hevc) {
        this.hevc = hevc;
    }

    public String getCoverKey() {
        return coverKey;
    }

    public void setCoverKey(String coverKey) {
        this.coverKey = coverKey;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
