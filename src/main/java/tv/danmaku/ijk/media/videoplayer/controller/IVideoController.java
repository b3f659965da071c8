package tv.danmaku.ijk.media.videoplayer.controller;

/**
 * What a component may ask of the controller that hosts it.
 */
public interface IVideoController {

    void startFadeOut();

    void stopFadeOut();

    boolean isShowing();

    void setLocked(boolean locked);

    boolean isLocked();

    void startProgress();

    void stopProgress();

    void hide();

    void show();

    boolean hasCutout();

    int getCutoutHeight();
}
