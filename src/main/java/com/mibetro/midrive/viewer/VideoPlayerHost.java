package com.mibetro.midrive.viewer;

/**
 * Callbacks a player fragment uses to reach the screen hosting it.
 */
public interface VideoPlayerHost {
    public String getResourceString(String key);

    public void setKeepScreenOn(boolean isKeep);

    public boolean isActivityVisible();

    public void showSnack(String msg);

    public void dismissLoading();

    public void refreshOptionsMenu();

    void exitActivity();

    default void onPlayerPrepared() {
    }

    default void onPlayComplete() {
    }

    default void onPlayError() {
    }

    /** True when the host plays a file from local storage rather than a stream. */
    default boolean isLocalPlayback() {
        return false;
    }

    default void onFullScreenChanged(boolean fullScreen) {
    }

    /** Local file that stands for the given url, or null when there is none. */
    default String getLocalPath(String url) {
        return null;
    }

}
