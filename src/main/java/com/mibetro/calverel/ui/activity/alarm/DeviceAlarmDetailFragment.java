/*
 * Shows one device alarm: a map with the alarm position and, above it, the alarm's video or photo,
 * with actions to track the device, navigate to the spot or download the media to the gallery. The
 * alarm arrives as JSON in the fragment arguments and is parsed in onCreate together with its
 * coordinates; createView binds the views, sizes the map area and adds the map child fragment.
 * When the map reports that it has loaded, media come either from cloud file details fetched for
 * the alarm's attachments or straight from the alarm's own URLs. Both paths end by filling the
 * location panel and the marker. The fields fileDetails, isVideo and currentKey record which
 * camera's file is on screen, so switching, photo preview and download all read the same
 * selection.
 */
package com.mibetro.calverel.ui.activity.alarm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.calverelApi.DevicePositionInteractor;
import com.mibetro.calverel.model.DeviceAlarm;
import com.mibetro.calverel.model.DeviceFence;
import com.mibetro.calverel.model.DevicePosition;
import com.mibetro.calverel.model.TrackDeviceInfo;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.activity.cellularnet.LocationTrackActivity;
import com.mibetro.calverel.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.GeocodeResult;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.DownloadInfo;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.helper.CloudDownloadTask;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.viewer.MediaControllerNew;
import com.mibetro.midrive.viewer.VideoPlayerHost;

import callback.ResultCallback;
import listener.MapListener;
import listener.GeocodeCallback;
import map.view.TrackingCallback;
import map.view.MapViewBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

/**
 * Casts its host to DeviceAlarmActivity, CustomActivity and BaseActivity in different places, so
 * it must run inside an activity that is all three; build it with newInstance so the arguments
 * read in onCreate exist.
 */
public class DeviceAlarmDetailFragment extends BaseFragment implements View.OnClickListener, VideoPlayerHost, MapListener {
    private static final String ARG_DETAIL_STR = "extra_detail_str";
    private static final String ARG_TITLE = "extra_title";
    /**
     * Null when the argument string is empty; onMapLoaded then skips media loading and resets the
     * views.
     */
    private DeviceAlarm alarm;
    private String title;
    private View titleContainer;
    private ImageView titleReturn;
    private TextView titleText;
    private ImageView titleMore;
    private View titlePad;
    private CalveRel calveRel;

    ImageView fullScreenButton;

    private DownloadManager downloadManager;

    CloudDownloadTask downloader;

    private ImageView titleBg;

    private int screenWidth;
    private View noFileView;
    private ImageView noFileImage;
    private TextView noFileText;
    private ImageView noFileChange;

    private View mapPad;
    /**
     * Taken once in bindViews and reused, so the later height changes from adjustMapHeight and
     * showImagePreview edit this same params object.
     */
    private ViewGroup.LayoutParams mapPadParams;

    /**
     * Holds the displayed photo; it is created on the first loaded bitmap and reused afterwards,
     * so repeated previews do not stack image views.
     */
    private ImageView mapSnapshotView;
    private com.mibetro.midrive.viewer.VideoPlayerBase player;
    private FrameLayout undeterminedContainer;
    private TextView uploadTip;
    private View locationButton;
    private ImageView zoomUp;
    private ImageView zoomDown;
    /**
     * Last render size reported by the player; used to skip a relayout when the player measures
     * the same size again.
     */
    private int renderWidth;
    private int renderHeight;
    /**
     * Set only from the first cloud file's type, where 1 means video; it stays false on the path
     * that uses the alarm's own URLs.
     */
    boolean isVideo;

    private View optionArea;

    MediaControllerNew mediaController;

    PopupWindow downloadPopup;

    private TextView locationDes;
    private TextView locationSubDes;
    private TextView locationUpdate;
    private TextView actionButton;

    /**
     * Both stay 0 when the alarm has no coordinates or they fail to parse, and (0, 0) is what
     * hasLocation treats as no position.
     */
    private double latitude;
    private double longitude;

    private SimpleDateFormat dateFormat;

    /**
     * Null until the cloud detail request succeeds; buildDownloadInfos uses whether it is null to
     * choose between the cloud files and mediaUrl.
     */
    private List<CloudGalleryFileDetail> fileDetails;

    LoadingDialog2 loadingDialog;

    /**
     * Rebuilt by buildDownloadInfos before each download popup; when both sides exist, index 0 is
     * the front file and index 1 the back file, and showDownloadOptions relies on that order.
     */
    List<DownloadInfo> downloadInfos = new ArrayList<>();

    /**
     * Set only by loadMedia, to the picture URL for type 106 and otherwise to the video URL; it is
     * the single download source when no cloud details were loaded.
     */
    private String mediaUrl;

    /**
     * Assigned to the action button by updateLocationInfo for type 102 alarms.
     */
    private final View.OnClickListener trackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestDevicePosition();
        }
    };

    /**
     * Assigned to the action button by updateLocationInfo for every alarm type other than 102.
     */
    private final View.OnClickListener navigateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            navigateToRoute();
        }
    };

    private final View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignores rapid repeated taps so that a double tap does not open the photo screen
            // twice.
            if(ClickThrottle.isFastClick()) return;
            openPhotoPreview();
        }
    };

    private MapViewBase mapFragment;
    /**
     * Attachment key of the side now shown: front_video, backend_video, front_picture or
     * back_picture; switchAttachment flips it and openPhotoPreview reads it to find the URL.
     */
    private String currentKey = "front_video";
    /**
     * Cleared at the start of each download.
     */
    List<LocalMediaItem> localMediaItems = new ArrayList<>();


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates into the given container; bindViews then wires every view and starts the map.
        View view = inflater.inflate(R.layout.dc_fragment_alarm_detail, container);
        bindViews(view, savedInstanceState);
    }

    @Override
    public void onMapLoaded() {
        // Everything that needs the map waits for this callback: first the zoom buttons, then the
        // media load, whose last step places the marker.
        mapFragment.setZoomButtons(zoomUp, zoomDown);
        // Attachments take precedence: when the alarm lists any, media come from the cloud detail
        // request and loadMedia's URL rules are not used at all.
        if(alarm != null && alarm.getAttachmentList() != null && alarm.getAttachmentList().size() > 0) {
            loadCloudFiles();
        } else if(alarm != null) {
            loadMedia();
        } else {
            resetViews();
        }
    }

    private void setTitleHeight() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titlePad.getLayoutParams();
        // Makes the spacer exactly as tall as the status bar so the title bar content sits below
        // it.
        layoutParams.height = StatusBarUtils.getStatusBarHeight(_mActivity);
        titlePad.setLayoutParams(layoutParams);
    }

    @Override
    public void refreshOptionsMenu() {
    }

    @Override
    public void exitActivity() {
    }

    @Override
    public boolean isActivityVisible() {
        // Returns false unconditionally.
        return false;
    }

    @Override
    public String getResourceString(String key) {
        // Returns null for every key.
        return null;
    }

    @Override
    public void dismissLoading() {
        // Shows the network error only when there is no internet access; otherwise nothing is
        // shown.
        if(!WifiNetworkUtils.hasInternetAccess()) {
            showSnack(getString(R.string.net_error));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears only the hide-navigation and immersive-sticky bits and keeps every other system UI
     * flag as it was.
     */
    public void showSystemUi() {
        int uiVisibility = _mActivity.getWindow().getDecorView().getSystemUiVisibility();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        uiVisibility &= ~flags;
        _mActivity.getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
    }

    /**
     * Sets the same two bits that showSystemUi clears, leaving the other flags untouched.
     */
    public void hideSystemUi() {
        int uiVisibility = _mActivity.getWindow().getDecorView().getSystemUiVisibility();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        uiVisibility |= flags;
        _mActivity.getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        setTitleHeight();
    }

    @Override
    public void setKeepScreenOn(boolean open) {
        // true leaves fullscreen: it clears the fullscreen and no-limits window flags, shows the
        // system bars and all overlay controls, and locks portrait; false does the reverse and
        // locks landscape.
        if (open) {
            WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            _mActivity.getWindow().setAttributes(lp);
            _mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showSystemUi();
            titleContainer.setVisibility(View.VISIBLE);
            optionArea.setVisibility(View.VISIBLE);
            locationButton.setVisibility(View.VISIBLE);
            zoomDown.setVisibility(View.VISIBLE);
            zoomUp.setVisibility(View.VISIBLE);
            _mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            _mActivity.getWindow().setAttributes(lp);
            _mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            hideSystemUi();
            titleContainer.setVisibility(View.GONE);
            optionArea.setVisibility(View.GONE);
            locationButton.setVisibility(View.GONE);
            zoomDown.setVisibility(View.GONE);
            zoomUp.setVisibility(View.GONE);
            _mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // The player gets the first chance to consume back; otherwise the activity handles it.
        // Either way true is returned, so the event never falls through to default handling.
        if (player != null && player.onBackPressed()) {
            return true;
        } else {
            _mActivity.onBackPressedSupport();
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's return and more buttons are handled here. The more button first
        // needs storage write permission, and onDownloadClick runs only once it is granted.
        if (v.getId() == R.id.title_bar_return) {
            _mActivity.onBackPressedSupport();
        } else if (v.getId() == R.id.title_bar_more) {
            ((CustomActivity) _mActivity).requestPermissions(() -> onDownloadClick(), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be built through newInstance; an
        // empty or missing string leaves alarm null.
        String detailString = getArguments().getString(ARG_DETAIL_STR);
        if (!TextUtils.isEmpty(detailString)) {
            alarm = JSON.parseObject(detailString, DeviceAlarm.class);
        }

        title = getArguments().getString(ARG_TITLE);

        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH);
        Point point = new Point();
        // Screen width in pixels from the default display; the banner height and photo sizes are
        // all derived from it.
        WindowManager windowManager = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(point);
        screenWidth = point.x;

        // Read here so that bindViews can already decide whether the action button is shown.
        calveRel = ((DeviceAlarmActivity) requireActivity()).getCalveRel();

        downloader = new CloudDownloadTask((CustomActivity) _mActivity, "alarm", 5, false);

        // Coordinates are parsed before any view exists, so hasLocation is settled by the time
        // updateLocationInfo runs.
        parseCoordinates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a download popup that is still showing when the fragment is destroyed.
        if (downloadPopup != null && downloadPopup.isShowing()) {
            downloadPopup.dismiss();
        }
    }

    private void parseCoordinates() {
        if (alarm != null) {
            // Both strings must be non-empty; if either is missing, the fields keep their 0
            // default.
            if (!TextUtils.isEmpty(alarm.getCoordinatesLat()) && !TextUtils.isEmpty(alarm.getCoordinatesLng())) {
                try {
                    // If either value fails to parse, both are reset to 0.
                    latitude = Double.parseDouble(alarm.getCoordinatesLat());
                    longitude = Double.parseDouble(alarm.getCoordinatesLng());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    latitude = 0;
                    longitude = 0;
                }
            }
        }
    }

    private void initMap() {
        // The map view comes from the application's map manager; registering this fragment as its
        // listener is what later triggers onMapLoaded and the whole media load.
        mapFragment = BaseApplication.fromContext(_mActivity).getMapManager().getDMapView(_mActivity);
        mapFragment.setMapListener(this);
        getChildFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
    }

    /**
     * Must run with alarm and calveRel already set from onCreate, since it sets the title and the
     * action button's visibility from them.
     */
    private void bindViews(View view, Bundle savedInstanceState) {
        titlePad = view.findViewById(R.id.pad);
        titleContainer = view.findViewById(R.id.title_container);
        titleContainer.setClickable(true);
        titlePad = titleContainer.findViewById(R.id.pad);
        titleReturn = titleContainer.findViewById(R.id.title_bar_return);
        titleText = titleContainer.findViewById(R.id.title_bar_title);
        titleMore = titleContainer.findViewById(R.id.title_bar_more);
        titleBg = titleContainer.findViewById(R.id.title_bg);
        uploadTip = view.findViewById(R.id.upload_tip);
        mapPad = view.findViewById(R.id.map_pad);
        mapPadParams = mapPad.getLayoutParams();
        locationButton = view.findViewById(R.id.location);
        // Uses mapFragment, which adjustMapHeight creates at the end of this method, before any
        // tap can reach this listener.
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapFragment.zoomOut();
            }
        });
        zoomUp = view.findViewById(R.id.zoom_up);
        zoomDown = view.findViewById(R.id.zoom_down);

        optionArea = view.findViewById(R.id.option_area);
        optionArea.setClickable(true);
        locationDes = view.findViewById(R.id.location_des);
        locationSubDes = view.findViewById(R.id.location_sub_des);
        locationUpdate = view.findViewById(R.id.location_update);
        actionButton = view.findViewById(R.id.action);
        // Temporary listener; updateLocationInfo sets the track or navigate listener once media
        // loading is done.
        actionButton.setOnClickListener(this);
        undeterminedContainer = view.findViewById(R.id.undetermined_container);
        titleReturn.setOnClickListener(this);
        titleText.setText(title);
        titleMore.setImageResource(R.drawable.ic_home_more);
        titleMore.setOnClickListener(this);
        adjustMapHeight();
        // calveRel is already set from onCreate when this runs, so the action button shows only for
        // devices that support route navigation.
        actionButton.setVisibility(calveRel != null && calveRel.supportNavRoute() ? View.VISIBLE : View.GONE);

        noFileView = view.findViewById(R.id.dc_no_file);
        noFileText = view.findViewById(R.id.dc_no_file_text);
        noFileImage = view.findViewById(R.id.dc_no_file_img);
        noFileChange = view.findViewById(R.id.dc_no_file_change);
        // The change icon on the no-file overlay switches to the other camera's attachment, just
        // like the switch button over the media.
        noFileChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAttachment();
            }
        });
    }

    /**
     * URL path for alarms without attachments; the alarm type and its sync and event fields decide
     * whether media are shown or the upload tip appears.
     */
    private void loadMedia() {
        // Type 106 takes the picture URL; any other type takes the video URL, even when it is
        // empty.
        mediaUrl = alarm.getAlramType() == 106 ? alarm.getPictureUrl() : alarm.getVideoUrl();
        // Types 103 and 107 play the video only when the sync value is at least 1; a null or 0
        // value hides the media area and the more button and shows the upload tip.
        if (103 == alarm.getAlramType() || 107 == alarm.getAlramType()) {
            if(alarm.getQiniuSychronized() == null || alarm.getQiniuSychronized() < 1) {
                undeterminedContainer.setVisibility(View.GONE);
                titleMore.setVisibility(View.GONE);
                uploadTip.setVisibility(View.VISIBLE);
            } else if(!TextUtils.isEmpty(alarm.getVideoUrl())) {
                playVideo(alarm.getVideoUrl());
            }
        } else if (101 == alarm.getAlramType()) {
            // Type 101 also needs event status 3; before that it behaves like an unsynced alarm,
            // and with status 3 but no sync the media area stays visible while the tip is shown.
            if(alarm.getEventStatus() == null || alarm.getEventStatus() != 3) {
                undeterminedContainer.setVisibility(View.GONE);
                titleMore.setVisibility(View.GONE);
                uploadTip.setVisibility(View.VISIBLE);
            } else if (alarm.getQiniuSychronized() == null || alarm.getQiniuSychronized() < 1) {
                titleMore.setVisibility(View.GONE);
                uploadTip.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(alarm.getVideoUrl())){
                playVideo(alarm.getVideoUrl());
            }
        } else if (106 == alarm.getAlramType()) {
            // Type 106 is a photo: an unsynced alarm or one without a picture URL shows the upload
            // tip; otherwise the photo is loaded and the more (download) button is shown.
            if(alarm.getQiniuSychronized() == null || alarm.getQiniuSychronized() < 1) {
                titleMore.setVisibility(View.GONE);
                uploadTip.setVisibility(View.VISIBLE);
            } else if(TextUtils.isEmpty(alarm.getPictureUrl())) {
                titleMore.setVisibility(View.GONE);
                uploadTip.setVisibility(View.VISIBLE);
            } else if(!TextUtils.isEmpty(alarm.getPictureUrl())) {
                showImagePreview(alarm.getPictureUrl());
                titleMore.setVisibility(View.VISIBLE);
            }
        } else if (102 == alarm.getAlramType()) {
            // Type 102 has no media here, so only the more button is hidden; the location panel is
            // still filled below.
            titleMore.setVisibility(View.GONE);
        }
        // Runs for every type, including types not matched above.
        updateLocationInfo();
    }

    /**
     * Called only after the cloud request succeeds, with fileDetails just assigned.
     */
    private void setupFromCloudFiles() {
        if (fileDetails != null && fileDetails.size() > 0) {
            // The first detail decides video or photo for the whole alarm; a null type counts as
            // photo.
            isVideo = fileDetails.get(0).getFileType() != null && fileDetails.get(0).getFileType() == 1;
            CloudGalleryFileDetail front;
            CloudGalleryFileDetail back;
            if (isVideo) {
                front = findCloudFile("front_video");
                back = findCloudFile("backend_video");
            } else {
                front = findCloudFile("front_picture");
                back = findCloudFile("back_picture");
            }
            // The front file is preferred and the back file is used only when the front is not
            // ready. currentKey is set even when the chosen file has no URL, so switching still
            // starts from that side.
            if (isFileReady(front)) {
                if(isVideo) {
                    if(!TextUtils.isEmpty(front.getMainUrl())) {
                        playVideo(front.getMainUrl());
                    }
                    currentKey = "front_video";
                } else {
                    if(!TextUtils.isEmpty(front.getMainUrl())) {
                        showImagePreview(front.getMainUrl());
                    }
                    currentKey = "front_picture";
                }
            } else if (isFileReady(back)) {
                if(isVideo) {
                    if(!TextUtils.isEmpty(back.getMainUrl())) {
                        playVideo(back.getMainUrl());
                    }
                    currentKey = "backend_video";
                } else {
                    if(!TextUtils.isEmpty(back.getMainUrl())) {
                        showImagePreview(back.getMainUrl());
                    }
                    currentKey = "back_picture";
                }
            } else {
                // With neither side ready, the tip depends only on the front file: status 0 reads
                // as waiting for upload, and anything else as deleted.
                showNoFileState(isPendingUpload(front));
            }
        } else {
            // A successful response with an empty list is shown as deleted files.
            showNoFileState(false);
        }
        // Location is filled on every outcome above, including the no-file state.
        updateLocationInfo();
    }

    void showNoFileState(boolean pendingUpload) {
        undeterminedContainer.setVisibility(View.GONE);
        titleMore.setVisibility(View.GONE);
        String noFileTip = pendingUpload ? getString(R.string.dc_alarm_upload_wait) : getString(R.string.dc_alarm_file_delete);
        uploadTip.setText(noFileTip);
        uploadTip.setVisibility(View.VISIBLE);
    }

    /**
     * Statuses 2 and 3 are the only ones accepted for playing, showing or downloading a cloud
     * file; a null file or null status is not ready.
     */
    private boolean isFileReady(CloudGalleryFileDetail file) {
        return file != null && file.getFileStatus() != null &&
                (file.getFileStatus() == 2 || file.getFileStatus() == 3);
    }

    /**
     * Only status 0 is treated as still uploading.
     */
    private boolean isPendingUpload(CloudGalleryFileDetail file) {
        return file != null && file.getFileStatus() != null &&
                file.getFileStatus() == 0;
    }

    private void playVideo(String mediaUrl) {
        // A new player is made on each call and added to the media container as a child fragment.
        player = com.mibetro.midrive.viewer.PlayerFactory.create();
        player.setMediaUrl(mediaUrl, null);
        mediaController = new MediaControllerNew(getActivity());

        // Despite its name, this button's click switches between the front and back attachments;
        // it is shown only when the alarm has more than one attachment.
        fullScreenButton = new ImageView(requireContext());
        fullScreenButton.setPadding(0, 0, DensityUtils.dp2px(15), 0);
        fullScreenButton.setImageResource(R.drawable.dc_ic_main_full_change);

        mediaController.setToolViews(fullScreenButton);
        if(alarm.getAttachmentList() != null && alarm.getAttachmentList().size() > 1) {
            fullScreenButton.setVisibility(View.VISIBLE);
        } else {
            fullScreenButton.setVisibility(View.GONE);
        }

        player.setMediaController(mediaController);
        player.setVideoPalyerActivity(this);
        player.setOnRenderViewMeasureListener(new IRenderViewMeasureListener() {
            @Override
            public void onMeasure(int width, int height) {
                // Reacts only to size changes; e.g. a second 1080x607 report right after the same
                // size does nothing.
                if(width == renderWidth && height == renderHeight) return;
                renderWidth = width;
                renderHeight = height;
                updateRenderLayout();
            }
        });
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.undetermined_container, player);
        transaction.commit();

        titleMore.setVisibility(View.VISIBLE);
        titleBg.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white));

        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchAttachment();
            }
        });

    }

    /**
     * Keeps the no-file overlay over the video: in portrait it takes the player's render size,
     * e.g. 1080x607, and its image fills it; in landscape the overlay fills its parent and the
     * image keeps its own width.
     */
    void updateRenderLayout() {
        ViewGroup.LayoutParams containerLayoutParams = noFileView.getLayoutParams();
        ViewGroup.LayoutParams imageLayoutParams = noFileImage.getLayoutParams();
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            containerLayoutParams.width = renderWidth;
            containerLayoutParams.height = renderHeight;
            imageLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            imageLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        } else {
            containerLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            containerLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            imageLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            imageLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
        noFileView.setLayoutParams(containerLayoutParams);
        noFileImage.setLayoutParams(imageLayoutParams);
    }

    private boolean hasLocation() {
        // Only exactly (0, 0) counts as unknown; a point with just one zero coordinate is still a
        // location.
        return !(latitude == 0 && longitude == 0);
    }

    /**
     * Last step of both media paths; it also picks the action button's behaviour, so the button is
     * not wired before media loading ends.
     */
    private void updateLocationInfo() {
        // Type 102 offers live tracking of the device, and every other type offers route
        // navigation to the alarm point.
        if (102 == alarm.getAlramType()) {
            actionButton.setText(getString(R.string.dc_track));
            actionButton.setOnClickListener(trackClickListener);
        } else {
            actionButton.setText(getString(R.string.dc_loaction_track_nav));
            actionButton.setOnClickListener(navigateClickListener);
        }
        if (hasLocation()) {
            // Reverse geocoding is asynchronous; the two address texts are set only when the
            // callback fires.
            TrackingCallback geocode = BaseApplication.fromContext(_mActivity).getMapManager().getGeocodeManager(_mActivity);
            try {
                geocode.onLocationStart(latitude, longitude, new GeocodeCallback() {
                    @Override
                    public void onResult(GeocodeResult data) {
                        String place = ActivityNavigator.getAddressName(_mActivity, data);
                        String subPlace = ActivityNavigator.getAddressDetail(_mActivity, data);
                        locationDes.setText(place);
                        locationSubDes.setText(subPlace);
                    }
                });
            } catch (Exception e) {
                // If starting the lookup throws, the names are built from an empty GeocodeResult,
                // so the panel still shows whatever the helpers return for an empty result.
                LogUtils.error("DeviceAlarmDetailFragment queryByGsp fail", e);
                String place;
                String subPlace;
                place = ActivityNavigator.getAddressName(_mActivity, new GeocodeResult());
                subPlace = ActivityNavigator.getAddressDetail(_mActivity, new GeocodeResult());
                locationDes.setText(place);
                locationSubDes.setText(subPlace);
            }
            addMapMarker();
            // The action button is enabled only with a known position; without one it is disabled
            // and map tracking is stopped.
            actionButton.setEnabled(true);
        } else {
            locationDes.setText(getString(R.string.dc_location_unknow));
            locationSubDes.setText("");
            actionButton.setEnabled(false);
            mapFragment.stopTracking();
        }
        // Left blank when the alarm has no creation time.
        locationUpdate.setText(alarm.getCreateTime() != null ? DateUtils.formatSmartTime(getContext(), alarm.getCreateTime()) : "");
    }

    /**
     * Shows the loading dialog, asks for the device's current position and dismisses the dialog on
     * both outcomes; a non-null position opens the track screen, and a null one ends silently.
     */
    private void requestDevicePosition() {
        ((BaseActivity) _mActivity).showLoadingDialog();
        DevicePositionInteractor interactor = new DevicePositionInteractor(getContext(), new ResultCallback<DevicePosition>() {
            @Override
            public void onError(int errCode, String errMsg) {
                ((BaseActivity) _mActivity).dismissLoadingDialog();
                // Error code 503403 opens the plugin activation screen for this device instead of
                // showing the error text.
                if (errCode == 503403) {
                    startActivePlugin();
                    return;
                }
                ((BaseActivity) _mActivity).showSnack(errMsg);
            }

            @Override
            public void onResponse(DevicePosition brief) {
                ((BaseActivity) _mActivity).dismissLoadingDialog();
                if (brief != null) {
                    openLocationTrack(brief);
                }
            }
        });
        interactor.requestPosition(alarm.getDeviceId());
    }

    /**
     * Passes the alarm's device id under the key deviceId.
     */
    private void startActivePlugin() {
        Intent intent = new Intent(getContext(), ActivePluginActivity.class);
        intent.putExtra("deviceId", alarm.getDeviceId());
        _mActivity.startActivity(intent);
    }

    /**
     * Builds a 40x48 dp marker view holding an 18 dp car icon, inset 11 dp from its top, left and
     * right edges.
     */
    private void addMapMarker() {
        FrameLayout carMark = new FrameLayout(_mActivity);
        carMark.setBackground(ContextCompat.getDrawable(_mActivity, R.mipmap.dc_bg_remote_park_mark));
        carMark.setLayoutParams(new ViewGroup.LayoutParams((int)DensityUtils.dipToPx(getResources(), 40f), (int)DensityUtils.dipToPx(getResources(), 48f)));
        ImageView carImage = new ImageView(_mActivity);
        carImage.setImageDrawable(ContextCompat.getDrawable(_mActivity, R.mipmap.dc_ic_remote_park_default_car));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)DensityUtils.dipToPx(getResources(), 18f), (int)DensityUtils.dipToPx(getResources(), 18f));
        int margin = (int)DensityUtils.dipToPx(getResources(), 11f);
        params.setMargins(margin, margin, margin, 0);
        carImage.setLayoutParams(params);
        carMark.addView(carImage);
        // For type 102 the alarm body is parsed as a DeviceFence, and its circle is drawn from the
        // fence's own centre and radius while the marker stays at the alarm point; other types
        // only place the marker and switch the title background to the map style.
        if (alarm.getAlramType() == 102) {
            DeviceFence fence = JSON.parseObject(alarm.getBody(), DeviceFence.class);
            mapFragment.showInfoWindow(latitude, longitude, carMark,false);
            mapFragment.drawCarMarker(fence.getCoordinatesLat(), fence.getCoordinatesLng(), fence.getRadius(), null, -1, ContextCompat.getColor(_mActivity, R.color.black), ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
        } else {
            mapFragment.showInfoWindow(latitude, longitude, carMark, true);
            titleBg.setImageResource(R.drawable.dc_bg_map_title_bar);
        }
    }

    private void openLocationTrack(DevicePosition position) {
        // Without a device id, nothing happens.
        if (alarm != null && alarm.getDeviceId() != null) {
            TrackDeviceInfo trackDeviceInfo = new TrackDeviceInfo();
            trackDeviceInfo.setDeviceId(alarm.getDeviceId());
            trackDeviceInfo.setChannel(alarm.getDeviceChannel());
            trackDeviceInfo.setModule(alarm.getDeviceModule());
            trackDeviceInfo.setType(alarm.getDeviceType());

            Intent intent = new Intent(getContext(), LocationTrackActivity.class);
            intent.putExtra("device_brief", position);
            intent.putExtra("track_device", trackDeviceInfo);
            _mActivity.startActivity(intent);
        }
    }

    private void adjustMapHeight() {
        // Posted so it runs after layout, when titlePad.getHeight() and
        // undeterminedContainer.getTop() have measured values.
        mapPad.post(() -> {
            int bannerHeight = 0;
            // Only the URL path reserves banner space here, under the same conditions in which
            // loadMedia plays or shows media; with attachments bannerHeight stays 0, and
            // showImagePreview sets the pad height when a photo arrives.
            if(alarm != null && (alarm.getAttachmentList() == null || alarm.getAttachmentList().size() <= 0)) {
                if (103 == alarm.getAlramType() || 107 == alarm.getAlramType()) {
                    if(alarm.getQiniuSychronized() == null || alarm.getQiniuSychronized() < 1) {
                    } else if(!TextUtils.isEmpty(alarm.getVideoUrl())) {
                        // A 16:9 banner at full width, measured from the container's top; e.g. a
                        // width of 1080 gives 1080*9/16 = 607 by integer division.
                        bannerHeight = screenWidth * 9 / 16 + undeterminedContainer.getTop();
                    }
                } else if (101 == alarm.getAlramType()) {
                    if(alarm.getEventStatus() == null || alarm.getEventStatus() != 3) {
                    } else if (alarm.getQiniuSychronized() == null || alarm.getQiniuSychronized() < 1) {
                    } else if (!TextUtils.isEmpty(alarm.getVideoUrl())){
                        bannerHeight = screenWidth * 9 / 16 + undeterminedContainer.getTop();
                    }
                } else if (106 == alarm.getAlramType()) {
                    if(alarm.getQiniuSychronized() == null || alarm.getQiniuSychronized() < 1) {
                    } else if(TextUtils.isEmpty(alarm.getPictureUrl())) {
                    } else if(!TextUtils.isEmpty(alarm.getPictureUrl())) {
                        bannerHeight = screenWidth * 9 / 16 + undeterminedContainer.getTop();
                    }
                }
            }
            mapPadParams.height = titlePad.getHeight() + bannerHeight;
            mapPad.setLayoutParams(mapPadParams);
            // With no banner reserved, the title bar gets the map-style background image.
            if(bannerHeight == 0) {
                titleBg.setImageResource(R.drawable.dc_bg_map_title_bar);
            }
        });
        // Runs at once, not in the posted block, so the map fragment is added in the same pass in
        // which the views are bound.
        initMap();

    }

    /**
     * Both strings go into the arguments; alarm is the alarm's JSON text, which onCreate parses.
     */
    public static DeviceAlarmDetailFragment newInstance(String alarm, String title) {
        DeviceAlarmDetailFragment fragment = new DeviceAlarmDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_DETAIL_STR, alarm);
        bundle.putString(ARG_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens the full photo screen for whichever side is on screen.
     */
    private void openPhotoPreview() {
        String url = "";
        // Uses the cloud file of the current side when details and attachments exist; otherwise it
        // falls back to the alarm's picture URL.
        if(fileDetails != null && fileDetails.size() > 0 &&
                alarm != null && alarm.getAttachmentList() != null && alarm.getAttachmentList().size() > 0) {
            CloudGalleryFileDetail file = findCloudFile(currentKey);
            if(file != null && !TextUtils.isEmpty(file.getMainUrl())) {
                url = file.getMainUrl();
            }
        } else if(alarm != null && !TextUtils.isEmpty(alarm.getPictureUrl())) {
            url = alarm.getPictureUrl();
        }
        // With no URL the preview is not opened.
        if (TextUtils.isEmpty(url))
            return;
        Intent intent = new Intent(getContext(), DeviceAlarmPhotoActivity.class);
        intent.putExtra("extra_url", url);
        _mActivity.startActivity(intent);
    }

    /**
     * Two lookups: attachment key to attachment, then the attachment's userspace file id to a
     * cloud detail; the result is null if either step finds nothing, and fileDetails must be set
     * once an attachment matches.
     */
    private CloudGalleryFileDetail findCloudFile(String fileId) {
        DeviceAlarm.Attachment selectedAttachment = null;
        for (DeviceAlarm.Attachment at : alarm.getAttachmentList()) {
            if (at.getKey().equals(fileId)) {
                selectedAttachment = at;
                break;
            }
        }
        if(selectedAttachment != null) {
            for (CloudGalleryFileDetail file : fileDetails) {
                if (file.getFileId() != null && file.getFileId().equals(selectedAttachment.getUserspaceFileId())) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Returns the other side's attachment: while a front key is shown it looks for the back key,
     * and the reverse. E.g. currentKey front_video with isVideo true returns the attachment keyed
     * backend_video. The loop has no break, so with duplicate keys the last match wins; null means
     * the other side is absent.
     */
    DeviceAlarm.Attachment findSelectedAttachment() {
        boolean isFront;
        if(isVideo) {
            isFront = currentKey.equals("front_video");
        } else {
            isFront = currentKey.equals("front_picture");
        }
        DeviceAlarm.Attachment attachment = null;
        for (DeviceAlarm.Attachment at : alarm.getAttachmentList()) {
            if(isVideo) {
                if (isFront) {
                    if (at.getKey().equals("backend_video")) {
                        attachment = at;
                    }
                    continue;
                }
                if (at.getKey().equals("front_video")) {
                    attachment = at;
                }
            } else {
                if (isFront) {
                    if (at.getKey().equals("back_picture")) {
                        attachment = at;
                    }
                    continue;
                }
                if (at.getKey().equals("front_picture")) {
                    attachment = at;
                }
            }
        }
        return attachment;
    }

    private void switchAttachment() {
        // With no attachment for the other side, a tap does nothing and currentKey stays as it
        // was.
        final DeviceAlarm.Attachment targetAttachment = findSelectedAttachment();
        if (targetAttachment == null)
            return;
        CloudGalleryFileDetail selectedFile = null;
        for (CloudGalleryFileDetail file : fileDetails) {
            if (file.getFileId() != null && file.getFileId().equals(targetAttachment.getUserspaceFileId())) {
                selectedFile = file;
                break;
            }
        }
        // The key switches before the file's status is checked, so even a pending or missing file
        // becomes the current side, and the next tap switches back.
        currentKey = targetAttachment.getKey();
        // Status 0 shows the waiting overlay over the current media.
        if(selectedFile != null && selectedFile.getFileStatus() != null && selectedFile.getFileStatus() == 0) {
            noFileView.setVisibility(View.VISIBLE);
            noFileText.setText(R.string.dc_alarm_upload_wait);
        } else if (selectedFile != null && selectedFile.getFileStatus() != null && selectedFile.getFileStatus() != 99) {
            noFileView.setVisibility(View.GONE);
            if(isVideo) {
                mediaController.setVisibility(View.GONE);
                // For video, hides the controller, stops playback and swaps in a new texture
                // render, then plays the new URL 200 ms later on mSafeHandler.
                player.stop();
                player.setNewTextureViewRender();

                CloudGalleryFileDetail finalSelectedFile = selectedFile;
                mSafeHandler.postDelayed(() -> playCloudFile(finalSelectedFile), 200);
            } else {
                // For a photo, reuses showImagePreview, which updates the same image view.
                showImagePreview(selectedFile.getMainUrl());
            }
        } else {
            // No detail, a null status or status 99 is shown as deleted.
            noFileView.setVisibility(View.VISIBLE);
            noFileText.setText(R.string.dc_alarm_file_delete);
        }
    }

    /**
     * Needs the player created by playVideo; it is reached only from switchAttachment's video
     * branch.
     */
    private void playCloudFile(CloudGalleryFileDetail file) {
        player.play(file.getMainUrl(), null);
    }

    /**
     * Fallback when there is no alarm or the cloud request fails: hides media, tip and option
     * panel.
     */
    private void resetViews() {
        undeterminedContainer.setVisibility(View.GONE);
        titleMore.setVisibility(View.GONE);
        uploadTip.setVisibility(View.GONE);
        optionArea.setVisibility(View.GONE);
        mapFragment.stopTracking();
    }

    private void loadCloudFiles() {
        showCircleProgress();
        IConfigProvide configProvide = RouteNavigator.getService(IConfigProvide.class);
        // Without the config service the files cannot be loaded, so the activity is closed.
        if (configProvide == null) {
            _mActivity.finish();
            return;
        }
        List<String> ids = new ArrayList<>();
        // Ids are requested in attachment order; findCloudFile matches by id later, so the
        // response order does not matter.
        for (DeviceAlarm.Attachment alarmAttachment : alarm.getAttachmentList()) {
            ids.add(alarmAttachment.getUserspaceFileId());
        }
        // The subscription is registered through addDisposable, and progress is hidden on success,
        // failure and error alike.
        addDisposable(configProvide.getCloudGalleryFileDetails(ids).subscribe(result -> {
                    hideCircleProgress();
                    if (result.isSuccess()) {
                        fileDetails = result.resultBodyObject;
                        setupFromCloudFiles();
                    } else {
                        // An unsuccessful result only shows its error; neither media nor location
                        // info are set up in that case.
                        showSnack(result.getDisplayErrorStringRes());
                    }
                },
                throwable -> {
                    hideCircleProgress();
                    // Errors show the network message only when offline, and the views are reset
                    // in either case.
                    if (!WifiNetworkUtils.hasInternetAccess()) {
                        showSnack(R.string.net_error);
                    }
                    resetViews();
                }));
    }

    /**
     * Nothing appears when there is no downloadable file or URL.
     */
    private void onDownloadClick() throws Exception {
        buildDownloadInfos();
        if (downloadInfos.size() == 0)
            return;
        showDownloadPopup();
    }

    private void showDownloadPopup() {
        // Works as a toggle: a second tap on the more button closes the open popup instead of
        // reopening it.
        if (downloadPopup != null && downloadPopup.isShowing()) {
            downloadPopup.dismiss();
            return;
        }
        LayoutInflater inflater = (LayoutInflater) _mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dc_pop_alarm_download, null, false);
        ((TextView)contentView.findViewById(R.id.text)).setText(getString(alarm.getAlramType() == 106 ? R.string.dc_alarm_photo_download : R.string.dc_alarm_video_download));
        // A focusable popup sized to its content; touches outside it close it.
        downloadPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        downloadPopup.setBackgroundDrawable(ContextCompat.getDrawable(_mActivity, R.drawable.dc_bg_white_round8_storek1_e5e5e5));
        downloadPopup.setOutsideTouchable(true);
        boolean isRtl = ViewCompat.getLayoutDirection(titleMore) == View.LAYOUT_DIRECTION_RTL;
        // Anchored to the top end corner (start in right-to-left layouts), 30 px in from the edge
        // and just below the title bar plus the status bar.
        downloadPopup.showAtLocation(titleMore, Gravity.TOP | (isRtl ? Gravity.START : Gravity.END), 30, titleMore.getBottom() + StatusBarUtils.getStatusBarHeight(_mActivity));

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap closes the popup, then checks connectivity before offering the download.
                downloadPopup.dismiss();
                if (!WifiNetworkUtils.hasInternetAccess()) {
                    showSnack(getString(R.string.net_error));
                    return;
                }
                showDownloadOptions();
            }
        });
    }

    private void showDownloadOptions() {
        // More than one entry means both front and back exist; the dialog lists the main and
        // extension cameras in that order, all preselected, matching the order of downloadInfos.
        if (downloadInfos.size() > 1) {
            SelectDialog selectDialog = new SelectDialog(_mActivity);
            List<String> items = new ArrayList<>();
            selectDialog.setTitle(getString(isVideo ? R.string.dc_alarm_video_download : R.string.dc_alarm_photo_download));
            items.add(getString(R.string.dc_main_camera));
            items.add(getString(R.string.dc_extension_camera));
            selectDialog.setItemList(items);
            selectDialog.selectAll();
            selectDialog.setMultiSelect(new SelectDialog.OnMultiSelectListener() {
                @Override
                public void onMultiSelected(List<String> selected) {
                    List<DownloadInfo> infos = new ArrayList<>();
                    for (String item : selected) {
                        // Maps each selected label back to its list position; e.g. selecting only
                        // the extension camera gives index 1, the back file.
                        int index = items.indexOf(item);
                        infos.add(downloadInfos.get(index));
                    }
                    downloadToGallery(infos);
                }
            });
            selectDialog.show();
        } else if (downloadInfos.size() == 1) {
            downloadToGallery(downloadInfos);
        }
    }

    /**
     * The parameter shadows the downloadInfos field, so a subset chosen in the dialog can be
     * passed in.
     */
    private void downloadToGallery(List<DownloadInfo> downloadInfos) {
        if (player != null) {
            // Playback is paused before the download starts.
            player.pauseVideo();
        }
        localMediaItems.clear();
        downloader.start(downloadInfos, new CloudDownloadTask.DownloadCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFileDownloaded(File file) {
                // Empty or missing files are skipped; each good file is handed to the application
                // as a media item.
                if (file.exists() && file.length() > 0) {
                    LocalMediaItem mediaItem = new LocalMediaItem();
                    mediaItem.setName(file.getName());
                    mediaItem.setPath(file.getPath());
                    // Type 106 becomes media type 1, and every other type 0.
                    mediaItem.setType(alarm.getAlramType() == 106 ? (short) 1 : (short) 0);
                    mediaItem.setSize(file.length());
                    // A missing creation time falls back to the current clock time.
                    mediaItem.setCreateTimeStamp(alarm.getCreateTime() != null ? alarm.getCreateTime() : System.currentTimeMillis());
                    mediaItem.setChannel(alarm.getDeviceChannel());
                    mediaItem.setDeviceModule(alarm.getDeviceModule());
                    mediaItem.setDeviceType(alarm.getDeviceType());
                    mediaItem.setDeviceId(alarm.getDeviceId());
                    // Codec H265 in any letter case marks the item as HEVC.
                    mediaItem.setHevc("H265".equalsIgnoreCase(alarm.getCodec()));
                    mediaItem.setFrom((short) 2);
                    BaseApplication.fromContext(_mActivity).onMediaSelected(mediaItem, true);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        }, 2);
    }

    /**
     * With cloud details it builds at most one front and one back entry, front first; otherwise it
     * builds a single entry from mediaUrl when that URL is not empty.
     */
    private void buildDownloadInfos() {
        downloadInfos.clear();
        if (fileDetails != null) {
            DeviceAlarm.Attachment targetFrontAttachment = null;
            DeviceAlarm.Attachment targetBackAttachment = null;
            // Video and picture keys map to the same side; if one side matches several
            // attachments, the last one wins.
            for (DeviceAlarm.Attachment attachment : alarm.getAttachmentList()) {
                if(attachment.getKey().equals("front_video")) {
                    targetFrontAttachment = attachment;
                }
                if(attachment.getKey().equals("front_picture")) {
                    targetFrontAttachment = attachment;
                }
                if(attachment.getKey().equals("backend_video")) {
                    targetBackAttachment = attachment;
                }

                if(attachment.getKey().equals("back_picture")) {
                    targetBackAttachment = attachment;
                }
            }
            DownloadInfo frontDownloadInfo = targetFrontAttachment != null ? toDownloadInfo(targetFrontAttachment) : null;
            DownloadInfo backDownloadInfo = targetBackAttachment != null ? toDownloadInfo(targetBackAttachment) : null;
            if (frontDownloadInfo != null) {
                downloadInfos.add(frontDownloadInfo);
            }
            if (backDownloadInfo != null) {
                downloadInfos.add(backDownloadInfo);
            }
        } else {
            DownloadInfo downloadInfo = new DownloadInfo();
            if(!TextUtils.isEmpty(mediaUrl)) {
                downloadInfo.url = mediaUrl;
                downloadInfos.add(downloadInfo);
            }
        }
    }

    /**
     * Returns the first detail that matches the attachment's file id, has status 3 or 2 and a
     * non-null main URL, carrying that URL and the main object size; otherwise null.
     */
    DownloadInfo toDownloadInfo(DeviceAlarm.Attachment attachment) {
        for (CloudGalleryFileDetail file : fileDetails) {
            if (attachment != null && attachment.getUserspaceFileId().equals(file.getFileId()) &&
            file.getFileStatus() != null && (file.getFileStatus() == 3 || file.getFileStatus() == 2)) {
                if(file.getMainUrl() != null) {
                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.url = file.getMainUrl();
                    downloadInfo.fileSize = file.getMainObjSize();
                    return downloadInfo;
                }
            }
        }
        return null;
    }

    /**
     * Both coarse and fine location must be granted; then the alarm coordinates are passed to the
     * /app/carroute route, and a denial does nothing.
     */
    private void navigateToRoute() {
        ((CustomActivity) _mActivity).requestPermissions(() -> {
            Bundle bundle = new Bundle();
            bundle.putDouble("latitude", latitude);
            bundle.putDouble("longitude", longitude);
            RouteNavigator.navigateToWithBundle("/app/carroute", _mActivity, bundle);
        }, () -> { }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Loads the URL into a bitmap asynchronously; the callback returns early if the fragment no
     * longer has a context.
     */
    private void showImagePreview(String fullImageUri) {
        ImageLoader2.loadUrlToBitmap(_mActivity, fullImageUri, 0, 0, new androidx.core.util.Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                if (getContext() == null) {
                    return;
                }
                if (bitmap != null) {
                    // Scales to full screen width while keeping the aspect ratio; e.g. width 1080
                    // and a 1920x1080 bitmap give 1080*1080/1920 = 607.
                    int height = screenWidth * bitmap.getHeight() / bitmap.getWidth();
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, height);
                    if (mapSnapshotView == null) {
                        mapSnapshotView = new ImageView(_mActivity);
                        undeterminedContainer.addView(mapSnapshotView, layoutParams);
                    } else {
                        mapSnapshotView.setLayoutParams(layoutParams);
                    }
                    // The map pad always reserves a 16:9 banner, whatever the photo's own height.
                    mapPadParams.height = screenWidth * 9 / 16 + undeterminedContainer.getTop();
                    mapPad.setLayoutParams(mapPadParams);
                    mapSnapshotView.setClickable(true);
                    mapSnapshotView.setImageBitmap(bitmap);
                    mapSnapshotView.setOnClickListener(photoClickListener);
                    titleBg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    // The switch button is added only once, and only when there are at least two
                    // attachments; its click listener is set again on every load.
                    if (alarm.getAttachmentList() != null && alarm.getAttachmentList().size() > 1) {
                        FrameLayout.LayoutParams toolLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        toolLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        if (fullScreenButton == null) {
                            fullScreenButton = new ImageView(requireContext());
                            fullScreenButton.setPadding(0, 0, DensityUtils.dp2px(15), 0);
                            fullScreenButton.setImageResource(R.drawable.dc_ic_main_full_change);
                            undeterminedContainer.addView(fullScreenButton, toolLayoutParams);
                        }
                        fullScreenButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switchAttachment();
                            }
                        });
                    }
                }
            }
        });
    }
}
