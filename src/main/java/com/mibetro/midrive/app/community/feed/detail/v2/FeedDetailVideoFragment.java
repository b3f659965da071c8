/*
 * Plays a feed's first video in an Ijk-based VideoView. The view's controller carries error,
 * completion, title, quality/speed, gesture and prepare components. initViews sets the global
 * player config and builds this controller, then clicks the prepare component's view so playback
 * starts through the prepare click handler. lazyInit binds the feed, loads the cover image and
 * shows the clip length. startPlayback chooses a quality from the saved preference and resumes at
 * the position given in the arguments. It then loads RS data, which is attached to the player if
 * any arrives. Visibility changes pause and resume the video, and onDestroy releases the player.
 */
package com.mibetro.midrive.app.community.feed.detail.v2;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.VideoQuality;
import com.mibetro.midrive.app.service.RsDataRepository;
import com.mibetro.midrive.app.utils.AppPreferences2;
import com.mibetro.midrive.app.utils.FeedUtils;
import com.mibetro.midrive.app.view.QVodControlView;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import tv.danmaku.ijk.media.videoplayer.component.CompleteView;
import tv.danmaku.ijk.media.videoplayer.component.ErrorView;
import tv.danmaku.ijk.media.videoplayer.component.GestureView;
import tv.danmaku.ijk.media.videoplayer.component.PrepareView;
import tv.danmaku.ijk.media.videoplayer.component.TitleView;
import tv.danmaku.ijk.media.videoplayer.controller.StandardVideoController;
import tv.danmaku.ijk.media.videoplayer.player.IjkPlayer;
import tv.danmaku.ijk.media.videoplayer.player.IjkPlayerFactory;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewConfig;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;
import tv.danmaku.ijk.media.viewer.RsData;

public class FeedDetailVideoFragment extends FeedDetailBaseFragment {

    private static final String TAG = FeedDetailVideoFragment.class.getSimpleName();
    private VideoView<IjkPlayer> videoView;
    private StandardVideoController videoController;
    private QVodControlView qualityControlView;
    private ImageView thumbView;
    /**
     * Start offset read from the "feed_video_play_pos" argument in onCreate. Only a value above
     * zero makes startPlayback skip ahead.
     */
    private long playPosition;
    /**
     * Whether the video was playing when the fragment last became invisible. onVisible resumes
     * playback only when this is true.
     */
    private boolean wasPlaying;
    private PrepareView prepareView;

    /**
     * The quality control view calls this when the user picks a speed. It does nothing until the
     * video view exists.
     */
    private void setPlaybackSpeed(float speed) {
        if (videoView != null) {
            videoView.setSpeed(speed);
        }
    }

    /**
     * Besides the feed and "can_delete", it stores the position to resume from under
     * "feed_video_play_pos".
     */
    public static FeedDetailBaseFragment newInstance(Feed feed, boolean canDelete, long playPosition) {
        Bundle args = new Bundle();

        FeedDetailVideoFragment fragment = new FeedDetailVideoFragment();
        args.putParcelable("feed", feed);
        args.putBoolean("can_delete", canDelete);
        args.putLong("feed_video_play_pos", playPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Detaches the player view only when its parent is a FrameLayout. Any other parent keeps it.
     */
    private void removeFromParent(final VideoView<IjkPlayer> videoView) {
        if (videoView == null) {
            return;
        }
        final ViewParent viewParent = videoView.getParent();
        if (viewParent != null && viewParent instanceof FrameLayout) {
            ((FrameLayout) viewParent).removeView(videoView);
        }
    }

    /**
     * On every play-state change the speed chosen in the quality control view is applied again
     * while the video is playing. A start or replay therefore runs at the selected rate, not the
     * player's default.
     */
    class FeedVideoStateListener extends VideoView.SimpleOnStateChangeListener {

        @Override
        public void onPlayStateChanged(int playState) {
            // 0 is the idle state
            if (playState == 0) {
                // The idle state takes the player view out of its frame.
                removeFromParent(videoView);
            }

            // 转换视频播放速率
            if (videoView.isPlaying()) {
                videoView.setSpeed(qualityControlView.getSpeed());
            }
        }
    }

    /**
     * Uses only the first media item, and plays nothing when no quality can be built for it.
     */
    private void startPlayback() {
        List<VideoQuality> videoQualities = FeedUtils.buildVideoQualities(getContext(), feed.getMediaList().get(0));
        if (videoQualities.size() == 0) {
            return;
        }
        // Clamps the saved quality to the available list: a saved index of 3 with two qualities
        // gives index 1.
        int qualityIndex = Math.min(AppPreferences2.getInstance().getFeedVideoQuality(), videoQualities.size() - 1);
        qualityControlView.setVideoQualities(videoQualities, qualityIndex);
        String videoUrl = videoQualities.get(qualityIndex).videoUrl;
        // Clears RS data left from an earlier source. loadRsData sets it again once it arrives for
        // this feed.
        videoView.setRsData(null);
        videoView.setUrl(videoUrl);
        // Hardware decoding follows Feed.isHevcInFeedVideo for this media and the chosen URL.
        videoView.setEnableMediaCodec(Feed.isHevcInFeedVideo(feed.getMediaList().get(0), videoUrl));
        // A position of zero plays from the start. Larger values are cast to int for the player.
        if (playPosition > 0) {
            videoView.skipPositionWhenPlay((int) playPosition);
        }
        videoView.start();
        // RS loading starts after playback has begun and does not delay it.
        loadRsData(videoView, feed);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The saved mobile-network choice goes into a global VideoViewManager config, which also
        // sets Ijk as the player factory. This must happen before the video view is used.
        boolean playOnMobileNetwork = AppPreferences2.getInstance().isVideoPlayOnMobileNetwork();
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(new IjkPlayerFactory())
                .setPlayOnMobileNetwork(playOnMobileNetwork)
                .build());
        videoView = rootView.findViewById(R.id.video_view);

        // Like the rest of this class, this assumes the media list has at least one item.
        final Feed.FeedMedia media = feed.getMediaList().get(0);

        //监听VideoView状态
        videoView.setOnStateChangeListener(new FeedVideoStateListener());

        //为VideoView设置状态控制器
        prepareView = new PrepareView(_mActivity);//准备播放界面

        prepareView.setContinuePlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing on mobile data saves the choice in the preferences and in the live
                // manager. It also turns off the cellular toast so it isn't shown again.
                AppPreferences2.getInstance().setVideoPlayOnMobileNetwork(true);
                VideoViewManager.instance().setPlayOnMobileNetwork(true);
                VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);
            }
        });

        prepareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without internet access a snackbar is shown and playback is not started.
                if (WifiNetworkUtils.hasInternetAccess() == false) {
                    showSnack(getString(R.string.common_hint_network_unavailable));
                    return;
                }
                // When mobile playback is allowed on a cellular network, the cellular tip is shown
                // once and the toast flag is then cleared. Playback starts either way.
                if (VideoViewManager.instance().playOnMobileNetwork()) {
                    // network type 4 is cellular
                    boolean isCellularNetWork = PlayerUtils.getNetworkType(_mActivity) == 4;
                    if (VideoViewManager.instance().isPlayOnMobileNetNeedToast() && isCellularNetWork) {
                        showSnack(getString(R.string.video_play_mobile_cellular_tip));
                        VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);
                    }
                }
                startPlayback();
            }
        });

        videoController = new StandardVideoController(_mActivity);
        ErrorView errorView = new ErrorView(_mActivity);
        videoController.addControlComponent(errorView);
        CompleteView completeView = new CompleteView(_mActivity);
        videoController.addControlComponent(completeView);
        TitleView titleView = new TitleView(_mActivity);//标题栏
        videoController.addControlComponent(titleView);

        qualityControlView = new QVodControlView(_mActivity);
        qualityControlView.setVideoQualityListener(new QVodControlView.VideoQualityListener() {
            @Override
            public void onQualitySelected(int index, VideoQuality quality) {
                // A new quality swaps the URL and recomputes hardware decoding, then replays and
                // reloads RS data. The index is saved so the next startPlayback opens at this
                // quality.
                if (videoView != null) {
                    LogUtils.log(TAG, "  " + index + "  " + quality.toString());
                    videoView.setUrl(quality.videoUrl);
                    videoView.setEnableMediaCodec(Feed.isHevcInFeedVideo(feed.getMediaList().get(0), quality.videoUrl));
                    videoView.replay(false);
                    loadRsData(videoView, feed);
                    AppPreferences2.getInstance().setFeedVideoQuality(index);
                }
            }
        });
        qualityControlView.setVideoSpeedChangedListener(this::setPlaybackSpeed);
        // The feed's own playback rate is the starting speed shown in the control view.
        qualityControlView.setSpeed(feed.getPlaybackRate());
        videoController.addControlComponent(qualityControlView);
        videoController.addControlComponent(new GestureView(_mActivity));
        videoController.addControlComponent(prepareView);
        // When both main dimensions are positive, the aspect ratio becomes width:height. For
        // example, 1920 and 1080 give "1920:1080". Otherwise the layout's own ratio stays.
        if (media != null && media.getMainHeight() != null && media.getMainHeight() > 0 &&
                media.getMainWidth() != null && media.getMainWidth() > 0) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
            params.dimensionRatio = String.format("%d:%d", media.getMainWidth(), media.getMainHeight());
        }
        videoView.setVideoController(videoController);

        // The thumbnail lives inside the prepare component. lazyInit loads the cover into it.
        thumbView = prepareView.findViewById(R.id.thumb);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("user_id", feed.getUserId());
                RouteNavigator.navigateFromContext("/app_second/feed/personal", _mActivity, bundle, true);
                // The player is released when the user leaves for the author's page.
                videoView.release();
            }
        });

        // Clicks the prepare component's view so playback begins without a user tap, going through
        // the network and cellular checks.
        if (prepareView.getView() != null) {
            prepareView.getView().performClick();
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        rootView = inflater.inflate(R.layout.fragment_feed_detail_video_v2, parent);
        initViews();
    }

    /**
     * Clip length is shown only when start and end times are both positive and end is later. For
     * example, 5000 and 65000 pass 60000 to stringForTime. In every other case the label is
     * hidden.
     */
    @Override
    public void lazyInit() {
        bindFeedData();

        ImageLoader2.loadUrlWithPlaceholder(thumbView, feed.getMediaList().get(0).getVideoCoverUrl(), ImageLoader2.defaultImage);

        Long startTime = feed.getMediaList().get(0).getStartTime();
        Long endTime = feed.getMediaList().get(0).getEndTime();
        TextView timeMark = prepareView.getTimeMark();
        if (startTime != null && endTime != null && startTime > 0 && endTime > 0 && endTime - startTime > 0) {
            timeMark.setVisibility(View.VISIBLE);
            timeMark.setText(PlayerUtils.stringForTime((int) (endTime - startTime)));
        } else {
            timeMark.setVisibility(View.GONE);
        }
        timeMark.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_fefefe));
    }

    @Override
    public boolean onBackPressedSupport() {
        // When a player exists, its answer alone decides whether back is consumed. The base
        // handling runs only without a player.
        if (videoView != null) {
            return videoView.onBackPressed();
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. A missing key gives 0, which means play from the
        // start.
        playPosition = getArguments().getLong("feed_video_play_pos");
        LogUtils.log(TAG, " onCreate " + playPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Frees the player when the fragment is destroyed.
            videoView.release();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (videoView != null) {
            // Records the state before pausing, so onVisible can tell whether to resume.
            wasPlaying = videoView.isPlaying();
            if (wasPlaying) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (videoView != null) {
            // 4 is the paused state
            if (wasPlaying && videoView.getCurrentPlayState() == 4) {
                videoView.start();
            }
        }
    }

    /**
     * Only the first media item's RS URL is used. A null feed or an empty URL skips loading. The
     * repository request is keyed by feed id and URL. The result is delivered on the main thread
     * and the subscription is tracked through addDisposable.
     */
    public void loadRsData(VideoView<IjkPlayer> videoView, Feed feed) {
        if (feed == null || TextUtils.isEmpty(feed.getMediaList().get(0).getRsUrl())) {
            return;
        }
        String rsUrl = feed.getMediaList().get(0).getRsUrl();

        addDisposable(RsDataRepository.getInstance().loadRs(_mActivity, new Pair<>(feed.getId(), rsUrl))
                .compose(RxSchedulers.<List<RsData>>ioToMainTransformer())
                .subscribe(new Consumer<List<RsData>>() {
                    @Override
                    public void accept(List<RsData> rsData) throws Exception {
                        // A null or empty result leaves the player's RS data as it is.
                        if (rsData == null || rsData.size() <= 0) {
                            return;
                        }
                        if (videoView != null) {
                            // Hands the player a new list holding the loaded items, then opens RS
                            // on the player.
                            videoView.setRsData(new ArrayList<>(rsData));
                            videoView.openRs();
                        }
                    }
                }));
    }
}
