/*
 * Wraps one android MediaPlayer and forwards its error, completion, info, prepared and video-size
 * callbacks to a single PlayerEventListener. Control calls catch IllegalStateException and report
 * it through onError instead of throwing. initPlayer must run first; the usual order after it is
 * setDataSource, prepareAsync, then start once onPrepared arrives. mPrepared gates position and
 * duration, which read 0 until the prepared callback fires. After release the field is null, and
 * only isPlaying, setSurface and release itself check for that.
 */
package tv.danmaku.ijk.media.videoplayer.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import com.mibetro.midrive.base.utils.LogUtils;

import java.util.Map;

/**
 * The decoder behind a VideoView. It plays through Android's MediaPlayer, which always picks the
 * platform codecs, so the MediaCodec switch is only remembered.
 */
public class IjkPlayer {

    private static final String TAG = "IjkPlayer";

    /** Info codes passed to onInfo, as MediaPlayer defines them. */
    public static final int MEDIA_INFO_RENDERING_START = MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
    public static final int MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;

    /**
     * Events a player reports to its view.
     */
    public interface PlayerEventListener {
        void onError();

        void onCompletion();

        void onInfo(int what, int extra);

        void onPrepared();

        void onVideoSizeChanged(int width, int height);
    }

    /**
     * Application context, used for Uri and network data sources; holding it rather than the
     * caller's context avoids keeping an Activity alive.
     */
    private final Context mAppContext;
    private MediaPlayer mMediaPlayer;
    private PlayerEventListener mListener;
    /**
     * Last percent from buffering updates (0 to 100), read by polling; reset() sets it back to 0.
     */
    private int mBufferedPercent;
    private boolean mEnableMediaCodec;
    /**
     * Wanted playback speed; 1 means normal and is not pushed to the player on start.
     */
    private float mSpeed = 1f;
    /**
     * True from the prepared callback until the next prepareAsync or reset.
     */
    private boolean mPrepared;

    public IjkPlayer(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public void setPlayerEventListener(PlayerEventListener listener) {
        mListener = listener;
    }

    /**
     * Each callback reads mListener when it fires, so the listener may be set before or after this
     * call.
     */
    public void initPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build());
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            LogUtils.e(TAG, "onError " + what + " " + extra);
            if (mListener != null) {
                mListener.onError();
            }
            // True marks the error handled, so MediaPlayer does not also call the completion
            // listener.
            return true;
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            if (mListener != null) {
                mListener.onCompletion();
            }
        });
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (mListener != null) {
                mListener.onInfo(what, extra);
            }
            return true;
        });
        // Stored only, not forwarded; callers poll getBufferedPercentage.
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferedPercent = percent);
        mMediaPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mListener != null) {
                mListener.onPrepared();
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            // MediaPlayer reports 0x0 when the size is not yet known or there is no video, so such
            // sizes are dropped.
            if (mListener != null && width > 0 && height > 0) {
                mListener.onVideoSizeChanged(width, height);
            }
        });
    }

    /**
     * Whether hardware decoding is wanted; MediaPlayer decides on its own, so this is kept only.
     */
    public void setEnableMediaCodec(boolean enable) {
        mEnableMediaCodec = enable;
    }

    public boolean isEnableMediaCodec() {
        return mEnableMediaCodec;
    }

    public void setDataSource(String path, Map<String, String> headers) {
        try {
            Uri uri = Uri.parse(path);
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                mMediaPlayer.setDataSource(uri.getScheme() == null ? path : uri.getPath());
            } else {
                mMediaPlayer.setDataSource(mAppContext, uri, headers);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "setDataSource " + e);
            if (mListener != null) {
                mListener.onError();
            }
        }
    }

    public void prepareAsync() {
        try {
            // Cleared first so position and duration read 0 until the new prepared callback.
            mPrepared = false;
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            if (mListener != null) {
                mListener.onError();
            }
        }
    }

    public void start() {
        try {
            mMediaPlayer.start();
            // Speed is applied after start so the running playback picks it up; normal speed needs
            // no call.
            if (mSpeed != 1f) {
                applySpeed();
            }
        } catch (IllegalStateException e) {
            if (mListener != null) {
                mListener.onError();
            }
        }
    }

    public void pause() {
        try {
            mMediaPlayer.pause();
        } catch (IllegalStateException e) {
            if (mListener != null) {
                mListener.onError();
            }
        }
    }

    public void stop() {
        try {
            mMediaPlayer.stop();
        } catch (IllegalStateException e) {
            if (mListener != null) {
                mListener.onError();
            }
        }
    }

    public void reset() {
        // Puts MediaPlayer back to idle and clears the prepared flag and buffer percent so the
        // next source starts clean.
        mMediaPlayer.reset();
        mPrepared = false;
        mBufferedPercent = 0;
    }

    public boolean isPlaying() {
        try {
            // Null check because release nulls the field and setSpeed calls this.
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void seekTo(long time) {
        try {
            // MediaPlayer takes int milliseconds, so the long is narrowed; values beyond
            // Integer.MAX_VALUE wrap.
            mMediaPlayer.seekTo((int) time);
        } catch (IllegalStateException e) {
            if (mListener != null) {
                mListener.onError();
            }
        }
    }

    public void release() {
        if (mMediaPlayer == null) {
            return;
        }
        // The field is nulled and every listener removed before releasing, so no callback reaches
        // mListener once release returns.
        MediaPlayer player = mMediaPlayer;
        mMediaPlayer = null;
        player.setOnErrorListener(null);
        player.setOnCompletionListener(null);
        player.setOnInfoListener(null);
        player.setOnBufferingUpdateListener(null);
        player.setOnPreparedListener(null);
        player.setOnVideoSizeChangedListener(null);
        // MediaPlayer.release can block on network sources, so it runs off the main thread.
        new Thread(player::release, "IjkPlayer-release").start();
    }

    public long getCurrentPosition() {
        try {
            // 0 until prepared, since MediaPlayer may reject or misreport these before then.
            return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public long getDuration() {
        try {
            return mPrepared ? mMediaPlayer.getDuration() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getBufferedPercentage() {
        return mBufferedPercent;
    }

    /**
     * Null check lets a surface arrive after release without failing.
     */
    public void setSurface(Surface surface) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    public void setVolume(float left, float right) {
        mMediaPlayer.setVolume(left, right);
    }

    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    /**
     * Always stored; pushed now only while playing, otherwise start() applies it.
     */
    public void setSpeed(float speed) {
        mSpeed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    public float getSpeed() {
        return mSpeed;
    }

    /**
     * PlaybackParams need API 23; below that the call does nothing. The current params are read so
     * only the speed changes, and a rejected speed is only logged.
     */
    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PlaybackParams params = mMediaPlayer.getPlaybackParams();
                mMediaPlayer.setPlaybackParams(params.setSpeed(mSpeed));
            } catch (Exception e) {
                LogUtils.e(TAG, "setSpeed " + e);
            }
        }
    }
}
