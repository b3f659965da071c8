package com.mibetro.midrive.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.danmaku.ijk.media.viewer.IVideoSnapshotListener;

/**
 * Controller overlay a player fragment drives. A subclass must take the player and the host's
 * listener and follow the full-screen switch; every other hook does nothing here, so each
 * controller overrides only what its layout has.
 */
public abstract class IMediaController extends FrameLayout {

    public IMediaController(@NonNull Context context) {
        super(context);
    }

    public IMediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IMediaController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setMediaPlayer(MediaController.MediaPlayerControl player);

    public abstract void setActivityListener(MediaController.ActivityListener listener);

    /**
     * true while the player shows in its small (portrait) frame, so the button offers full screen.
     */
    public abstract void setFullScreen(boolean fullScreen);

    public void setPortrait(boolean portrait) {
    }

    /** Rebuilds the layout for the current orientation. */
    public void refreshLayout() {
    }

    public void show() {
        show(0);
    }

    public void hide() {
        hide2();
    }

    public void show(int timeout) {
        setVisibility(VISIBLE);
    }

    public void hide2() {
        setVisibility(GONE);
    }

    public void showDefault() {
        show();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void onVisibilityChanged(boolean shown) {
    }

    public void onAttached() {
    }

    public void onDetached() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public boolean isPlaying() {
        return false;
    }

    public void pause() {
    }

    public void release() {
    }

    public void seekTo(int currentTime) {
    }

    public void setLocked(boolean locked) {
    }

    public void refreshPlayState() {
        updatePausePlay();
    }

    public void updatePausePlay() {
    }

    public void enableSpeed(boolean enable) {
    }

    public void enableRs(boolean enable) {
    }

    public void enableSnapshot(boolean enable) {
    }

    public void setSnapshotListener(IVideoSnapshotListener listener) {
    }

    /** The player failed; show the failed state. */
    public void onPlaybackError() {
    }

    /** The player is buffering. */
    public void showLoadingState() {
    }

    public void hideLoadingState() {
    }
}
