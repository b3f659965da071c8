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

}
