/*
 * Indicator layer whose visibility follows a drag. onStartSlide cancels any fade left from the
 * previous drag and shows the box fully opaque on top, the change calls update text and bar while
 * the finger moves, and onStopSlide fades the centre box out over 300 ms and hides both it and
 * this view when the fade ends. A position change shows only text, as target over total time;
 * brightness and volume show a percentage in both text and bar. Some play states hide it at once,
 * whatever the drag is doing.
 */
package tv.danmaku.ijk.media.videoplayer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.viewer.R;

import tv.danmaku.ijk.media.videoplayer.controller.ControlWrapper;
import tv.danmaku.ijk.media.videoplayer.controller.IControlComponent;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;

/**
 * Centre indicator for the controller's drag gestures: seek target, brightness or volume.
 * StandardVideoController drives it through the on*Slide / on*Change calls.
 */
public class GestureView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    /**
     * The box that fades after a drag; the outer view is hidden only once that fade finishes.
     */
    private final View mCenterContainer;
    private final TextView mTextPercent;
    /**
     * Bar for brightness and volume; hidden while seeking because a position has no percentage.
     */
    private final ProgressBar mProPercent;

    public GestureView(@NonNull Context context) {
        this(context, null);
    }

    public GestureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.dkplayer_layout_gesture_control_view, this, true);
        mCenterContainer = findViewById(R.id.center_container);
        mTextPercent = findViewById(R.id.tv_percent);
        mProPercent = findViewById(R.id.pro_percent);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    public void onStartSlide() {
        // clearAnimation can report the end of a running fade, so its listener is detached first
        // to keep that callback from hiding the view that is being shown again.
        Animation fade = mCenterContainer.getAnimation();
        if (fade != null) {
            fade.setAnimationListener(null);
        }
        mCenterContainer.clearAnimation();
        mCenterContainer.setVisibility(VISIBLE);
        // Makes sure the box is fully opaque, whatever alpha it was left with.
        mCenterContainer.setAlpha(1f);
        setVisibility(VISIBLE);
        // Raises the indicator above the other components in the controller so it is not covered.
        bringToFront();
    }

    public void onStopSlide() {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both hides wait for the fade to end, so the indicator stays on screen during the
                // 300 ms fade-out.
                mCenterContainer.setVisibility(GONE);
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mCenterContainer.startAnimation(anim);
    }

    /**
     * All values in milliseconds.
     */
    public void onPositionChange(int slidePosition, int currentPosition, int duration) {
        // Only the target and the duration appear in the text; currentPosition is passed in but
        // not shown.
        mProPercent.setVisibility(GONE);
        mTextPercent.setText(PlayerUtils.stringForTime(slidePosition) + "/" + PlayerUtils.stringForTime(duration));
    }

    /**
     * The controller passes window brightness times 100, clamped from 0.01 to 1, so this receives
     * 1 to 100.
     */
    public void onBrightnessChange(int percent) {
        mProPercent.setVisibility(VISIBLE);
        mTextPercent.setText(percent + "%");
        mProPercent.setProgress(percent);
    }

    /**
     * The controller passes the volume index times 100 over the stream maximum; with maximum 15
     * and index 6 this shows 40%.
     */
    public void onVolumeChange(int percent) {
        mProPercent.setVisibility(VISIBLE);
        mTextPercent.setText(percent + "%");
        mProPercent.setProgress(percent);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Hides at once, even in the middle of a drag, when playback resets, is refused, starts
        // preparing, fails or completes.
        if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_START_ABORT
                || playState == VideoView.STATE_PREPARING || playState == VideoView.STATE_ERROR
                || playState == VideoView.STATE_PLAYBACK_COMPLETED) {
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
