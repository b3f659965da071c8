/*
 * Plays a URL through one android MediaPlayer at a time and turns the player's callbacks into
 * MediaPlayerListener events. Callers set the listener and the URL, then call openVideo;
 * releasePlayer frees the player. The surface callback attaches or detaches the display whenever
 * the surface comes or goes, so the player and the surface may appear in either order. mPrepared
 * gates every control and query, so calls made before preparation or after an error do nothing or
 * return a default. A media controller drives the view through MediaPlayerControl and is shown or
 * hidden by taps.
 */
package org.videolan.libvlc.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;

/**
 * Surface that plays an rtsp stream for {@link VlcRtspStreamPlayerFragment}, reporting play,
 * stop, buffering, size and errors to one listener. Playback goes through the platform player,
 * which speaks rtsp itself.
 */
public class VlcVideoViewer extends SurfaceView implements MediaController.MediaPlayerControl {
    private static final String TAG = "VLC/VlcVideoViewer";

    public interface MediaPlayerListener {
        /**
         * Fired when the first video frame renders, not when start() is called, so it marks real
         * playback.
         */
        void onPlay();

        /**
         * Fired only by releasePlayer(true); reopening through openVideo releases silently.
         */
        void onStop();

        /**
         * Fired by the player's error callback, or when setting the source or preparing throws.
         */
        void onError();

        /** The visible size (here the whole picture) and the coded size of the video. */
        void onSizeChange(int visibleWidth, int visibleHeight, int videoWidth, int videoHeight);

        /**
         * Gets 0 when buffering starts, 100 when it ends or the first frame renders, and the
         * player's own percentages in between.
         */
        void onBuffer(int percent);

        void onCompletion();
    }

    /**
     * Null until openVideo and again after releasePlayer; every use checks for null.
     */
    private MediaPlayer mPlayer;
    private MediaPlayerListener mListener;
    private IMediaController mMediaController;
    /**
     * The current surface, or null while none exists; openVideo attaches it if present, otherwise
     * surfaceCreated attaches it later.
     */
    private SurfaceHolder mHolder;
    private String mUrl;
    private int mNetCacheMs = 600;
    private boolean mOverTcp;
    /**
     * True from onPrepared until an error or a release; MediaPlayer throws IllegalStateException
     * when it is driven before it is prepared, so every control checks this first.
     */
    private boolean mPrepared;
    /**
     * Set only by a pause() that took effect; cleared by start() and by releasePlayer.
     */
    private boolean mPaused;
    /**
     * Remembers a start() asked for while the player was still preparing; pause() clears it, so
     * pausing during preparation keeps the stream from starting.
     */
    private boolean mStartWhenPrepared;

    public VlcVideoViewer(Context context) {
        this(context, null);
    }

    public VlcVideoViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VlcVideoViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                mHolder = holder;
                if (mPlayer != null) {
                    mPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                // The display is detached as the surface goes, so the player stops rendering into
                // a surface that no longer exists.
                mHolder = null;
                if (mPlayer != null) {
                    mPlayer.setDisplay(null);
                }
            }
        });
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setMediaPlayerListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    public void setMediaController(IMediaController controller) {
        mMediaController = controller;
        // Hands this view to the controller so that its buttons act on this player; a null
        // controller just clears the field.
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    /**
     * Asks for TCP transport. The platform rtsp client picks its transport itself (it falls back
     * to TCP when UDP gets nothing), so this is only recorded for the log.
     */
    public void setRtspOverTcp() {
        mOverTcp = true;
    }

    /** networkCachingMs: how much the stream is buffered before it plays. */
    public void setVideoURI(String url, int networkCachingMs) {
        mUrl = url;
        mNetCacheMs = networkCachingMs;
    }

    /** Opens the stream set by setVideoURI and plays it as soon as it is ready. */
    public void openVideo() {
        // With no URL the current player is left as it is.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        // The old player is freed without onStop, so reopening does not report a stop to the
        // listener.
        releasePlayer(false);
        mStartWhenPrepared = true;
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(mp -> {
            mPrepared = true;
            // A width of 0 means the size is not known yet; the size-change callback reports it
            // later. Both pairs are the same because the whole picture is visible.
            if (mp.getVideoWidth() > 0 && mListener != null) {
                mListener.onSizeChange(mp.getVideoWidth(), mp.getVideoHeight(), mp.getVideoWidth(), mp.getVideoHeight());
            }
            if (mStartWhenPrepared) {
                start();
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (width > 0 && height > 0 && mListener != null) {
                mListener.onSizeChange(width, height, width, height);
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (mListener != null) {
                mListener.onBuffer(percent);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (mListener != null) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mListener.onBuffer(100);
                    mListener.onPlay();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mListener.onBuffer(0);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mListener.onBuffer(100);
                }
            }
            // Returning true marks each info event as handled.
            return true;
        });
        player.setOnCompletionListener(mp -> {
            if (mListener != null) {
                mListener.onCompletion();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            LogUtils.e(TAG, "error " + what + "," + extra);
            // Cleared so later controls do nothing until openVideo builds a new player; returning
            // true keeps MediaPlayer from also calling the completion listener.
            mPrepared = false;
            if (mListener != null) {
                mListener.onError();
            }
            return true;
        });
        try {
            LogUtils.d(TAG, "open " + mUrl + (mOverTcp ? " over tcp" : "") + ", cache " + mNetCacheMs + " ms");
            player.setDataSource(getContext(), Uri.parse(mUrl));
            if (mHolder != null) {
                player.setDisplay(mHolder);
            }
            player.setScreenOnWhilePlaying(true);
            // Returns at once; playback continues in the prepared listener, which calls start()
            // while mStartWhenPrepared is still set.
            player.prepareAsync();
        } catch (Exception e) {
            LogUtils.e(TAG, "open " + mUrl + ": " + e);
            if (mListener != null) {
                mListener.onError();
            }
        }
    }

    /**
     * Stops and frees the player; notifyStop tells the listener the stream stopped.
     */
    public void releasePlayer(boolean notifyStop) {
        if (mPlayer != null) {
            // Removed first so that an error raised while stopping is not reported as onError.
            mPlayer.setOnErrorListener(null);
            try {
                // stop() throws in states such as Idle or Error, for example after setDataSource
                // failed; the exception is ignored so release still runs.
                mPlayer.stop();
            } catch (IllegalStateException ignore) {
            }
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mPaused = false;
        if (notifyStop && mListener != null) {
            mListener.onStop();
        }
    }

    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public void start() {
        // Set before the check, so a start() made while preparing still takes effect once the
        // player is prepared.
        mStartWhenPrepared = true;
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
            mPaused = false;
        }
    }

    @Override
    public void pause() {
        mStartWhenPrepared = false;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            mPaused = true;
        }
    }

    @Override
    public int getDuration() {
        return mPlayer != null && mPrepared ? mPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer != null && mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    /** A live stream cannot seek. */
    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    /** A live stream plays at its own pace. */
    @Override
    public void setSpeed(float speed) {
    }

    @Override
    public void showRs(boolean show) {
    }

    @Override
    public boolean isRsShowing() {
        return false;
    }

    @Override
    public android.graphics.Bitmap getSnapshot() {
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each press toggles the controller; returning true takes the whole gesture, so the
        // following move and up events come here too.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return true;
    }
}
