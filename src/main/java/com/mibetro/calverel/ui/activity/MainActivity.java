/*
 * MainActivity shows a device's live preview and picks the control layout and presenter that fit
 * the device's plugin. onCreate chooses the connection key, registers a local exit receiver and
 * calls initView, which finds the views, builds the player and media controller, and then lets
 * initOperatePresenter inflate one ViewStub and create the matching presenter, which is then added
 * as a lifecycle observer. Leaving goes through exitActivity2 and exitAndCleanup, which end the
 * device session in a way that depends on the model type and unbind Wi-Fi after a delay. Snapshots
 * are downloaded with a lazily built DownloadManager, and the OTA checks keep an info object only
 * when its firmware file is already cached; that info is later passed to FWUpgradeActivity as
 * JSON.
 */
package com.mibetro.calverel.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.cardvapi.SimpleCommandInteractorB;
import com.mibetro.calverel.manager.BackgroundCheckManager;
import com.mibetro.calverel.manager.CardvStateManager;
import com.mibetro.calverel.manager.ConnectionManager;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceOtaInfo;
import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.model.hisi.Status4g;
import com.mibetro.calverel.ui.activity.bind.BindActivity;
import com.mibetro.calverel.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.calverel.ui.fragment.AlbumEntryFragment;
import com.mibetro.calverel.ui.fragment.PtzControlFragment;
import com.mibetro.calverel.ui.presenter.VersionedPresenter;
import com.mibetro.calverel.ui.presenter.impl.HisiMainLoadCommonPres;
import com.mibetro.calverel.ui.presenter.impl.HisiMainLoadCommonRearPres;
import com.mibetro.calverel.ui.presenter.impl.HisiMainLoadPTZPresenterImpl;
import com.mibetro.calverel.ui.presenter.impl.HisiMainLoadPresenterImpl;
import com.mibetro.calverel.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.calverel.ui.presenter.impl.MainLoadV2PresenterImpl;
import com.mibetro.calverel.ui.presenter.impl.DvrStateListener;
import com.mibetro.calverel.ui.view.DvrStatusView;
import com.mibetro.calverel.ui.view.PTZControlView;
import com.mibetro.calverel.ui.view.VideoPreviewContainer;
import com.mibetro.calverel.ui.view.rtspMediaController.CustomRtspMediaController;
import com.mibetro.calverel.ui.view.rtspMediaController.MediaControllerState;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DeviceOtaChecker;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.ui.fragmentation.FragmentHelper;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerHost;

import callback.ResultCallback;

import functions.Consumer;

import bus.PreviewReadyBus;
import livedata.DvrStateHolder;

import java.io.File;

import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

public class MainActivity extends BaseDeviceActivity implements VideoPlayerHost {
    private static final String TAG = "MainActivity";

    /**
     * Neither dialog is reused: any open instance is dismissed and a new one is built each time it
     * is shown.
     */
    ActionDialog connectedElsewhereDialog, exitDialog;
    private DvrStatusView statusView;

    /**
     * Created in initView before initOperatePresenter, because presenter cases 4 and 5 configure
     * it directly.
     */
    public CustomRtspMediaController mediaController;
    public PTZControlView ptzControlView;

    public ConstraintLayout compressedAlertLayout;
    public ImageView closeButton;
    public View pictureButton;
    private View toggleCameraView;
    private View operateContainer;
    private RelativeLayout fullScreenIconLayout;
    private VideoPreviewContainer previewContainer;
    /**
     * Created in initView and replaced in presenter case 5 by createPlayerSettings. Both happen
     * before setupVideoPlayer, so whichever player is final gets the ratio, host and controller.
     */
    private StreamingVideoPlayer videoPlayer;
    /**
     * Stays null until the first PTZ icon tap. Each tap that selects the icon assigns a new
     * PtzControlFragment.
     */
    private Fragment ptzFragment;


    /**
     * Built on first use by initSnapshotDownloader and kept for later snapshots.
     */
    private DownloadManager snapshotDownloader;
    private FragmentHelper fragmentHelper;

    /**
     * Set only when an OTA check reports a new version whose file is already in the download
     * cache. Otherwise it stays null and getFirmwareVersion returns null.
     */
    private DBDeviceOtaInfo firmwareOtaInfo;
    private DBDeviceOtaInfo fourGOtaInfo;
    private CloudDownloadHelper fileDownloadHelper;

    /**
     * Assigned in initOperatePresenter. In case 5 it is assigned only when the model type code is
     * 1 or 2.
     */
    private VersionedPresenter presenter;

    public static final String EXTRA_FROM_DEVICE_USER_GUIDE = "from_device_user_guide";

    /**
     * Read back from saved state before the intent, so a recreated activity keeps the value it
     * started with.
     */
    private boolean fromDeviceUserGuide = false;

    private boolean liveFragmentShown = false;
    private CalveRel calveRel;

    /**
     * After onCreate exactly one of these two static keys is non-null: wifiPublicKey for BLE
     * devices, connectKey otherwise. They are static, so the last created instance sets them for
     * every reader.
     */
    public static String connectKey;
    public static String wifiPublicKey;

    @Override
    public String getResourceString(String key) {
        return null;
    }

    @Override
    public boolean isActivityVisible() {
        return false;
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        // The same flag drives full-screen mode, the compact status bar and the presenter's
        // progress display.
        CalveRelUtils.setFullScreen(this, keepScreenOn);
        if (statusView != null) {
            statusView.setCompact(keepScreenOn);
        }
        presenter.showProgress(keepScreenOn);
        // The per-device preference key is "com.mibetro.calverel.image_compressed.tip" plus the
        // device id. It is re-read here so the tip stays hidden once onCompressedTipClose has
        // stored true.
        boolean tipShown = (boolean) PreferenceUtils.getDefaultValue(MainActivity.this, "com.mibetro.calverel.image_compressed.tip" + getDeviceIdOfDevice(), false);
        if (tipShown) {
            compressedAlertLayout.setVisibility(View.GONE);
        } else {
            compressedAlertLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshOptionsMenu() {
        // The player's back handling runs first, and its return value is ignored. Then the
        // presenter refreshes.
        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
        presenter.refresh();
    }

    @Override
    public void dismissLoading() {
        // Same sequence as refreshOptionsMenu: the player handles a back press, then the presenter
        // refreshes.
        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
        presenter.refresh();
    }

    @Override
    public void exitActivity() {
        // Do nothing
    }

    @Override
    public void onBackPressedSupport() {
        // Back is offered to the player first, then to the presenter. Either one returning true
        // stops the chain before the exit dialog.
        if (videoPlayer != null && videoPlayer.onBackPressed()) {
            return;
        }
        if (presenter.onBackPressed()) {
            return;
        }
        // Any earlier exit dialog is dismissed so repeated back presses never stack dialogs.
        dismissExitDialog();
        exitDialog = new ActionDialog(this);
        exitDialog.setMessage(getString(R.string.dc_home_exit_toast));
        exitDialog.setLeftButton(getString(R.string.cancel), null);
        exitDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity2();
            }
        });
        exitDialog.show();
    }

    public void dismissExitDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the current resources rather than newConfig. Landscape
        // shows the full-screen icon layout; portrait hides it.
        int orientation = getResources().getConfiguration().orientation;
        previewContainer.applyRelativeRoundMargins(orientation);
        fullScreenIconLayout.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.GONE : View.VISIBLE);
        notifyFragmentOrientation(orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyBarBackgroundColor(getResources().getColor(R.color.dc_bg_color_f7f7f7));
        setContentView(R.layout.dc_activity_main);

        if (savedInstanceState != null) {
            fromDeviceUserGuide = savedInstanceState.getBoolean(EXTRA_FROM_DEVICE_USER_GUIDE, false);
        } else {
            fromDeviceUserGuide = getIntent().getBooleanExtra(EXTRA_FROM_DEVICE_USER_GUIDE, false);
        }
        // calveRel is looked up by plugin name and later passed to most presenters and checked for
        // BLE, rear camera and status bar support.
        calveRel = CalveRelManager.getInstance(this).findByPlugin(getPluginName());
        if (calveRel.supportBLE()) {
            connectKey = null;
            wifiPublicKey = getDevice().getWifiPublicKey();
        } else {
            connectKey = getDevice().getConnectKey();
            wifiPublicKey = null;
        }
        // These static values persist across activity instances, so they are cleared on every
        // creation.
        HisiCommands.cachedValue = null;
        CalveRelConstants.FLAG_FALSE = false;
        // This helper is used by both OTA checks to find already cached firmware files. It must
        // exist before checkFirmwareOta runs below.
        fileDownloadHelper = new CloudDownloadHelper(this, CalveRelUtils.getOtaPath(), 5);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.exit.devcice");
        // Any component can close this screen by sending "action.exit.devcice" through
        // LocalBroadcastManager. The receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, filter);
        // initView must follow the calveRel lookup because initOperatePresenter reads calveRel.
        initView();
        setTitle(getDeviceDisplayName());
        checkFirmwareOta();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate. exitReceiver is a final field initialised at
        // construction, so it is set here.
        if (exitReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_FROM_DEVICE_USER_GUIDE, fromDeviceUserGuide);
    }

    /**
     * Only presenter case 5 calls this. The AlbumEntryFragment is kept as fragmentHelper, returned
     * by getFragmentHelper, and added to main_fragment_fl.
     */
    private void showLiveFragment() {
        liveFragmentShown = true;
        fragmentHelper = AlbumEntryFragment.newInstance();
        addFragment(R.id.main_fragment_fl, (Fragment) fragmentHelper);
    }

    /**
     * A fresh fragment is added to the same container that holds the album fragment, and
     * hidePtzFragment removes it again.
     */
    private void showPtzFragment() {
        ptzFragment = PtzControlFragment.newInstance();
        addFragment(R.id.main_fragment_fl, ptzFragment);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getDeviceDisplayName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the activity gives the player the same back-press handling used when leaving.
        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
    }

    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.exit.devcice".equals(action)) {
                // Runs the full exit path, not just finish(), so polling and the device session
                // are ended too.
                exitActivity2();
            }

        }
    };

    private void initOperatePresenter() {
        // The category code picks both the operation layout and the presenter: 1, 2 and 4 have
        // their own stubs, 5 uses the common layout with further branching, and any other value
        // gets the default stub and HisiMainLoadPresenterImpl.
        switch (CalveRelUtils.getCategoryCode(getPluginName())) {
            case 1:
                ((ViewStub) findViewById(R.id.mstar_oprate)).inflate();
                presenter = new MainLoadPresenterImpl(this, videoPlayer, previewContainer);
                break;
            case 2:
                ((ViewStub) findViewById(R.id.mstar_oprate_V2)).inflate();
                presenter = new MainLoadV2PresenterImpl(this, videoPlayer, previewContainer, calveRel);
                break;
            case 4:
                ((ViewStub) findViewById(R.id.hisi_oprate_ptz)).inflate();
                presenter = new HisiMainLoadPTZPresenterImpl(this, videoPlayer, previewContainer, calveRel);
                // The PTZ category wires the full-screen PTZ view into the controller and turns
                // the landscape picture state off.
                mediaController.setPtzControlView(ptzControlView);
                mediaController.setLandScapePicStatus(false);
                break;
            case 5:
                // Case 5 replaces the viewer created in initView with a player built by
                // createPlayerSettings.
                videoPlayer = CalveRelUtils.createPlayerSettings(this, getPluginName(), true);
                findViewById(R.id.rootRl).setBackgroundColor(getResources().getColor(R.color.dc_bg_color_f7f7f7));
                ((ViewStub) findViewById(R.id.common_operate)).inflate();
                showLiveFragment();
                toggleCameraView = findViewById(R.id.common_toggle_camera_iv);
                operateContainer = findViewById(R.id.container_operate_cl);
                mediaController.applyCommonStyle();

                // The camera toggle is shown and the DVR and controller LiveData are observed only
                // for devices with a rear camera.
                if (getCalveRel().supportRearCamera()) {
                    toggleCameraView.setVisibility(View.VISIBLE);
                    enableRearCamera();
                    observeStates();
                } else {
                    toggleCameraView.setVisibility(View.GONE);
                }

                // Model type 2 gets the V2 presenter with an extra true flag. Model type 1
                // branches further on rear camera support and on calveRel category 3.
                if (CalveRelUtils.getModelTypeCode(getPluginName()) == 2) {
                    presenter = new MainLoadV2PresenterImpl(this, videoPlayer, previewContainer, calveRel, true);
                } else if (CalveRelUtils.getModelTypeCode(getPluginName()) == 1) {
                    // Example: a rear camera with calveRel category 3 shows the rotate icon, puts
                    // the controller in PTZ mode and uses HisiMainLoadCommonRearPres. A rear
                    // camera alone gets the same presenter without the icon.
                    if (getCalveRel().supportRearCamera() && 3 == calveRel.getCalveRelCategory()) {
                        showRotateCamera();
                        mediaController.setmIsPtz(true);
                        presenter = new HisiMainLoadCommonRearPres(this, videoPlayer, previewContainer, calveRel);
                    } else if (getCalveRel().supportRearCamera()) {
                        presenter = new HisiMainLoadCommonRearPres(this, videoPlayer, previewContainer, calveRel);
                    } else {
                        if (3 == calveRel.getCalveRelCategory()) {
                            showRotateCamera();
                        }
                        presenter = new HisiMainLoadCommonPres(this, videoPlayer, previewContainer, calveRel);
                    }
                }

                break;
            default:
                ((ViewStub) findViewById(R.id.hisi_oprate)).inflate();
                presenter = new HisiMainLoadPresenterImpl(this, videoPlayer, previewContainer, calveRel);
                break;
        }
        // Runs after the switch, so every layout must provide the picture button, compressed alert
        // and close button that findViews located.
        pictureButton.setOnClickListener(this::onPictureClick);
        boolean tipShown = (boolean) PreferenceUtils.getDefaultValue(MainActivity.this, "com.mibetro.calverel.image_compressed.tip" + getDeviceIdOfDevice(), false);
        if (tipShown) {
            compressedAlertLayout.setVisibility(View.GONE);
        } else {
            compressedAlertLayout.setVisibility(View.VISIBLE);
        }
        closeButton.setOnClickListener(this::onCompressedTipClose);
    }

    private void setupVideoPlayer() {
        // The default aspect ratio is looked up per plugin. The measure callback does nothing.
        videoPlayer.setDefaultRatio(CalveRelUtils.getAspectRatioOf(getPluginName()));
        videoPlayer.setVideoPalyerActivity(this);
        videoPlayer.setMediaController(mediaController);
        videoPlayer.setOnRenderViewMeasureListener(new IRenderViewMeasureListener() {
            @Override
            public void onMeasure(int width, int height) {

            }
        });
    }

    private void showRotateCamera() {
        // This icon is shown only from presenter case 5, which is also the only case that sets
        // operateContainer, used by ptzIconClick.
        View rotateCameraIv = findViewById(R.id.rotate_camera_iv);
        rotateCameraIv.setVisibility(View.VISIBLE);
        mediaController.setPtzControlView(ptzControlView);
        rotateCameraIv.setOnClickListener(this::ptzIconClick);
    }

    private void observeStates() {
        // Both observers are bound to this activity's lifecycle, so updates stop when it is
        // destroyed.
        DvrStateHolder.getLiveData().observe(this, this::onDvrStateChanged);
        mediaController.getVisibleLiveData().observe(this, this::onVisibleChanged);
    }

    private void onDvrStateChanged(DvrState dvrState) {
        // State changes reach the presenter only when it implements DvrStateListener; other
        // presenters ignore them.
        if (presenter instanceof DvrStateListener) {
            ((DvrStateListener) presenter).onDvrStateChanged(dvrState);
        }
    }

    private void onVisibleChanged(MediaControllerState state) {
        if (presenter instanceof DvrStateListener) {
            ((DvrStateListener) presenter).setMediaController(state);
        }
    }

    private void initView() {
        // findViews comes first because later steps read ptzControlView, pictureButton and
        // previewContainer. The controller is built before initOperatePresenter, and the presenter
        // is registered last, once it exists.
        findViews();
        videoPlayer = CalveRelUtils.createViewer(this, getPluginName());
        ptzControlView.setBgSelector(true);
        mediaController = new CustomRtspMediaController(this);
        mediaController.setTitle(getDeviceDisplayName());
        mediaController.setPictureBtn(pictureButton);
        initOperatePresenter();
        setupVideoPlayer();
        bindPreviewContainer();
        getLifecycle().addObserver(presenter);
    }

    private void onCompressedTipClose(View view) {
        // Stored per device id, so the tip stays hidden for this device on later screens and in
        // setKeepScreenOn.
        PreferenceUtils.putDefaultValue(this, "com.mibetro.calverel.image_compressed.tip" + getDeviceIdOfDevice(), true);
        compressedAlertLayout.setVisibility(View.GONE);
    }


    public void notifyFragmentOrientation(int orientation) {
        // Forwarded only after the PTZ fragment has been created at least once.
        if (ptzFragment != null && ptzFragment instanceof PtzControlFragment) {
            ((PtzControlFragment) ptzFragment).onOrientationChanged(orientation);
        }
    }

    public void exitActivity2() {
        // Status polling is stopped before cleanup, and finish() runs right after the cleanup
        // requests are sent.
        if (statusView != null) {
            statusView.stopPolling();
        }
        exitAndCleanup();
        finish();
    }

    private void resetAppState(Context context) {
        // Schedules the Wi-Fi unbind and re-checks the connection, both with the application
        // context.
        CalveRelUtils.scheduleWifiUnbind(context);
        CalveRelUtils.checkWifiConnection(getApplicationContext());
    }

    public void exitAndCleanup() {
        // When the phone is not on the device's BSSID, the managers are reset and the process is
        // unbound immediately. That path returns early and never posts "auto_refresh".
        BackgroundCheckManager.getInstance(this).stop();
        if (!WifiNetworkUtils.isConnectedToBssid(this, getDeviceKey())) {
            ConnectionManager.getInstance(this).reset();
            CardvStateManager.getInstance(this).reset();
            WifiNetworkUtils.unbindProcessFromNetwork(this);
            return;
        }
        // The application context stays valid after finish(), while the command callback and the
        // delayed runnables run later.
        final Context context = getApplication();
        if (2 == CalveRelUtils.getModelTypeCode(getPluginName())) {
            // Model type 2 sends one command. Failure and success are handled the same way: the
            // session ends and the Wi-Fi unbind runs 300 ms later.
            new SimpleCommandInteractorB(context, new ResultCallback<Boolean>() {

                @Override
                public void onFailure(int errorCode, String msg) {
                    ConnectionManager.getInstance(MainActivity.this).endSession();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.info(TAG, "ExitRtsp success!!!");
                            CalveRelUtils.scheduleWifiUnbind(context);
                            CalveRelUtils.checkWifiConnection(getApplicationContext());
                        }
                    }, 300);
                }

                @Override
                public void onResponse(Boolean res) {
                    ConnectionManager.getInstance(MainActivity.this).endSession();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.info(TAG, "ExitRtsp success!!!");
                            CalveRelUtils.scheduleWifiUnbind(context);
                            CalveRelUtils.checkWifiConnection(getApplicationContext());
                        }
                    }, 300);
                }
            }).request();
        } else if (1 == CalveRelUtils.getModelTypeCode(getPluginName())) {
            // Model type 1 stops recording and resets Wi-Fi 300 ms later. Other model types send
            // nothing before the refresh post.
            CardvStateManager.getInstance(this).stopRecording();
            handler.postDelayed(() -> {
                resetAppState(context);
            }, 300);
        }
        // Sent only when the phone was still on the device's network, so listeners on
        // "auto_refresh" can reload.
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    /**
     * The PTZ panel's buttons follow the camera's readiness; PtzControlFragment observes the bus.
     */
    public void enablePtzControls(Boolean enable) {
        PreviewReadyBus.get().postValue(enable);
    }

    public void ptzIconClick(View view) {
        // The selected state tracks whether the PTZ panel is open. Opening adds a new fragment and
        // switches the container to its top-rectangle background; closing removes that fragment.
        view.setSelected(!view.isSelected());
        if (view.isSelected()) {
            operateContainer.setBackgroundResource(R.drawable.bg_common_main_operate_top_rectangle);
            showPtzFragment();
        } else {
            operateContainer.setBackgroundResource(R.drawable.bg_common_main_operate_rectangle);
            hidePtzFragment();
        }
    }


    private void bindPreviewContainer() {
        // The preview container hosts the player's preview fragment. It runs after
        // setupVideoPlayer so the configured player is shown.
        previewContainer.showPreviewFragment(this, videoPlayer);
    }

    private void enableRearCamera() {
        mediaController.setSupportRearCam(true);
    }

    private void onBindDevice(View view) {
        // Nothing happens if the device is no longer in the local database.
        DBDevice dbDevice = DeviceDatabase.getInstance(this).getDevice(getDeviceIdOfDevice());
        if (dbDevice != null) {
            // BLE devices go to BleBindActivity with type, model, channel and MAC, and this screen
            // runs the full exit cleanup. Other devices go to BindActivity with only the plugin
            // name, and this screen just finishes.
            if (CalveRelManager.getInstance(this).findByPlugin(getPluginName()).supportBLE()) {
                Bundle bundle = new Bundle();
                bundle.putString("plugin", getPluginName());
                bundle.putInt("ble_device_type", dbDevice.getType());
                bundle.putInt("ble_device_model", dbDevice.getModule());
                bundle.putLong("ble_device_channel", dbDevice.getChannel());
                bundle.putString("ble_device_mac", dbDevice.getBtMac());
                ActivityNavigator.startActivity(this, BleBindActivity.class, bundle);
                exitActivity2();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("plugin", getPluginName());
                ActivityNavigator.startActivity(this, BindActivity.class, bundle);
                finish();
            }
        }
    }

    private void onPictureClick(View view) {
        // The picture button only asks the presenter to reset.
        presenter.reset();
    }

    private void onExitConfirmed(View view) {
        exitActivity2();
    }

    private void hidePtzFragment() {
        removeFragment(ptzFragment);
    }

    private void removeFragment(Fragment fragment) {
        // commit() is asynchronous, so the fragment leaves the container on a later main-thread
        // pass.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    private void findViews() {
        // These ids must exist in dc_activity_main; views from the inflated stubs are looked up
        // later in initOperatePresenter.
        statusView = findViewById(R.id.dvr_state);
        pictureButton = findViewById(R.id.fullscreen_picture);
        previewContainer = findViewById(R.id.video_preview_container);
        ptzControlView = findViewById(R.id.ptzControlViewFullscreen);
        compressedAlertLayout = findViewById(R.id.layout_compressed_alert);
        closeButton = findViewById(R.id.iv_close);
        fullScreenIconLayout = findViewById(R.id.full_screen_icon_rl);
    }

    private void addFragment(@IdRes int container, Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(container, fragment);
        fragmentTransaction.commit();
    }

    private void initSnapshotDownloader() {
        if (snapshotDownloader == null) {
            // FileNameGenerator2 decides the local names of downloaded snapshots.
            snapshotDownloader = new DownloadManager.Builder(this).setNameGenerator(new FileNameGenerator2()).build();
        }
    }

    public void showLoading(String message) {
        // Any open loading dialog is replaced, so at most one is referenced at a time. An empty or
        // null message keeps the dialog's default text.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog2(this);
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
        // The dialog cannot be dismissed by the user; dismissLoading2 closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void showMessage(String message) {
        // Messages appear as the title bar subtitle, not as a toast.
        setTitleWithSubtitle(message);
    }

    public void updateStatusView() {
        // Nothing happens unless the device supports the live status bar. The view becomes visible
        // only when setLiveVideoStatusbarVisibility is true, but polling starts either way and is
        // stopped in exitActivity2.
        if (calveRel.supportLiveVideoStatusbar() && statusView != null) {
            if (calveRel.setLiveVideoStatusbarVisibility()) {
                statusView.setVisibility(View.VISIBLE);
            }
            statusView.start(getPluginName());
        }
    }

    public void showSnapshot(final String path) {
        LogUtils.e(TAG, "showSnapshot:" + path);
        // The downloader is built before the 10 ms delayed post, so loadSnapshot always finds it
        // set.
        initSnapshotDownloader();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSnapshot(path);
            }
        }, 10);
    }

    public void loadSnapshot(String path) {
        // Each terminal callback calls presenter.onResumeView, so the preview resumes whether the
        // download completes, fails, errors or is cancelled.
        snapshotDownloader.download(path, null, new DownloadListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength) {

            }

            @Override
            public void onFailed() {
                LogUtils.e(TAG, "showSnapshot load fail");
                presenter.onResumeView();
                ToastManager.makeErrorToast(MainActivity.this, getString(R.string.dc_snapshot_fail)).show();
            }

            @Override
            public void onComplete(File file) {
                LogUtils.e(TAG, "showSnapshot load success");
                presenter.onResumeView();
                // Only a file that exists and is not empty is registered with the application as a
                // media item. The success snack is shown in either case.
                if (file.exists() && file.length() > 0) {
                    LocalMediaItem item = new LocalMediaItem();
                    item.setName(file.getName());
                    item.setPath(file.getPath());
                    item.setType((short) 1);
                    item.setSize(file.length());
                    item.setCreateTimeStamp(System.currentTimeMillis());
                    item.setChannel(getDeviceChannel());
                    item.setDeviceModule(getDeviceModule());
                    item.setDeviceType(getDeviceType());
                    item.setDeviceId(getDeviceIdOfDevice());
                    item.setHevc(false);
                    item.setFrom((short) 0);
                    BaseApplication.fromContext(MainActivity.this).onMediaSelected(item, true);
                }
                showSnackById(R.string.dc_take_photo_success);
            }

            @Override
            public void onError() {
                LogUtils.e(TAG, "showSnapshot load fail");
                presenter.onResumeView();
                showSnackById(R.string.dc_snapshot_fail);
            }

            @Override
            public void onCanceled() {
                presenter.onResumeView();
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onPaused() {

            }
        }, true);
    }

    public FragmentHelper getFragmentHelper() {
        // Null unless presenter case 5 showed the album fragment.
        return fragmentHelper;
    }

    /**
     * Shared by showLoading and dismissLoading2, which both null it after dismissing.
     */
    private LoadingDialog2 loadingDialog;

    public void showConnectedElsewhereDialog() {
        // Closes the exit dialog and any earlier copy so only this prompt remains. Cancel runs the
        // exit path, confirm starts rebinding, and touching outside does not close it.
        dismissExitDialog();
        if (connectedElsewhereDialog != null && connectedElsewhereDialog.isShowing()) {
            connectedElsewhereDialog.dismiss();
        }

        connectedElsewhereDialog = new ActionDialog(this);
        connectedElsewhereDialog.setMessage(getString(R.string.dc_device_connected_by_other, getDeviceDisplayName()));
        connectedElsewhereDialog.setLeftButton(getString(R.string.cancel), this::onExitConfirmed);
        connectedElsewhereDialog.setRightButton(getString(R.string.confirm), this::onBindDevice);
        connectedElsewhereDialog.setCanceledOnTouchOutside(false);
        connectedElsewhereDialog.show();
    }

    public void checkFirmwareOta() {
        // The subscription is kept with addDisposable. A null getNewVersion counts as no update.
        addDisposable(DeviceOtaChecker.checkByDeviceId(this, deviceId).subscribe(new Consumer<DBDeviceOtaInfo>() {
            @Override
            public void accept(DBDeviceOtaInfo info) throws Exception {
                if (info.getNewVersion() != null && info.getNewVersion()) {
                    final File cacheFile = fileDownloadHelper.getCacheFile(info.getFileUrl());

                    // The info is recorded only when the firmware file was already downloaded, so
                    // the upgrade screen starts with a cached file.
                    if (cacheFile != null && cacheFile.exists()) {
                        firmwareOtaInfo = info;
                    }
                }
            }
        }));
    }

    public void checkFourGOta(Status4g status4g) {
        io.reactivex.Observable<DBDeviceOtaInfo> infoObservable = null;
        // In upgrade mode the 4G channel string is parsed with Long.valueOf, which throws
        // NumberFormatException if it is not numeric.
        if (status4g.isUpgradeMode() && status4g.getChannel4G() != null) {
            infoObservable = DeviceOtaChecker.checkByChannel(this, Long.valueOf(status4g.getChannel4G()));
        } else {
            if (status4g.getWwanDid() != null && status4g.getVersion4Gmodule() != null) {
                // The module version text is removed from the WWAN id before the lookup. For
                // example, an id "ABC123V1" with version "V1" becomes "ABC123". This changes the
                // passed Status4g object itself.
                status4g.setWwanDid(status4g.getWwanDid().replace(status4g.getVersion4Gmodule(), ""));
            }
            infoObservable = DeviceOtaChecker.checkByDeviceId(this, status4g.getWwanDid());
        }

        addDisposable(infoObservable.subscribe(new Consumer<DBDeviceOtaInfo>() {
            @Override
            public void accept(DBDeviceOtaInfo info) throws Exception {
                // Same rule as checkFirmwareOta: only a new version whose file is already cached
                // is kept.
                if (info.getNewVersion() != null && info.getNewVersion()) {
                    final File cacheFile = fileDownloadHelper.getCacheFile(info.getFileUrl());
                    if (cacheFile != null && cacheFile.exists()) {
                        fourGOtaInfo = info;
                    }
                }
            }
        }));
    }


    public void startFirmwareUpgrade(boolean checkFirmware, boolean check4G) {
        // Each flag adds its extra only when true, so FWUpgradeActivity receives only the OTA info
        // that was asked for.
        Intent intent = createDeviceIntent(FWUpgradeActivity.class);
        if (checkFirmware) {
            intent.putExtra("ota_info", JsonUtils.toJson(firmwareOtaInfo));
        }
        if (check4G) {
            intent.putExtra("plugin_4g_ota_info", JsonUtils.toJson(fourGOtaInfo));
        }
        startActivity(intent);
    }

    public void startDefaultFirmwareUpgrade() {
        // Requests the main firmware upgrade only, without 4G info.
        startFirmwareUpgrade(true, false);
    }

    public void dismissLoading2() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

    }

    public boolean isFromDeviceUserGuide() {
        return fromDeviceUserGuide;
    }

    public boolean hasPresenterPending() {
        return presenter.isSupported();
    }

    public boolean isPresenterReady() {
        return presenter.isReady();
    }

    public String getFirmwareVersion() {
        // Returns null until a cached OTA file has been found for the main firmware.
        return firmwareOtaInfo != null && firmwareOtaInfo.getVersion() != null ? firmwareOtaInfo.getVersion() : null;
    }

    public String get4GVersion() {
        // Returns null until checkFourGOta has found a cached 4G OTA file.
        return fourGOtaInfo != null && fourGOtaInfo.getVersion() != null ? fourGOtaInfo.getVersion() : null;
    }

    public static final String VALUE_ZERO = "0";
    public static final String VALUE_ONE = "1";
}
