/*
 * Shows where a tracked device is on a map: the address, the last update time, a marker that may
 * carry a park photo, and a button that turns tracking on or off. The device and its position come
 * from the intent or the saved state. loadDevicePosition parses the coordinates, subscribes to the
 * device socket when the status is 1, refreshes the title and the map, and asks the server for the
 * track status. It runs from onCreate and again from onMapLoaded. Socket pushes arrive in onNotify
 * between onResume and onPause. They replace trackStatus or the shared latitude, longitude and
 * parkTime fields, and the marker, address and button are redrawn from those fields.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.lifecycle.Observer;

import com.meldenix.socket.SocketConnection;
import com.meldenix.socket.SocketListener;
import com.meldenix.socket.SocketManager;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.calverelApi.DeviceTrackInteractor;
import com.mibetro.calverel.model.DevicePosition;
import com.mibetro.calverel.model.DeviceTrackPos;
import com.mibetro.calverel.model.DeviceTrackStatus;
import com.mibetro.calverel.model.TrackDeviceInfo;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.map.model.GeocodeResult;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;
import com.google.gson.Gson;
import com.photoview.OnOutsidePhotoTapListener;
import com.photoview.PhotoView;

import app.constants.AnalyticsEvents;
import map.view.MapViewBase;
import map.view.TrackingCallback;
import listener.GeocodeCallback;
import listener.InfoWindowAdapter;
import listener.MapListener;
import callback.ResultCallback;
import functions.ThrowingRunnable;

import java.io.File;

/**
 * Acts as its own click listener for the track button, the help icon and the navigation view, as
 * the socket listener that gets onNotify pushes, and as the map listener that gets onMapLoaded.
 */
public class LocationTrackActivity extends BaseActivity implements View.OnClickListener, SocketListener, MapListener {
    /**
     * Both keys serve as intent extra names and as saved-state keys, so a recreated activity reads
     * the same objects back in onCreate.
     */
    public static final String EXTRA_TRACK_DEVICE = "track_device";
    public static final String EXTRA_DEVICE_BRIEF = "device_brief";
    /**
     * When a result arrives with this request code and RESULT_OK, onActivityResult closes the
     * activity.
     */
    private static final int REQUEST_CODE_NAV = 1;
    /**
     * Comes from SocketManager.getInstance() and is shared. This activity subscribes, registers
     * and unregisters per device id.
     */
    private SocketManager deviceSocketManager;
    private TrackDeviceInfo trackDevice;
    private DevicePosition devicePosition;
    /**
     * Null until the first server reply or status push. updateTrackButton reads isLost from it to
     * choose between the open and close actions.
     */
    private DeviceTrackStatus trackStatus;
    private View titleContainer;
    private CalveRel calveRel;

    private ImageView titleReturnView;
    private TextView titleText;
    private ImageView titleMoreView;
    private ImageView titleBgView;
    private MapViewBase mapFragment;
    private ImageView locationView;
    private View trackContainer;
    private TextView trackTextView;
    private ImageView trackHelpView;
    private TextView trackUpdateView;
    private TextView locationTipView;

    private ImageView zoomUpView;
    private ImageView zoomDownView;
    private FrameLayout markerContainer;
    /**
     * The marker frame is 40 by 48 dp. The inner icon sizes and margins in updateMapAndAddress add
     * up to this 40 dp width.
     */
    private ViewGroup.LayoutParams markerLayoutParams;

    private TextView locationDesView;
    private TextView locationSubDesView;
    private TextView updateTimeText;
    /**
     * Re-shows the marker window at the current coordinates. It does nothing until both latitude
     * and longitude are known.
     */
    private final View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mapFragment != null && latitude != null && longitude != null) {
                mapFragment.showInfoWindow(latitude, longitude, markerContainer, true);
            }
        }
    };

    /**
     * The park photo fields are set only after a bitmap loads. A non-null parkPicBitmap is what
     * lets a marker tap open the photo dialog.
     */
    private CircleImageView parkPicView;
    private String parkPicUrl;
    private Bitmap parkPicBitmap;
    private Long parkPicTime;
    private View navView;
    /**
     * A "carlocation" event opens the photo dialog once a bitmap has loaded. Every event, matched
     * or not, returns true.
     */
    private final InfoWindowAdapter mapListener = new InfoWindowAdapter() {
        @Override
        public boolean onEvent(String event) {
            if ("carlocation".equals(event)) {
                if (parkPicBitmap != null) {
                    showParkPhotoDialog();
                    return true;
                }
            }
            return true;
        }
    };

    private String carAddress, carAddressDetail;
    private DownloadManager downloadManager;
    /**
     * Null until the stored position parses or a push supplies them. The marker, the locate button
     * and navigation all need both to be set.
     */
    private Double latitude, longitude;
    /**
     * -1 means no known time. Only values above 0 are formatted into the update text.
     */
    private Long parkTime = -1L;
    private ImageView carImageView;
    /**
     * Filled once in initViews. updateTrackButton uses its width to cap the track label width.
     */
    private final Point screenSize = new Point();

    /**
     * Taken at the end of onCreate. reportTrackEvent sends the milliseconds elapsed since then
     * when the activity is destroyed.
     */
    private long openTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithoutBase(R.layout.dc_fragment_4g_remote);
        deviceSocketManager = SocketManager.getInstance();

        // A saved state takes priority over the intent, so positions already updated by server
        // replies survive recreation.
        if (savedInstanceState != null) {
            trackDevice = savedInstanceState.getParcelable(EXTRA_TRACK_DEVICE);
            devicePosition = savedInstanceState.getParcelable(EXTRA_DEVICE_BRIEF);
        } else {
            trackDevice = getIntent().getParcelableExtra(EXTRA_TRACK_DEVICE);
            devicePosition = getIntent().getParcelableExtra(EXTRA_DEVICE_BRIEF);

        }
        // The views must exist before loadDevicePosition and the update methods write into them.
        initViews(savedInstanceState);

        // calveRel stays null when the device has no module or type, or when no plugin matches. The
        // navigation and analytics checks then treat those features as unsupported.
        calveRel = findCalveRel(trackDevice);

        // The observer is tied to this activity's lifecycle. A disconnect for any other device id
        // is ignored.
        LiveDataBus.getInstance()
                .with("web_socket_disconnected", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String deviceId) {
                        if (deviceId.equals(trackDevice.getDeviceId())) {
                            showReconnectDialog(trackDevice.getDeviceId());
                        }
                    }
                });
        // Called here with the stored position. onMapLoaded calls it again so the marker is drawn
        // once the map is ready.
        loadDevicePosition();
        openTime = System.currentTimeMillis();
    }

    /**
     * Builds a DeviceType from the device's type and module and asks CalveRelUtils for the
     * matching plugin. For example, a device with a module but a null type returns null before any
     * lookup.
     */
    private CalveRel findCalveRel(TrackDeviceInfo bindedDevice) {
        if (bindedDevice == null) {
            return null;
        }
        if (bindedDevice.getModule() == null || bindedDevice.getType() == null) {
            return null;
        }
        DeviceType type = new DeviceType();
        type.setType(bindedDevice.getType());
        type.setModule(bindedDevice.getModule());

        IPlatformPlugin plugin = CalveRelUtils.getPluginForType(this, type);
        if (plugin == null) {
            return null;
        }
        // The cast relies on the plugin for this device type being a CalveRel.
        return (CalveRel) plugin;
    }


    private void initViews(Bundle savedInstanceState) {
        // The display size is stored in screenSize for the later label width calculation.
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(screenSize);
        titleContainer = findViewById(R.id.title_container);
        // The pad view takes the status bar's height, so the title row sits below the status bar.
        View pad = titleContainer.findViewById(R.id.pad);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) pad.getLayoutParams();
        lp.height = StatusBarUtils.getStatusBarHeight(this);
        pad.setLayoutParams(lp);

        titleReturnView = titleContainer.findViewById(R.id.title_bar_return);
        titleText = titleContainer.findViewById(R.id.title_bar_title);
        titleMoreView = titleContainer.findViewById(R.id.title_bar_more);
        titleBgView = titleContainer.findViewById(R.id.title_bg);
        titleBgView.setImageResource(R.drawable.dc_bg_map_title_bar);
        titleReturnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });
        titleMoreView.setImageResource(R.mipmap.dc_ic_fault_diagnosis);
        // Opens the diagnosis screen for the tracked device. The device id is passed under the
        // "deviceId" extra.
        titleMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocationTrackActivity.this, DiagnosisActivity.class);
                intent.putExtra("deviceId", trackDevice.getDeviceId());
                startActivity(intent);
            }
        });



        // The map view comes from the application's map manager. Its listener is set before the
        // fragment is committed, so onMapLoaded reaches this activity.
        mapFragment = BaseApplication.fromContext(this).getMapManager().getDMapView(this);
        mapFragment.setMapListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();

        trackContainer = findViewById(R.id.track_container);
        // Being clickable, the container consumes touches that land on it.
        trackContainer.setClickable(true);
        trackTextView = findViewById(R.id.track_tv);
        trackHelpView = findViewById(R.id.track_help_iv);
        trackHelpView.setClickable(true);
        trackHelpView.setOnClickListener(this);
        trackUpdateView = findViewById(R.id.track_update_tv);
        trackUpdateView.setOnClickListener(this);

        locationTipView = findViewById(R.id.location_tip);
        locationView = findViewById(R.id.location);
        locationView.setOnClickListener(locationClickListener);
        zoomUpView = findViewById(R.id.zoom_up);
        zoomDownView = findViewById(R.id.zoom_down);

        // One marker frame is built here and reused. updateMapAndAddress clears and rebuilds its
        // children on each call.
        markerContainer = new FrameLayout(this);
        markerContainer.setBackground(ContextCompat.getDrawable(this, R.mipmap.dc_bg_remote_park_mark));
        markerLayoutParams = new ViewGroup.LayoutParams(
                (int) DensityUtils.dpToPx(getResources(), 40), (int) DensityUtils.dpToPx(getResources(), 48));
        markerContainer.setLayoutParams(markerLayoutParams);

        locationDesView = findViewById(R.id.location_des);
        locationSubDesView = findViewById(R.id.location_sub_des);
        updateTimeText = findViewById(R.id.location_update);

        navView = findViewById(R.id.nav);
        navView.setOnClickListener(this);

    }

    /**
     * Needs both coordinates. After both location permissions are granted, it opens the
     * "/app/carroute" route with the coordinates and the latest geocoded address strings. A denial
     * runs the empty second runnable.
     */
    private void openNavigation() {
        if (longitude == null || latitude == null) {
            return;
        }
        requestPermissions(new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                Bundle bundle = new Bundle();
                bundle.putDouble("latitude", latitude);
                bundle.putDouble("longitude", longitude);
                bundle.putString("carAddress", carAddress);
                bundle.putString("carAddressDetail", carAddressDetail);
                RouteNavigator.navigateToWithBundle("/app/carroute",LocationTrackActivity.this, bundle);
            }
        }, new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Used when tracking is on (isLost true) and sends the turn-off request. A reply copies its
     * non-null status into devicePosition and refreshes the title and button. An error or null
     * reply only closes the progress dialog.
     */
    private void queryLostTrackStatus() {
        showDefaultProgressDialog();
        new DeviceTrackInteractor(this, new ResultCallback<DeviceTrackStatus>() {
            @Override
            public void onResponse(DeviceTrackStatus trackStatus) {
                dismissProgressDialog();
                if (trackStatus != null) {
                    LocationTrackActivity.this.trackStatus = trackStatus;
                    if (LocationTrackActivity.this.trackStatus.getStatus() != null) {
                        devicePosition.setStatus(LocationTrackActivity.this.trackStatus.getStatus());
                    }
                    updateStatusViews();
                    updateTrackButton();
                }
            }

            @Override
            public void onError(int code, String msg) {
                dismissProgressDialog();
            }
        }).requestLostOff(trackDevice.getDeviceId());
    }

    /**
     * Sends the turn-on request. A reply updates status and views the same way as
     * queryLostTrackStatus, then reports event 2. For example, a remainingCount of -1 opens the
     * no-times dialog, while 0 or a null count does not.
     */
    private void refreshTrackStatus() {
        showDefaultProgressDialog();
        new DeviceTrackInteractor(this, new ResultCallback<DeviceTrackStatus>() {
            @Override
            public void onResponse(DeviceTrackStatus trackStatus) {
                dismissProgressDialog();
                if (trackStatus != null) {
                    LocationTrackActivity.this.trackStatus = trackStatus;
                    if (LocationTrackActivity.this.trackStatus.getStatus() != null) {
                        devicePosition.setStatus(LocationTrackActivity.this.trackStatus.getStatus());
                    }
                    updateStatusViews();
                    updateTrackButton();
                    reportTrackEvent(2);
                    if (trackStatus.getRemainingCount() != null && trackStatus.getRemainingCount() < 0) {
                        showNoTimesDialog();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                dismissProgressDialog();
            }
        }).requestLostOn(trackDevice.getDeviceId());
    }

    /**
     * Runs without a progress dialog. It only stores the reply and refreshes the button, and it
     * leaves devicePosition's status unchanged. Errors are ignored.
     */
    private void queryTrackStatus() {
        new DeviceTrackInteractor(this, new ResultCallback<DeviceTrackStatus>() {
            @Override
            public void onResponse(DeviceTrackStatus trackStatus) {
                if (trackStatus != null) {
                    LocationTrackActivity.this.trackStatus = trackStatus;
                    updateTrackButton();
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        }).requestLostStatus(trackDevice.getDeviceId());
    }

    /**
     * The download manager is created on first use and reused. The download URL is parkPicUrl,
     * which is set only after the park photo has loaded.
     */
    private void saveParkPhoto() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager.Builder(this)
                    .setNameGenerator(new FileNameGenerator2())
                    .build();
        }
        showDefaultProgressDialog();
        downloadManager.download(parkPicUrl, null, new DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(File downloadFile) {
                dismissProgressDialog();
                showSnack(getString(R.string.dc_saved_park_photo));
                // Only a file that exists and is non-empty is handed to the application as a media
                // item. The snack message is shown either way.
                if (downloadFile.exists() && downloadFile.length() > 0) {
                    LocalMediaItem localMediaItem = new LocalMediaItem();
                    localMediaItem.setName(downloadFile.getName());
                    localMediaItem.setPath(downloadFile.getPath());
                    localMediaItem.setType((short) 1);
                    localMediaItem.setSize(downloadFile.length());
                    // Uses the photo's position time when known, else the current time.
                    localMediaItem.setCreateTimeStamp(parkPicTime != null ? parkPicTime : System.currentTimeMillis());
                    localMediaItem.setChannel(trackDevice.getChannel());
                    localMediaItem.setDeviceModule(trackDevice.getModule());
                    localMediaItem.setDeviceType(trackDevice.getType());
                    localMediaItem.setDeviceId(trackDevice.getDeviceId());
                    localMediaItem.setHevc(false);
                    localMediaItem.setFrom((short) 0);
                    BaseApplication.fromContext(LocationTrackActivity.this).onMediaSelected(localMediaItem, true);
                }
            }

            @Override
            public void onError() {
                dismissProgressDialog();
                showSnack(getString(R.string.download_fail));
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onProgress(long current, long max) {

            }

            // Lack of storage is reported with its own message, separate from a general download
            // failure.
            @Override
            public void onStorageUnavailable() {
                dismissProgressDialog();
                showSnack(getString(R.string.download_storage_unavailable));
            }
        }, true);
    }

    /**
     * Any pending reconnect check is removed first, so only one is scheduled. Retry resubscribes
     * and checks again 3000 ms later. reconnectRunnable reopens this dialog while the socket is
     * still down, so the loop repeats until a connection holds.
     */
    private void showReconnectDialog(String deviceId) {
        handler.removeCallbacks(reconnectRunnable);
        final ActionDialog dialog = new ActionDialog(this);
        dialog.setTitle(getString(R.string.dc_socket_connect_err));
        dialog.setMessage(getString(R.string.dc_socket_disconnect));
        dialog.setSingleButton(getString(R.string.retry), R.color.colorAccent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deviceSocketManager.subscribe(deviceId);
                showDefaultProgressDialog();
                handler.postDelayed(reconnectRunnable, 3000);
            }
        });
        dialog.show();
    }

    /**
     * Opens the loaded park bitmap in a full-screen dialog. A long press asks for storage
     * permission and then asks to confirm the save. A tap outside the photo closes the dialog. The
     * long click returns false.
     */
    private void showParkPhotoDialog() {
        PhotoView photoView = new PhotoView(this);
        Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
        dialog.setContentView(photoView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setImageBitmap(parkPicBitmap);
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                requestPermissions(new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        confirmSavePhoto();
                    }
                }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return false;
            }
        });
        photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                dialog.dismiss();
            }
        });
        // The navigation bar starts hidden. Every later system UI change re-applies the immersive
        // sticky flags, so the bar hides again after the user reveals it.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    dialog.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });
        }
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Only the confirm button starts the download. Cancel has no listener.
     */
    private void confirmSavePhoto() {
        final ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.dc_save_park_photo));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveParkPhoto();
            }
        });
        dialog.show();
    }

    private void showTrackTip() {
        final ActionDialog offerDialog = new ActionDialog(this);
        offerDialog.setMessage(getString(R.string.dc_track_tip));
        offerDialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerDialog.dismiss();
            }
        });
        offerDialog.show();
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out, and that button also
     * finishes the activity.
     */
    private void showNoTimesDialog() {
        final ActionDialog noTimesDialog = new ActionDialog(this);
        noTimesDialog.setTitle(getString(R.string.dc_track_no_times));
        noTimesDialog.setMessage(getString(R.string.dc_track_times_limit_tip));
        noTimesDialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noTimesDialog.dismiss();
                finish();
            }
        });
        noTimesDialog.setCancelable(false);
        noTimesDialog.show();
    }

    /**
     * Parses the stored coordinates when both strings are non-empty. A parse failure is only
     * printed. If only the longitude fails, latitude has already been replaced while longitude
     * keeps its earlier value.
     */
    private void loadDevicePosition() {
        if (devicePosition.getPosition() != null && !TextUtils.isEmpty(devicePosition.getPosition().getCoordinatesLat()) && !TextUtils.isEmpty(devicePosition.getPosition().getCoordinatesLng())) {
            try {
                latitude = Double.parseDouble(devicePosition.getPosition().getCoordinatesLat());
                longitude = Double.parseDouble(devicePosition.getPosition().getCoordinatesLng());
                parkTime = devicePosition.getPosition().getLastUpdateTime();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        // Status 1 is the only status that subscribes to the device socket, so status and position
        // pushes reach onNotify.
        if (devicePosition.getStatus() == 1) {
            deviceSocketManager.subscribe(trackDevice.getDeviceId());
        }

        // The title and the map are drawn from local data first. The server status query then
        // refreshes the track button when it returns.
        updateStatusViews();
        updateMapAndAddress();
        queryTrackStatus();
    }

    /**
     * Binds the zoom buttons on every call. With both coordinates it rebuilds the marker and fills
     * the address and time. Without them it shows the unknown-location state.
     */
    private void updateMapAndAddress() {
        mapFragment.setZoomButtons(zoomUpView, zoomDownView);

        if (latitude != null && longitude != null) {
            zoomUpView.setVisibility(View.VISIBLE);
            zoomDownView.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.VISIBLE);
            markerContainer.removeAllViews();

            // With no park photo URL, an 18 dp car icon gets 11 dp margins, and 11 + 18 + 11 = 40
            // dp fills the frame width. The photo variant below uses 5 + 30 + 5 = 40 dp.
            if (devicePosition.getPosition() == null || TextUtils.isEmpty(devicePosition.getPosition().getParkPicUrl())) {
                ImageView markImageView = new ImageView(this);
                markImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.dc_ic_remote_park_default_car));
                int size = (int) DensityUtils.dpToPx(getResources(), 18);
                FrameLayout.LayoutParams markImageViewLayoutParams = new FrameLayout.LayoutParams(size, size);
                int margin = (int) DensityUtils.dpToPx(getResources(), 11);
                markImageViewLayoutParams.setMargins(margin, margin, margin, 0);
                markImageView.setLayoutParams(markImageViewLayoutParams);
                markerContainer.addView(markImageView);
                mapFragment.showInfoWindow(latitude, longitude, markerContainer, true);
            } else {
                CircleImageView markImageView = new CircleImageView(this);
                markImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.dc_ic_remote_park_default_car));
                int size = (int) DensityUtils.dpToPx(getResources(), 30);
                FrameLayout.LayoutParams markImageViewLayoutParams = new FrameLayout.LayoutParams(size, size);
                int margin = (int) DensityUtils.dpToPx(getResources(), 5);
                markImageViewLayoutParams.setMargins(margin, margin, margin, 0);
                markImageView.setLayoutParams(markImageViewLayoutParams);
                markerContainer.addView(markImageView);
                parkPicView = markImageView;
                // The bitmap loads asynchronously. On success it stores the photo's URL, time and
                // bitmap, re-shows the marker, and installs the adapter that opens the photo
                // dialog. A null bitmap keeps the default car icon.
                ImageLoader2.loadUrlToBitmap(this, devicePosition.getPosition().getParkPicUrl(), 0, 0, new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        if (bitmap != null) {
                            parkPicBitmap = bitmap;
                            parkPicUrl = devicePosition.getPosition().getParkPicUrl();
                            parkPicTime = devicePosition.getPosition().getLastUpdateTime();
                            parkPicView.setImageBitmap(bitmap);
                            mapFragment.showInfoWindow(latitude, longitude, markerContainer, true);
                            mapFragment.setInfoWindowAdapter(mapListener);
                        }
                    }
                });
            }


            // A position of exactly 0,0 is treated as unknown. Address strings are cleared and
            // navigation is disabled below.
            final boolean isZeroPosition = latitude != null && latitude == 0 && longitude != null && longitude == 0;

            if (isZeroPosition) {
                carAddress = "";
                carAddressDetail = "";
                locationDesView.setText(getString(R.string.dc_location_unknow));
                locationSubDesView.setText("");
            } else {
                // Geocoding is asynchronous, and the address views change when its result arrives.
                // If starting it throws, the helpers get an empty GeocodeResult to produce
                // fallback text.
                TrackingCallback geocode = BaseApplication.fromContext(this).getMapManager().getGeocodeManager(this);
                try {
                    geocode.onLocationStart(latitude, longitude, new GeocodeCallback() {
                        @Override
                        public void onResult(GeocodeResult result) {
                            carAddress = CalveRelUtils.getLocationAddress(LocationTrackActivity.this, result);
                            carAddressDetail = CalveRelUtils.getLocationName(LocationTrackActivity.this, result);
                            locationDesView.setText(carAddress);
                            locationSubDesView.setText(carAddressDetail);
                        }

                    });
                } catch (Exception e) {
                    LogUtils.logException("LocationTrackActivity queryByGsp fail", e);
                    carAddress = CalveRelUtils.getLocationAddress(LocationTrackActivity.this, new GeocodeResult());
                    carAddressDetail = CalveRelUtils.getLocationName(LocationTrackActivity.this, new GeocodeResult());
                    locationDesView.setText(carAddress);
                    locationSubDesView.setText(carAddressDetail);
                }

            }
            // Only a positive time is formatted, so the initial -1 shows an empty string.
            if (parkTime > 0) {
                updateTimeText.setText(DateUtils.formatSmartTime(this, parkTime));
            } else {
                updateTimeText.setText("");
            }
            navView.setEnabled(!isZeroPosition);
        } else {
            showNoLocation();
        }
    }

    /**
     * Even without coordinates, a known time is still shown. The marker is cleared and navigation
     * is disabled.
     */
    private void showNoLocation() {
        locationDesView.setText(R.string.dc_unkonow_park_poi);
        locationSubDesView.setText(R.string.dc_unkonow_park_address);
        if (parkTime > 0) {
            updateTimeText.setText(DateUtils.formatSmartTime(this, parkTime));
        } else {
            updateTimeText.setText("");
        }
        markerContainer.removeAllViews();
        navView.setEnabled(false);
    }

    private void updateStatusViews() {
        // Navigation is shown only when a CalveRel is found and supports routes, and never for
        // status 1. A status outside 0 to 3 leaves the title and views unchanged.
        boolean showNav = calveRel != null ? calveRel.supportNavRoute() : false;
        // The status may have been replaced by a server reply before this runs.
        switch (devicePosition.getStatus()) {
            case 0:
                titleText.setText(R.string.dc_4g_status_0);
                navView.setVisibility(showNav ? View.VISIBLE : View.GONE);
                locationTipView.setVisibility(View.VISIBLE);
                break;
            case 1:
                titleText.setText(R.string.dc_4g_status_1);
                navView.setVisibility(View.GONE);
                locationTipView.setVisibility(View.GONE);
                break;
            case 2:
                titleText.setText(R.string.dc_4g_status_2);
                navView.setVisibility(showNav ? View.VISIBLE : View.GONE);
                locationTipView.setVisibility(View.GONE);
                break;
            case 3:
                titleText.setText(R.string.dc_4g_status_3);
                navView.setVisibility(showNav ? View.VISIBLE : View.GONE);
                locationTipView.setVisibility(View.GONE);
                break;
        }

    }


    /**
     * The track row is shown only for status 1. With tracking on it offers close on a red
     * background and moves the camera to the device. Otherwise it offers open and zooms the map
     * in.
     */
    private void updateTrackButton() {
        if (devicePosition.getStatus() == 1) {
            trackContainer.setVisibility(View.VISIBLE);
            if (trackStatus != null && trackStatus.isLost()) {
                trackUpdateView.setText(getString(R.string.dc_action_close));
                trackUpdateView.setTextColor(ContextCompat.getColor(this, R.color.white));
                trackUpdateView.setBackground(ContextCompat.getDrawable(this, R.drawable.dc_bg_ff4657_round14));
                // Posting waits until the button has been laid out, because getWidth is 0 before
                // layout. For example, a 1080 px screen, 86 dp at density 3 (258 px) and a 200 px
                // button give a max width of 622 px.
                trackUpdateView.post(new Runnable() {
                    @Override
                    public void run() {
                        trackTextView.setMaxWidth(screenSize.x - DensityUtils.dpToPxInt(86) - trackUpdateView.getWidth());
                        trackTextView.setText(getString(R.string.dc_track_status_opened));
                    }
                });
                if (latitude != null && longitude != null){
                    mapFragment.moveCamera(latitude,longitude);
                }
            } else {
                trackUpdateView.setText(getString(R.string.dc_action_open));
                trackUpdateView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                trackUpdateView.setBackground(ContextCompat.getDrawable(this, R.drawable.dc_bg_1aff631b_round14));
                trackUpdateView.post(new Runnable() {
                    @Override
                    public void run() {
                        trackTextView.setMaxWidth(screenSize.x - DensityUtils.dpToPxInt(86) - trackUpdateView.getWidth());
                        trackTextView.setText(getString(R.string.dc_track_status_not_open));
                    }
                });
                mapFragment.zoomIn();
            }
        } else {
            trackContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sends events only when the plugin supports 4G analytics. Id 2 sends a single event. Any
     * other id sends the elapsed time since openTime, for example 90000 after 90 seconds, cast to
     * int.
     */
    private void reportTrackEvent(int eventId) {
        if (calveRel != null && calveRel.support4GAnalyst()) {
            if (eventId == 2) {
                AnalyticsEvents.sendEvent("Event_device_4g_location_01");
            } else {
                AnalyticsEvents.sendEventValue("Event_device_4g_locationlong", null, (int) (System.currentTimeMillis() - openTime));
            }

        }
    }

    // 90002: track status update, 20003: track position update
    @Override
    public void onNotify(int type, String body) {
        LogUtils.e("LocationTrackActivity", "onNotify  " + type + "   " + body);
        switch (type) {
            case 90002:
                // A status push is ignored when both it and the current status carry non-empty
                // session ids that differ. For example, current "A" with incoming "B" is dropped,
                // while an incoming empty id is accepted.
                DeviceTrackStatus status = new Gson().fromJson(body, DeviceTrackStatus.class);
                if (status != null) {
                    if (!TextUtils.isEmpty(status.getLostSessionId()) && trackStatus != null && !TextUtils.isEmpty(trackStatus.getLostSessionId()) && !status.getLostSessionId().equals(trackStatus.getLostSessionId())) {

                    } else {
                        trackStatus = status;
                        LogUtils.e("LocationTrackActivity", "onNotify  TRACK_STATUS  ");
                        updateTrackButton();
                    }

                }
                break;
            case 20003:
                DeviceTrackPos trackPos = new Gson().fromJson(body, DeviceTrackPos.class);
                // A position push is used only when latitude, longitude and timestamp are all
                // present. The camera moves first, then the marker, address and time are redrawn.
                if (trackPos != null && trackPos.getCoordinatesLat() != null && trackPos.getCoordinatesLng() != null && trackPos.getTimestamp() != null) {
                    latitude = trackPos.getCoordinatesLat();
                    longitude = trackPos.getCoordinatesLng();
                    parkTime = trackPos.getTimestamp();
                    moveMapToPosition();
                    updateMapAndAddress();
                    LogUtils.e("LocationTrackActivity", "onNotify TRACK_POS  " + trackPos.getTimestamp());
                }

                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NAV) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * The map is now ready, so the position is loaded again, which redraws the marker and repeats
     * the status query.
     */
    @Override
    public void onMapLoaded() {
        loadDevicePosition();
    }

    @Override
    public void onClick(View v) {
        // The button sends the opposite of the current state: off when tracking is on, on
        // otherwise, including while trackStatus is still null.
        if (v.getId() == R.id.track_update_tv) {
            if (trackStatus != null && trackStatus.isLost()) {
                queryLostTrackStatus();
            } else {
                refreshTrackStatus();
            }

        } else if (v.getId() == R.id.track_help_iv) {
            showTrackTip();
        } else if (v.getId() == R.id.nav) {
            openNavigation();
        }
    }

    // Checks the socket after a reconnect attempt and asks again if it is still down
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Closes the progress dialog opened by the retry, then looks up this device's
            // connection. A missing or disconnected connection reopens the reconnect dialog.
            if (trackDevice != null) {
                dismissProgressDialog();
                SocketConnection connection = SocketManager.getInstance().getConnection(trackDevice.getDeviceId());
                if (connection == null || !connection.isConnected()) {
                    showReconnectDialog(trackDevice.getDeviceId());
                }
            }
        }
    };

    /**
     * Removes any pending reconnect check, then reports the time spent on screen as event 3.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapFragment.zoomIn();
        mapFragment.onDestroy();
        handler.removeCallbacks(reconnectRunnable);
        reportTrackEvent(3);
    }


    /**
     * Notifications for the device stop while the activity is paused. onResume registers again
     * with the same id.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapFragment.onPause();
        deviceSocketManager.unregister(trackDevice.getDeviceId(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapFragment.onResume();
        deviceSocketManager.register(trackDevice.getDeviceId(), this);
    }

    /**
     * Saves the device and its position, including any status copied from server replies, so
     * onCreate can restore them ahead of the intent extras.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_TRACK_DEVICE, trackDevice);
        outState.putParcelable(EXTRA_DEVICE_BRIEF, devicePosition);
        mapFragment.onSaveInstanceState(outState);
    }


    /**
     * Assumes both coordinates are set. It is called only from the position push path after they
     * have been assigned.
     */
    private void moveMapToPosition() {
        mapFragment.moveCamera(latitude,longitude);
    }

}
