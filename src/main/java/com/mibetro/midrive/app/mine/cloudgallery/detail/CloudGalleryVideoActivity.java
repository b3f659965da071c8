/*
 * Plays one cloud gallery video in an IjkPlayer-backed VideoView. bindViews sets the shared player
 * configuration and builds a controller from error, complete, control, gesture and prepare
 * components. Tapping the prepare view checks the network and calls playSelectedQuality. That
 * method picks a URL from the quality menus built out of the compressed and main URLs, starts
 * playback, and then downloads and parses the Rs data file into the player. bindDetail sizes the
 * view from the compressed dimensions and loads the cover. onPause and onResume share the
 * resumeOnPlay flag so playback resumes only if a home-style pause stopped it.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppPreferences2;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.VideoMenu;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.videoplayer.component.CompleteView;
import tv.danmaku.ijk.media.videoplayer.component.ErrorView;
import tv.danmaku.ijk.media.videoplayer.component.GestureView;
import tv.danmaku.ijk.media.videoplayer.component.PrepareView;
import tv.danmaku.ijk.media.videoplayer.component.VodControlView;
import tv.danmaku.ijk.media.videoplayer.controller.StandardVideoController;
import tv.danmaku.ijk.media.videoplayer.player.IjkPlayer;
import tv.danmaku.ijk.media.videoplayer.player.IjkPlayerFactory;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewConfig;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;
import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.VideoMenuView;

@Route(path = "/app_second/cloudGallery/video")
public class CloudGalleryVideoActivity extends CloudGalleryBrowserActivity implements View.OnClickListener {

    /**
     * Extra key that the ARouter injector reads into fileId2.
     */
    public static final String FILE_ID_KEY2 = "file_id";

    @Autowired(name = FILE_ID_KEY2)
    String fileId2;

    private int screenWidth;
    private int screenHeight;

    private VideoView<IjkPlayer> videoView;
    private PrepareView prepareView;
    private ImageView coverView;
    private VodControlView vodControlView;
    private StandardVideoController videoController;

    /**
     * Set only by onPause when it paused a playing video. onResume restarts playback when this
     * flag is set and the state is 4, and it clears the flag in every case.
     */
    private boolean resumeOnPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarLightModeM(getWindow(), false);
        setContentLayout(R.layout.activity_cloud_gallery_video);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Views are bound before loadDetail so videoView, coverView and vodControlView exist when
        // the detail is used.
        bindViews();

        loadDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player when the screen is destroyed. The null check covers a destroy that
        // happens before bindViews assigned the view.
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void bindViews() {
        super.bindViews();

        videoView = (VideoView<IjkPlayer>) findViewById(R.id.play);
        boolean playOnMobileNetwork = AppPreferences2.getInstance().isVideoPlayOnMobileNetwork();
        // The configuration is global, set through VideoViewManager. The saved preference decides
        // whether playback may start on a mobile network.
        VideoViewConfig videoViewConfig = VideoViewConfig.newBuilder()
                //设置使用使用IjkPlayer解码
                .setPlayerFactory(new IjkPlayerFactory())
                .setPlayOnMobileNetwork(playOnMobileNetwork)
                .build();
        VideoViewManager.setConfig(videoViewConfig);
        videoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // When the player reports state 0, the view is removed from its FrameLayout
                // parent.
                if (playState == 0) {
                    detachFromParent(videoView);
                }
            }
        });

        prepareView = new PrepareView(this);
        // Continuing on a mobile network saves the permission in preferences, enables it in the
        // manager, and turns off the mobile-network tip.
        prepareView.setContinuePlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreferences2.getInstance().setVideoPlayOnMobileNetwork(true);
                VideoViewManager.instance().setPlayOnMobileNetwork(true);
                VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);
            }
        });
        coverView = (ImageView) prepareView.findViewById(R.id.thumb);
        prepareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without internet access a snack is shown and nothing plays.
                if (!WifiNetworkUtils.hasInternetAccess()) {
                    showSnack(getString(R.string.common_hint_network_unavailable));
                    return;
                }
                //判断移动网络
                if (VideoViewManager.instance().playOnMobileNetwork()) {
                    // Network type 4 is treated as mobile here. The tip is shown once, because its
                    // flag is cleared right after it appears.
                    boolean mobileNet = PlayerUtils.getNetworkType(CloudGalleryVideoActivity.this) == 4;
                    if (VideoViewManager.instance().isPlayOnMobileNetNeedToast() && mobileNet) {
                        showSnack(getString(R.string.video_play_mobile_cellular_tip));
                        VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);
                    }
                }
                playSelectedQuality();
            }
        });
        videoController = new StandardVideoController(this);
        ErrorView errorView = new ErrorView(this);
        videoController.addControlComponent(errorView);
        CompleteView completeView = new CompleteView(this);
        videoController.addControlComponent(completeView);
        vodControlView = new VodControlView(this);
        vodControlView.showMute(false);
        vodControlView.setMenuListener(new VideoMenuView.MenuListener() {
            @Override
            public void updateQuality(VideoMenu pm, int position) {
                // Switching quality sets the chosen URL, picks MediaCodec with isHevcMainUrl, and
                // replays. The menu position is saved so playSelectedQuality reuses it next time.
                if (videoView != null) {
                    videoView.setUrl(pm.videoUrl);
                    videoView.setEnableMediaCodec(isHevcMainUrl(fileDetail, pm.videoUrl));
                    videoView.replay(false);
                    AppPreferences2.getInstance().setFeedVideoQuality(position);
                }
            }

            @Override
            public void updateSpeed(float newSpeed, String description) {
                if (videoView != null) {
                    videoView.setSpeed(newSpeed);
                }
            }

            @Override
            public void onMute(boolean isMute) {
            }
        });
        videoController.addControlComponent(vodControlView);
        GestureView gestureView = new GestureView(this);
        videoController.addControlComponent(gestureView);
        // The prepare view is added last among the control components, after the gesture view.
        videoController.addControlComponent(prepareView);
        videoView.setVideoController(videoController);
    }

    /**
     * Only a FrameLayout parent is handled. Under any other parent, or with no parent, the view
     * stays where it is.
     */
    private void detachFromParent(VideoView<IjkPlayer> videoView) {
        if (videoView == null) {
            return;
        }
        ViewParent parent = videoView.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(videoView);
        }
    }

    private void playSelectedQuality() {
        // Returns before touching the control view when neither URL is set.
        List<VideoMenu> menus = buildQualityMenus(fileDetail);
        if (menus.size() == 0) {
            return;
        }
        // Clamps the saved index to the menu range. For example, a saved 3 with both URLs present
        // gives min(3, 1) = 1, the main URL. With only one URL, the index is always 0.
        int selectedQuality = Math.min(AppPreferences2.getInstance().getFeedVideoQuality(), menus.size() - 1);
        vodControlView.setVideoQualityData(menus, Math.min(selectedQuality, menus.size() - 1));

        String videoUrl = menus.get(selectedQuality).videoUrl;
        // Old Rs data is cleared before the new URL starts. loadRsData then fills it in
        // asynchronously.
        videoView.setRsData(null);
        videoView.setUrl(videoUrl);
        videoView.setEnableMediaCodec(isHevcMainUrl(fileDetail, videoUrl));
        videoView.start();
        loadRsData(videoView, fileDetail);
    }

    @Override
    public boolean canToggleFullScreen() {
        // Returns false while the player is already in full screen.
        return !videoView.isFullScreen();
    }

    @Override
    public void onBackPressedSupport() {
        // The player handles back first, and the activity handles it only when the player does not
        // consume it.
        if (videoView.onBackPressed()) {
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeOnPlay && videoView.getCurrentPlayState() == 4) {
            videoView.start();
        }
        resumeOnPlay = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        //home时暂停
        if (videoView.isPlaying()) {
            videoView.pause();
            resumeOnPlay = true;
        }
    }

    @Override
    protected void bindDetail() {
        setTitle(fileDetail.getFileName());
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        // The view spans the screen width minus its horizontal padding.
        lp.width = screenWidth - videoView.getPaddingStart() - videoView.getPaddingEnd();
        if (fileDetail.getCompressedHeight() != null && fileDetail.getCompressedHeight() > 0 && fileDetail.getCompressedWidth() != null && fileDetail.getCompressedWidth() > 0) {
            // Integer math on the compressed aspect ratio. For example, a width of 1080 with a
            // compressed height of 720 and width of 1280 gives 1080 * 720 / 1280 = 607. Missing or
            // non-positive sizes fall back to 16:9.
            lp.height = lp.width * fileDetail.getCompressedHeight().intValue() / fileDetail.getCompressedWidth();
        } else {
            lp.height = (int) (lp.width * 9.0F / 16.0F);
        }
        videoView.setLayoutParams(lp);
        // The cover goes into the prepare view's thumb image, shown before playback starts.
        ImageLoader2.loadUrlWithPlaceholder(coverView, fileDetail.getVideoCoverUrl(), ImageLoader2.defaultImage);
    }

    /**
     * Nothing happens without a detail or an Rs URL. Otherwise cacheDownloader fetches the file,
     * RsData.parse reads its bytes inside the stream, and a non-empty result is copied into a new
     * list on the player before openRs is called. Failures reach an empty error handler, so the
     * player simply gets no Rs data.
     */
    public void loadRsData(final VideoView<IjkPlayer> videoView, final CloudGalleryFileDetail detail) {
        if (detail == null || TextUtils.isEmpty(detail.getRsUrl())) {
            return;
        }
        addDisposable(Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<File> emitter) throws Exception {
                cacheDownloader.download(detail.getRsUrl(), "", new DownloadListener() {
                    @Override
                    public void onComplete(File file) {
                        // Skips emitting once the subscription is disposed through addDisposable.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onNext(file);
                        emitter.onComplete();
                    }

                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onAlreadyDownloaded() {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        // 使用已缓存的文件
                        String noMd5Name = new FileNameGenerator2().generate(detail.getRsUrl());
                        File lastFileCache =new File(FileUtil.getDownloadCacheDir(),noMd5Name);
                        if (lastFileCache.exists()) {
                            emitter.onNext(lastFileCache);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onProgress(long currentByte, long totalByte) {

                    }

                    @Override
                    public void onError() {
                    }

                }, false);

            }
        }).flatMap(new Function<File, ObservableSource<List<RsData>>>() {
            @Override
            public ObservableSource<List<RsData>> apply(@NonNull File file) throws Exception {
                return Observable.just(RsData.parse(FileUtil.readBytes(file)));
            }
        }).compose(RxSchedulers.ioToMain()).subscribe(new Consumer<List<RsData>>() {
            @Override
            public void accept(List<RsData> rsDatas) throws Exception {
                if (rsDatas != null && rsDatas.size() > 0) {
                    if (videoView != null) {
                        videoView.setRsData(new ArrayList<>(rsDatas));
                        videoView.openRs();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }));
    }

    /**
     * Menu order is compressed (fluent) first, then main (HD), and the saved quality index refers
     * to this order. When the compressed URL is empty, the main URL takes index 0.
     */
    private List<VideoMenu> buildQualityMenus(CloudGalleryFileDetail data) {
        List<VideoMenu> menus = new ArrayList<>();
        if (!TextUtils.isEmpty(data.getCompressedUrl())) {
            menus.add(new VideoMenu(getString(R.string.video_quality_fluent), data.getCompressedUrl()));
        }
        if (!TextUtils.isEmpty(data.getMainUrl())) {
            menus.add(new VideoMenu(getString(R.string.video_quality_hd), data.getMainUrl()));
        }
        return menus;
    }
}
