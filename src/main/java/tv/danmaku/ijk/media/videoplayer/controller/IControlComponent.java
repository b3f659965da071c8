package tv.danmaku.ijk.media.videoplayer.controller;

import android.view.View;
import android.view.animation.Animation;

/**
 * A view layered into a video controller. It is told about visibility, play state, player
 * (screen) state, progress and lock changes.
 */
public interface IControlComponent {

    void attach(ControlWrapper controlWrapper);

    View getView();

    /**
     * The controller's bars were shown (true) or hidden; anim may be null.
     */
    void onVisibilityChanged(boolean isVisible, Animation anim);

    /**
     * One of the VideoView.STATE_* values.
     */
    void onPlayStateChanged(int playState);

    /**
     * One of the VideoView.PLAYER_* values.
     */
    void onPlayerStateChanged(int playerState);

    /**
     * Both values in milliseconds.
     */
    void setProgress(int duration, int position);

    void onLockStateChanged(boolean isLocked);
}
