/*
 * Overlay that stays hidden until onPlayStateChanged reports STATE_ERROR, then raises itself above
 * the other components. Its button hides it and asks the attached ControlWrapper to replay without
 * resetting the position, so attach must run before the button can be tapped. Idle, preparing and
 * playing states hide it, so a retry that reaches preparation removes the overlay before playback
 * resumes.
 */
package tv.danmaku.ijk.media.videoplayer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.viewer.R;

import tv.danmaku.ijk.media.videoplayer.controller.ControlWrapper;
import tv.danmaku.ijk.media.videoplayer.controller.IControlComponent;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;

/**
 * Shown when playback fails, with a retry button that resumes from the current position.
 */
public class ErrorView extends LinearLayout implements IControlComponent {

    /**
     * Set by attach; the retry button reaches the player through it.
     */
    private ControlWrapper mControlWrapper;

    public ErrorView(@NonNull Context context) {
        this(context, null);
    }

    public ErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts hidden so it covers the video only after an error has been reported.
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.dkplayer_layout_error_view, this, true);
        findViewById(R.id.status_btn).setOnClickListener(v -> {
            setVisibility(GONE);
            // false keeps the current position, so playback resumes where it failed rather than
            // from the start.
            mControlWrapper.replay(false);
        });
        // Being clickable, the overlay consumes taps, so they stop here instead of reaching the
        // controller's tap and drag handling beneath it.
        setClickable(true);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Only these states change visibility; others, such as paused, buffering or completed,
        // leave it as it was.
        if (playState == VideoView.STATE_ERROR) {
            bringToFront();
            setVisibility(VISIBLE);
        } else if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_PREPARING
                || playState == VideoView.STATE_PLAYING) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
