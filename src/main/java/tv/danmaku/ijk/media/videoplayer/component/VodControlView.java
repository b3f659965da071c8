/*
 * Video-on-demand control overlay. It inflates a layout with a top bar, a bottom bar, a seek bar,
 * play and mute buttons, speed and quality labels and a menu view, and it forwards user actions to
 * the ControlWrapper given by attach. The host pushes state in through onPlayStateChanged,
 * onVisibilityChanged, onLockStateChanged and setProgress. Seek bar callbacks pause those progress
 * pushes while the user drags and seek on release. Menu choices come back through the MenuListener
 * methods, which update the labels and pass on to an optional outer listener. On an orientation
 * change the layout is inflated again and update() copies state from the wrapper into the new
 * views, so attach is expected to come before any configuration change.
 */
package tv.danmaku.ijk.media.videoplayer.component;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.base.model.VideoMenu;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.viewer.R;

import java.util.List;

import tv.danmaku.ijk.media.videoplayer.controller.ControlWrapper;
import tv.danmaku.ijk.media.videoplayer.controller.IControlComponent;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.viewer.VideoMenuView;
import tv.danmaku.ijk.media.viewer.VideoMenuView.MenuListener;

/**
 * Acts as a player control component, as the click and seek listener for its own views, and as the
 * listener of its embedded menu view.
 */
public class VodControlView extends FrameLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoMenuView.MenuListener {
    private static final String TAG = "VodControlView";
    /**
     * Set only by attach; most handlers dereference it without a null check.
     */
    protected ControlWrapper mControlWrapper;

    private View mControllerTopBar;
    private View mControllerBottomBar;
    private ImageView mBackView;
    private TextView mTitleView;
    private ImageView mMoreView;

    private SeekBar mProgress;
    private ProgressBar mBottomProgress;
    private TextView mTimeDes;
    private TextView mSpeedView;
    private ImageView mFull;
    private ImageView mPlayView;
    private View mMuteView;
    private TextView mVideoQualityView;

    private VideoMenuView mMenuView;

    /**
     * Mute button is shown only while playing, not in fullscreen, and only when this is true.
     */
    private boolean mShowMute = false;
    /**
     * When false, the show/hide animations and update() leave the top and bottom bars untouched,
     * so only the play button reacts.
     */
    private boolean mShowControl = true;
    /**
     * When true, the thin bottom progress bar is visible exactly while the controls are hidden.
     */
    private boolean mIsShowBottomProgress = false;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; setProgress returns early so
     * player updates cannot move the thumb under the finger.
     */
    private boolean mIsDragging;
    /**
     * Set on STATE_BUFFERING and cleared on STATE_BUFFERED; it stops the show animation from
     * making the play button visible.
     */
    private boolean buffering;

    private List<VideoMenu> mVideoQualities;
    /**
     * Must be a valid index into mVideoQualities when update() runs, since it is passed straight
     * to List.get.
     */
    private int mVideoQualityIndex;
    private MenuListener mMenuListener;
    /**
     * Stays false until the menu reports a speed; update() then shows the menu's text for the
     * current speed instead of the default label.
     */
    private boolean speedChanged;

    public VodControlView(@NonNull Context context) {
        super(context);
        initView();
    }

    public VodControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VodControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Like the two setters below, it only stores a flag, which takes effect at the next state
     * change, animation or update().
     */
    public void showMute(boolean showMute) {
        mShowMute = showMute;
    }

    public void showBottomProgress(boolean showBottomProgress) {
        mIsShowBottomProgress = showBottomProgress;
    }

    public void showControl(boolean showControl) {
        mShowControl = showControl;
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The anim argument is ignored. The bottom progress bar is swapped opposite to the controls
     * and fades in over 300 ms when they hide.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (isVisible) {
            showAnima();
            if (mIsShowBottomProgress) {
                mBottomProgress.setVisibility(GONE);
            }
        } else {
            hideAnima();
            if (mIsShowBottomProgress) {
                mBottomProgress.setVisibility(VISIBLE);
                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(300);
                mBottomProgress.startAnimation(animation);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            // Error, preparing, prepared and aborted starts hide the whole overlay until playback
            // begins.
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_START_ABORT:
                setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYING:
                //更新播放键，静音键等UI显示
                mMuteView.setSelected(mControlWrapper.isMute());
                // Mute is hidden in fullscreen even when mShowMute is set.
                mMuteView.setVisibility(!mControlWrapper.isFullScreen() && mShowMute ? VISIBLE : GONE);

                mPlayView.setSelected(true);

                if (mIsShowBottomProgress) {
                    if (mControlWrapper.isShowing()) {
                        mBottomProgress.setVisibility(GONE);
                    } else {
                        mBottomProgress.setVisibility(VISIBLE);
                    }
                } else {
                    mBottomProgress.setVisibility(GONE);
                }
                setVisibility(VISIBLE);
                //开始刷新进度
                lastPlayTime = System.currentTimeMillis();
                // Progress polling through the wrapper starts 200 ms after entering the playing
                // state. lastPlayTime is recorded only to log the time since the last pause.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mControlWrapper.startProgress();
                    }
                }, 200);
                LogUtils.e(TAG, "onPlayStateChanged STATE_PLAYING last pause: " + lastPauseTime + " interval " + (lastPlayTime - lastPauseTime));
                break;
            case VideoView.STATE_PAUSED:
                mPlayView.setSelected(false);
                lastPauseTime = System.currentTimeMillis();
                break;
            case VideoView.STATE_BUFFERING:
                // The play button is hidden while buffering and comes back on STATE_BUFFERED only
                // if the controls are currently showing.
                mPlayView.setVisibility(GONE);
                buffering = true;
                break;
            case VideoView.STATE_BUFFERED:
                buffering = false;
                if (mControlWrapper.isShowing())
                    mPlayView.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                // Idle and completion reset both primary and secondary progress on both bars, so a
                // restart does not show stale values.
                setVisibility(GONE);
                mBottomProgress.setProgress(0);
                mBottomProgress.setSecondaryProgress(0);
                mProgress.setProgress(0);
                mProgress.setSecondaryProgress(0);
                break;
        }
    }

    /**
     * 锁定状态发生变化
     *
     * @param isLocked 是否锁定
     */
    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the controls and unlocking shows them, reusing the visibility path with no
        // animation.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    /**
     * Called with the player's duration and position. A non-positive duration disables seeking,
     * but the time text is still written. Example: duration 200000, position 50000 and a bar max
     * of 1000 give 0.25 * 1000 = 250 on both bars.
     */
    @Override
    public void setProgress(int duration, int position) {
        if (mIsDragging) {
            return;
        }

        if (mProgress != null) {
            if (duration > 0) {
                mProgress.setEnabled(true);
                int pos = (int) (position * 1.0 / duration * mProgress.getMax());
                mProgress.setProgress(pos);
                mBottomProgress.setProgress(pos);
            } else {
                mProgress.setEnabled(false);
            }
            // Buffered percent is multiplied by 10, which matches the bar only when max is 1000;
            // 40 percent becomes 400. At 95 percent or more the bar is snapped to full.
            int percent = mControlWrapper.getBufferedPercentage();
            if (percent >= 95) { //解决缓冲进度不能100%问题
                mProgress.setSecondaryProgress(mProgress.getMax());
                mBottomProgress.setSecondaryProgress(mBottomProgress.getMax());
            } else {
                mProgress.setSecondaryProgress(percent * 10);
                mBottomProgress.setSecondaryProgress(percent * 10);
            }
        }

        if (mTimeDes != null) {
            mTimeDes.setText(PlayerUtils.stringForTime(position) + '/' + PlayerUtils.stringForTime(duration));
        }
    }

    /**
     * Called from every constructor and again on each orientation change. removeAllViews comes
     * first so a second inflation does not stack a new layout over the old one. All view fields
     * and listeners are rebound to the new views, so anything set on the old views is lost until
     * update() runs.
     */
    private void initView() {
        LogUtils.e(TAG, " initView " + getResources().getConfiguration().orientation);
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);

        mControllerTopBar = findViewById(R.id.controller_top_bar);
        mBackView = findViewById(R.id.ivBack);
        mTitleView = findViewById(R.id.title);
        mMoreView = findViewById(R.id.ivMore);
        mBackView.setOnClickListener(this);
        mMoreView.setOnClickListener(this);

        mControllerBottomBar = findViewById(R.id.controller_bottom_bar);
        mTimeDes = findViewById(R.id.time_des);
        mProgress = findViewById(R.id.seekBar);
        mProgress.setOnSeekBarChangeListener(this);
        mFull = findViewById(R.id.fullscreen);
        mFull.setOnClickListener(fullListener);
        mBottomProgress = findViewById(R.id.bottom_progress);

        mVideoQualityView = findViewById(R.id.video_quality);
        mSpeedView = findViewById(R.id.tv_speed);

        mPlayView = findViewById(R.id.iv_play);
        mPlayView.setOnClickListener(playListener);

        mMuteView = findViewById(R.id.iv_mute);
        mMuteView.setOnClickListener(mMuteListener);

        mVideoQualityView.setOnClickListener(qualityClickListener);
        mSpeedView.setOnClickListener(speedClickListener);
        mMenuView = findViewById(R.id.menu_View);
        mMenuView.setMenuListener(this);
    }

    /**
     * Play button toggles play and pause through the wrapper; onPlayStateChanged later sets its
     * selected state.
     */
    private OnClickListener playListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mControlWrapper.togglePlay();
        }
    };

    private OnClickListener fullListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleFullScreen();
        }
    };

    private OnClickListener mMuteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selection is flipped first and the new state is then used as the mute value, so the
            // icon and the player agree. The outer listener hears of it only when a wrapper is
            // attached.
            v.setSelected(!v.isSelected());
            ControlWrapper controlWrapper = mControlWrapper;
            if (controlWrapper != null) {
                controlWrapper.setMute(v.isSelected());
                if (mMenuListener != null) {
                    mMenuListener.onMute(v.isSelected());
                }
            }
        }
    };

    /**
     * Both animators are created on first use and reused; starting one again restarts it from its
     * first value.
     */
    ValueAnimator showAnimator, hideAnimator;

    private void showAnima() {
        if (mShowControl) {
            // Bars are placed one full height off-screen and made transparent before the animator
            // runs from 1 to 0. At value 0.5 the top bar sits at -height/2 with alpha 0.5, and at
            // 0 it is in place and opaque.
            mControllerTopBar.setTranslationY(-mControllerTopBar.getHeight());
            mControllerTopBar.setVisibility(VISIBLE);
            mControllerTopBar.setAlpha(0f);
            mControllerBottomBar.setTranslationY(mControllerBottomBar.getHeight());
            mControllerBottomBar.setVisibility(VISIBLE);
            mControllerBottomBar.setAlpha(0f);
        }
        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(1f, 0f);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (mShowControl) {
                        mControllerTopBar.setAlpha(1f - value);
                        mControllerTopBar.setTranslationY(-mControllerTopBar.getHeight() * value);

                        mControllerBottomBar.setAlpha(1f - value);
                        mControllerBottomBar.setTranslationY(mControllerBottomBar.getHeight() * value);
                    }

                    mPlayView.setAlpha(1f - value);
                    // The play button is made visible only at the final value 0, and only when not
                    // buffering.
                    if (!buffering) {
                        mPlayView.setAlpha(1f - value);
                        if (value == (float) 0) {
                            mPlayView.setVisibility(VISIBLE);
                        }
                    }
                }
            });
            showAnimator.setDuration(500);
        }
        LogUtils.e(TAG, "video showAnima " + mControllerTopBar.getTranslationY() + "  " + mControllerBottomBar.getTranslationY());

        showAnimator.start();
    }

    /**
     * Runs from 0 to 1, sliding the bars out and fading them. The bars are left transparent and
     * off-screen rather than GONE, while the play button is set GONE at value 1.
     */
    private void hideAnima() {
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(0f, 1f);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (mShowControl) {
                        mControllerTopBar.setAlpha(1f - value);
                        mControllerTopBar.setTranslationY(-mControllerTopBar.getHeight() * value);

                        mControllerBottomBar.setAlpha(1f - value);
                        mControllerBottomBar.setTranslationY(mControllerBottomBar.getHeight() * value);
                    }

                    mPlayView.setAlpha(1f - value);
                    if (value == (float) 1) {
                        mPlayView.setVisibility(GONE);
                    }
                }
            });
            hideAnimator.setDuration(500);
        }
        LogUtils.e(TAG, "video hideAnima " + mControllerTopBar.getTranslationY() + "  " + mControllerBottomBar.getTranslationY());
        hideAnimator.start();

    }

    /**
     * 横竖屏切换
     */
    private void toggleFullScreen() {
        // Finds the Activity behind this view's context and lets the wrapper switch orientation
        // for it.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        mControlWrapper.toggleFullScreen(activity);
    }

    /**
     * Dispatches clicks from the views that use this listener by id; back is handed to the
     * wrapper.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fullscreen) {
            toggleFullScreen();
        } else if (id == R.id.iv_play) {
            mControlWrapper.togglePlay();
        } else if (id == R.id.ivBack) {
            mControlWrapper.back();
        }
    }

    /**
     * On API 24 and above, a multi-window Activity gets the portrait layout; otherwise the
     * standard layout is used. Because initView calls this from the constructors, an override runs
     * before a subclass's own fields are initialized.
     */
    protected int getLayoutId() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (activity != null && activity.isInMultiWindowMode())
                return R.layout.mai_player_layout_vod_control_view_new_port;
        }
        return R.layout.mai_player_layout_vod_control_view_new;
    }

    private OnClickListener qualityClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu view decides what MENU_QUALITY opens; this button only passes it.
            mMenuView.showOrHideMenu(VideoMenuView.MENU_QUALITY);
        }
    };

    private OnClickListener speedClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu view decides what MENU_SPEED opens; this button only passes it.
            mMenuView.showOrHideMenu(VideoMenuView.MENU_SPEED);
        }
    };

    /**
     * Reads the orientation from the current resources rather than newConfig. Landscape and
     * portrait both rebuild the views and re-apply state, in a different order, and any other
     * orientation value leaves the views unchanged.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.e(TAG, "onConfigurationChanged " + newConfig.orientation);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initView();
            update();
            updatePadding();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            initView();
            updatePadding();
            update();
        }
    }

    /**
     * Only user drags update the time text here; seeking waits for onStopTrackingTouch. Example:
     * duration 600000, progress 500 and max 1000 give 600000 * 500 / 1000 = 300000. The product is
     * computed in long before dividing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }

        long duration = mControlWrapper.getDuration();
        long newPosition = (duration * progress) / mProgress.getMax();
        LogUtils.e(TAG, "onProgressChanged " + progress + " dur " + mControlWrapper.getDuration() + " " + newPosition + " p max" + mProgress.getMax());
        if (mTimeDes != null)
            mTimeDes.setText(PlayerUtils.stringForTime((int) newPosition) + '/' + PlayerUtils.stringForTime((int) duration));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops progress pushes and the auto-hide timer, so the controls stay up and the thumb
        // stays under the finger.
        mIsDragging = true;
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = mControlWrapper.getDuration();
        // The same duration * progress / max mapping as onProgressChanged. The drag flag is
        // cleared before progress restarts, so the next push is applied.
        long newPosition = (duration * seekBar.getProgress()) / mProgress.getMax();
        mControlWrapper.seekTo((int) newPosition);
        mIsDragging = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }


    /**
     * Both timestamps are used only for the log line in the playing state.
     */
    long lastPauseTime = 0;
    long lastPlayTime = 0;

    /**
     * Copies wrapper state into freshly inflated views; it does nothing without a wrapper. When
     * the controls are showing, the bars appear only if mShowControl is set, and when they are
     * not, all three views are hidden regardless.
     */
    private void update() {
        if (mControlWrapper != null) {
            int duration = (int) mControlWrapper.getDuration();
            int position = (int) mControlWrapper.getCurrentPosition();
            setProgress(duration, position);
            mPlayView.setSelected(mControlWrapper.isPlaying());
            mMuteView.setSelected(mControlWrapper.isMute());
            if (mControlWrapper.isShowing()) {
                if (mShowControl) {
                    mControllerTopBar.setVisibility(VISIBLE);
                    mControllerBottomBar.setVisibility(VISIBLE);
                }
                mPlayView.setVisibility(VISIBLE);
            } else {
                mControllerTopBar.setVisibility(GONE);
                mControllerBottomBar.setVisibility(GONE);
                mPlayView.setVisibility(GONE);
            }
            if (!speedChanged) {
                mSpeedView.setText(mSpeedView.getContext().getString(R.string.playback_speed_default));
            } else {
                mSpeedView.setText(mMenuView.getSpeedText(mControlWrapper.getSpeed()));
            }
            // An empty or null quality list hides the quality label. Otherwise both the label and
            // the menu are set from the stored index.
            if (mVideoQualities != null && mVideoQualities.size() > 0) {
                mVideoQualityView.setVisibility(View.VISIBLE);
                mVideoQualityView.setText(mVideoQualities.get(mVideoQualityIndex).grade);
                mMenuView.setMenuQuality(mVideoQualities, mVideoQualityIndex);
            } else {
                mVideoQualityView.setVisibility(View.GONE);
            }
            mMenuView.setSpeed(mControlWrapper.getSpeed());
        }
    }

    /**
     * Only stores the data; the label and menu are filled on the next update(), which runs on
     * orientation changes.
     */
    public void setVideoQualityData(List<VideoMenu> videoQualities, int selectedIndex) {
        mVideoQualities = videoQualities;
        mVideoQualityIndex = selectedIndex;
    }

    /**
     * Optional outer listener; each menu callback below forwards to it when set.
     */
    public void setMenuListener(MenuListener listener) {
        mMenuListener = listener;
    }

    /**
     * A mute chosen in the menu view syncs the mute button icon and is passed on.
     */
    @Override
    public void onMute(boolean isMute) {
        mMuteView.setSelected(isMute);
        if (mMenuListener != null) {
            mMenuListener.onMute(isMute);
        }
    }

    @Override
    public void updateSpeed(float speed, String speedText) {
        if (mMenuListener != null) {
            mMenuListener.updateSpeed(speed, speedText);
        }
        if (mSpeedView != null)
            mSpeedView.setText(speedText);
        speedChanged = true;
    }

    @Override
    public void updateQuality(VideoMenu videoQuality, int selectedIndex) {
        if (mMenuListener != null) {
            mMenuListener.updateQuality(videoQuality, selectedIndex);
        }
        mVideoQualityView.setText(videoQuality.grade);
        mVideoQualityIndex = selectedIndex;
    }

    /**
     * Acts only on devices the wrapper reports as having a cutout, using the Activity's requested
     * orientation. Portrait clears the padding, landscape pads both sides by the cutout height,
     * and reverse landscape pads only the right. Any other requested orientation leaves the
     * padding from the layout.
     */
    void updatePadding() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null) {
            if (mControlWrapper.hasCutout()) {
                int requestedOrientation = activity.getRequestedOrientation();
                int dp24 = mControlWrapper.getCutoutHeight();
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    mControllerTopBar.setPadding(0, 0, 0, 0);
                    mControllerBottomBar.setPadding(0, 0, 0, 0);
                } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    mControllerTopBar.setPadding(dp24, 0, dp24, 0);
                    mControllerBottomBar.setPadding(dp24, 0, dp24, 0);
                } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    mControllerTopBar.setPadding(0, 0, dp24, 0);
                    mControllerBottomBar.setPadding(0, 0, dp24, 0);
                }

            }
        }
    }
}
