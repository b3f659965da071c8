// Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer of ijkplayer (native, not served): plays through android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * ijkplayer's player on top of the platform MediaPlayer. Options are kept by name so callers can
 * set them as before, but only the ones MediaPlayer has a counterpart for take effect. The native
 * profiling and library loading calls have nothing to do here.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int IJK_LOG_UNKNOWN = 0;
    public static final int IJK_LOG_DEFAULT = 1;
    public static final int IJK_LOG_VERBOSE = 2;
    public static final int IJK_LOG_DEBUG = 3;
    public static final int IJK_LOG_INFO = 4;
    public static final int IJK_LOG_WARN = 5;
    public static final int IJK_LOG_ERROR = 6;
    public static final int IJK_LOG_FATAL = 7;
    public static final int IJK_LOG_SILENT = 8;

    private static int sLogLevel = IJK_LOG_DEFAULT;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private final Map<String, Object> mOptions = new HashMap<>();
    private String mDataSource;
    private boolean mLogEnabled = true;
    private float mSpeed = 1.0f;
    private boolean mPrepared;
    private int mBufferPercent;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    public IjkMediaPlayer() {
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            applySpeed();
            // ijkplayer starts on its own once prepared unless the player option
            // "start-on-prepared" is 0.
            Object startOnPrepared = mOptions.get(OPT_CATEGORY_PLAYER + ":start-on-prepared");
            if (startOnPrepared == null || !"0".equals(String.valueOf(startOnPrepared))) {
                mPlayer.start();
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
        });
        mPlayer.setOnCompletionListener(mp -> {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(this);
            }
        });
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            mBufferPercent = percent;
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
            }
        });
        mPlayer.setOnSeekCompleteListener(mp -> {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(this);
            }
        });
        mPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (mOnVideoSizeChangedListener != null) {
                // The sample aspect ratio is always reported as 1:1 here, as are getVideoSarNum
                // and getVideoSarDen, whereas ijkplayer reports the stream's real ratio.
                mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
            }
        });
        mPlayer.setOnErrorListener((mp, what, extra) ->
                mOnErrorListener != null && mOnErrorListener.onError(this, what, extra));
        mPlayer.setOnInfoListener((mp, what, extra) ->
                mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra));
    }

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        // Nothing native to load: the platform player is always there.
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /**
     * Only the level stored for this class's own Log.d output changes; there is no native logger
     * to configure.
     */
    public static void native_setLogLevel(int level) {
        sLogLevel = level;
    }

    public void setLogEnabled(boolean enable) {
        mLogEnabled = enable;
    }

    /**
     * Kept by name; "loop" (player category) maps to MediaPlayer looping.
     */
    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, value);
        if (category == OPT_CATEGORY_PLAYER && "loop".equals(name)) {
            // ijkplayer treats "loop" as a play count, where 0 means endless. Here any value other
            // than 1 turns on endless MediaPlayer looping, so a count of 3 never stops after three
            // plays.
            mPlayer.setLooping(value != 1);
        }
        log("option " + category + " " + name + "=" + value);
    }

    public void setOption(int category, String name, String value) {
        mOptions.put(category + ":" + name, value);
        log("option " + category + " " + name + "=" + value);
    }

    public Object getOption(int category, String name) {
        return mOptions.get(category + ":" + name);
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        applySpeed();
    }

    /**
     * The current speed; defaultValue when none can be read.
     */
    public float getSpeed(float defaultValue) {
        return mSpeed > 0 ? mSpeed : defaultValue;
    }

    private void applySpeed() {
        // A speed set before preparation is stored and applied by the prepared listener. Below API
        // 23 (M) it is never applied, although getSpeed still returns it.
        if (!mPrepared || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mSpeed <= 0) {
            return;
        }
        boolean playing = mPlayer.isPlaying();
        try {
            PlaybackParams params = mPlayer.getPlaybackParams();
            mPlayer.setPlaybackParams(params.setSpeed(mSpeed));
            // setPlaybackParams starts a paused player, so keep it paused.
            if (!playing) {
                mPlayer.pause();
            }
        } catch (Exception e) {
            log("speed " + mSpeed + " not supported: " + e);
        }
    }

    /**
     * The platform player reports no demuxer cache, so the cache counters follow from the
     * buffered percentage only: bytes and packets stay 0, and the cached duration is the part of
     * the media buffered ahead of the current position.
     */
    public long getVideoCachedDuration() {
        if (!mPrepared) {
            return 0;
        }
        long buffered = mPlayer.getDuration() * (long) mBufferPercent / 100;
        return Math.max(0, buffered - mPlayer.getCurrentPosition());
    }

    public long getVideoCachedBytes() {
        return 0;
    }

    public long getVideoCachedPackets() {
        return 0;
    }

    /** Not reported by the platform player. */
    public float getVideoOutputFramesPerSecond() {
        return 0f;
    }

    /** Not reported by the platform player. */
    public float getVideoDecodeFramesPerSecond() {
        return 0f;
    }

    private void log(String msg) {
        if (mLogEnabled && sLogLevel <= IJK_LOG_DEBUG) {
            Log.d(TAG, msg);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mPlayer.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        mDataSource = uri.toString();
        mPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mDataSource = uri.toString();
        mPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mDataSource = path;
        mPlayer.setDataSource(path);
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mPrepared = false;
        mPlayer.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        mPlayer.stop();
        mPrepared = false;
    }

    @Override
    public void pause() throws IllegalStateException {
        mPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public boolean isPlaying() {
        try {
            return mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // The position is cast to int, so values past Integer.MAX_VALUE milliseconds wrap instead
        // of seeking there.
        mPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        try {
            return mPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        if (!mPrepared) {
            return 0;
        }
        try {
            return mPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public void release() {
        mPrepared = false;
        mPlayer.release();
    }

    @Override
    public void reset() {
        mPrepared = false;
        mPlayer.reset();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        // A stream type of 0, which AudioManager defines as STREAM_VOICE_CALL, is passed to
        // MediaPlayer as STREAM_MUSIC instead.
        mPlayer.setAudioStreamType(streamtype == 0 ? AudioManager.STREAM_MUSIC : streamtype);
    }

    @Override
    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        return mPlayer.isLooping();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
