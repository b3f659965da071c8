/*
 * Cover whose children are switched by onPlayStateChanged: idle shows thumbnail and play button,
 * preparing swaps the button for the spinner, start abort swaps it for the network warning, and
 * states from playing onward hide the whole cover. The cover tap and the warning's continue button
 * both start playback through the attached ControlWrapper, and skip that call before attach. The
 * continue button also records in VideoViewManager that mobile network playback is allowed, the
 * flag StandardVideoController.showNetWarning reads, and runs the screen's own listener before
 * starting.
 */
package tv.danmaku.ijk.media.videoplayer.component;

import android.content.Context;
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
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;

/**
 * Cover shown before playback: thumbnail, play button and duration mark; a spinner while
 * preparing; and the mobile network warning with a continue button when the start was refused.
 * A tap on the cover starts playback unless the screen sets its own click listener.
 */
public class PrepareView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    private final View mThumb;
    private final View mStartPlay;
    private final View mLoading;
    private final View mNetWarning;
    private final TextView mTimeMark;
    /**
     * Optional; when null the continue button only records consent and starts playback.
     */
    private OnClickListener mContinuePlayListener;

    public PrepareView(@NonNull Context context) {
        this(context, null);
    }

    public PrepareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrepareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.dkplayer_layout_prepare_view, this, true);
        mThumb = findViewById(R.id.thumb);
        mStartPlay = findViewById(R.id.start_play);
        mLoading = findViewById(R.id.loading);
        mNetWarning = findViewById(R.id.net_warning_layout);
        mTimeMark = findViewById(R.id.time_mark);
        findViewById(R.id.status_btn).setOnClickListener(v -> {
            mNetWarning.setVisibility(GONE);
            // The flag is set before start runs, so any network check made during that start
            // already sees consent; the manager is reached through instance(), so the consent is
            // not held by this view alone.
            VideoViewManager.instance().setPlayOnMobileNetwork(true);
            if (mContinuePlayListener != null) {
                mContinuePlayListener.onClick(v);
            }
            if (mControlWrapper != null) {
                mControlWrapper.start();
            }
        });
        // A tap anywhere on the cover starts playback; a setOnClickListener call from outside
        // replaces this listener.
        setOnClickListener(v -> {
            if (mControlWrapper != null) {
                mControlWrapper.start();
            }
        });
    }

    /**
     * Called after the user accepts playing on the mobile network, before playback starts.
     */
    public void setContinuePlayListener(OnClickListener listener) {
        mContinuePlayListener = listener;
    }

    /**
     * Exposed so the screen can fill in the duration text; nothing in this class sets it.
     */
    public TextView getTimeMark() {
        return mTimeMark;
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
        switch (playState) {
            // The thumbnail keeps its visibility behind the spinner while preparing; only the play
            // button and warning are hidden.
            case VideoView.STATE_PREPARING:
                bringToFront();
                setVisibility(VISIBLE);
                mStartPlay.setVisibility(GONE);
                mNetWarning.setVisibility(GONE);
                mLoading.setVisibility(VISIBLE);
                break;
            // Once playback has begun, ended or failed the whole cover is hidden; its children
            // keep their last visibility until idle or preparing resets them.
            case VideoView.STATE_PLAYING:
            case VideoView.STATE_PAUSED:
            case VideoView.STATE_ERROR:
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                setVisibility(GONE);
                break;
            // Resets every child, since an earlier preparing or start abort may have left the
            // spinner or warning visible.
            case VideoView.STATE_IDLE:
                setVisibility(VISIBLE);
                bringToFront();
                mLoading.setVisibility(GONE);
                mNetWarning.setVisibility(GONE);
                mStartPlay.setVisibility(VISIBLE);
                mThumb.setVisibility(VISIBLE);
                break;
            // Here only the warning is raised to the front, not the cover, and the thumbnail keeps
            // whatever visibility it had.
            case VideoView.STATE_START_ABORT:
                setVisibility(VISIBLE);
                mLoading.setVisibility(GONE);
                mStartPlay.setVisibility(GONE);
                mNetWarning.setVisibility(VISIBLE);
                mNetWarning.bringToFront();
                break;
            // Other states, such as prepared, leave the cover as it was.
            default:
                break;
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
