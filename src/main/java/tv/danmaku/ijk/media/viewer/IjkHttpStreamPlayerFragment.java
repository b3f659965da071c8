/*
 * Plays video in a fragment through an IjkVideoView, reading either a URL or a PipedOutputStream
 * that the caller fills. The configuration setters only store values in fields; createView later
 * applies them to the video view, picks or installs the media controller, wires the player
 * callbacks and then calls play. play sets the source and posts MSG_PLAY to mMainHandler after 100
 * ms, and the handler opens and starts the video and shows a spinning loading image. The prepared,
 * info and error callbacks hide that spinner and pass events on to the host and the registered
 * listeners, while stop and onDestroy release the player.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.annotation.Nullable;

import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.viewer.GPSInfoView;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;
import com.mibetro.midrive.viewer.R;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerHost;

import java.io.IOException;
import java.util.List;

import androidx.annotation.NonNull;
import functions.ThrowingRunnable;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.PipedOutputStream;

/**
 * 兼容ijk直接读取http流
 */
public class IjkHttpStreamPlayerFragment
    extends
        VideoPlayerBase
{
    /**
     * Tag for every LogUtils call in this class.
     */
    private static final String TAG = IjkHttpStreamPlayerFragment.class.getSimpleName();

    /**
     * Message code posted by play(int); the handler opens and starts the video when it arrives.
     */
    private static final int MSG_PLAY = 0;

    /**
     * Posted 300 ms after prepare to hide the spinner; showLoadIngAnimation cancels it when
     * buffering starts again before it fires.
     */
    private static final int MSG_REMOVE_LOADING_AFTER_PREPARE = 1;

    private VideoPlayerHost mPlayerActivity;
    private boolean         mPortrait              = true;
    private IjkVideoView    mVideoView;
    /**
     * When set by genPipedOutputStream, play hands this stream to the view instead of the URL, and
     * onDestroy closes it.
     */
    private PipedOutputStream mPipedOutputStream;
    private IMediaController mMediaController;
    private String            mMediaUrl;
    private String            mThumbUrl;
    /**
     * Stays null until a render setter runs; createView only applies a render when this is
     * non-null.
     */
    private Integer           mRender;

    private boolean           mLiveVideo;
    private String            mVst;
    private String            mAst;
    private GPSInfoView       mGPSInfoView;
    //是否启用硬解hevc
    private boolean           mMediacodechevc = false;
    private boolean           mCodecLowDelay;
    //文件最大缓存大小
    private long              mMaxBufferSize = 0;
    /**
     * -1 means unset; createView forwards only values of 0 or more.
     */
    private int               mNativeLogLevel = -1;

    private int               mScreenWidth;
    private int               mScreenHeight;

    private ThrowingRunnable  mOnStartListener;
    private ThrowingRunnable  mCompletionListener;
    private ThrowingRunnable  mPreparedlistener;
    private ImageView         mLoading;
    private View              mForgroundFrame;
    private boolean           mShowGpsInfo = true;
    /**
     * -1 means unset; createView applies only values above 0, and setSpeed also applies the speed
     * at once if the view exists.
     */
    private float             mSpeed = -1f;
    private boolean           mEnableSpeed = false;
    private boolean           mEnableRs = false;
    private boolean           mEnableSnapshot = false;

    private IRsViewOpenListener mRsViewOpenListener;
    private IVideoSnapshotListener  mSnapshotlistener;
    private IRenderViewMeasureListener mOnRenderViewMeasureListener;
    /**
     * Read from the arguments in onCreate; decides whether the media controller starts out
     * visible.
     */
    private boolean isAlwaysShowInPortrait = false;
    private TableLayout mHudView;

    private static final String KEY_PARAM1 = "key_param1";

    /**
     * Sets no arguments, so isAlwaysShowInPortrait stays false.
     */
    public static IjkHttpStreamPlayerFragment newInstance() {
        IjkHttpStreamPlayerFragment fragment = new IjkHttpStreamPlayerFragment();
        return fragment;
    }

    /**
     * The flag goes into the arguments Bundle, so it is read back in onCreate whenever the
     * framework recreates the fragment; the Boolean is unboxed, so passing null throws
     * NullPointerException.
     */
    public static IjkHttpStreamPlayerFragment newInstance(Boolean isAlwaysShowInPortrait) {
        IjkHttpStreamPlayerFragment fragment = new IjkHttpStreamPlayerFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_PARAM1, isAlwaysShowInPortrait);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable @NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without the key, the flag keeps its default of false.
        if (getArguments() != null) {
            isAlwaysShowInPortrait = getArguments().getBoolean(KEY_PARAM1, false);
        }
    }

    /**
     * Pending handler messages are removed first, so a delayed MSG_PLAY cannot reopen a released
     * view. Next the pipe is closed, then the view is stopped and released, and last native
     * profiling ends, which pairs with native_profileBegin in createView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMainHandler.removeCallbacksAndMessages(null);
        if (mPipedOutputStream != null) {
            try {
                mPipedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
        }
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mVideoView) {
            mVideoView.setKeepScreenOn(true);
        }
    }

    /**
     * Pauses the player and clears keep-screen-on; onResume only restores keep-screen-on, so
     * playback restarts only through resumeVideo.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != mVideoView) {
            mVideoView.setKeepScreenOn(false);
            mVideoView.pause();
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, so both messages run on that thread.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY:
                    // mVideoView is null until createView has run.
                    if(mVideoView != null) {
                        // init player
                        mVideoView.openVideo();
                        mVideoView.start();
                        // Runs after start so the spinner appears at once; it is removed again
                        // immediately if the view reports itself paused.
                        showLoadIngAnimation();
                    }
                    break;
		case MSG_REMOVE_LOADING_AFTER_PREPARE:
                    removeLoadIng();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * portrait true means portrait and false means full-screen landscape; the same flag is passed
     * to the host as keep-screen-on. mMediaController must be non-null here, because it is used
     * without a check.
     */
    private void setOrientation(boolean portrait) {
        mPortrait = portrait;
        if (mPlayerActivity != null) {
            mPlayerActivity.setKeepScreenOn(portrait);
        }
        mMediaController.setPortrait(mPortrait);
        mMediaController.refreshLayout();
        initSurfaceSize();
    }

    /**
     * Keeps the GPS overlay 10 dp inside the right edge of the video surface, which is the first
     * child of the video view. For example, with the view's right edge at 1080, the surface's
     * right edge at 960 and a density of 3, the margin is 120 + 30 = 150 px. It returns early when
     * GPS is disabled or any view is missing, and it assumes the overlay's layout params are
     * RelativeLayout.LayoutParams.
     */
    private void layoutGps() {
        if (!mShowGpsInfo) {
            return;
        }
        if (mVideoView == null) {
            return;
        }
        //video surface
        View videoSurface = mVideoView.getChildAt(0);
        if (videoSurface == null) {
            return;
        }
        //gps view
        if (mGPSInfoView == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGPSInfoView.getLayoutParams();
        params.rightMargin = mVideoView.getRight() - videoSurface.getRight() + (int) DensityUtils.dp2px(getResources(), 10f);
        mGPSInfoView.setLayoutParams(params);
    }

    /**
     * There is no way to switch this off, and it only takes effect if called before createView.
     */
    @Override
    public void codecLowDelay() {
        mCodecLowDelay = true;
    }

    @Override
    public void enableMediacodechevc(boolean enable) {
        mMediacodechevc = enable;
    }

    /**
     * Re-applies the texture-view render only when it is already the current one; with any other
     * render nothing happens. mVideoView must already exist.
     */
    @Override
    public void setNewTextureViewRender() {
        if (mVideoView.getCurrentRender() == IjkVideoView.RENDER_TEXTURE_VIEW) {
            mVideoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
        }
    }

    @Override
    public PipedOutputStream genPipedOutputStream(Context context) throws IOException {
        // Keeping this reference makes play use the pipe instead of the URL.
        mPipedOutputStream = new PipedOutputStream(context);
        return mPipedOutputStream;
    }

    @Override
    public void setAST(String mAst) {
        this.mAst = mAst;
    }

    @Override
    public void setLiveVideo() {
        // Read in createView, where it selects the live controller and calls setRtsp on the view.
        mLiveVideo = true;
    }

    @Override
    public void setVst(String mVst) {
        this.mVst = mVst;
    }

    @Override
    public void setMaxBufferSize(long maxBufferSize) {
        mMaxBufferSize = maxBufferSize;
    }

    @Override
    public void setNativeLogLevel(int level) {
        mNativeLogLevel = level;
    }

    /**
     * Consumes the back press only while the activity's requested orientation is landscape,
     * switching to portrait and returning true; otherwise the caller handles back as usual.
     */
    @Override
    public boolean onBackPressed() {
        if (null != getActivity() && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setOrientation(true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setOnStartListener(ThrowingRunnable listener) {
        mOnStartListener = listener;
    }

    @Override
    public void setOnCompletionListener(ThrowingRunnable listener) {
        mCompletionListener = listener;
    }

    @Override
    public void setOnPreparedListener(ThrowingRunnable listener) {
        mPreparedlistener = listener;
    }

    @Override
    public void setOnSnapshotListener(IVideoSnapshotListener listener) {
        mSnapshotlistener = listener;
    }

    /**
     * Releases the player and ends native profiling only when the view exists; the pipe and
     * mMainHandler are left as they are.
     */
    @Override
    public void stop() {
        super.stop();

        if(mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            IjkMediaPlayer.native_profileEnd();
        }
    }

    /**
     * mVideoView must exist, because it is used unchecked; createView calls this after binding it.
     * A pipe takes precedence: the path becomes "" and the pipe is handed to the view. Without a
     * pipe, a null or empty path also becomes "". Playback itself starts after the 100 ms delay in
     * playLiveStream, and the GPS view is bound to the raw path in both cases.
     */
    @Override
    public void play(String path, String thumbpath) {
        mThumbUrl = thumbpath;
        if(mPipedOutputStream != null) {
            mVideoView.setVideoPath("");
            mVideoView.setPipedOutputStream(mPipedOutputStream);
        }
        else {
            mVideoView.setVideoPath(TextUtils.isEmpty(path) ? "" : path);
        }

        playLiveStream();

        if(mShowGpsInfo && mGPSInfoView != null) {
            mGPSInfoView.bind(path, this);
        }
    }

    /**
     * Only stored; createView passes these to play, so calling this after the view exists does not
     * start new playback.
     */
    @Override
    public void setMediaUrl(String url, String thumbpath) {
        this.mMediaUrl = url;
        this.mThumbUrl = thumbpath;
    }


    @Override
    public void pauseVideo() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void resumeVideo() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    /**
     * Returns 0 until the view exists.
     */
    @Override
    public int getCurrentPosition() {
        if(mVideoView != null) {
            return mVideoView.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekto(int pos) {
        if (mVideoView != null) {
            mVideoView.seekTo(pos);
        }
    }

    @Override
    public void setMediaController(IMediaController mc) {
        this.mMediaController = mc;
    }

    @Override
    public void setVideoPalyerActivity(VideoPlayerHost activity) {
        this.mPlayerActivity = activity;
    }

    @Override
    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener listener) {
        mOnRenderViewMeasureListener = listener;
    }

    @Override
    public void setRsViewOpenListener(IRsViewOpenListener listener) {
        mRsViewOpenListener = listener;
    }

    @Override
    public void setSpeed(float speed) {
        mSpeed = speed;
        if(mVideoView != null) {
            mVideoView.setSpeed(speed);
        }
    }

    /**
     * Stored for createView, which enables speed on a controller it may create later, and
     * forwarded at once to any controller already set.
     */
    @Override
    public void enableSpeedAction(boolean enable) {
        super.enableSpeedAction(enable);
        mEnableSpeed = enable;
        if (mMediaController != null) {
            mMediaController.enableSpeed(enable);
        }
    }

    @Override
    public void enableSnapshot(boolean enable) {
        // Only takes effect when createView passes it to the media controller.
        mEnableSnapshot = enable;
    }


    @Override
    public void showGpsInfo(boolean enable) {
        // Read in createView for the GPS view's visibility and in play and layoutGps; changing it
        // later does not change the visibility.
        mShowGpsInfo = enable;
    }

    /**
     * These Rs calls are forwarded only while the view exists; before that they are dropped, not
     * queued.
     */
    @Override
    public void setRsData(List<RsData> data) {
        if(mVideoView != null) {
            mVideoView.setRsData(data);
        }
    }

    @Override
    public void openRs() {
        if(mVideoView != null) {
            mVideoView.openRs();
        }
    }

    @Override
    public void destroyRs() {
        if(mVideoView != null) {
            mVideoView.closeRs();
        }
    }

    @Override
    public void stopRs() {
        if(mVideoView != null) {
            mVideoView.stopRs();
        }
    }

    @Override
    public void enableRs(boolean enable) {
        // Like enableSpeedAction, it is stored for createView and forwarded to any controller
        // already set.
        super.enableRs(enable);
        mEnableRs = enable;
        if (mMediaController != null) {
            mMediaController.enableRs(enable);
        }
    }

    @Override
    public void setRenderToTextureView() {
        mRender = IjkVideoView.RENDER_TEXTURE_VIEW;
        setRender();
    }

    @Override
    public void setRenderToSurfaceView() {
        mRender = IjkVideoView.RENDER_SURFACE_VIEW;
        setRender();
    }

    /**
     * mRender must be non-null, because the comparison unboxes it; both setters assign it first
     * and createView checks it. The view is switched only when its current render differs.
     */
    private void setRender() {
        if (mVideoView != null && mVideoView.getCurrentRender() != mRender) {
            mVideoView.setCurrentRender(mRender);
        }
    }

    /**
     * The steps run in this order: native libraries load, profiling begins, screen metrics are
     * recorded, the views are bound, the stored settings are pushed to the view, the controller is
     * chosen, the callbacks are wired, and playback starts.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth  = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // bind views
        View rootView = inflater.inflate(R.layout.midrive_ijk_video_player, container, true);
        // inflate with attachToRoot set to true returns the container, so rootView and the lookups
        // and removals below act on the container.
        mForgroundFrame = rootView.findViewById(R.id.forground_frame);
        mLoading        = (ImageView) rootView.findViewById(R.id.loading);
        mVideoView      = (IjkVideoView) rootView.findViewById(R.id.player_surface);
        mGPSInfoView    = (GPSInfoView) rootView.findViewById(R.id.gps_container);
        mGPSInfoView.setVisibility(mShowGpsInfo ? View.VISIBLE : View.GONE);

        // The GPS margin depends on where the surface sits, so it is recomputed after every layout
        // pass of the video view.
        mVideoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                layoutGps();
            }
        });

        // 申请解码插件
        mVideoView.enableMediacodechevc(mMediacodechevc);

        mVideoView.setAST(mAst);

        // 视频数据流
        mVideoView.setVST(mVst);

        // 文件缓存大小
        if (mMaxBufferSize > 0) {
            mVideoView.setMaxBufferSize(mMaxBufferSize);
        }

        if (mNativeLogLevel >= 0) {
            mVideoView.setNativeLogLevel(mNativeLogLevel);
        }

        // 是否是实况数据流
        if(mLiveVideo) {
            // A live stream makes the view use its RTSP mode.
            mVideoView.setRtsp();
        }

        // 播放倍速
        if (mSpeed > 0f) {
            mVideoView.setSpeed(mSpeed);
        }

        if (mCodecLowDelay) {
            mVideoView.setCodecLowDelay();
        }

        //设置画面渲染窗口
        if (mRender != null) {
            // With mRender null, the view keeps its default render.
            setRender();
        }

        // create media controller
        if(mMediaController == null) {
            if (mLiveVideo) {
                mMediaController = (IMediaController) rootView.findViewById(R.id.live_controller);
                ((ViewGroup)rootView).removeView(rootView.findViewById(R.id.controller));
            } else {
                mMediaController = (IMediaController) rootView.findViewById(R.id.controller);
                ((ViewGroup)rootView).removeView(rootView.findViewById(R.id.live_controller));
            }
        } else {
            // A supplied controller is detached from any former parent, spans the player surface
            // from top to bottom, is centered, and replaces both controllers from the layout
            // inside their shared parent.
            if (mMediaController.getParent() != null) {
                ((ViewGroup)mMediaController.getParent()).removeView(mMediaController);
            }
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutparams.addRule(RelativeLayout.ALIGN_TOP, R.id.player_surface);
            layoutparams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.player_surface);
            layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mMediaController.setLayoutParams(layoutparams);
            View oldController = rootView.findViewById(R.id.controller);
            View oldLiveController = rootView.findViewById(R.id.live_controller);
            ViewGroup parent = (ViewGroup) oldController.getParent();
            parent.removeView(oldController);
            parent.removeView(oldLiveController);
            parent.addView(mMediaController);
        }

        // OnBack returns to portrait and OnFullScreen switches to landscape, both through
        // setOrientation.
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
                mPlayerActivity.isActivityVisible();
            }

            @Override
            public void removeLoading() {
                removeLoadIng();
            }
        });

        // The controller is hidden unless the fragment was created to always show it in portrait.
        mMediaController.setVisibility(isAlwaysShowInPortrait ? View.VISIBLE : View.GONE);

        // Settings stored before the controller existed are passed to it here.
        mVideoView.setMediaController(mMediaController);
        mMediaController.enableSpeed(mEnableSpeed);
        mMediaController.enableRs(mEnableRs);
        mMediaController.enableSnapshot(mEnableSnapshot);
        mMediaController.setSnapshotListener(mSnapshotlistener);
        mVideoView.requestFocus();
        // endReached runs only when a host exists and reports its activity as not visible; the
        // completion listener always runs, and any exception it throws is only printed.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                LogUtils.e(TAG, "onCompletion");
                if(mPlayerActivity != null && !mPlayerActivity.isActivityVisible()) {
                    endReached();
                }
                if(mCompletionListener != null) {
                    try {
                        mCompletionListener.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Returns true to mark the error as handled; the spinner is hidden, playback is stopped,
        // the controller shows its error state, and then encounteredError runs.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtils.i(TAG,"mp : " + (mp == null) + "  what: " + what + "  extra : " + extra);
                removeLoadIng();
                mVideoView.stopPlayback();
                mMediaController.onPlaybackError();
                encounteredError();

                return true;
            }
        });
        // The spinner is removed 300 ms after prepare, unless a buffering start in that window
        // cancels the removal.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                LogUtils.e(TAG, "OnPrepared");
                if (mPlayerActivity != null) {
                    mPlayerActivity.onPlayerPrepared();
                }
                if(mMediaController != null) {
                    mMediaController.showLoadingState();
                }
                if(mPreparedlistener != null) {
                    try {
                        mPreparedlistener.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                mMainHandler.sendEmptyMessageDelayed(MSG_REMOVE_LOADING_AFTER_PREPARE, 300);
            }
        });
        // A buffering start shows the spinner and the controller's loading state. A buffering end
        // hides both and runs the start listener. Every info code is reported as handled.
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    LogUtils.e(TAG, "MEDIA_INFO_BUFFERING_START");
                    showLoadIngAnimation();
                    if (mMediaController != null) {
                        mMediaController.showLoadingState();
                    }
                }
                else if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    LogUtils.e(TAG, "MEDIA_INFO_BUFFERING_END");
                    removeLoadIng();
                    if(mOnStartListener != null) {
                        try {
                            mOnStartListener.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mMediaController != null) {
                        mMediaController.hideLoadingState();
                    }
                }
                return true;
            }
        });
        // These wrappers read the listener fields when each callback fires, so the listeners can
        // be set or replaced after createView.
        mVideoView.setOnRenderViewMeasureListener(new IRenderViewMeasureListener() {
                    @Override
                    public void onMeasure(int videoWidth, int videoHeight) {
                        if (mOnRenderViewMeasureListener != null) {
                            mOnRenderViewMeasureListener.onMeasure(videoWidth, videoHeight);
                        }
                    }
				});
        mVideoView.setRsViewOpenListener(new IRsViewOpenListener() {
            @Override
            public void update(boolean open) {
                if (mRsViewOpenListener != null) {
                    mRsViewOpenListener.update(open);
                }
            }
        });
        initSurfaceSize();
        // Makes the hardware volume keys adjust the music stream while this activity is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        play(mMediaUrl, mThumbUrl);
    }

    private void initSurfaceSize() {
    }

    /**
     * A fixed 100 ms delay before opening the stream.
     */
    private void playLiveStream() {
        play(100);
    }

    /**
     * Does nothing while the fragment is not attached to an activity.
     */
    public void play(int delay) {
        if(getActivity() != null) {
            mMainHandler.sendEmptyMessageDelayed(MSG_PLAY, delay);
        }
    }

    /**
     * Has no effect when the spinner is already hidden, and stops its rotation when hiding it.
     */
    public void removeLoadIng() {
        if (mLoading == null) return;
        if(mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
            mLoading.clearAnimation();
        }
    }

    /**
     * mVideoView must be non-null, because it is checked before mLoading. A paused view gets no
     * spinner. Any pending post-prepare removal is cancelled so it cannot hide this spinner. The
     * animation is created only once, turning 360 degrees about its centre every 1000 ms and
     * repeating without end, since -1 is Animation.INFINITE.
     */
    public void showLoadIngAnimation() {
        if (mVideoView.isPaused()) {
            removeLoadIng();
            return;
        }
        if (mLoading == null) {
            return;
        }
        mMainHandler.removeMessages(MSG_REMOVE_LOADING_AFTER_PREPARE);
        if(mLoading.getVisibility() != View.VISIBLE) {
            mLoading.setVisibility(View.VISIBLE);
        }
        if(mLoading.getAnimation() != null) {
            return;
        }
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(-1);
        mLoading.setAnimation(animation);
        animation.start();
    }

    /**
     * Returns a landscape activity to portrait through onBackPressed, then lets the host refresh
     * its options menu.
     */
    private void endReached() {
        onBackPressed();
        if(mPlayerActivity != null) {
            mPlayerActivity.refreshOptionsMenu();
        }
    }

    /**
     * Returns a landscape activity to portrait, then has the host dismiss its own loading
     * indicator.
     */
    private void encounteredError() {
        onBackPressed();
        if(mPlayerActivity != null) {
            mPlayerActivity.dismissLoading();
        }
    }

}
