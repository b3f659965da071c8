/*
 * Drives one IjkPlayer through a play-state machine held in mCurrentPlayState, fed both by its own
 * calls and by the player's callbacks. Every state change goes through setPlayState, which informs
 * the controller, moves the RS overlay and notifies listeners in that order. The player is built
 * lazily on the first start from idle using the configured factory, and mute, looping, speed and
 * codec settings live in fields so each new player gets them. Full screen moves mPlayerContainer
 * between this view and the activity's decor view, while RenderView keeps its SurfaceTexture so
 * video continues across the move.
 */
package tv.danmaku.ijk.media.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.videoplayer.controller.MediaPlayerControl;
import tv.danmaku.ijk.media.videoplayer.controller.StandardVideoController;
import tv.danmaku.ijk.media.videoplayer.render.MeasureHelper;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;
import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.RsView;

/**
 * Video player view: plays a URL through an IjkPlayer (Android's MediaPlayer) into a TextureView,
 * hosts a StandardVideoController over it, can go full screen inside the activity's decor view,
 * and can draw the recorder's RS data (speed, GPS track, ADAS) over the picture in step with
 * playback.
 */
public class VideoView<P extends IjkPlayer> extends FrameLayout
        implements MediaPlayerControl, IjkPlayer.PlayerEventListener {

    /**
     * Play states; isInPlaybackState treats all of them as having a usable player except ERROR,
     * IDLE, PREPARING, START_ABORT and PLAYBACK_COMPLETED.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;
    /** Start refused until the user accepts the mobile network. */
    public static final int STATE_START_ABORT = 8;

    /**
     * Screen states, separate from play states and reported through onPlayerStateChanged.
     */
    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    /**
     * Play state and screen state callbacks.
     */
    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    /**
     * Empty OnStateChangeListener to override only what is needed.
     */
    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
        }
    }

    /**
     * Null until the first start and again after release.
     */
    protected P mMediaPlayer;
    protected StandardVideoController mVideoController;
    /** Holds the render, the RS overlay and the controller; it moves to the decor in full screen. */
    protected final FrameLayout mPlayerContainer;
    /**
     * Rebuilt on every start and replay and kept at child index 0, so the overlay and controller
     * draw above it.
     */
    private RenderView mRenderView;
    /**
     * Created by openRs, reused across closeRs and openRs, and dropped by setRsData.
     */
    private RsView mRsView;
    /**
     * Null when no data or an empty list was given.
     */
    private List<RsData> mRsData;
    /**
     * Whether the overlay is shown; state, seek and speed are forwarded to it only while true.
     */
    private boolean mRsOpen;

    private String mUrl;
    private boolean mEnableMediaCodec;
    /**
     * Position in ms that onPrepared seeks to; also caches the last read position. Zeroed on
     * completion and release.
     */
    private long mCurrentPosition;
    private int mCurrentPlayState = STATE_IDLE;
    private int mCurrentPlayerState = PLAYER_NORMAL;
    private boolean mIsFullScreen;
    private boolean mIsMute;
    private boolean mLooping;
    private float mSpeed = 1f;
    /**
     * Width and height from the last size change, 0,0 until known; getVideoSize hands out this
     * same array, so callers see later updates.
     */
    private int[] mVideoSize = {0, 0};
    private final List<OnStateChangeListener> mStateListeners = new ArrayList<>();

    public VideoView(@NonNull Context context) {
        this(context, null);
    }

    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The container is a separate child so full screen can move it without detaching this view
        // from its own layout.
        mPlayerContainer = new FrameLayout(context);
        mPlayerContainer.setBackgroundColor(Color.BLACK);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setEnableMediaCodec(boolean enable) {
        mEnableMediaCodec = enable;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    /**
     * A view can have only one parent, so the controller is detached from any earlier one before
     * being added. Added last, it draws above render and overlay.
     */
    public void setVideoController(StandardVideoController controller) {
        if (mVideoController != null) {
            mPlayerContainer.removeView(mVideoController);
        }
        mVideoController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            if (controller.getParent() instanceof ViewGroup) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            mPlayerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Replaces all listeners with this one.
     */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mStateListeners.clear();
        if (listener != null) {
            mStateListeners.add(listener);
        }
    }

    /**
     * No null or duplicate check; a listener added twice gets each callback twice, and a null one
     * fails on the first state change.
     */
    public void addOnStateChangeListener(OnStateChangeListener listener) {
        mStateListeners.add(listener);
    }

    // ---- playback

    @Override
    public void start() {
        // IDLE (never started, or released) and START_ABORT build a new player. PREPARED, PLAYING,
        // PAUSED, BUFFERING and BUFFERED just restart it. ERROR, PREPARING and PLAYBACK_COMPLETED
        // do nothing; replay is the path after completion.
        if (mCurrentPlayState == STATE_IDLE || mCurrentPlayState == STATE_START_ABORT) {
            startPlay();
        } else if (isInPlaybackState()) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
            setKeepScreenOn(true);
        }
    }

    private void startPlay() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        boolean local = mUrl.startsWith("/") || mUrl.startsWith("file:") || mUrl.startsWith("content:");
        if (!local && mVideoController != null && mVideoController.showNetWarning()) {
            setPlayState(STATE_START_ABORT);
            return;
        }
        // The player must exist before the display so RenderView can attach it, and preparing
        // comes last.
        initPlayer();
        addDisplay();
        startPrepare(false);
    }

    private void initPlayer() {
        mMediaPlayer = (P) VideoViewManager.getConfig().mPlayerFactory.createPlayer(getContext());
        mMediaPlayer.setPlayerEventListener(this);
        mMediaPlayer.initPlayer();
        mMediaPlayer.setEnableMediaCodec(mEnableMediaCodec);
        mMediaPlayer.setLooping(mLooping);
        float volume = mIsMute ? 0f : 1f;
        mMediaPlayer.setVolume(volume, volume);
        mMediaPlayer.setSpeed(mSpeed);
    }

    /**
     * The old render's surface is released before it is replaced; the new TextureView gets a fresh
     * SurfaceTexture once attached and hands it to the player.
     */
    private void addDisplay() {
        if (mRenderView != null) {
            mPlayerContainer.removeView(mRenderView);
            mRenderView.releaseSurface();
        }
        mRenderView = new RenderView(getContext());
        mRenderView.attachPlayer(mMediaPlayer);
        mPlayerContainer.addView(mRenderView, 0,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void startPrepare(boolean reset) {
        if (reset) {
            // reset returns MediaPlayer to idle and drops its looping setting, so looping is set
            // again.
            mMediaPlayer.reset();
            mMediaPlayer.setLooping(mLooping);
        }
        mMediaPlayer.setDataSource(mUrl, null);
        mMediaPlayer.prepareAsync();
        setPlayState(STATE_PREPARING);
        // Rebroadcast so the controller matches the current screen mode at each prepare.
        setPlayerState(isFullScreen() ? PLAYER_FULL_SCREEN : PLAYER_NORMAL);
    }

    @Override
    public void pause() {
        // Also checks the player itself, so PAUSED is set only when playback actually stops.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
            setKeepScreenOn(false);
        }
    }

    /**
     * Unlike start, never builds a player; it works only in a playback state.
     */
    public void resume() {
        if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
            setKeepScreenOn(true);
        }
    }

    /**
     * Plays the current URL again, from the start when resetPosition is true, otherwise from the
     * current position (a quality switch, for example).
     */
    @Override
    public void replay(boolean resetPosition) {
        // replay(false) at 42 s stores 42000, which onPrepared then seeks to. Outside a playback
        // state, such as after completion, the stored value is kept, and onCompletion has already
        // zeroed it.
        if (resetPosition) {
            mCurrentPosition = 0;
        } else if (mMediaPlayer != null && isInPlaybackState()) {
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
        }
        // After release there is no player, so a full start runs, including the network check.
        if (mMediaPlayer == null) {
            startPlay();
            return;
        }
        addDisplay();
        startPrepare(true);
    }

    public void release() {
        // IDLE means nothing to free. START_ABORT may reach here with no player, and the null
        // checks cover that.
        if (mCurrentPlayState == STATE_IDLE) {
            return;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mRenderView != null) {
            mPlayerContainer.removeView(mRenderView);
            mRenderView.releaseSurface();
            mRenderView = null;
        }
        if (mRsView != null) {
            // Stopped but kept, so openRs can reuse it.
            mRsView.stop();
        }
        setKeepScreenOn(false);
        mCurrentPosition = 0;
        setPlayState(STATE_IDLE);
    }

    /**
     * Starts the next play at this position (ms), as onPrepared seeks to it.
     */
    public void skipPositionWhenPlay(int position) {
        mCurrentPosition = position;
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null
                && mCurrentPlayState != STATE_ERROR
                && mCurrentPlayState != STATE_IDLE
                && mCurrentPlayState != STATE_PREPARING
                && mCurrentPlayState != STATE_START_ABORT
                && mCurrentPlayState != STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        // Cached so replay(false) can resume here; outside a playback state 0 is returned even
        // though the cache may hold a value.
        if (isInPlaybackState()) {
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
            return mCurrentPosition;
        }
        return 0;
    }

    @Override
    public void seekTo(long pos) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(pos);
            // The overlay follows seeks only while open.
            if (mRsView != null && mRsOpen) {
                mRsView.seekTo(pos);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferedPercentage() {
        return mMediaPlayer != null ? mMediaPlayer.getBufferedPercentage() : 0;
    }

    @Override
    public void setMute(boolean isMute) {
        mIsMute = isMute;
        if (mMediaPlayer != null) {
            // Mute is 0 volume and unmute is full volume, with no level between.
            float volume = isMute ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public boolean isMute() {
        return mIsMute;
    }

    public void setSpeed(float speed) {
        // Zero and negative speeds are ignored.
        if (speed <= 0) {
            return;
        }
        mSpeed = speed;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSpeed(speed);
        }
        if (mRsView != null && mRsOpen) {
            mRsView.setSpeed(speed);
        }
    }

    @Override
    public float getSpeed() {
        // The player's own stored speed when one exists; initPlayer and setSpeed keep it equal to
        // mSpeed.
        return mMediaPlayer != null ? mMediaPlayer.getSpeed() : mSpeed;
    }

    public int getCurrentPlayState() {
        return mCurrentPlayState;
    }

    public int getCurrentPlayerState() {
        return mCurrentPlayerState;
    }

    public int[] getVideoSize() {
        return mVideoSize;
    }

    /**
     * Lets the controller handle back first (locked, full screen).
     */
    public boolean onBackPressed() {
        return mVideoController != null && mVideoController.onBackPressed();
    }

    // ---- player events

    @Override
    public void onPrepared() {
        // PREPARED is published before the seek because seekTo needs a playback state and
        // PREPARING fails that check. Example: skipPositionWhenPlay(30000) leads here to
        // seekTo(30000), then start.
        setPlayState(STATE_PREPARED);
        if (mCurrentPosition > 0) {
            seekTo(mCurrentPosition);
        }
        mMediaPlayer.start();
        setPlayState(STATE_PLAYING);
        setKeepScreenOn(true);
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == IjkPlayer.MEDIA_INFO_BUFFERING_START) {
            setPlayState(STATE_BUFFERING);
        } else if (what == IjkPlayer.MEDIA_INFO_BUFFERING_END) {
            setPlayState(STATE_BUFFERED);
        } else if (what == IjkPlayer.MEDIA_INFO_RENDERING_START) {
            // A rendering-start event does not override a pause.
            if (mCurrentPlayState != STATE_PAUSED) {
                setPlayState(STATE_PLAYING);
            }
        }
    }

    @Override
    public void onCompletion() {
        setKeepScreenOn(false);
        // Zeroed so the next start or replay begins at the start.
        mCurrentPosition = 0;
        setPlayState(STATE_PLAYBACK_COMPLETED);
    }

    @Override
    public void onError() {
        setKeepScreenOn(false);
        setPlayState(STATE_ERROR);
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        // Stored so an overlay opened later can be sized at once.
        mVideoSize[0] = videoWidth;
        mVideoSize[1] = videoHeight;
        if (mRenderView != null) {
            mRenderView.setVideoSize(videoWidth, videoHeight);
        }
        if (mRsView != null) {
            mRsView.setRsSize(videoWidth, videoHeight);
        }
    }

    /**
     * The field is set before anyone is told, so getCurrentPlayState and isPlaying already see the
     * new state; updateRs relies on this for BUFFERED.
     */
    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
        updateRs(playState);
        // A copy is iterated so a listener may add or remove listeners during the callback without
        // a ConcurrentModificationException.
        for (OnStateChangeListener l : new ArrayList<>(mStateListeners)) {
            l.onPlayStateChanged(playState);
        }
    }

    protected void setPlayerState(int playerState) {
        mCurrentPlayerState = playerState;
        if (mVideoController != null) {
            mVideoController.setPlayerState(playerState);
        }
        for (OnStateChangeListener l : new ArrayList<>(mStateListeners)) {
            l.onPlayerStateChanged(playerState);
        }
    }

    // ---- RS overlay

    /**
     * Sets the RS records for the current video; null removes the overlay.
     */
    public void setRsData(List<RsData> rsData) {
        if (mRsView != null) {
            // A new RsView per data set: it anchors its track projection on the first data.
            mRsView.stop();
            mPlayerContainer.removeView(mRsView);
            mRsView = null;
        }
        // The overlay is closed; an empty list is treated like null, so openRs then does nothing.
        mRsOpen = false;
        mRsData = rsData == null || rsData.isEmpty() ? null : rsData;
    }

    /**
     * Shows the RS overlay for the data set by setRsData, playing along if the video is.
     */
    public void openRs() {
        if (mRsData == null) {
            return;
        }
        if (mRsView == null) {
            mRsView = new RsView(getContext());
            mRsView.setPlayer(this);
            mRsView.setRsData(mRsData);
            if (mVideoSize[0] > 0 && mVideoSize[1] > 0) {
                mRsView.setRsSize(mVideoSize[0], mVideoSize[1]);
            }
            // Placed just above the render and below the controller. With no render yet it goes to
            // index 0, and the next addDisplay puts the render at 0, which pushes the overlay to
            // 1.
            int index = mRenderView != null ? mPlayerContainer.indexOfChild(mRenderView) + 1 : 0;
            mPlayerContainer.addView(mRsView, index,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        mRsOpen = true;
        mRsView.setVisibility(VISIBLE);
        // A paused video shows the overlay at its current point; other states are left for
        // updateRs.
        if (isPlaying()) {
            mRsView.play();
        } else if (mCurrentPlayState == STATE_PAUSED) {
            mRsView.pauseAndShow();
        }
    }

    public void closeRs() {
        mRsOpen = false;
        if (mRsView != null) {
            mRsView.stop();
            mRsView.setVisibility(GONE);
        }
    }

    private void updateRs(int playState) {
        if (mRsView == null || !mRsOpen) {
            return;
        }
        switch (playState) {
            case STATE_PLAYING:
                mRsView.play();
                break;
            case STATE_BUFFERED:
                // End of buffering alone does not mean playback; while paused the overlay stays
                // paused.
                if (isPlaying()) {
                    mRsView.play();
                }
                break;
            case STATE_PAUSED:
            case STATE_BUFFERING:
                mRsView.pauseAndShow();
                break;
            case STATE_PLAYBACK_COMPLETED:
            case STATE_ERROR:
            case STATE_IDLE:
                mRsView.stop();
                break;
            default:
                break;
        }
    }

    // ---- full screen

    private ViewGroup getDecorView() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Null when no Activity is found; full screen then does nothing.
        return activity == null ? null : (ViewGroup) activity.getWindow().getDecorView();
    }

    @Override
    public void startFullScreen() {
        if (mIsFullScreen) {
            return;
        }
        ViewGroup decor = getDecorView();
        if (decor == null) {
            return;
        }
        // The flag is set only once a decor exists, so a failed attempt can be retried.
        mIsFullScreen = true;
        hideSysBar(decor);
        // Removed first because a view can have only one parent. RenderView keeps its
        // SurfaceTexture through the detach and reattach.
        removeView(mPlayerContainer);
        decor.addView(mPlayerContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPlayerState(PLAYER_FULL_SCREEN);
    }

    @Override
    public void stopFullScreen() {
        if (!mIsFullScreen) {
            return;
        }
        ViewGroup decor = getDecorView();
        if (decor == null) {
            return;
        }
        mIsFullScreen = false;
        showSysBar(decor);
        decor.removeView(mPlayerContainer);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPlayerState(PLAYER_NORMAL);
    }

    @Override
    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    private void hideSysBar(ViewGroup decor) {
        // OR adds the three flags and keeps any others the decor already had; the window flag
        // hides the status bar too.
        int uiOptions = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decor.setSystemUiVisibility(uiOptions);
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void showSysBar(ViewGroup decor) {
        // Clears only the flags hideSysBar set, leaving others as they were.
        int uiOptions = decor.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                & ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        decor.setSystemUiVisibility(uiOptions);
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * TextureView that keeps the video's aspect ratio and keeps its SurfaceTexture while the
     * player container moves between parents (full screen).
     */
    private static class RenderView extends TextureView implements TextureView.SurfaceTextureListener {
        private final MeasureHelper mMeasureHelper = new MeasureHelper();
        /**
         * Owned here and reused on reattachment; only releaseSurface frees it.
         */
        private SurfaceTexture mSurfaceTexture;
        private Surface mSurface;
        private IjkPlayer mPlayer;

        RenderView(Context context) {
            super(context);
            setSurfaceTextureListener(this);
        }

        void attachPlayer(IjkPlayer player) {
            mPlayer = player;
            // The texture may already be available before a player is attached, so the existing
            // surface is handed over now.
            if (mSurface != null && player != null) {
                player.setSurface(mSurface);
            }
        }

        void setVideoSize(int width, int height) {
            mMeasureHelper.setVideoSize(width, height);
            requestLayout();
        }

        /**
         * After this the view cannot show video; a new RenderView is needed.
         */
        void releaseSurface() {
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int[] size = mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(size[0], size[1]);
        }

        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
            // On reattachment after a move, the saved texture is put back so the player keeps
            // drawing to the same Surface. Only the first availability creates the Surface.
            if (mSurfaceTexture != null) {
                setSurfaceTexture(mSurfaceTexture);
            } else {
                mSurfaceTexture = surfaceTexture;
                mSurface = new Surface(surfaceTexture);
                if (mPlayer != null) {
                    mPlayer.setSurface(mSurface);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            // Kept for reattachment; releaseSurface frees it.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        }
    }
}
