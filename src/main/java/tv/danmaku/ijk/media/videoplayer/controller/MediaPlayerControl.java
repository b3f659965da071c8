/*
 * Player operations a controller relies on; ControlWrapper forwards each one unchanged, and
 * StandardVideoController treats the times of getDuration, getCurrentPosition and seekTo as
 * milliseconds.
 */
package tv.danmaku.ijk.media.videoplayer.controller;

/**
 * What a controller may ask of the player view.
 */
public interface MediaPlayerControl {

    void start();

    void pause();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long pos);

    boolean isPlaying();

    int getBufferedPercentage();

    void startFullScreen();

    void stopFullScreen();

    boolean isFullScreen();

    void setMute(boolean isMute);

    boolean isMute();

    float getSpeed();

    void replay(boolean resetPosition);
}
