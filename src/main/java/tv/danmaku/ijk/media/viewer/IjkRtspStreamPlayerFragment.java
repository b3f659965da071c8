/*
 * Plays an RTSP live stream in an IjkVideoView inside a fragment, with a default preview image, a
 * looping loading animation and automatic retries. Setters such as the URL, TCP transport,
 * low-delay codec, native log level and injected controller only store fields, and createView
 * applies them when it inflates the layout, so they must be called before the view is built;
 * setMediaUrl also applies at once if the view exists. load and reLoad post a delayed open on the
 * main-thread handler, which arms a five-second timeout message. A prepared event cancels that
 * timeout, while completion, error or timeout each lead to videoPlayRetry, which retries up to
 * three times and then gives up. Player events post connection states on the "live_con_status"
 * LiveDataBus channel.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;
import com.mibetro.midrive.viewer.R;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerHost;
import com.linecorp.apng.ApngDrawable;

import tv.danmaku.ijk.media.model.VideoPlayStatus;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkRtspStreamPlayerFragment extends StreamingVideoPlayer {

    public static final String TAG = IjkRtspStreamPlayerFragment.class.getSimpleName();
    /**
     * Milliseconds allowed between openVideo and onPrepared before MyHandler stops the attempt and
     * retries.
     */
    public static final int PLAY_TIMEOUT = 5000;
    /**
     * Message code for the play timeout; the prepared, completion and error listeners each remove
     * it, and so do onPause and onDestroy.
     */
    private static final int MSG_PLAY_TIMEOUT = 1;

    private ImageView mLoading;
    private TextView mLoadTv;
    private ImageView mDefaultPreview;
    private View mRootView;
    private IjkVideoView mVideoView;
    private IMediaController mMediaController;
    private Handler mMainHandler;

    /**
     * Read from "key_param1" in onCreate; createView uses it only to choose the controller's first
     * visibility.
     */
    private boolean isAlwaysShowInPortrait = false;
    private VideoPlayerHost mPlayerActivity;
    /**
     * Defaults to 16/9, about 1.778; replaced by setDefaultRatio and by the rotation-changed info
     * event.
     */
    private double mFrameAspectRatio = (16d / 9d);
    /**
     * -1 means unset; createView passes the level to the view only when it is 0 or more.
     */
    private int mNativeLogLevel = -1;
    private boolean mDisableLoading;
    private String mMediaUrl;
    private boolean mOverTcp;
    private boolean mCodecLowDelay;
    /**
     * Set true just before openVideo and false in stop and onCompletion; stop tears down only when
     * it is true, and reLoad acts only when it is false.
     */
    private boolean mPlaying;
    /**
     * Consecutive retries since the last success; reset to 0 by load, reLoad, onPrepared and after
     * giving up.
     */
    private int mPlayRetryCount;
    /**
     * Decoded lazily on the first showLoadIngAnimation call and recycled in onDestroy.
     */
    private ApngDrawable apngDrawable = null;
    private IRenderViewMeasureListener mOnRenderViewMeasureListener;

    public static IjkRtspStreamPlayerFragment newInstance() {
        return new IjkRtspStreamPlayerFragment();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param alwayShowInPortrait whether the controller is always shown in portrait.
     * @return A new instance of fragment IjkRtspStreamPlayerFragment.
     */
    public static IjkRtspStreamPlayerFragment newInstance(Boolean alwayShowInPortrait) {
        // The flag is stored under "key_param1" and read back in onCreate; the Boolean is unboxed
        // by putBoolean, so it must not be null.
        IjkRtspStreamPlayerFragment fragment = new IjkRtspStreamPlayerFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_param1", alwayShowInPortrait);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Native player libraries are loaded before the inflated IjkVideoView can open anything;
        // the profiling begun here is ended in stop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // With attachToRoot true, inflate returns the container itself, so mRootView is the
        // container and the lookups below search it.
        mRootView = inflater.inflate(R.layout.midrive_ijk_preview_player, container, true);
        mLoading = mRootView.findViewById(R.id.loading);
        mLoadTv = (TextView)mRootView.findViewById(R.id.load_tv);
        mDefaultPreview = (ImageView) mRootView.findViewById(R.id.default_preview);
        // The default preview stays visible until the first video frame renders.
        mDefaultPreview.setImageDrawable(ContextCompat.getDrawable(_mActivity, R.mipmap.ic_default_preview));
        mVideoView = (IjkVideoView) mRootView.findViewById(R.id.player_surface);
        // Configuration stored by the setters is applied only here, so a later call to setOverTcp,
        // codecLowDelay or setNativeLogLevel does not reach this view.
        if (mNativeLogLevel >= 0) {
            mVideoView.setNativeLogLevel(mNativeLogLevel);
        }
        mVideoView.setRtsp();
        if (mOverTcp) {
            mVideoView.setRtspOverTcp();
        }
        if (mCodecLowDelay) {
            mVideoView.setCodecLowDelay();
        }
        if (!TextUtils.isEmpty(mMediaUrl)) {
            mVideoView.setVideoPath(mMediaUrl);
        }

        // Without an injected controller the layout's own one is used; otherwise the injected view
        // is detached from any old parent, sized to span the surface's top and bottom, and swapped
        // into the parent of the layout's controller.
        if (mMediaController == null) {
            mMediaController = mRootView.findViewById(R.id.controller);
        } else {
            if (mMediaController.getParent() != null) {
                ((ViewGroup)mMediaController.getParent()).removeView(mMediaController);
            }

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.player_surface);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.player_surface);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mMediaController.setLayoutParams(layoutParams);

            // The layout's own controller is removed so that only the injected one stays in that
            // parent.
            View controller = mRootView.findViewById(R.id.controller);
            ViewGroup controllerParent = (ViewGroup)controller.getParent();
            controllerParent.removeView(controller);
            controllerParent.addView(mMediaController);

        }
        // Back returns to portrait through setOrientation(true) and full screen switches through
        // setOrientation(false); the other two callbacks do nothing.
        mMediaController.setActivityListener(new MediaController.ActivityListener() {
            @Override
            public void OnBack() {
                setOrientation(true);
            }

            @Override
            public void OnFullScreen() {
                setOrientation(false);
            }

            @Override
            public void removeLoading() {

            }

            @Override
            public void OnNext() {

            }
        });
        mMediaController.setVisibility(isAlwaysShowInPortrait?View.VISIBLE:View.GONE);
        mVideoView.setMediaController(mMediaController);
        mVideoView.requestFocus();
        // For a live stream, completion means the feed ended, so it is handled like a failure: the
        // timeout is cancelled and a retry is scheduled.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                LogUtils.e(TAG, "onCompletion!");
                mPlaying = false;
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                videoPlayRetry();
            }
        });
        // The error path stops first, which releases the player while mPlaying is still true, then
        // retries; returning true reports the error as handled.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtils.e(TAG, "onError! what:" + what + " extra:" + extra);
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                stop();
                videoPlayRetry();
                return true;
            }
        });
        // Reaching prepared proves the connection, so the retry count resets; only playConnecting
        // is posted here, and playSuccess waits for the first rendered frame.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                LogUtils.e(TAG, "onPrepared!");
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                mPlayRetryCount = 0;
                LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).postValue(VideoPlayStatus.playConnecting);
            }
        });
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Buffering start and end show and hide the loading animation.
                if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    LogUtils.e(TAG ,"MEDIA_INFO_BUFFERING_START");
                    showLoadIngAnimation();
                } else if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    LogUtils.e(TAG ,"MEDIA_INFO_BUFFERING_END");
                    removeLoadIng();
                } else if(what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    LogUtils.e(TAG ,"MEDIA_INFO_VIDEO_RENDERING_START");
                    mDefaultPreview.setVisibility(View.GONE);
                    removeLoadIng();
                    LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).postValue(VideoPlayStatus.playSuccess);
                } else if(what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                    LogUtils.e(TAG ,"MEDIA_INFO_VIDEO_ROTATION_CHANGED");
                    //获取视频真实宽度高度
                    mFrameAspectRatio = iMediaPlayer.getVideoWidth() / (double)iMediaPlayer.getVideoHeight();
                    initSurfaceSize();
                }
                return true;
            }
        });
        // Measurements are forwarded to whatever listener is set when each callback fires, so
        // setOnRenderViewMeasureListener may be called after createView, and null means none.
        mVideoView.setOnRenderViewMeasureListener(new IRenderViewMeasureListener() {
            @Override
            public void onMeasure(int width, int height) {
                if (mOnRenderViewMeasureListener != null) {
                    mOnRenderViewMeasureListener.onMeasure(width, height);
                }
            }
        });
        initSurfaceSize();
        // Volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean onBackPressedSupport() {
        // In landscape, back returns to portrait and consumes the event; otherwise false lets
        // normal back handling run.
        if (getActivity()!=null){
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setOrientation(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Same rule as onBackPressedSupport: in landscape, back is consumed and the view returns
        // to portrait.
        if (getActivity()!=null){
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setOrientation(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler runs on the main looper, so delayed opens, timeouts and retries touch views
        // on the UI thread; it exists only after onCreate, so load and play must come later.
        mMainHandler = new MyHandler(Looper.getMainLooper());
        // 解析参数
        if (getArguments() != null) {
            isAlwaysShowInPortrait = getArguments().getBoolean("key_param1", false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending opens and timeouts so none runs against a destroyed fragment.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mVideoView != null) {
            mVideoView.setMediaController(null);
        }
        if (apngDrawable != null) {
            apngDrawable.recycle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped here, and onResume only restores keep-screen-on, so a caller must
        // call load or reLoad to play again.
        mVideoView.setKeepScreenOn(false);
        stop();
        mMainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.setKeepScreenOn(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mVideoView != null) {
            mVideoView.setKeepScreenOn(false);
            // stop is harmless when nothing is playing, apart from ending native profiling again.
            stop();
        }
    }

    @Override
    public void pauseVideo() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void load() {
        LogUtils.e(TAG, "load!");
        // The open happens about 200 ms after load: 100 ms here, then another 100 ms inside play.
        mPlayRetryCount = 0;
        mDefaultPreview.setVisibility(View.VISIBLE);
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playLiveStream();
            }
        }, 100);
    }

    @Override
    public void reLoad() {
        // Ignored while an attempt is active or when no URL is known.
        if (!mPlaying && !TextUtils.isEmpty(mMediaUrl)) {
            LogUtils.e(TAG, "reLoad!");
            mPlayRetryCount = 0;
            mDefaultPreview.setVisibility(View.VISIBLE);
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playLiveStream();
                }
            }, 100);
        }

    }

    @Override
    public void resumeVideo() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }


    @Override
    public void setMediaUrl(String url) {
        // Stores the URL for createView and sets it on an existing view, but does not start
        // playback.
        mMediaUrl = url;
        if (mVideoView != null) {
            mVideoView.setVideoPath(mMediaUrl);
        }
    }

    @Override
    public void setOrientation(boolean isVertical) {
        // isVertical true means portrait; mPlayerActivity must have been set through
        // setVideoPalyerActivity first.
        mMediaController.setFullScreen(isVertical);
        mPlayerActivity.setKeepScreenOn(isVertical);

        initSurfaceSize();
    }


    private void playLiveStream() {
        play(100);
    }

    /**
     * The argument is a delay in milliseconds before opening; nothing is scheduled if the fragment
     * has no activity, and a retry with play(1000) opens after 1 s and times out 5 s later.
     */
    public void play(int timeout) {
        if (getActivity() != null) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mPlaying = true;
                        mVideoView.openVideo();
                        showLoadIngAnimation();
                        mMainHandler.sendEmptyMessageDelayed(MSG_PLAY_TIMEOUT, PLAY_TIMEOUT);
                    }
                }
            }, timeout);
        }
    }

    @Override
    public void showController(boolean isShow) {
        if (isShow) {
            mMediaController.show();
        } else {
            mMediaController.hide();
        }
    }

    @Override
    public void showDefaultPreview() {
        if (mDefaultPreview != null) {
            mDefaultPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading(boolean isShow) {
        if (isShow) {
            showLoadIngAnimation();
        } else {
            removeLoadIng();
        }
    }

    @Override
    public void stop() {
        // Only an active attempt is torn down: loader hidden, playback stopped and the player
        // released; a texture-view render is then set on the view again.
        if (mPlaying) {
            LogUtils.e(TAG, "stop!");
            mPlaying = false;
            removeLoadIng();
            mVideoView.stopPlayback();
            mVideoView.release(true);
            if (mVideoView.getCurrentRender() == IjkVideoView.RENDER_TEXTURE_VIEW) {
                mVideoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
            }
        }
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener onRenderViewMeasureListener) {
        mOnRenderViewMeasureListener = onRenderViewMeasureListener;
    }

    @Override
    public void disableLoading() {
        mDisableLoading = true;
    }

    @Override
    public void setDefaultRatio(double frameAspectRatio) {
        mFrameAspectRatio = frameAspectRatio;
    }

    @Override
    public void setMediaController(IMediaController mediaController) {
        mMediaController = mediaController;
    }

    @Override
    public void setNativeLogLevel(int level) {
        mNativeLogLevel = level;
    }

    @Override
    public void setOverTcp() {
        mOverTcp = true;
    }

    @Override
    public void codecLowDelay() {
        mCodecLowDelay = true;
    }

    @Override
    public void setVideoPalyerActivity(VideoPlayerHost videoPlayerHost) {
        mPlayerActivity = videoPlayerHost;
    }

    /**
     * Inner class bound to the main looper; a timeout is treated like an error, stopping the
     * attempt and retrying.
     */
    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PLAY_TIMEOUT) {
                stop();
                videoPlayRetry();
            }
        }
    }


    /**
     * Called after createView, rotation changes and setOrientation, but its body is empty, so none
     * of those calls resizes anything here.
     */
    private void initSurfaceSize() {
    }

    /**
     * The drawable is decoded even when loading is disabled; a paused video hides the loader
     * instead, and the animation restarts from frame 0 only when it is not already running, so
     * repeated buffering events do not restart it.
     */
    public void showLoadIngAnimation() {
        if (apngDrawable == null) {
            apngDrawable = createDrawable();
        }
        if (mDisableLoading) {
            return;
        }
        if (mVideoView.isPaused()) {
            removeLoadIng();
            return;
        }
        if (null == mLoading) {
            return;
        }
        if (View.VISIBLE != mLoading.getVisibility()) {
            mLoading.setVisibility(View.VISIBLE);
        }

        if (View.VISIBLE != mLoadTv.getVisibility()) {
            mLoadTv.setVisibility(View.VISIBLE);
        }

        if (null != apngDrawable) {
            if (!apngDrawable.isRunning()) {
                mLoading.setImageDrawable(apngDrawable);
                apngDrawable.seekTo(0L);
                apngDrawable.start();
            }
        }
    }

    /**
     * Stops the animation and hides the image and its text; the text is hidden only when the image
     * was visible.
     */
    public void removeLoadIng() {
        if (mDisableLoading) {
            return;
        }
        if (null == mLoading) {
            return;
        }
        if (apngDrawable != null) {
            apngDrawable.stop();
            mLoading.setImageDrawable(apngDrawable);
        }
        if (View.VISIBLE == mLoading.getVisibility()) {
            mLoading.setVisibility(View.GONE);
            mLoadTv.setVisibility(View.GONE);
        }
    }


    /**
     * Each failure retries after 1 s while the count is under 3, so a load makes at most four open
     * attempts; the fourth failure resets the count, dismisses the host's loading and posts
     * playDisconnect.
     */
    public void videoPlayRetry() {
        if (mPlayRetryCount < 3) {
            mPlayRetryCount++;
            LogUtils.d("PlayRetryCount:" + mPlayRetryCount);
            if (mVideoView!=null){
                // The view is toggled GONE then VISIBLE before the next open.
                mVideoView.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
            }
            play(1000);
        } else {
            mPlayRetryCount = 0;
            mPlayerActivity.dismissLoading();
            LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).postValue(VideoPlayStatus.playDisconnect);
        }
    }

    /**
     * 创建加载动画
     */
    private ApngDrawable createDrawable() {
        // Decodes the animation at 30 dp square; any exception returns null, so
        // showLoadIngAnimation skips the animation and tries decoding again on its next call.
        try {
            return ApngDrawable.Companion.decode(_mActivity.getResources(), R.raw.ic_loading_white,
                    DensityUtils.dpToPx(30),
                    DensityUtils.dpToPx(30));
        } catch (Exception e) {
            return null;
        }
    }

}
