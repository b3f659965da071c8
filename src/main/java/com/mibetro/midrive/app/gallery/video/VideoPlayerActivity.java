/*
 * Plays one video, given either as a JSON-encoded local media record or as a URL, and, when its
 * companion data file exists, shows the recorded GPS route on a map with car and speed markers
 * that follow playback. onCreate reads the inputs, picks the data file, adds the map fragment
 * (only when that file exists) and the player fragment, then parses the data file. onRsDataLoaded
 * turns its valid GPS entries into parallel gpsPoints and trackPoints lists, and a one-second
 * timer drives onPlaybackTick, which moves the markers once hasTrack and mapReady are both set.
 * The player calls back through the host methods to switch orientation, controls and padding,
 * while taps toggle full screen and the buttons show info, delete, share or publish, and export.
 */
package com.mibetro.midrive.app.gallery.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.MapScrollView;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.map.model.GeoPoint;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.viewer.PlayerFactory;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerHost;
import com.google.android.material.appbar.AppBarLayout;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import listener.MapListener;

import map.view.MapViewAdapter;

import functions.Consumer;

import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.RsView;

/**
 * Registered with the router under this group and path. Callers pass the media record as a JSON
 * string under EXTRA_MEDIA_ITEM or a plain URL under EXTRA_URL; the same keys are reused for saved
 * state.
 */
@Route(group = "app_second", path = "/app_second/videoplayer")
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener, VideoPlayerHost, MapListener {
    public static final String EXTRA_MEDIA_ITEM = "loacl_mediaItem";
    public static final String EXTRA_URL = "url";
    /**
     * Cleared by setKeepScreenOn(false) so that taps cannot toggle full screen while the player is
     * in landscape mode.
     */
    private boolean fullScreenEnabled = true;
    /**
     * True while a tap has hidden the bars and controls; toggled only by toggleFullScreen.
     */
    private boolean fullScreen;
    private View rootView;
    private AppBarLayout appBar;
    private View foregroundFrame;
    private View videoPlayerView;
    private MapScrollView locationPanel;
    private View abovePadding;
    private View belowPadding;
    private TextView titleText;
    private View returnButton;
    private View moreButton;
    private View topContainer;
    private View buttonContainer;
    private View buttonDivider;
    private View publishButton;
    private View exportButton;
    private View deleteButton;
    private DBLocalMediaItem mediaItem;
    private String mediaUrl;

    private LocalMediaService localMediaManager;
    private IMapManager mapManager;
    private VideoPlayerBase player;
    private File videoFile;
    /**
     * Parsed records from the data file; also drawn onto the preview frame in saveCombinedFrame.
     */
    private List<RsData> rsDataList;
    /**
     * Map-model coordinates of every calibrated GPS entry, index-aligned with trackPoints, so a
     * bound checked on one list holds for the other.
     */
    private final List<Pair<Double, Double>> gpsPoints = new ArrayList<>();
    /**
     * Set only by onSaveFinished after the preview image is written; until then the export button
     * does nothing.
     */
    private boolean exportEnabled = false;

    private MapViewAdapter mapFragment;
    public static final String MARKER_CAR = "marker_car";
    public static final String MARKER_SPEED = "marker_speed";
    /**
     * Length of one animation step in map coordinate units; computeStepX and computeStepY split it
     * along the route slope.
     */
    private static final double STEP_DISTANCE = 0.000005;
    /**
     * Divisor that toDegrees applies to raw GPS values before splitting degrees from minutes.
     */
    public static final int COORDINATE_SCALE = 10000000;
    /**
     * Only GPS entries whose calibration flag equals this character become track points.
     */
    public static final char VALID_CALIB_FLAG = 'A';
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();
    /**
     * True once onRsDataLoaded found at least one calibrated point; onPlaybackTick does nothing
     * before that.
     */
    private boolean hasTrack;
    /**
     * True whenever the app bar is scrolled away from its expanded position, so a tap expands it
     * instead of toggling full screen.
     */
    private boolean appBarCollapsed;
    private boolean mapReady;
    private boolean paddingAdjustable;
    /**
     * Heading from the first data entry, later reset from the first track point; used to orient
     * the camera and markers.
     */
    private float direction;
    /**
     * Player position seen at the previous tick; lets onPlaybackTick skip ticks when playback has
     * not moved.
     */
    private int lastPosition;
    private Disposable timerDisposable;

    private View speedView;
    private TextView speedText;

    private List<TrackPoint> trackPoints;
    /**
     * Null until the first effective tick, which uses that to add the route and markers once;
     * afterwards it holds the point last reached by the marker walk.
     */
    private GeoPoint carPosition;

    /**
     * Holds every subscription made here, including the tick timer, so onDestroy can end them all
     * at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays the content out under the status bar with light status icons and a black navigation
        // bar, before the layout is inflated.
        ImmersionBar.with(this).fullScreen(true).statusBarDarkFont(false).navigationBarColor(R.color.black).navigationBarDarkIcon(false).init();
        setContentLayout(R.layout.activity_video_player);
        // Must run before the title is set below, because it binds titleText and the button views.
        initViews();
        String mediaItemData = null;
        // Saved state wins over the intent, so a recreated activity reopens the same media even
        // when the intent differs.
        if (savedInstanceState != null) {
            mediaItemData = savedInstanceState.getString(EXTRA_MEDIA_ITEM);
            mediaUrl = savedInstanceState.getString(EXTRA_URL);
        } else {
            mediaItemData = getIntent().getStringExtra(EXTRA_MEDIA_ITEM);
            mediaUrl = getIntent().getStringExtra(EXTRA_URL);
        }
        if (mediaItemData != null) {
            mediaItem = JSON.parseObject(mediaItemData, DBLocalMediaItem.class);
            if (null != mediaItem) {
                String name = mediaItem.getName();
                // Strips the extension only when a dot follows at least one character: "trip.mp4"
                // becomes "trip", while ".hidden" stays as is.
                if (mediaItem.getName().lastIndexOf(".") > 0) {
                    name = mediaItem.getName().substring(0, mediaItem.getName().lastIndexOf("."));
                }
                titleText.setText(name);
            }
        }
        localMediaManager = LocalMediaService.getInstance(this);

        if (null != mediaUrl) {
            // Takes the text between the last slash and the last dot, so a URL ending in
            // "/dir/clip_01.mp4" gives the title "clip_01"; a URL title replaces one set from the
            // media record.
            String name = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1, mediaUrl.lastIndexOf("."));
            titleText.setText(name);
        }
        mapManager = BaseApplication.fromContext(this).getMapManager();
        // Without a media record, the delete, publish and export buttons are hidden but keep their
        // space.
        if (null == mediaItem) {
            buttonContainer.setVisibility(View.INVISIBLE);
        }
        // The record's own data-file path is preferred; otherwise the data-file location is
        // derived from the playback URL.
        if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getExtFile())) {
            videoFile = new File(mediaItem.getExtFile());
        } else {
            videoFile = FileUtil.getRsdFile(getMediaUrl());
        }
        trackPoints = new ArrayList<>();
        // Map setup must precede player setup so the map fragment and timer exist before the
        // player can report prepared.
        setupMap();
        initPlayer();
        loadMediaInfoIfNeeded();
        // Parses the data file and hands the list to onRsDataLoaded; a parse error is only
        // printed.
        addDisposable(Single.create(this::parseRsDataAsync).subscribe(this::onRsDataLoaded,
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }));
        // Enabled only when the data file is on disk; an actual export also needs the preview from
        // generateRsPreview.
        exportButton.setEnabled(hasLocalFile());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player = null;
        // Ends the tick timer and every other pending subscription, so no tick or preview callback
        // runs after destruction.
        disposables.dispose();
        mapFragment = null;
    }

    public void initPlayer() {
        LogUtils.debug(TAG, getMediaUrl());
        player = PlayerFactory.createPlayer();

        if (mediaItem != null) {
            // Passes the record's HEVC flag to the player so it can choose its decoder; URL-only
            // playback leaves the default.
            player.enableMediacodechevc(mediaItem.getHevc());
        }
        player.setRenderToTextureView();
        String url = getMediaUrl();
        if (hasLocalFile()) {
            exportButton.setVisibility(View.VISIBLE);
        } else {
            exportButton.setVisibility(View.GONE);
        }

        player.setMediaUrl(url, null);
        player.setVideoPalyerActivity(this);
        // Overlay data is enabled only when the data file exists, matching the export button's
        // visibility.
        player.enableRs(hasLocalFile());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_player, player);
        // The player fragment replaces the video_player container; commitAllowingStateLoss lets
        // this commit proceed even after state has been saved.
        transaction.commitAllowingStateLoss();
    }

    private void setupMap() {
        // Map, track title and marker timer are set up only with an existing data file, so without
        // one mapFragment stays null and no ticks ever run.
        if (videoFile != null && videoFile.exists()) {
            int videoTopMargin = getResources().getDimensionPixelOffset(R.dimen.media_local_video_margin_top);
            // Weight 0 with a top margin holds the video near the top, leaving the lower area for
            // the map panel.
            setVideoPaddingWeight(videoTopMargin, 0);
            mapFragment = mapManager.getMapView(this, 3);
            getSupportFragmentManager().beginTransaction().add(R.id.map_frame, mapFragment).commitAllowingStateLoss();
            locationPanel.setTitle(getString(R.string.traveling_track));
            startMarkerTimer();
        }
    }

    private void loadMediaInfoIfNeeded() {
        if (null != mediaItem) {
            // A null or false flag means the extended info was never extracted, so extraction runs
            // in the background and its outcome is only logged.
            if (null == mediaItem.getHasExtInfo() || !mediaItem.getHasExtInfo()) {
                addDisposable(AppUtils.extractMediaInfo(mediaItem)
                        .subscribe(VideoPlayerActivity::logMediaInfoResult, VideoPlayerActivity::logMediaInfoError));
            }
        } else {
            // The info dialog needs a media record, so the more button is hidden for URL-only
            // playback.
            moreButton.setVisibility(View.GONE);
        }
    }

    private void showMediaInfoDialog() {
        // Shows nothing until extended info exists, so the dialog never lists fields that were not
        // extracted.
        if (mediaItem != null && null != mediaItem.getHasExtInfo() && mediaItem.getHasExtInfo()) {
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append(getString(R.string.media_file_name, mediaItem.getName()));
            // A null or zero timestamp is treated as unknown and its line is omitted.
            if (mediaItem.getCreateTimeStamp() != null && mediaItem.getCreateTimeStamp() != 0){
                SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH);
                infoBuilder.append("\n");
                infoBuilder.append(getString(R.string.media_file_data_time, dateFormat.format(mediaItem.getCreateTimeStamp())));
            }
            infoBuilder.append("\n");
            infoBuilder.append(getString(R.string.media_file_size, FileUtil.formatSize(mediaItem.getSize(), "B", 0)));
            // The resolution line appears when either width or height is present.
            if (!TextUtils.isEmpty(mediaItem.getWidth()) || !TextUtils.isEmpty(mediaItem.getHeight())) {
                infoBuilder.append("\n");
                infoBuilder.append(getString(R.string.media_file_resolution, mediaItem.getWidth(), mediaItem.getHeight()));
            }
            if (mediaItem.getFps() != null && mediaItem.getFps() > 0) {
                infoBuilder.append("\n");
                infoBuilder.append(getString(R.string.media_file_fps, String.valueOf(Math.round(mediaItem.getFps()))));
            }
            if (mediaItem.getDuration() != null && mediaItem.getDuration() > 0) {
                // Rounds to whole seconds with a floor of 1: 125400 ms gives 125 s, shown as
                // "02:05"; 300 ms rounds to 0 and is raised to "00:01".
                int seconds = Math.max(Math.round(mediaItem.getDuration() / 1000f), 1);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                infoBuilder.append("\n");
                infoBuilder.append(getString(R.string.media_file_duration, String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)));
            }
            ActionDialog infoDialog = new ActionDialog(this);
            infoDialog.setTitle(getString(R.string.media_file_detail));
            infoDialog.setMessage(infoBuilder.toString(), Gravity.START);
            infoDialog.setSingleButton(getString(R.string.know), null);
            infoDialog.show();
        }
    }

    private void setMediaLocationHeight(int height) {
        int headerHeight = (int) getResources().getDimension(R.dimen.media_location_height);
        // The minimum height is the given height minus the location header, so 900 px with a 120
        // px header gives 780 px.
        foregroundFrame.setMinimumHeight(height - headerHeight);
    }

    private void deleteCurrentMedia() {
        if (null != mediaItem) {
            // The database record is removed first, then the file is deleted on a separate thread
            // to keep disk work off the UI thread; finish does not wait for it.
            localMediaManager.deleteLocalMediaItem(mediaItem);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    File file = new File(mediaItem.getPath());
                    if (file.exists()) {
                        try {
                            file.delete();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }).start();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(VideoPlayerActivity.this);
            // Tells the local gallery, by file name, that this file is gone so it can drop the
            // entry.
            Intent intent = new Intent("com.mibetro.midrive.app.gallery.FragmentLocalGallery.delete.file");
            intent.putExtra("fileName", mediaItem.getName());
            broadcastManager.sendBroadcast(intent);
            showSnack(getString(R.string.delete_success));
            finish();
        }
    }

    void setVideoPaddingWeight(int topMargin, int weight) {
        // Reuses the existing LinearLayout params so that only the top margin and weight of the
        // spacer above the video change.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) abovePadding.getLayoutParams();
        layoutParams.topMargin = topMargin;
        layoutParams.weight = weight;
        abovePadding.setLayoutParams(layoutParams);
    }

    @Override
    public void dismissLoading() {
        // Shows a non-cancelable load-error message, then after 3000 ms closes it if it is still
        // open and finishes the activity.
        ActionDialog loadErrorDialog = new ActionDialog(this);
        loadErrorDialog.setMessage(getString(R.string.player_load_error));
        loadErrorDialog.setCancelable(false);
        loadErrorDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadErrorDialog.isShowing()) {
                    loadErrorDialog.dismiss();
                }
                finish();
            }
        }, 3000);
    }

    @Override
    public void setKeepScreenOn(boolean p) {
        // True restores the portrait layout with controls and app-bar scrolling; false switches to
        // landscape with hidden controls and a full-height video.
        LogUtils.error(TAG, " switchPlayScreen  p " + p + " black full  " + fullScreen);
        fullScreenEnabled = p;
        if (p) {
            // Bars are changed only when a tap has not already hidden them, so the two full-screen
            // paths do not fight over bar state.
            if (!fullScreen) {
                ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init();
                showControls();
            }
            updateVideoMargins();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            enableAppBarScrolling();
        } else {
            if (!fullScreen) {
                ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
            }
            hideControls();
            setFullVideoPadding();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            resetAppBarScrolling();
        }
    }

    @Override
    public void onPlayerPrepared() {
        // mapReady gates the playback ticks, so the car does not move until the player reports
        // prepared. A video without its track file has no map (setupMap).
        if (null != mapFragment) {
            mapFragment.moveTo(31.17666046, 121.41345459);
        }
        mapReady = true;
    }

    void addRouteMarkers() {
        // Needs a media record and at least one GPS point; it is called once, from the first
        // effective tick.
        if (null != mediaItem && !gpsPoints.isEmpty()) {
            ImageView startView = new ImageView(this);
            startView.setImageResource(R.mipmap.ic_marker_start);
            ImageView endView = new ImageView(this);
            endView.setImageResource(R.mipmap.ic_marker_end);
            // Draws the whole route between start and end icons, then places the car icon at the
            // first point.
            mapFragment.drawRouteAnimated(startView, endView, gpsPoints, Collections.singletonList(0xFFFF631B),
                    (int) DensityUtils.dpToPx(getResources(), 2), 100, 100, 150, 0, "gps", 0.8f);
            ImageView carImage = new ImageView(this);
            carImage.setImageResource(R.mipmap.ic_local_video_wheel_car);
            mapFragment.addCustomMarker(MARKER_CAR, true,
                    new GeoPoint(gpsPoints.get(0).first, gpsPoints.get(0).second),
                    carImage, 3, 0, 0.5f, 0.5f);
            // Inflated without a parent because the map owns it as a marker view; speedText is
            // kept so updateSpeedMarker can rewrite the label.
            speedView = getLayoutInflater().inflate(R.layout.view_speed, null, false);
            speedText = speedView.findViewById(R.id.tv_speed);
            mapFragment.addCustomMarker(MARKER_SPEED, true,
                    new GeoPoint(gpsPoints.get(0).first, gpsPoints.get(0).second),
                    speedView, 4, direction * -1, -1, -1);
            mapFragment.addLabel(MARKER_SPEED, new PointF(2.4f, -1.8f), "#fff", 14);
        }
    }

    @Override
    public boolean isActivityVisible() {
        return false;
    }

    @Override
    public void onBackPressedSupport() {
        // The player gets the first chance at back; only when it returns false does the activity
        // handle it.
        if (player != null && player.onBackPressed()) {
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.page_more) {
            showMediaInfoDialog();
        } else if (v.getId() == R.id.publish) {
            // Depending on a feature check, either opens the system share flow for the file or
            // opens the publish screen; playback is paused in both cases first.
            if (AppUtils.isFeatureSupported(this, "intl-media-share")) {
                if (null != player) {
                    player.pauseVideo();
                }
                // mediaItem is not null-checked here; the button sits in a container that is made
                // invisible when there is no record, and invisible views receive no clicks.
                AppUtils.shareFile(this, new File(mediaItem.getPath()), "video/*");
            } else {
                if (null != player) {
                    player.pauseVideo();
                }
                PublishActivity.launch(VideoPlayerActivity.this, mediaItem);
            }
        } else if (v.getId() == R.id.delete) {
            ActionDialog deleteDialog = new ActionDialog(this);
            deleteDialog.setMessage(getString(R.string.delete_video_reminder));
            deleteDialog.setLeftButton(getString(R.string.cancel), null);
            deleteDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrentMedia();
                }
            });
            deleteDialog.show();
        } else if (v.getId() == R.id.exportRsVideo) {
            // Clicks are ignored until the preview frame has been saved; the target page receives
            // the record as JSON under the same key.
            if (exportEnabled) {
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_MEDIA_ITEM, JSON.toJSONString(mediaItem));
                RouteNavigator.startCommonPage(this, "/app_third/publish/mergeRsVideo", bundle);
            }
        }
    }

    public static double computeSlope(GeoPoint start, GeoPoint end) {
        // Equal longitudes would divide by zero, so Double.MAX_VALUE marks a vertical line; the
        // walk in onPlaybackTick checks for exactly that value.
        if(end.getLongitude() == start.getLongitude()){
            return Double.MAX_VALUE;
        }
        // Slope of latitude over longitude: from (lng 10, lat 20) to (lng 12, lat 24) gives 2.
        return (end.getLatitude() - start.getLatitude()) / (end.getLongitude() - start.getLongitude());
    }

    void updateSpeedMarker(int speed) {
        // Requires addRouteMarkers to have run, since it creates speedView and speedText.
        speedText.setText(getString(R.string.speed_unit, speed));
        mapFragment.updateTip(MARKER_SPEED, speedView, speedText.getText().toString());
    }

    public void showSystemUi() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // Clears the sticky-immersive and hide-navigation bits while keeping all other visibility
        // flags.
        newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_MEDIA_ITEM, JSON.toJSONString(mediaItem));
        // Both inputs are stored so that onCreate rebuilds the same media after recreation.
        outState.putString(EXTRA_URL, mediaUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public String getMediaUrl() {
        // A non-empty URL wins; otherwise the record's path, or "" when that is empty. It
        // dereferences mediaItem, so it needs a record whenever the URL is empty.
        return TextUtils.isEmpty(mediaUrl) ? (TextUtils.isEmpty(mediaItem.getPath()) ? "" : mediaItem.getPath()) : mediaUrl;
    }

    public void hideSystemUi() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    public void showControls() {
        topContainer.setVisibility(View.VISIBLE);
        if (null == mediaItem) {
            // Without a media record, the buttons stay invisible rather than gone, keeping the
            // layout stable.
            buttonContainer.setVisibility(View.INVISIBLE);
        } else {
            buttonContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideControls() {
        buttonContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
    }

    public void initViews() {
        rootView = findViewById(R.id.player_root);
        appBar = (AppBarLayout) findViewById(R.id.player_appbar);
        foregroundFrame = findViewById(R.id.foreground_frame);
        videoPlayerView = findViewById(R.id.video_player);
        locationPanel = (MapScrollView) findViewById(R.id.media_location);
        abovePadding = findViewById(R.id.above_padding);
        belowPadding = findViewById(R.id.below_padding);
        titleText = (TextView) findViewById(R.id.page_title);
        returnButton = findViewById(R.id.page_return);
        moreButton = findViewById(R.id.page_more);
        topContainer = findViewById(R.id.top_container);
        buttonContainer = findViewById(R.id.btn_container);
        buttonDivider = findViewById(R.id.btn_divide);
        publishButton = findViewById(R.id.publish);
        exportButton = findViewById(R.id.exportRsVideo);
        deleteButton = findViewById(R.id.delete);
        // Top padding equal to the status bar height keeps the title row clear of it in the
        // full-screen layout.
        topContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        publishButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        if (AppUtils.isStandardModel()) {
            TextView tvPublish = (TextView) findViewById(R.id.tv_publish);
            if (null != tvPublish) {
                tvPublish.setText(R.string.share);
            }
        }

        ViewTreeObserver observer = rootView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            onAppBarOffsetChanged(appBarLayout, verticalOffset);
        });
        final GestureDetector gestureDetector = new GestureDetector(VideoPlayerActivity.this, gestureListener);
        // Touches on the foreground frame go through the gesture detector, and its result decides
        // whether the event is consumed.
        foregroundFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        int navHeight = ImmersionBar.getNavigationBarHeight(this);
        // Bottom padding equal to the navigation bar height keeps the buttons above it.
        buttonContainer.setPadding(0, 0, 0, navHeight);
    }

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture; otherwise the touch listener would return false
            // and the later tap events would not arrive.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on a collapsed app bar only expands it; a second tap is then needed to toggle
            // full screen.
            if (appBarCollapsed) {
                appBar.setExpanded(true);
            } else {
                toggleFullScreen();
            }
            return super.onSingleTapUp(e);
        }
    };

    private void onAppBarOffsetChanged(AppBarLayout appBar, int verticalOffset) {
        // The offset is 0 when the bar is fully expanded and negative when it is scrolled, so any
        // nonzero value means collapsed.
        appBarCollapsed = Math.abs(verticalOffset) > 0;

        int maxTranslation = belowPadding.getHeight();

        // Moves the video down by the scrolled amount, capped at the height of the lower padding:
        // with a 120 px padding, an offset of -80 gives 80 and an offset of -200 gives 120.
        if (Math.abs(verticalOffset) > maxTranslation) {
            videoPlayerView.setTranslationY(maxTranslation);
        } else {
            videoPlayerView.setTranslationY(-verticalOffset);
        }
        // Scrolling while in full screen leaves full screen, so the bars and controls come back.
        if (Math.abs(verticalOffset) > 0 && fullScreen) {
            toggleFullScreen();
        }
    }

    @Override
    public void exitActivity() {
        finish();
    }

    @Override
    public void refreshOptionsMenu() {
    }

    @Override
    public String getResourceString(String param) {
        return getTitle().toString();
    }

    void startMarkerTimer() {
        if (null != timerDisposable) {
            // Removing the old timer from the composite also disposes it, so repeated calls never
            // leave two tickers running.
            disposables.remove(timerDisposable);
        }
        // Ticks once per second on the main thread, because onPlaybackTick touches views and the
        // map.
        timerDisposable = Observable.interval(1000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPlaybackTick);
        disposables.add(timerDisposable);
    }

    public void toggleFullScreen() {
        // Does nothing in landscape mode, where setKeepScreenOn(false) has cleared
        // fullScreenEnabled.
        if (!fullScreenEnabled) return;
        fullScreen = !fullScreen;
        if (fullScreen) {
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
            hideControls();
        } else {
            ImmersionBar.with(VideoPlayerActivity.this).hideBar(BarHide.FLAG_SHOW_BAR).init();
            showControls();
        }
    }

    void updateVideoMargins() {
        // The layout with a data file keeps the video near the top for the map; without one the
        // spacer takes weight 1 and the top margin is dropped.
        if (hasLocalFile()) {
            setVideoPaddingWeight(getResources().getDimensionPixelOffset(R.dimen.media_local_video_margin_top), 0);
        } else {
            setVideoPaddingWeight(0, 1);
        }
    }

    void setFullVideoPadding() {
        setVideoPaddingWeight(0, 1);
    }

    private void enableAppBarScrolling() {
        // Acts only when paddingAdjustable is true; it then makes the foreground frame scroll with
        // the app bar.
        if (paddingAdjustable) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
            params.setScrollFlags(27);
            foregroundFrame.setLayoutParams(params);
        }
    }

    private void resetAppBarScrolling() {
        // Acts only when paddingAdjustable is true; it then expands the app bar before clearing
        // the scroll flags so the frame is not left half-scrolled.
        if (paddingAdjustable) {
            appBar.setExpanded(true);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
            params.setScrollFlags(0);
            foregroundFrame.setLayoutParams(params);
        }
    }

    private static void logMediaInfoResult(DBLocalMediaItem mediaItem) throws Exception {
        // A null or false info flag on the returned record counts as failure.
        if (null != mediaItem.getHasExtInfo() && mediaItem.getHasExtInfo()) {
            LogUtils.error(TAG, "LoadMediaInfo success!");
        } else {
            LogUtils.error(TAG, "LoadMediaInfo fail!");
        }
    }

    private static void logMediaInfoError(Throwable throwable) throws Exception {
        LogUtils.errorWithCause(TAG, "LoadMediaInfo fail!", throwable);
    }

    private void saveCombinedFrame(ObservableEmitter<String> emitter) throws Exception {
        // Takes the frame at time 0, draws the overlay for time 0 over it at the record's width
        // and height, and writes a PNG; the retriever closes when the block ends.
        try (MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever()) {
            metadataRetriever.setDataSource(mediaItem.getPath());
            Bitmap bitmap = metadataRetriever.getFrameAtTime(0);
            Canvas canvas = new Canvas(bitmap);
            RsView view = new RsView(this);
            view.setRsData(rsDataList);
            view.drawRs(0, canvas, parseDimension(mediaItem.getWidth()), parseDimension(mediaItem.getHeight()));
            // Uses a fixed file name in the temp directory, so each run replaces the previous
            // preview.
            File exportFile = new File(FileUtil.getTempDirPath(), "rs_combine.png");
            FileOutputStream output = new FileOutputStream(exportFile);
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, output);
            output.close();
            emitter.onNext(exportFile.getAbsolutePath());
        } catch (Exception e) {
            // Any failure, including a missing frame or an unreadable size, goes to the error
            // path, where only a log line is written.
            emitter.onError(e);
        }
    }

    private void parseRsDataAsync(SingleEmitter<List<RsData>> emitter) throws Exception {
        // The Single succeeds when the parser invokes its callback with the list.
        RsData.parseRsData(videoFile.getAbsolutePath(), false, emitter::onSuccess);
    }

    private void onRsDataLoaded(List<RsData> rsDataList) throws Exception {
        this.rsDataList = rsDataList;
        // Preview generation starts before the track is built, so export readiness does not depend
        // on the map.
        generateRsPreview();
        if (null != player) {
            player.setRsData(rsDataList);
        }
        if (null != this.rsDataList) {
            for (int i = 0; i < this.rsDataList.size(); i++) {
                if(i == 0){
                    // The heading comes from the first entry even when that entry fails the
                    // calibration check.
                    direction = this.rsDataList.get(i).getGpsData().getDirectionAngle();
                }
                if (this.rsDataList.get(i).getGpsData().getCalibFlag() == VALID_CALIB_FLAG) {
                    GeoPoint geoPoint = toMapLatLng(this.rsDataList.get(i).getGpsData());
                    // Each calibrated point is converted to decimal degrees, then into the map's
                    // own coordinate model, before it is stored in both lists at the same index.
                    GeoPoint mapPoint = mapFragment.createMarkerModel(geoPoint.getLatitude(), geoPoint.getLongitude());
                    gpsPoints.add(new Pair(mapPoint.getLatitude(), mapPoint.getLongitude()));
                    trackPoints.add(new TrackPoint(mapPoint.getLatitude(), mapPoint.getLongitude(),
                            this.rsDataList.get(i).getGpsData().getSpeed(),
                            this.rsDataList.get(i).getGpsData().getDirectionAngle()));
                }
            }
            // An empty result leaves hasTrack false, so the timer ticks never move any marker.
            hasTrack = !trackPoints.isEmpty();
        }
    }

    private void generateRsPreview() {
        // Built only on Android 10 (API 29) and later; on older versions exportEnabled stays false
        // and the export button stays inert.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            addDisposable(Observable.create(this::saveCombinedFrame)
                    .doOnError(VideoPlayerActivity::logPlaybackError)
                    .compose(RxSchedulers.ioToMainTransformer())
                    .subscribe(this::onSaveFinished, throwable -> { })
            );
        }
    }

    private boolean hasLocalFile() {
        return videoFile != null && videoFile.exists();
    }

    public int parseDimension(String size) {
        try {
            // "1920" gives 1920; null, "" or any non-numeric text gives 0.
            return Integer.parseInt(size);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressLint("DefaultLocale")
    public static GeoPoint toMapLatLng(RsData.GpsData gpsData) {
        double lat = toDegrees(gpsData.getNsLatitude());
        double lng = toDegrees(gpsData.getEwLongitude());

        return new GeoPoint(lat, lng);

    }

    // Converts a scaled degrees-and-minutes value into decimal degrees.
    public static double toDegrees(double d) {
        // A raw value of 221,500,000 becomes 22.15, giving 22 plus 0.15 × 100 / 60, so 22.25.
        d = d / COORDINATE_SCALE;
        double degInt = (int) d;
        return degInt + (d - degInt) * 100 / 60;
    }

    private double computeIntercept(double k, GeoPoint point) {
        // Intercept b of the line lat = k · lng + b through the point; it is only used in the
        // general-slope branch of the walk.
        return (point.getLatitude() - k * point.getLongitude());
    }

    private double computeStepX(double k) {
        // A vertical or horizontal line moves along one axis only, so the full step length applies
        // to that axis.
        if (k == Double.MAX_VALUE || k == 0) {
            return STEP_DISTANCE;
        }
        // Equals STEP_DISTANCE / sqrt(1 + k²) as a magnitude: with k = 1 it is about 0.00000354,
        // half of the step's square.
        return Math.abs(STEP_DISTANCE / k / Math.sqrt(1 + 1 / (k * k)));
    }

    private double computeStepY(double k) {
        if (k == Double.MAX_VALUE || k == 0) {
            return STEP_DISTANCE;
        }
        // Equals STEP_DISTANCE · |k| / sqrt(1 + k²): with k = 1 it is also about 0.00000354, so
        // the x and y parts together keep the step length at 0.000005.
        return Math.abs(STEP_DISTANCE * k / Math.sqrt(1 + k * k));
    }

    private void onPlaybackTick(Long tick) throws Exception {
        // Runs only with a track and a prepared player, and only while lastPosition is at most 0
        // or the player position has changed since the previous tick.
        if (hasTrack && mapReady && (lastPosition <= 0 || lastPosition != player.getCurrentPosition())) {
            int totalSize = trackPoints.size();
            if (null == mediaItem) {
                return;
            }
            // Points per second of video, with the duration floored at 1 s to avoid dividing by
            // zero: 300 points over 60000 ms gives step 5.
            int second = Math.max((int) (mediaItem.getDuration() / 1000), 1);
            int step = totalSize / second;
            // The first effective tick draws the route, puts the car on the first point, sets its
            // speed label and applies the initial heading.
            if (null == carPosition) {
                addRouteMarkers();
                carPosition = new GeoPoint(gpsPoints.get(0).first, gpsPoints.get(0).second);
                mapFragment.addMarker(MARKER_CAR, carPosition);
                updateSpeedMarker(trackPoints.get(0).speed);
                mapFragment.setZoom(direction);
                mapFragment.setMarkerAlpha(MARKER_CAR, -direction);
            }
            lastPosition = player.getCurrentPosition();

            int position = player.getCurrentPosition() / 1000;
            GeoPoint curGeoPoint;

            if (position > 1) {
                // After the first second, the car starts from the point one second back: at 12 s
                // with step 5 that is index 55.
                TrackPoint point = trackPoints.get((position -1) * step);
                carPosition = new GeoPoint(point.latitude, point.longitude);
            } else {
                carPosition = new GeoPoint(trackPoints.get(0).latitude, trackPoints.get(0).longitude);
                direction = trackPoints.get(0).direction;
            }
            // The target index is position × step, so at 12 s with step 5 it is index 60; the walk
            // runs only while that index is inside the point lists.
            if (step * position < gpsPoints.size()) {
                TrackPoint point = trackPoints.get(position * step);
                curGeoPoint = new GeoPoint(point.latitude, point.longitude);
                mapFragment.moveCameraTo(point.latitude, point.longitude, direction);
                mapFragment.setMarkerAlpha(MARKER_SPEED, -direction);
                // Record on which side of the target the car lies on each axis; the loop below
                // runs only while both relations still hold.
                boolean isDevelopment = carPosition.getLatitude() > curGeoPoint.getLatitude() ? true : false;
                boolean isRequire = carPosition.getLongitude() > curGeoPoint.getLongitude() ? true : false;
                mapFragment.setMarkerAlpha(MARKER_CAR, -1 * point.direction);
                // The line through the car and target gives the slope and intercept used to place
                // each step.
                double k = computeSlope(carPosition, curGeoPoint);
                double b = computeIntercept(k, carPosition);
                double stepX = computeStepX(k);
                double stepY = computeStepY(k);
                double startLat = carPosition.getLatitude();
                double startLng = carPosition.getLongitude();
                // The step components are negated when the car lies below or left of the target,
                // because the loop subtracts them and must move toward the target.
                if (!isRequire) {
                    stepX *= -1;
                }
                if (!isDevelopment) {
                    stepY = -1 * stepY;
                }
                // Walk the markers in small steps along the line from the car position toward the current point.
                while (startLat > curGeoPoint.getLatitude() == isDevelopment &&
                        startLng > curGeoPoint.getLongitude() == isRequire) {
                    GeoPoint geoPoint;
                    // Vertical lines step latitude only, horizontal lines step longitude only, and
                    // other slopes step latitude and solve the line for longitude.
                    if (k == Double.MAX_VALUE) {
                        geoPoint = new GeoPoint(startLat, startLng);
                        startLat -= stepY;
                    } else if (k == 0) {
                        startLng -= stepX;
                        geoPoint = new GeoPoint(startLat, startLng);
                    } else {
                        geoPoint = new GeoPoint(startLat, (startLat - b) / k);
                        startLat -= stepY;
                    }
                    // A point at exactly zero/zero is skipped without placing markers; the
                    // coordinates have already been advanced, so the loop still moves on.
                    if (geoPoint.getLatitude() == 0 && geoPoint.getLongitude() == 0) {
                        continue;
                    }
                    if (null == mapFragment) {
                        break;
                    }
                    mapFragment.addMarker(MARKER_SPEED, geoPoint);
                    mapFragment.addMarker(MARKER_CAR, geoPoint);
                    updateSpeedMarker(point.speed);
                    carPosition = geoPoint;
                }
            }
        }
    }

    /**
     * One calibrated GPS sample in map coordinates with its speed and heading; onPlaybackTick
     * reads the fields directly.
     */
    public static class TrackPoint {
        double latitude;
        double longitude;
        int speed;
        float direction;

        public TrackPoint(double latitude, double longitude, int speed, float direction) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.speed = speed;
            this.direction = direction;
        }

        public float getDirection() {
            return direction;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public int getSpeed() {
            return speed;
        }

        public void setDirection(float direction) {
            this.direction = direction;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }
    }

    private static void logPlaybackError(Throwable error) throws Exception {
        // Only the message is logged, at info level; the subscriber's own error handler ignores
        // the error.
        LogUtils.info(TAG, error.getMessage());
    }

    private void onSaveFinished(String path) throws Exception {
        // Called with the path of the saved preview; only the flag that unlocks export is set.
        exportEnabled = true;
    }
}
