package com.mibetro.midrive.app.model;

/**
 * One playable quality of a feed video: its label (grade) and stream URL.
 */
public class VideoQuality {

    public String grade;
    public String videoUrl;

    public VideoQuality(String grade, String videoUrl) {
        this.grade = grade;
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return grade;
    }
}
