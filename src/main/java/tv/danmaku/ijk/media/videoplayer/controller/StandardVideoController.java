/*
 * Keeps its own play state, player state, showing and locked flags, and passes each change to
 * every registered component in registration order. setMediaPlayer wraps the player and this
 * controller in a ControlWrapper and attaches every component; components added later are attached
 * at once when a wrapper exists. Two runnables posted on the view's queue drive time: mFadeOut
 * hides the components after a timeout that show restarts, and mShowProgress pushes position and
 * duration while the player reports playing. A drag's mode is fixed on its first scroll; lifting
 * the finger ends it and commits any pending seek.
 */
package tv.danmaku.ijk.media.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.ijk.media.videoplayer.component.GestureView;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;

/**
 * Controller layered over a VideoView: hosts the control components, shows and hides them on tap
 * (fading out after a timeout), refreshes their progress once a second while playing, shows a
 * loading spinner while preparing or buffering, and in full screen turns horizontal drags into
 * seeks and vertical drags into brightness (left half) or volume (right half) changes.
 */
public class StandardVideoController extends FrameLayout implements IVideoController {

    /**
     * Milliseconds the controls stay shown after show or startFadeOut before mFadeOut hides them.
     */
    private static final int DEFAULT_TIMEOUT = 4000;

    /** Components and whether each is private (laid out elsewhere, not added as a child). */
    private final Map<IControlComponent, Boolean> mControlComponents = new LinkedHashMap<>();

    /**
     * Null until setMediaPlayer; show, setProgress and the gesture handlers check it before use.
     */
    protected ControlWrapper mControlWrapper;
    private ProgressBar mLoading;
    /**
     * Whether components were last told to show; show and hide toggle it, and idle and terminal
     * states clear it without notifying components.
     */
    private boolean mShowing;
    /**
     * While true, handleVisibilityChanged tells no component about show or hide, drags and double
     * taps are refused, and back only shows the controls.
     */
    private boolean mLocked;
    /**
     * Keeps mShowProgress from being posted twice; cleared by stopProgress, by detaching, and by
     * the runnable itself once playback stops.
     */
    private boolean mProgressRunning;
    private int mPlayState = VideoView.STATE_IDLE;
    private int mPlayerState = VideoView.PLAYER_NORMAL;

    private GestureDetector mGestureDetector;
    /**
     * True from onDown until the first scroll of that touch picks a drag mode.
     */
    private boolean mFirstTouch;
    /**
     * At most one of these three is set per drag, chosen on its first scroll; stopSlide clears
     * them.
     */
    private boolean mChangePosition;
    private boolean mChangeBrightness;
    private boolean mChangeVolume;
    /**
     * Target of a horizontal drag in ms; -1 means no seek is pending.
     */
    private int mSeekPosition = -1;
    /**
     * Volume index and brightness captured in onDown; each scroll applies its total travel from
     * the touch-down point to these starting values, not to the last value set.
     */
    private int mStreamVolume;
    private float mBrightness;

    public StandardVideoController(@NonNull Context context) {
        this(context, null);
    }

    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The spinner is the first child and components are later inserted at index 0, so the
        // spinner stays the topmost child.
        mLoading = new ProgressBar(context);
        mLoading.setVisibility(GONE);
        // A 40 dp square centred over the video.
        int size = PlayerUtils.dp2px(context, 40);
        addView(mLoading, new LayoutParams(size, size, Gravity.CENTER));
        mGestureDetector = new GestureDetector(context, new GestureListener());
        // Being clickable, the view also consumes touch events the gesture detector does not
        // claim.
        setClickable(true);
    }

    /**
     * Called by VideoView when this controller is set on it.
     */
    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        // A fresh wrapper each time, so components attached to an earlier player are re-attached
        // to this one.
        mControlWrapper = new ControlWrapper(mediaPlayer, this);
        for (IControlComponent component : mControlComponents.keySet()) {
            component.attach(mControlWrapper);
        }
    }

    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent component : components) {
            addControlComponent(component, false);
        }
    }

    /**
     * A private component is attached and told about state changes but is not added as a child
     * view, because it lives in another layout (a list item, for example).
     */
    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        if (component == null) {
            return;
        }
        // Registering the same component again only replaces its private flag; LinkedHashMap keeps
        // its original place in iteration order.
        mControlComponents.put(component, isPrivate);
        // Before setMediaPlayer, attaching waits for that call.
        if (mControlWrapper != null) {
            component.attach(mControlWrapper);
        }
        View view = component.getView();
        if (view != null && !isPrivate) {
            // A view that already has a parent is left where it is, but the component still
            // receives every state call.
            if (view.getParent() == null) {
                // Index 0 keeps the loading spinner on top.
                addView(view, 0);
            }
        }
    }

    public void removeControlComponent(IControlComponent component) {
        View view = component.getView();
        // A private component's view stays in its own layout; only its registration is dropped.
        if (view != null && !mControlComponents.get(component)) {
            removeView(view);
        }
        mControlComponents.remove(component);
    }

    /**
     * Called by VideoView on every play state change.
     */
    public void setPlayState(int playState) {
        // Components are told first, then the controller updates its spinner, timers and flags.
        mPlayState = playState;
        for (IControlComponent component : mControlComponents.keySet()) {
            component.onPlayStateChanged(playState);
        }
        switch (playState) {
            // Idle clears lock and showing without notifying components, cancels the pending hide
            // and stops the ticker, so a new start begins hidden and unlocked.
            case VideoView.STATE_IDLE:
                mLocked = false;
                mShowing = false;
                mLoading.setVisibility(GONE);
                removeCallbacks(mFadeOut);
                stopProgress();
                break;
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_BUFFERING:
                // Only preparing and buffering show the spinner; every other listed state hides
                // it.
                mLoading.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PLAYING:
                mLoading.setVisibility(GONE);
                // The only state that starts the progress ticker; the ticker stops itself once the
                // player no longer reports playing.
                startProgress();
                break;
            case VideoView.STATE_BUFFERED:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_PAUSED:
                mLoading.setVisibility(GONE);
                break;
            // Terminal states reset like idle, so a locked player does not stay locked after it
            // ends, fails or is refused.
            case VideoView.STATE_PLAYBACK_COMPLETED:
            case VideoView.STATE_ERROR:
            case VideoView.STATE_START_ABORT:
                mLoading.setVisibility(GONE);
                removeCallbacks(mFadeOut);
                mShowing = false;
                mLocked = false;
                stopProgress();
                break;
            default:
                break;
        }
    }

    /**
     * Called by VideoView when it enters or leaves full screen.
     */
    public void setPlayerState(int playerState) {
        // Stored for canSlide, which allows drags only in full screen.
        mPlayerState = playerState;
        for (IControlComponent component : mControlComponents.keySet()) {
            component.onPlayerStateChanged(playerState);
        }
    }

    /**
     * True when playback must wait for the user's consent to use the mobile network.
     */
    public boolean showNetWarning() {
        // Reads the same VideoViewManager flag that PrepareView's continue button sets.
        return PlayerUtils.getNetworkType(getContext()) == PlayerUtils.NETWORK_MOBILE
                && !VideoViewManager.instance().playOnMobileNetwork();
    }

    /**
     * Back handling: a locked controller only shows itself, full screen returns to portrait.
     */
    public boolean onBackPressed() {
        // When locked, back only shows the controls and is consumed, instead of leaving full
        // screen.
        if (mLocked) {
            show();
            return true;
        }
        // true means back was used here; false leaves it to the caller.
        if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
            Activity activity = PlayerUtils.scanForActivity(getContext());
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            mControlWrapper.stopFullScreen();
            return true;
        }
        return false;
    }

    private void handleVisibilityChanged(boolean isVisible, Animation anim) {
        // While locked, components hear of no show or hide, although show and hide still change
        // mShowing.
        if (!mLocked) {
            for (IControlComponent component : mControlComponents.keySet()) {
                component.onVisibilityChanged(isVisible, anim);
            }
        }
    }

    @Override
    public void show() {
        // Before a player is set, show does nothing, not even start the hide timer.
        if (mControlWrapper == null) {
            return;
        }
        // When already showing, components are not told again, but the timer restarts, so each
        // call keeps the controls up for another 4 s.
        if (!mShowing) {
            mShowing = true;
            AlphaAnimation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(300);
            handleVisibilityChanged(true, anim);
        }
        startFadeOut();
    }

    @Override
    public void hide() {
        // The timer is cancelled even when already hidden, so an explicit hide also stops a
        // pending automatic one.
        removeCallbacks(mFadeOut);
        if (mShowing) {
            mShowing = false;
            AlphaAnimation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(300);
            handleVisibilityChanged(false, anim);
        }
    }

    /**
     * Posted by startFadeOut; cancelled by hide, stopFadeOut, idle, terminal states and detaching.
     */
    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    @Override
    public void startFadeOut() {
        // Removing first leaves at most one pending hide, timed from the latest call.
        removeCallbacks(mFadeOut);
        postDelayed(mFadeOut, DEFAULT_TIMEOUT);
    }

    @Override
    public void stopFadeOut() {
        removeCallbacks(mFadeOut);
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void setLocked(boolean locked) {
        mLocked = locked;
        for (IControlComponent component : mControlComponents.keySet()) {
            component.onLockStateChanged(locked);
        }
    }

    @Override
    public boolean isLocked() {
        return mLocked;
    }

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            // Progress is pushed on every tick, even the one that finds the player stopped; only
            // rescheduling depends on playing.
            int pos = setProgress();
            if (mControlWrapper != null && mControlWrapper.isPlaying()) {
                float speed = mControlWrapper.getSpeed();
                // Ticks on the next whole second of video time.
                long delay = (long) ((1000 - pos % 1000) / (speed > 0 ? speed : 1f));
                // At position 12300 ms and speed 1 the delay is 700 ms; at speed 2 it is 350 ms,
                // which lands on 13000 ms of video. A speed of zero or below counts as 1, and the
                // floor of 50 ms stops a position just short of a boundary, such as 12990, from
                // reposting almost at once.
                postDelayed(this, Math.max(delay, 50));
            } else {
                // Clearing the flag lets the next STATE_PLAYING post the runnable again.
                mProgressRunning = false;
            }
        }
    };

    /**
     * Returns the position so the ticker can align its next run; 0 when no player is set.
     */
    private int setProgress() {
        if (mControlWrapper == null) {
            return 0;
        }
        // Both values are narrowed to int milliseconds, which holds for times up to about 24 days.
        int position = (int) mControlWrapper.getCurrentPosition();
        int duration = (int) mControlWrapper.getDuration();
        for (IControlComponent component : mControlComponents.keySet()) {
            component.setProgress(duration, position);
        }
        return position;
    }

    @Override
    public void startProgress() {
        // A second call while running does nothing, so repeated playing states do not double the
        // ticks.
        if (mProgressRunning) {
            return;
        }
        mProgressRunning = true;
        // The first tick is posted rather than run inline, so it runs on the view's queue after
        // the current call returns.
        post(mShowProgress);
    }

    @Override
    public void stopProgress() {
        if (!mProgressRunning) {
            return;
        }
        // If the ticker has already stopped itself the flag is false and this returns early, with
        // nothing left pending.
        removeCallbacks(mShowProgress);
        mProgressRunning = false;
    }

    @Override
    public boolean hasCutout() {
        // Cutouts are queried only from API 28; earlier versions, a missing activity or insets not
        // yet available report none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Activity activity = PlayerUtils.scanForActivity(getContext());
            if (activity != null) {
                WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
                return insets != null && insets.getDisplayCutout() != null;
            }
        }
        return false;
    }

    @Override
    public int getCutoutHeight() {
        // Reports the status bar height, whether or not hasCutout is true.
        return PlayerUtils.getStatusBarHeight(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels both runnables so neither runs after the view leaves its window; resetting the
        // flag lets a later STATE_PLAYING restart the ticker.
        removeCallbacks(mFadeOut);
        removeCallbacks(mShowProgress);
        mProgressRunning = false;
    }

    // ---- gestures

    private GestureView findGestureView() {
        // Returns the first registered GestureView, or null; drags still change position,
        // brightness and volume without one.
        for (IControlComponent component : mControlComponents.keySet()) {
            if (component instanceof GestureView) {
                return (GestureView) component;
            }
        }
        return null;
    }

    private boolean canSlide() {
        // A drag works only in full screen, unlocked, with a player set, and while playing, paused
        // or buffering, not before playback is prepared or after it ends, fails or is refused.
        return mControlWrapper != null && !mLocked && mPlayerState == VideoView.PLAYER_FULL_SCREEN
                && mPlayState != VideoView.STATE_ERROR && mPlayState != VideoView.STATE_IDLE
                && mPlayState != VideoView.STATE_PREPARING && mPlayState != VideoView.STATE_PREPARED
                && mPlayState != VideoView.STATE_START_ABORT
                && mPlayState != VideoView.STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the detector first; up and cancel are checked afterwards because
        // GestureDetector does not report the end of a scroll.
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Runs on every up or cancel, taps included; with no drag in progress it only resets
            // the flags.
            stopSlide();
        }
        return handled || super.onTouchEvent(event);
    }

    private void stopSlide() {
        GestureView gestureView = findGestureView();
        // The fade starts only if a drag mode was chosen, so a plain tap does not trigger it.
        if (gestureView != null && (mChangePosition || mChangeBrightness || mChangeVolume)) {
            gestureView.onStopSlide();
        }
        // The seek happens once on release, not during the drag; -1 means no target was computed.
        if (mChangePosition && mSeekPosition >= 0 && mControlWrapper != null) {
            mControlWrapper.seekTo(mSeekPosition);
        }
        mChangePosition = false;
        mChangeBrightness = false;
        mChangeVolume = false;
        mSeekPosition = -1;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Each touch-down clears the previous drag mode and records the starting volume and
            // brightness for the scrolls that follow.
            mFirstTouch = true;
            mChangePosition = false;
            mChangeBrightness = false;
            mChangeVolume = false;
            android.media.AudioManager am = (android.media.AudioManager)
                    getContext().getSystemService(Context.AUDIO_SERVICE);
            // Falls back to 0 when no audio service is available.
            mStreamVolume = am != null ? am.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) : 0;
            Activity activity = PlayerUtils.scanForActivity(getContext());
            mBrightness = activity != null ? activity.getWindow().getAttributes().screenBrightness : -1f;
            // A negative window brightness means no override is set, so 0.5 is taken as the
            // starting point for the drag.
            if (mBrightness < 0) {
                mBrightness = 0.5f;
            }
            // Returning true from onDown is what lets the detector go on to report scrolls and
            // taps.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Single taps toggle the controls once playback has started and was not refused;
            // locking does not block this, though handleVisibilityChanged then tells no component.
            if (mControlWrapper != null && mPlayState != VideoView.STATE_IDLE
                    && mPlayState != VideoView.STATE_START_ABORT) {
                mControlWrapper.toggleShowState();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps toggle play and pause, under the same state checks, and not while
            // locked.
            if (mControlWrapper != null && !mLocked && mPlayState != VideoView.STATE_IDLE
                    && mPlayState != VideoView.STATE_START_ABORT) {
                mControlWrapper.togglePlay();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e1 can be null; the drag is refused then, as it is when canSlide fails.
            if (e1 == null || !canSlide()) {
                return false;
            }
            GestureView gestureView = findGestureView();
            // These deltas run from the touch-down point, so they measure the whole travel, while
            // distanceX and distanceY are only the latest step.
            float deltaX = e1.getX() - e2.getX();
            float deltaY = e1.getY() - e2.getY();
            if (mFirstTouch) {
                // The mode comes from the first step alone: equal steps favour seeking, and a
                // vertical start picks volume on the right half and brightness on the left, judged
                // by where the finger is on that first scroll.
                mChangePosition = Math.abs(distanceX) >= Math.abs(distanceY);
                if (!mChangePosition) {
                    if (e2.getX() > getMeasuredWidth() / 2f) {
                        mChangeVolume = true;
                    } else {
                        mChangeBrightness = true;
                    }
                }
                if (gestureView != null) {
                    gestureView.onStartSlide();
                }
                // Hiding the controls clears the way for the indicator and cancels the pending
                // hide.
                hide();
                mFirstTouch = false;
            }
            if (mChangePosition) {
                int duration = (int) mControlWrapper.getDuration();
                int current = (int) mControlWrapper.getCurrentPosition();
                // A full-width drag moves 120 seconds.
                int position = (int) (-deltaX / getMeasuredWidth() * 120000 + current);
                // Dragging right across half of a 1080 px view gives deltaX -540, moving the
                // target 60000 ms past the current position before it is clamped to 0..duration.
                // current is read again on each scroll, so the target follows the present
                // position, not the one at touch-down.
                position = Math.max(0, Math.min(position, duration));
                mSeekPosition = position;
                if (gestureView != null) {
                    gestureView.onPositionChange(position, current, duration);
                }
            } else if (mChangeBrightness) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null) {
                    // deltaY is positive for an upward drag, and half the height adds 1.0: from
                    // 0.5, a drag up a quarter of the height gives 1.0. The lower bound 0.01 keeps
                    // the screen from going fully dark.
                    float brightness = Math.max(0.01f, Math.min(1f,
                            mBrightness + deltaY * 2 / getMeasuredHeight()));
                    android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.screenBrightness = brightness;
                    activity.getWindow().setAttributes(lp);
                    if (gestureView != null) {
                        gestureView.onBrightnessChange((int) (brightness * 100));
                    }
                }
            } else if (mChangeVolume) {
                android.media.AudioManager am = (android.media.AudioManager)
                        getContext().getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    int max = am.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
                    // Half the height spans the whole volume range: with maximum 15, start 6 and a
                    // drag up a tenth of the height, index is 6 + 0.2 × 15 = 9. Flag 0 asks for no
                    // system volume panel.
                    float index = mStreamVolume + deltaY * 2 / getMeasuredHeight() * max;
                    int volume = (int) Math.max(0, Math.min(max, index));
                    am.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, volume, 0);
                    if (gestureView != null) {
                        // A stream maximum of 0 shows 0% instead of dividing by zero.
                        gestureView.onVolumeChange(max > 0 ? volume * 100 / max : 0);
                    }
                }
            }
            // The scroll is consumed even when no mode applied to it.
            return true;
        }
    }
}
