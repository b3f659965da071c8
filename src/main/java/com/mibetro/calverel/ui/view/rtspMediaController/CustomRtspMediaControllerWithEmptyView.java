/*
 * A media controller that meets the IMediaController contract while doing nothing: every
 * lifecycle, playback and display callback has an empty body. It lets a player run with no visible
 * controls. Because setMediaPlayer discards the control object, nothing here can act on playback.
 */
package com.mibetro.calverel.ui.view.rtspMediaController;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;

public class CustomRtspMediaControllerWithEmptyView extends IMediaController {
    public CustomRtspMediaControllerWithEmptyView(@NonNull Context context) {
        super(context);
    }

    public CustomRtspMediaControllerWithEmptyView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRtspMediaControllerWithEmptyView(@NonNull Context context, AttributeSet attrs,
                                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {

    }

    @Override
    public boolean isPlaying() {
        // Always reports not playing, because no player is ever kept.
        return false;
    }

    @Override
    public void setActivityListener(MediaController.ActivityListener listener) {

    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void release() {

    }

    @Override
    public void setFullScreen(boolean fullScreen) {

    }

    @Override
    public void seekTo(int currentTime) {

    }

    @Override
    public void setLocked(boolean locked) {

    }

    @Override
    public void show() {

    }
}
