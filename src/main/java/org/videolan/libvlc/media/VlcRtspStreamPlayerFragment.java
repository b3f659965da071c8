/*
 * Plays an RTSP live stream in a fragment, with automatic retries, a loading animation and a
 * portrait/landscape toggle. Setters store the URL, cache size, TCP flag, controller and ratio,
 * and createView applies them to the inflated views. load or reLoad posts a delayed play; each
 * play opens the video and arms a five-second timeout on the main-thread handler. The player's
 * onPlay event cancels that timeout. A timeout, error or completion goes through videoPlayRetry,
 * which reopens the stream up to three times and then reports a disconnect on the event bus. The
 * handler must exist, so onCreate has to run before any play call.
 */
package org.videolan.libvlc.media;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.linecorp.apng.ApngDrawable;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;
import com.mibetro.midrive.viewer.R;
import com.mibetro.midrive.viewer.VideoPlayerHost;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;

import tv.danmaku.ijk.media.model.VideoPlayStatus;
import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

public class VlcRtspStreamPlayerFragment extends StreamingVideoPlayer {
    public static final String TAG = "VLC/VlcRtspStreamPlayerFragment";
    private static final int MSG_PLAY_TIMEOUT = 1;
    /**
     * Time in milliseconds an open may take before onPlay arrives; after that the stream is
     * stopped and retried.
     */
    public static final int PLAY_TIMEOUT = 5 * 1000;
    private VlcVideoViewer mVideoView;
    private MySurfaceFrame mSurfaceFrame;
    private View mRootView;
    private String mMediaUrl;
    private IRenderViewMeasureListener mOnRenderViewMeasureListener;
    private IMediaController mMediaController;
    private ImageView mLoading;
    private LinearLayout mLoadingContainer;
    private ApngDrawable apngDrawable = null;
    private ImageView mDefaultPreview;

    private VideoPlayerHost mPlayerActivity;
    private boolean mOverTcp;
    private boolean mPortrait = true;
    private double mFrameAspectRatio = 1.7777777777777777;
    private double mVideoVisibleWidthRatio = 1;
    private double mVideoVisibleHeightRatio = 1;

    /**
     * Network cache passed with the URL; any value of zero or below makes setVideoURI use 600
     * instead.
     */
    private int mNetCache = -1;

    private MyHandler mMainHandler;
    /**
     * Counts retries since the last load, reLoad or exhausted retry series; onPlay does not reset
     * it.
     */
    private int mPlayRetryCount;
    /**
     * True from the moment a posted open runs until stop, completion or the player's stop event;
     * reLoad skips starting while it is true.
     */
    private boolean mPlaying;
    private boolean mDisableLoading;
    private int mScreenWidth;
    private int mScreenHeight;

    public static VlcRtspStreamPlayerFragment newInstance() {
        return new VlcRtspStreamPlayerFragment();
    }

    public VlcRtspStreamPlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the current display size in pixels; getActivity must be non-null here.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
        mRootView = inflater.inflate(R.layout.midrive_vlc_preview_player, container, true);
        mLoading = (ImageView) mRootView.findViewById(R.id.loading);
        mLoadingContainer = (LinearLayout) mRootView.findViewById(R.id.loadingContainer);
        mSurfaceFrame = (MySurfaceFrame) mRootView.findViewById(R.id.surface_frame);
        mDefaultPreview = (ImageView) mRootView.findViewById(R.id.default_preview);

        mVideoView = (VlcVideoViewer) mRootView.findViewById(R.id.player_surface);
        mSurfaceFrame.setVideoView(mVideoView);
        mSurfaceFrame.setFrameAspectRatio(mFrameAspectRatio);

        // The TCP flag and URL are read only here, so setOverTcp must be called before the view is
        // created to have any effect.
        if (mOverTcp) {
            mVideoView.setRtspOverTcp();
        }
        if (!TextUtils.isEmpty(mMediaUrl)) {
            mVideoView.setVideoURI(mMediaUrl, mNetCache > 0 ? mNetCache : 600);
        }

        // With no controller injected, the one in the layout is used; an injected one is detached
        // from any old parent, aligned to the surface frame's top and bottom, and put in place of
        // the layout's controller.
        if (mMediaController == null) {
            mMediaController = (IMediaController) mRootView.findViewById(R.id.controller);
        } else {
            if (mMediaController.getParent() != null) {
                ViewGroup parent = (ViewGroup) mMediaController.getParent();
                parent.removeView(mMediaController);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.surface_frame);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.surface_frame);
            mMediaController.setLayoutParams(params);
            View oldController = mRootView.findViewById(R.id.controller);
            ViewGroup group = (ViewGroup) oldController.getParent();
            group.removeView(oldController);
            group.addView(mMediaController);
        }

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
            public void OnNext() {

            }

            @Override
            public void removeLoading() {

            }
        });
        // The controller starts hidden; showController shows or hides it later.
        mMediaController.setVisibility(View.GONE);

        mVideoView.setMediaController(mMediaController);
        mVideoView.requestFocus();

        mVideoView.setMediaPlayerListener(new VlcVideoViewer.MediaPlayerListener() {
            @Override
            public void onPlay() {
                LogUtils.d("VlcRtspStreamPlayerFragment onPlay!");
                // A started stream cancels the pending timeout so no retry fires.
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                mDefaultPreview.setVisibility(View.GONE);
                LiveDataBus.getInstance()
                        .with("live_con_status", VideoPlayStatus.class)
                        .postValue(VideoPlayStatus.playSuccess);
            }

            @Override
            public void onStop() {
                LogUtils.d("VlcRtspStreamPlayerFragment onStop!");
                mPlaying = false;
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                mDefaultPreview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                LogUtils.d("VlcRtspStreamPlayerFragment onError!");
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                // Releases the player first, so the retry reopens it from scratch.
                stop();
                videoPlayRetry();
            }

            @Override
            public void onSizeChange(int sarNum, int sarDen, int videoWidth, int videoHeight) {
                mFrameAspectRatio = videoWidth / (double) videoHeight;
                mVideoVisibleWidthRatio = sarNum / (double) videoWidth;
                mVideoVisibleHeightRatio = sarDen / (double) videoHeight;
                // The frame computes its own ratio and scales from the same values and asks for a
                // new layout.
                mSurfaceFrame.setVideoSize(sarNum, sarDen, videoWidth, videoHeight);
                initSurfaceSize();
            }

            @Override
            public void onBuffer(int percent) {
                // Buffer levels below 95 percent count as still loading, for example 80 shows the
                // animation and 95 or more hides it.
                if (percent < 95) {
                    showLoadIngAnimation();
                } else {
                    removeLoadIng();
                }
            }

            @Override
            public void onCompletion() {
                LogUtils.d("VlcRtspStreamPlayerFragment onCompletion!");
                // Completion of a live stream is treated like a dropped connection and goes
                // straight to a retry.
                mPlaying = false;
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                videoPlayRetry();
            }
        });

        initSurfaceSize();
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void load() {
        // A fresh load starts a new retry series and shows the placeholder until onPlay hides it.
        mPlayRetryCount = 0;
        mDefaultPreview.setVisibility(View.VISIBLE);
        // Together with play's own delay the open happens about 200 ms after this call.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playLiveStream();
            }
        }, 100);
    }

    private void playLiveStream() {
        play(100);
    }

    @Override
    public void reLoad() {
        // Only restarts when no stream is active and a URL exists; otherwise the call does
        // nothing.
        if (!mPlaying && !TextUtils.isEmpty(mMediaUrl)) {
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
    public boolean onBackPressed() {

        // In landscape the back press switches to portrait and is consumed; in any other
        // orientation it is left to the caller.
        if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setOrientation(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressedSupport() {

        if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setOrientation(true);
            return true;
        }
        return false;
    }

    @Override
    public void setMediaUrl(String url) {
        mMediaUrl = url;
        // Before createView the URL is only stored and applied when the view is created;
        // afterwards it is passed to the player at once.
        if (mVideoView != null) {
            mVideoView.setVideoURI(mMediaUrl, mNetCache > 0 ? mNetCache : 600);
        }
    }

    @Override
    public void showController(boolean show) {
        if (show) {
            mMediaController.show();
        } else {
            mMediaController.hide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so posted plays and the timeout run on the UI thread.
        mMainHandler = new MyHandler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mVideoView != null) {
            // Detaches the callbacks so player events after destruction do not reach this
            // fragment's views and handler.
            mVideoView.setMediaPlayerListener(null);
            mVideoView.setMediaController(null);
        }
        if (null != apngDrawable) {
            apngDrawable.recycle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mVideoView) {
            mVideoView.setKeepScreenOn(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending play runnables and the timeout, so nothing reopens the stream after the
        // fragment stops.
        mMainHandler.removeCallbacksAndMessages(null);

        if (mVideoView != null) {
            mVideoView.setKeepScreenOn(false);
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
    public void showLoading(boolean isLoading) {
        if (isLoading) {
            showLoadIngAnimation();
        } else {
            removeLoadIng();
        }
    }

    /**
     * Posts the open after msec milliseconds and only while attached to an activity; mPlaying is
     * set when the runnable runs, not when it is posted.
     */
    public void play(int msec) {
        if (getActivity() != null) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mPlaying = true;
                        mVideoView.openVideo();
                        showLoadIngAnimation();
                        // Arms the timeout; onPlay, onStop, onError and onCompletion remove it,
                        // otherwise MyHandler stops and retries after PLAY_TIMEOUT.
                        mMainHandler.sendEmptyMessageDelayed(MSG_PLAY_TIMEOUT, PLAY_TIMEOUT);
                    }
                }
            }, msec);
        }
    }

    private void initSurfaceSize() {
    }

    @Override
    public void setNetCache(int netCache) {
        mNetCache = netCache;
    }

    @Override
    public void setMediaController(IMediaController mediaController) {
        this.mMediaController = mediaController;
    }

    @Override
    public void setDefaultRatio(double ratio) {
        // If the frame does not exist yet, createView applies the stored ratio later.
        mFrameAspectRatio = ratio;
        if (mSurfaceFrame != null) {
            mSurfaceFrame.setFrameAspectRatio(mFrameAspectRatio);
        }
    }

    @Override
    public void setOverTcp() {
        mOverTcp = true;
    }

    @Override
    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener onRenderViewMeasureListener) {
        mOnRenderViewMeasureListener = onRenderViewMeasureListener;
    }

    @Override
    public void setOrientation(boolean isPortrait) {
        mPortrait = isPortrait;
        // The controller and the host must already be set, because both are dereferenced without a
        // check.
        mMediaController.setPortrait(isPortrait);
        mPlayerActivity.setKeepScreenOn(isPortrait);
        initSurfaceSize();
    }

    @Override
    public void setVideoPalyerActivity(VideoPlayerHost activity) {
        mPlayerActivity = activity;
    }

    @Override
    public void showDefaultPreview() {
        if (mDefaultPreview != null) {
            mDefaultPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stop() {
        mPlaying = false;
        removeLoadIng();
        if (mVideoView != null) {
            mVideoView.releasePlayer(true);
        }
    }

    @Override
    public void resumeVideo() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    @Override
    public void disableLoading() {
        mDisableLoading = true;
    }

    public void videoPlayRetry() {
        // Allows three retries: with the count at 0, 1 and 2 it reopens after 100 ms, and at 3 it
        // resets to 0, dismisses the host's loading and posts playDisconnect.
        if (mPlayRetryCount < 3) {
            mPlayRetryCount ++;
            LogUtils.d("PlayRetryCount:" + mPlayRetryCount);
            play(100);
        } else {
            mPlayRetryCount = 0;
            mPlayerActivity.dismissLoading();
            LiveDataBus.getInstance()
                    .with("live_con_status", VideoPlayStatus.class)
                    .postValue(VideoPlayStatus.playDisconnect);
        }
    }

    private class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the timeout message is handled; it takes the same stop-then-retry path as a
            // player error.
            switch (msg.what) {
                case MSG_PLAY_TIMEOUT:
                    stop();
                    videoPlayRetry();
                    break;
                default:
                    break;
            }
        }
    }

    public void showLoadIngAnimation() {
        // Once disableLoading is called, neither this method nor removeLoadIng changes the loading
        // views.
        if (mDisableLoading) {
            return;
        }
        // A paused player hides the animation instead of showing it; mVideoView must be non-null
        // here.
        if (mVideoView.isPaused()) {
            removeLoadIng();
            return;
        }
        if (mLoading != null && mLoadingContainer != null) {
            // The drawable is decoded lazily; if decoding fails it stays null and decoding is
            // tried again on the next call.
            if (apngDrawable == null) {
                apngDrawable = createDrawable();
            }
            // A running animation is left alone; otherwise it restarts from the first frame.
            if (apngDrawable != null && !apngDrawable.isRunning()) {
                if (mLoadingContainer.getVisibility() != View.VISIBLE) {
                    mLoadingContainer.setVisibility(View.VISIBLE);
                }
                mLoading.setImageDrawable(apngDrawable);
                apngDrawable.seekTo(0L);
                apngDrawable.start();
            }
        }
    }

    public void removeLoadIng() {
        if (mDisableLoading) {
            return;
        }
        if (mLoading != null && mLoadingContainer != null) {
            if (null != apngDrawable) {
                // The stopped drawable stays on the image view and is reused by the next
                // showLoadIngAnimation.
                apngDrawable.stop();
                mLoading.setImageDrawable(apngDrawable);
            }
            if (mLoadingContainer.getVisibility() == View.VISIBLE) {
                mLoadingContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decodes the loading animation at 30dp square; any exception yields null, so the loading
     * container is simply not shown.
     */
    private ApngDrawable createDrawable() {
        try {
            return ApngDrawable.Companion.decode(
                    _mActivity.getResources(),
                    com.mibetro.midrive.viewer.R.raw.ic_loading_white,
                    DensityUtils.dp2px(30),
                    DensityUtils.dp2px(30));
        } catch (Exception e) {
            return null;
        }
    }
}
