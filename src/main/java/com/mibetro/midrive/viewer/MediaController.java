/*
 * Playback controller overlay. It inflates its layout, wires each button to the MediaPlayerControl
 * or the ActivityListener, and keeps the seek bar and times in step with the player. A main-looper
 * Handler carries two messages. MSG_FADE_OUT hides the controller after a show timeout.
 * MSG_SHOW_PROGRESS refreshes the bar and reschedules itself for the next whole second while the
 * controller is showing and playing. mShowing, mDragging and mLocked gate both show and that loop.
 * Enabled buttons and the portrait flag live in fields, so applyState restores them each time
 * refreshLayout inflates the views again.
 */
package com.mibetro.midrive.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import tv.danmaku.ijk.media.viewer.IVideoSnapshotListener;
import tv.danmaku.ijk.media.viewer.VideoSpeedChoiceView;

/**
 * Playback controller for recorded video: play/pause, seek bar with times, speed choice, RS overlay
 * switch, snapshot and full-screen button. A touch shows it; it hides itself after
 * {@link #DEFAULT_TIMEOUT} ms unless a seek is in progress.
 */
public class MediaController extends IMediaController {
    private static final String TAG = "MediaController";

    public static final int DEFAULT_TIMEOUT = 3000;
    private static final int MSG_FADE_OUT = 1;
    private static final int MSG_SHOW_PROGRESS = 2;

    /**
     * What the controller needs from the player it drives.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        /** In milliseconds, 0 while unknown. */
        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        void setSpeed(float speed);

        /** Shows (true) or closes the RS overlay. */
        void showRs(boolean show);

        boolean isRsShowing();

        /** The frame on screen, or null when none can be captured. */
        Bitmap getSnapshot();
    }

    /**
     * Requests the controller passes up to the player fragment.
     */
    public interface ActivityListener {
        void OnBack();

        void OnFullScreen();

        void OnNext();

        void removeLoading();
    }

    private MediaPlayerControl mPlayer;
    private ActivityListener mActivityListener;
    private IVideoSnapshotListener mSnapshotListener;

    private View mBackBtn;
    private TextView mTitleView;
    private ImageView mPauseBtn;
    private SeekBar mSeekBar;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private TextView mSpeedBtn;
    private ImageView mRsBtn;
    private ImageView mSnapshotBtn;
    private ImageView mFullScreenBtn;
    private VideoSpeedChoiceView mSpeedView;

    private boolean mShowing;
    private boolean mDragging;
    private boolean mPortrait = true;
    private boolean mSpeedEnabled;
    private boolean mRsEnabled;
    private boolean mSnapshotEnabled;
    private boolean mLocked;
    private String mTitle;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FADE_OUT:
                    hide2();
                    break;
                case MSG_SHOW_PROGRESS:
                    int pos = setProgress();
                    if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                        // Aims at the next whole second of position: at 12340 ms it waits 660 ms.
                        // The loop ends once the user drags, the controller hides or playback
                        // stops; show and updatePausePlay start it again.
                        sendMessageDelayed(obtainMessage(MSG_SHOW_PROGRESS), 1000 - (pos % 1000));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public MediaController(@NonNull Context context) {
        super(context);
        initView();
    }

    public MediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MediaController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // refreshLayout calls this again, so old children are removed first. Every view field is
        // then looked up anew and every listener set again.
        removeAllViews();
        View.inflate(getContext(), R.layout.midrive_media_controller, this);
        mBackBtn = findViewById(R.id.ivBack);
        mTitleView = findViewById(R.id.title);
        mPauseBtn = findViewById(R.id.pause);
        mSeekBar = findViewById(R.id.seekbar);
        mCurrentTime = findViewById(R.id.time_current);
        mEndTime = findViewById(R.id.time_total);
        mSpeedBtn = findViewById(R.id.speed);
        mRsBtn = findViewById(R.id.rs);
        mSnapshotBtn = findViewById(R.id.snapshot);
        mFullScreenBtn = findViewById(R.id.fullscreen);
        mSpeedView = findViewById(R.id.speed_view);

        // Restores a title set before a re-inflate.
        if (mTitle != null) {
            mTitleView.setText(mTitle);
        }
        mBackBtn.setOnClickListener(v -> {
            if (mActivityListener != null) {
                mActivityListener.OnBack();
            }
        });
        mPauseBtn.setOnClickListener(v -> {
            doPauseResume();
            show(DEFAULT_TIMEOUT);
        });
        mFullScreenBtn.setOnClickListener(v -> {
            if (mActivityListener != null) {
                // mPortrait true means the small frame, so the button asks for full screen; in
                // full screen the same button leaves it through OnBack.
                if (mPortrait) {
                    mActivityListener.OnFullScreen();
                } else {
                    mActivityListener.OnBack();
                }
            }
            show(DEFAULT_TIMEOUT);
        });
        mSpeedBtn.setOnClickListener(v -> {
            mSpeedView.showOrHideSpeedView();
            show(DEFAULT_TIMEOUT);
        });
        mSpeedView.setSpeedChangeListener((speed, speedText) -> {
            mSpeedBtn.setText(speedText);
            if (mPlayer != null) {
                mPlayer.setSpeed(speed);
            }
        });
        // Labels the newly inflated button with the speed chooser's current speed.
        mSpeedBtn.setText(mSpeedView.getSpeedText(mSpeedView.getSpeed()));
        mRsBtn.setOnClickListener(v -> {
            if (mPlayer != null) {
                // Toggles, then reads isRsShowing back, so the button shows the player's resulting
                // state.
                mPlayer.showRs(!mPlayer.isRsShowing());
                mRsBtn.setSelected(mPlayer.isRsShowing());
            }
            show(DEFAULT_TIMEOUT);
        });
        mSnapshotBtn.setOnClickListener(v -> {
            if (mSnapshotListener != null) {
                // The listener is called even with no player, receiving null.
                mSnapshotListener.onSnapshot(mPlayer != null ? mPlayer.getSnapshot() : null);
            }
            show(DEFAULT_TIMEOUT);
        });
        // The bar works in thousandths of the duration, whatever the video's length.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        applyState();
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // show(0) keeps the controller up with no fade-out while the finger is down.
            show(0);
            mDragging = true;
            // Progress updates would move the thumb under the finger.
            mHandler.removeMessages(MSG_SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser || mPlayer == null) {
                return;
            }
            // Progress 250 of a 120000 ms video gives 30000 ms, shown as "00:30"; the long product
            // avoids int overflow. Only the label moves, and the seek waits for release.
            long newPosition = (long) mPlayer.getDuration() * progress / 1000L;
            mCurrentTime.setText(stringForTime((int) newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // mDragging is cleared before setProgress, which skips updates while dragging.
            // updatePausePlay then restarts the progress loop stopped in onStartTrackingTouch.
            mDragging = false;
            if (mPlayer != null) {
                long newPosition = (long) mPlayer.getDuration() * bar.getProgress() / 1000L;
                mPlayer.seekTo((int) newPosition);
            }
            setProgress();
            updatePausePlay();
            show(DEFAULT_TIMEOUT);
        }
    };

    /** The button states that follow the settings, re-applied after each inflate. */
    private void applyState() {
        mSpeedBtn.setVisibility(mSpeedEnabled ? VISIBLE : GONE);
        mRsBtn.setVisibility(mRsEnabled ? VISIBLE : GONE);
        mSnapshotBtn.setVisibility(mSnapshotEnabled ? VISIBLE : GONE);
        // The back button appears only in full screen.
        mBackBtn.setVisibility(mPortrait ? GONE : VISIBLE);
        mFullScreenBtn.setSelected(!mPortrait);
        if (mPlayer != null) {
            mRsBtn.setSelected(mPlayer.isRsShowing());
        }
        updatePausePlay();
    }

    private int setProgress() {
        // Leaves the thumb under the finger alone; the 0 returned goes to a loop that does not
        // reschedule while dragging.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // 30000 of 120000 ms gives 250; an unknown duration of 0 puts the thumb at the start
        // instead of dividing by zero.
        if (duration > 0) {
            mSeekBar.setProgress((int) (1000L * position / duration));
        } else {
            mSeekBar.setProgress(0);
        }
        // A buffer percentage of 0..100 times 10 fits the 0..1000 scale.
        mSeekBar.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    /** 65000 ms gives "01:05"; an hour or more gives "1:00:05". */
    public static String stringForTime(int timeMs) {
        // Negative times show as "00:00".
        int totalSeconds = Math.max(0, timeMs) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            if (mPlayer.canPause()) {
                mPlayer.pause();
            }
        } else {
            // Resuming also asks the host to remove its loading indicator.
            mPlayer.start();
            if (mActivityListener != null) {
                mActivityListener.removeLoading();
            }
        }
        updatePausePlay();
    }

    @Override
    public void updatePausePlay() {
        // Selected shows the pause icon, for a playing video.
        mPauseBtn.setSelected(mPlayer != null && mPlayer.isPlaying());
        // Removing the message before sending keeps a single progress loop running while playing
        // and showing.
        if (mPlayer != null && mPlayer.isPlaying() && mShowing) {
            mHandler.removeMessages(MSG_SHOW_PROGRESS);
            mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        applyState();
    }

    @Override
    public void setActivityListener(ActivityListener listener) {
        mActivityListener = listener;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // As with RtspMediaController, true means the small frame that offers full screen.
        setPortrait(fullScreen);
    }

    @Override
    public void setPortrait(boolean portrait) {
        mPortrait = portrait;
        applyState();
    }

    @Override
    public void refreshLayout() {
        // State lives in fields, so the applyState at the end of initView restores it on the new
        // views.
        initView();
        if (mShowing) {
            setProgress();
        }
    }

    public void setTitle(String title) {
        // Kept so initView can restore the title after a re-inflate.
        mTitle = title;
        mTitleView.setText(title);
    }

    @Override
    public void show(int timeout) {
        // A locked controller ignores every show, touches included.
        if (mLocked) {
            return;
        }
        if (!mShowing) {
            // The bar is updated before the controller becomes visible, so it appears with current
            // times.
            setProgress();
            setVisibility(VISIBLE);
            mShowing = true;
            onVisibilityChanged(true);
        }
        updatePausePlay();
        mHandler.removeMessages(MSG_SHOW_PROGRESS);
        mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        // Any pending fade is cancelled, so each call restarts the countdown; a timeout of 0
        // leaves the controller up until hide2.
        mHandler.removeMessages(MSG_FADE_OUT);
        if (timeout != 0) {
            mHandler.sendEmptyMessageDelayed(MSG_FADE_OUT, timeout);
        }
    }

    @Override
    public void hide2() {
        if (!mShowing) {
            return;
        }
        // The speed chooser is closed so it is not open on the next show.
        if (mSpeedView.isOpen()) {
            mSpeedView.close();
        }
        // Both messages are cancelled, so a hidden controller neither updates nor fades.
        mHandler.removeMessages(MSG_SHOW_PROGRESS);
        mHandler.removeMessages(MSG_FADE_OUT);
        setVisibility(GONE);
        mShowing = false;
        onVisibilityChanged(false);
    }

    @Override
    public void show() {
        // The base class shows with no timeout; here show and showDefault fade after
        // DEFAULT_TIMEOUT.
        show(DEFAULT_TIMEOUT);
    }

    @Override
    public void showDefault() {
        show(DEFAULT_TIMEOUT);
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        updatePausePlay();
    }

    @Override
    public void seekTo(int currentTime) {
        if (mPlayer != null) {
            mPlayer.seekTo(currentTime);
        }
        setProgress();
    }

    @Override
    public void setLocked(boolean locked) {
        mLocked = locked;
        // Locking hides at once; unlocking does not show, and a later touch or show does.
        if (locked) {
            hide2();
        }
    }

    @Override
    public void release() {
        // A null token removes every message, so no loop or fade runs; with mPlayer null, player
        // actions do nothing.
        mHandler.removeCallbacksAndMessages(null);
        mPlayer = null;
    }

    @Override
    public void enableSpeed(boolean enable) {
        mSpeedEnabled = enable;
        applyState();
    }

    @Override
    public void enableRs(boolean enable) {
        mRsEnabled = enable;
        applyState();
    }

    @Override
    public void enableSnapshot(boolean enable) {
        mSnapshotEnabled = enable;
        applyState();
    }

    @Override
    public void setSnapshotListener(IVideoSnapshotListener listener) {
        mSnapshotListener = listener;
    }

    @Override
    public void onPlaybackError() {
        // Refreshes the button states from the player, now stopped.
        applyState();
        // Stays up so the user can retry with the play button.
        show(0);
    }

    /**
     * Called once prepared and on each buffering start: the times and the play state are
     * refreshed, the fragment's own spinner shows the wait.
     */
    @Override
    public void showLoadingState() {
        // The times and the play state are refreshed; the fragment's own spinner shows the wait.
        setProgress();
        updatePausePlay();
    }

    @Override
    public void hideLoadingState() {
        setProgress();
        updatePausePlay();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles visibility. Returning true claims the whole gesture, so its
        // later events come here and not to views behind.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mShowing) {
                hide2();
            } else {
                show(DEFAULT_TIMEOUT);
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending fades and progress updates once the view is off screen.
        mHandler.removeCallbacksAndMessages(null);
    }
}
