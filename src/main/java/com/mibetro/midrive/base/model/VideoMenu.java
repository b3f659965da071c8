package com.mibetro.midrive.base.model;

/**
 * One entry of the player's menu: either a playback speed, or a quality with its label (grade)
 * and stream URL.
 */
public class VideoMenu {

    public float speed;
    public String grade;
    public String videoUrl;

    public VideoMenu(float speed) {
        this.speed = speed;
    }

    public VideoMenu(String grade, String videoUrl) {
        this.grade = grade;
        this.videoUrl = videoUrl;
    }
}
