/*
 * Wraps an IjkMediaPlayer in a FrameLayout and drives it through a small state machine.
 * mCurrentState follows what the player has reached, while mTargetState records what the caller
 * asked for, so a start() or seekTo() issued before preparation is replayed in onPrepared. Callers
 * set the path and options, then call openVideo(), which releases any earlier player, applies the
 * options, attaches the current surface and starts asynchronous preparation. Surface callbacks
 * from the render view and the player's listeners write back into the same fields, and onMeasure
 * fits the render view and the RS overlay to the video size the player reports. The RS overlay is
 * created by openRs() and then follows play, pause, seek, speed and completion.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.PipedOutputStream;

/**
 * Video view over an {@link IjkMediaPlayer}. The render view (a SurfaceView or a TextureView) is
 * always child 0, sized to the video's aspect ratio and centred; the RS overlay, once opened, sits
 * over it at the same size. The player is created by {@link #openVideo()}, with the options set
 * before it.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";

    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    /**
     * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states in
     * isInPlaybackState, so the player is queried and driven only in those.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * mCurrentState is what the player has reached, while mTargetState is what was last asked for;
     * onPrepared reads mTargetState to decide whether to start.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;

    /**
     * mPath is the source only while no pipe is set, since openVideo prefers the pipe's path.
     */
    private String mPath;
    private PipedOutputStream mPipedOutputStream;

    /** Read by reflection by callers that tune the player directly. */
    private IMediaPlayer mMediaPlayer;
    private IMediaController mMediaController;

    private int mCurrentRender = RENDER_SURFACE_VIEW;
    private View mRenderView;
    /**
     * The holder is set only for a SurfaceView render and the Surface only for a TextureView
     * render; bindSurface hands whichever exists to a new player.
     */
    private SurfaceHolder mSurfaceHolder;
    private Surface mSurface;
    /**
     * Both stay 0 until the player reports a size, and while either is 0 onMeasure leaves the
     * children at the full size.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Last fitted size, compared in onMeasure so the measure listener fires only when the size
     * changes.
     */
    private int mRenderWidth;
    private int mRenderHeight;
    /**
     * Position in ms to seek to once the player is prepared, where 0 means no pending seek.
     */
    private int mSeekWhenPrepared;
    private int mBufferPercentage;

    /**
     * These options are read only by openVideo, so changing them affects only the next player it
     * creates.
     */
    private boolean mMediacodecHevc;
    private String mAst;
    private String mVst;
    private long mMaxBufferSize;
    /**
     * A negative level, as with this default of -1, leaves the native log level untouched.
     */
    private int mNativeLogLevel = -1;
    private boolean mRtsp;
    private boolean mRtspOverTcp;
    private boolean mCodecLowDelay;
    /**
     * Kept so that openVideo applies the last speed to each new player.
     */
    private float mSpeed = 1.0f;

    private RsView mRsView;
    private List<RsData> mRsData;
    /**
     * True while the overlay should follow playback. The overlay view can still exist while this
     * is false, after stopRs.
     */
    private boolean mRsShowing;

    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IRenderViewMeasureListener mOnRenderViewMeasureListener;
    private IRsViewOpenListener mRsViewOpenListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Builds the default SurfaceView render as child 0 before any player exists.
        setRender(mCurrentRender);
    }

    // ---- render views ----

    public int getCurrentRender() {
        return mCurrentRender;
    }

    /** Switches to render (1 SurfaceView, 2 TextureView) when it is not the current one. */
    public void setCurrentRender(int render) {
        // A render equal to the current one is ignored here, whereas setRender always rebuilds the
        // view.
        if (render != mCurrentRender) {
            setRender(render);
        }
    }

    /**
     * Builds a new render view of the given kind in place of the current one, so a texture
     * render also drops its last frame.
     */
    public void setRender(int render) {
        // The player is detached before the old view is removed, so it is not left drawing into
        // that view's surface.
        if (mRenderView != null) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
            removeView(mRenderView);
            mRenderView = null;
        }
        // Clears the old view's Surface and holder; the new view's callbacks set them again once
        // its own surface exists.
        releaseSurface();
        mCurrentRender = render;
        // With RENDER_NONE no view is built, so the player has nothing to draw on until another
        // render is set.
        if (render == RENDER_NONE) {
            return;
        }
        View view;
        if (render == RENDER_TEXTURE_VIEW) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(mSurfaceTextureListener);
            view = textureView;
        } else {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(mSurfaceCallback);
            view = surfaceView;
        }
        mRenderView = view;
        // Index 0 keeps the render view under the RS overlay and any other children.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {
            // The holder is kept so that a player created later by openVideo can bind to it
            // through bindSurface.
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            // Clearing both the stored holder and the player's display keeps the player off a
            // surface that no longer exists.
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
            // Any Surface from an earlier texture is released before the field is overwritten with
            // the new one.
            releaseSurface();
            mSurface = new Surface(texture);
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(mSurface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
            // The player lets go of the surface first and the Surface is released next. Returning
            // true tells the TextureView to release the SurfaceTexture itself.
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(null);
            }
            releaseSurface();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
        }
    };

    private void releaseSurface() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // The holder is only forgotten, not released, because the SurfaceView owns it.
        mSurfaceHolder = null;
    }

    private void bindSurface() {
        if (mMediaPlayer == null) {
            return;
        }
        // The surface or holder is chosen by render kind. If neither exists yet, the surface
        // callbacks bind the player once the surface appears.
        if (mCurrentRender == RENDER_TEXTURE_VIEW) {
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
        } else if (mSurfaceHolder != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
    }

    /** Fits the render view (and the RS overlay) to the video's aspect ratio inside this view. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super first measures this layout and its MATCH_PARENT children to the full space; the
        // children are then measured again at the fitted size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        int fitWidth = width;
        // The video is fitted to the width first, and to the height if that is too tall. A
        // 1920x1080 video in a 1080x1920 view gives 1080x607. A 1080x1920 video in a 1920x1080
        // view gives height 3413 from the width, which is too tall, so the result is 607x1080.
        // Long arithmetic keeps the products from overflowing int.
        int fitHeight = (int) ((long) width * mVideoHeight / mVideoWidth);
        if (fitHeight > height) {
            fitHeight = height;
            fitWidth = (int) ((long) height * mVideoWidth / mVideoHeight);
        }
        // EXACTLY specs force both children to the fitted size, and the Gravity.CENTER in their
        // layout params centres them when laid out.
        int w = MeasureSpec.makeMeasureSpec(fitWidth, MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(fitHeight, MeasureSpec.EXACTLY);
        if (mRenderView != null) {
            mRenderView.measure(w, h);
        }
        if (mRsView != null) {
            mRsView.measure(w, h);
        }
        // Only a changed fitted size is reported, so repeated layout passes at the same size do
        // not notify again.
        if (fitWidth != mRenderWidth || fitHeight != mRenderHeight) {
            mRenderWidth = fitWidth;
            mRenderHeight = fitHeight;
            if (mOnRenderViewMeasureListener != null) {
                final int rw = fitWidth;
                final int rh = fitHeight;
                // Listeners relayout their screen, which must not happen inside a measure pass.
                post(() -> {
                    // The listener is read again when the posted task runs, because it may have
                    // been cleared in the meantime.
                    if (mOnRenderViewMeasureListener != null) {
                        mOnRenderViewMeasureListener.onMeasure(rw, rh);
                    }
                });
            }
        }
    }

    // ---- settings, applied by openVideo ----

    public void setVideoPath(String path) {
        mPath = path;
        // A new path drops any seek still pending from the previous source.
        mSeekWhenPrepared = 0;
    }

    /** Plays the bytes written into the pipe instead of the path. */
    public void setPipedOutputStream(PipedOutputStream stream) {
        mPipedOutputStream = stream;
    }

    public void enableMediacodechevc(boolean enable) {
        mMediacodecHevc = enable;
    }

    /** Audio stream to select. */
    public void setAST(String ast) {
        mAst = ast;
    }

    /** Video stream to select. */
    public void setVST(String vst) {
        mVst = vst;
    }

    public void setMaxBufferSize(long maxBufferSize) {
        mMaxBufferSize = maxBufferSize;
    }

    public void setNativeLogLevel(int level) {
        mNativeLogLevel = level;
    }

    /** A live stream: no buffering ahead, start as soon as data comes. */
    public void setRtsp() {
        // The same flag makes canPause, canSeekBackward and canSeekForward return false.
        mRtsp = true;
    }

    public void setRtspOverTcp() {
        mRtspOverTcp = true;
    }

    public void setCodecLowDelay() {
        mCodecLowDelay = true;
    }

    @Override
    public void setSpeed(float speed) {
        mSpeed = speed;
        // The speed applies at once to a current IjkMediaPlayer and to the overlay, and openVideo
        // passes the stored value to any later player.
        if (mMediaPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) mMediaPlayer).setSpeed(speed);
        }
        if (mRsView != null) {
            mRsView.setSpeed(speed);
        }
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener listener) {
        mOnRenderViewMeasureListener = listener;
    }

    public void setRsViewOpenListener(IRsViewOpenListener listener) {
        mRsViewOpenListener = listener;
    }

    public void setMediaController(IMediaController controller) {
        // The old controller is hidden before it is replaced. The new one is enabled only if the
        // player is already in a playback state.
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    // ---- player ----

    /**
     * Creates the player for the path (or pipe) and prepares it; playback starts once prepared if
     * {@link #start()} was called.
     */
    public void openVideo() {
        // A pipe takes precedence over mPath. An empty or null source returns before anything is
        // released, so the current player stays untouched.
        String source = mPipedOutputStream != null ? mPipedOutputStream.getPath() : mPath;
        if (TextUtils.isEmpty(source)) {
            return;
        }
        // Releases any earlier player but keeps mTargetState, so a start() issued before this call
        // still starts playback once the new player is prepared.
        release(false);
        try {
            IjkMediaPlayer player = new IjkMediaPlayer();
            // native_setLogLevel is called on the class, not on this player instance.
            if (mNativeLogLevel >= 0) {
                IjkMediaPlayer.native_setLogLevel(mNativeLogLevel);
            }
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", mMediacodecHevc ? 1 : 0);
            if (!TextUtils.isEmpty(mAst)) {
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "ast", mAst);
            }
            if (!TextUtils.isEmpty(mVst)) {
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vst", mVst);
            }
            if (mMaxBufferSize > 0) {
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", mMaxBufferSize);
            }
            // packet-buffering 0 together with fflags nobuffer lets playback start from arriving
            // data without first filling a buffer.
            if (mRtsp) {
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
            }
            if (mRtspOverTcp) {
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
            }
            if (mCodecLowDelay) {
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "flags", "low_delay");
            }
            player.setOnPreparedListener(mPreparedListener);
            player.setOnVideoSizeChangedListener(mSizeChangedListener);
            player.setOnCompletionListener(mCompletionListener);
            player.setOnErrorListener(mErrorListener);
            player.setOnInfoListener(mInfoListener);
            player.setOnBufferingUpdateListener(mBufferingUpdateListener);
            // The player is stored before setDataSource, so if that fails it is already in
            // mMediaPlayer for the error callback and a later release.
            mMediaPlayer = player;
            mBufferPercentage = 0;
            Uri uri = Uri.parse(source);
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                player.setDataSource(scheme == null ? source : uri.getPath());
            } else {
                player.setDataSource(getContext(), uri);
            }
            // Binds a surface that already exists; otherwise the render view's callbacks attach it
            // when it is created.
            bindSurface();
            player.setScreenOnWhilePlaying(true);
            player.setSpeed(mSpeed);
            player.prepareAsync();
            // PREPARING keeps start, pause, seek and position queries from reaching the player
            // until onPrepared runs.
            mCurrentState = STATE_PREPARING;
            if (mMediaController != null) {
                mMediaController.setMediaPlayer(this);
                mMediaController.setEnabled(false);
            }
        } catch (Exception e) {
            // Any failure while building or opening the player goes through the same error path as
            // an error the player reports, with MEDIA_ERROR_UNKNOWN.
            LogUtils.e(TAG, "Unable to open " + source + ": " + e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            // The size is taken here so that the requested layout lets onMeasure fit the render
            // view.
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            requestLayout();
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // A seek requested before preparation runs now. Because the state is now PREPARED,
            // seekTo reaches the player and clears mSeekWhenPrepared.
            int seekToPosition = mSeekWhenPrepared;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            // Playback starts only if start() was called before or during preparation; otherwise
            // the controller just refreshes its play/pause state.
            if (mTargetState == STATE_PLAYING) {
                start();
            } else if (mMediaController != null) {
                mMediaController.updatePausePlay();
            }
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // A size change during playback refits the render view through a new layout pass.
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            // The overlay is stopped with the video only while it is showing.
            if (mRsView != null && mRsShowing) {
                mRsView.stop();
            }
            if (mMediaController != null) {
                mMediaController.updatePausePlay();
                mMediaController.show();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogUtils.e(TAG, "Error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            // The host's error listener is asked first, and a true result from it skips the
            // fallback below. Either way this method reports the error as handled.
            if (mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra)) {
                return true;
            }
            // Unhandled: behave as a completed playback so the host can leave.
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Without a host listener, info events are reported as unhandled.
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Read by getBufferPercentage and reset to 0 by openVideo for each new player.
            mBufferPercentage = percent;
        }
    };

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // An IllegalStateException from stop() is only logged, and the player is still
            // released and dropped.
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtils.e(TAG, "stop: " + e);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
        // The overlay is stopped even when no player existed.
        if (mRsView != null && mRsShowing) {
            mRsView.stop();
        }
    }

    /**
     * Releases the player. With clearTargetState a pending start is forgotten as well.
     */
    public void release(boolean clearTargetState) {
        // With no player nothing happens, so mTargetState is kept even when clearTargetState is
        // true.
        if (mMediaPlayer != null) {
            // Unlike stopPlayback, this leaves the RS overlay as it is.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /**
     * True from PREPARED onward, including PAUSED and PLAYBACK_COMPLETED, so a start() after
     * completion is passed to the player.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null
                && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        // Outside a playback state only the target is recorded below, and onPrepared starts
        // playback later.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            if (mRsView != null && mRsShowing) {
                mRsView.play();
            }
            if (mMediaController != null) {
                mMediaController.updatePausePlay();
            }
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Only a playing player is paused. The target becomes PAUSED in every case, which cancels
        // a start still pending for onPrepared.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            if (mRsView != null && mRsShowing) {
                mRsView.pauseAndShow();
            }
        }
        mTargetState = STATE_PAUSED;
    }

    public boolean isPaused() {
        return mCurrentState == STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // -1 is returned before preparation, after an error and with no player.
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            // The player's long position is cast to int milliseconds, which holds about 24 days.
            return (int) mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        // Before preparation the position is only stored for onPrepared to replay, and a later
        // setVideoPath clears it.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
            if (mRsView != null && mRsShowing) {
                mRsView.seekTo(msec);
            }
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Stays 0 with no player; otherwise it is the last percentage reported since openVideo.
        return mMediaPlayer != null ? mBufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        // Live streams marked by setRtsp cannot be paused or seeked from the controller.
        return !mRtsp;
    }

    @Override
    public boolean canSeekBackward() {
        return !mRtsp;
    }

    @Override
    public boolean canSeekForward() {
        return !mRtsp;
    }

    /** A TextureView frame; a SurfaceView cannot be read back, so it gives null. */
    @Override
    public Bitmap getSnapshot() {
        // isAvailable keeps getBitmap from being called before the TextureView has its
        // SurfaceTexture.
        if (mRenderView instanceof TextureView && ((TextureView) mRenderView).isAvailable()) {
            return ((TextureView) mRenderView).getBitmap();
        }
        return null;
    }

    // ---- RS overlay ----

    public void setRsData(List<RsData> data) {
        mRsData = data;
        // Data set before the overlay exists is kept here and handed over when openRs creates the
        // overlay.
        if (mRsView != null && data != null) {
            mRsView.setRsData(data);
        }
    }

    /** Shows the RS overlay over the video, running with playback. */
    public void openRs() {
        // With no data nothing is opened and the open listener is not told.
        if (mRsData == null) {
            return;
        }
        if (mRsView == null) {
            mRsView = new RsView(getContext());
            mRsView.setPlayer(this);
            // The overlay goes just above the render view so it draws over the video; with no
            // render view it becomes child 0.
            int index = mRenderView != null ? indexOfChild(mRenderView) + 1 : 0;
            addView(mRsView, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        mRsView.setRsData(mRsData);
        mRsShowing = true;
        // The overlay starts in step with the player: it runs if the video is playing, and
        // otherwise uses pauseAndShow.
        if (isPlaying()) {
            mRsView.play();
        } else {
            mRsView.pauseAndShow();
        }
        if (mRsViewOpenListener != null) {
            mRsViewOpenListener.update(true);
        }
    }

    /** Stops the overlay's drawing; it can be opened again with the same data. */
    public void stopRs() {
        // The view is kept, so a later openRs reuses it without adding it again.
        if (mRsView != null) {
            mRsView.stop();
        }
        mRsShowing = false;
        if (mRsViewOpenListener != null) {
            mRsViewOpenListener.update(false);
        }
    }

    /** Removes the overlay and frees its drawing resources. */
    public void closeRs() {
        if (mRsView != null) {
            mRsView.destroy();
            removeView(mRsView);
            mRsView = null;
        }
        // The listener hears of the close only if the overlay was showing, so a closeRs after
        // stopRs does not report a second time.
        if (mRsShowing && mRsViewOpenListener != null) {
            mRsViewOpenListener.update(false);
        }
        mRsShowing = false;
    }

    @Override
    public void showRs(boolean show) {
        if (show) {
            openRs();
        } else {
            stopRs();
        }
    }

    @Override
    public boolean isRsShowing() {
        return mRsShowing;
    }

    // ---- controller ----

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each touch-down toggles the controller. Every event returns true, so the whole touch
        // stream stays with this view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
            toggleMediaControlsVisibility();
        }
        return true;
    }

    private void toggleMediaControlsVisibility() {
        if (mMediaController.isShowing()) {
            mMediaController.hide();
        } else {
            mMediaController.show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the overlay is paused when the view is detached; the player is not touched here.
        if (mRsView != null) {
            mRsView.pause();
        }
    }
}
