/*
 * Bar kept hidden unless the player is full screen. onPlayerStateChanged shows it on entering full
 * screen only while the controls are showing and unlocked, and hides it for any other player
 * state; while full screen, onVisibilityChanged follows the controller's show and hide, running
 * the given fade only when the visibility actually changes. Locking hides it, unlocking in full
 * screen shows it again, and states in which playback is not running hide it. The title's selected
 * state follows full screen, which is what lets a TextView set up for marquee scroll.
 */
package tv.danmaku.ijk.media.videoplayer.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.viewer.R;

import tv.danmaku.ijk.media.videoplayer.controller.ControlWrapper;
import tv.danmaku.ijk.media.videoplayer.controller.IControlComponent;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;

/**
 * Title bar shown with the controls in full screen only, with a back button leaving full screen.
 */
public class TitleView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    private final TextView mTitle;

    public TitleView(@NonNull Context context) {
        this(context, null);
    }

    public TitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.dkplayer_layout_title_view, this, true);
        mTitle = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(v -> {
            Activity activity = PlayerUtils.scanForActivity(getContext());
            // Requests portrait before leaving full screen, the same order
            // ControlWrapper.toggleFullScreen uses; outside full screen the button does nothing.
            if (activity != null && mControlWrapper.isFullScreen()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mControlWrapper.stopFullScreen();
            }
        });
    }

    public void setTitle(String title) {
        mTitle.setText(title);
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
        // Outside full screen the bar ignores the controller's show and hide, so it stays hidden
        // in the normal player.
        if (mControlWrapper == null || !mControlWrapper.isFullScreen()) {
            return;
        }
        if (isVisible) {
            // Checking the current visibility keeps a repeated show or hide from replaying the
            // fade.
            if (getVisibility() == GONE) {
                setVisibility(VISIBLE);
                if (anim != null) {
                    startAnimation(anim);
                }
            }
        } else if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (anim != null) {
                startAnimation(anim);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Hidden at once when playback is not under way, whatever the controller's show state.
        if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_START_ABORT
                || playState == VideoView.STATE_PREPARING || playState == VideoView.STATE_PREPARED
                || playState == VideoView.STATE_ERROR || playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        if (playerState == VideoView.PLAYER_FULL_SCREEN) {
            // Entering full screen while the controls are hidden or locked leaves the bar hidden
            // until the next show or unlock.
            if (mControlWrapper != null && mControlWrapper.isShowing() && !mControlWrapper.isLocked()) {
                setVisibility(VISIBLE);
            }
            mTitle.setSelected(true);
        } else {
            setVisibility(GONE);
            mTitle.setSelected(false);
        }
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Unlocking in full screen shows the bar even if the controller's showing flag is false.
        if (isLocked) {
            setVisibility(GONE);
        } else if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
            setVisibility(VISIBLE);
        }
    }
}
