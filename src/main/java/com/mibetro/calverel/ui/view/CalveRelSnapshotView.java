/*
 * Fills a device snapshot card for a CalveRel device and turns its taps into network requests and
 * page launches. update receives a PlatformDevice first, which sets the platformDevice field that
 * almost every other method reads. Later status objects (SimCardInfo, CalverelStatus,
 * DeviceSnapShot, tire-pressure markers and others) refresh the name, car, traffic text, 4G online
 * row and the CardGridAdapter grid. Taps reach the same handlers from two places: the touch
 * handler for the fixed containers and the adapter callback for grid cards. The connect and
 * tire-pressure actions set the static tirePressMode flag and pass through stateListener's Wi-Fi,
 * Bluetooth and location checks before openDeviceOrSubDevices acts on that flag.
 */
package com.mibetro.calverel.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.calverelApi.DevicePositionInteractor;
import com.mibetro.calverel.interactor.calverelApi.FenceRequest;
import com.mibetro.calverel.interactor.calverelApi.SimPluginDetailInteractor;
import com.mibetro.calverel.interactor.calverelApi.SubDeviceInteractor;
import com.mibetro.calverel.interactor.calverelApi.TutkTokenInteractor;
import com.mibetro.calverel.interactor.calverelApi.SimPluginSupportOutPowerStatusInteractor;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.ConnectionManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.CarserviceAccountcar;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBSubDeviceInfo;
import com.mibetro.calverel.model.CalverelStatus;
import com.mibetro.calverel.model.DeviceFence;
import com.mibetro.calverel.model.DevicePosition;
import com.mibetro.calverel.model.DeviceSnapShot;
import com.mibetro.calverel.model.DeviceWholeDetail;
import com.mibetro.calverel.model.EmptySimList;
import com.mibetro.calverel.model.HasTirePress;
import com.mibetro.calverel.model.Hide4G;
import com.mibetro.calverel.model.None4G;
import com.mibetro.calverel.model.NoneTirePress;
import com.mibetro.calverel.model.SimCardInfo;
import com.mibetro.calverel.model.SimPluginDetail;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.calverel.model.TrackDeviceInfo;
import com.mibetro.calverel.model.TutkToken;
import com.mibetro.calverel.ui.activity.DeviceUpgradeActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.WifiConnectActivity;
import com.mibetro.calverel.ui.activity.alarm.DeviceAlarmActivity;
import com.mibetro.calverel.ui.activity.cellularnet.LocationTrackActivity;
import com.mibetro.calverel.ui.activity.cellularnet.OutPowerCheckActivity;
import com.mibetro.calverel.ui.activity.cellularnet.P2PMonitorActivity;
import com.mibetro.calverel.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.calverel.ui.activity.fence.DeviceFenceActivity;
import com.mibetro.calverel.ui.activity.tirepressure.bind.AddSensorIdFragment;
import com.mibetro.calverel.ui.activity.tirepressure.bind.ConnectedDevicesActivity;
import com.mibetro.calverel.ui.adapter.CardGridAdapter;
import com.mibetro.calverel.ui.helper.Check4GTask;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.helper.TouchClickHandler;
import com.mibetro.midrive.base.ui.helper.ClickTouchListener;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import app.constants.AnalyticsEvents;

import callback.ResultCallback;

import java.util.List;
import java.util.Observable;

import functions.Consumer;

import org.json.JSONObject;

public class CalveRelSnapshotView extends DeviceSnapshotView implements ClickTouchListener {

    private static final String logTag = CalveRelSnapshotView.class.getSimpleName();

    private RecyclerView recyclerView;

    private ImageView deviceIcon, detailsButton, deviceStateIcon;
    private TextView nameText, connectStatusText, carInfoText, fourGStatusText, deviceStateText;
    private View carContainer, trafficContainer, fourGDivider, locationContainer,
            p2pContainer, alarmContainer, fenceContainer, interconnectContainer, helpContainer, deviceStateView;
    /**
     * Created only in setupRecyclerView when the layout contains a recycleView, so it stays null
     * otherwise; every use is guarded, and openDeviceOrSubDevices even chooses its tire-pressure
     * path by whether it exists.
     */
    private CardGridAdapter snapshotAdapter;

    /**
     * Holds the click targets registered in onFinishInflate; hasClickableAt and handleTouch
     * forward touch coordinates to it.
     */
    private TouchClickHandler viewClickHelper;
    /**
     * Static, so it is shared by every instance of this view. The connect click sets it to FALSE,
     * while the interconnect click and the TP card set it to TRUE; openDeviceOrSubDevices reads it
     * after the permission steps. It starts null, so one of those setters must run first, because
     * unboxing a null Boolean throws NullPointerException.
     */
    private static Boolean tirePressMode;
    /**
     * Set only by update when a PlatformDevice arrives and null until then; canSnapshot and
     * checkDeviceReady test for null, but the click handlers dereference it directly and rely on
     * update having run first.
     */
    private PlatformDevice platformDevice;
    /**
     * Singleton manager used to find the CalveRel for platformDevice's plugin name when deciding
     * tire-pressure support.
     */
    private CalveRelManager calveRelFactory;

    /**
     * All three constructors end in initPresenters, so the touch handler exists before
     * onFinishInflate registers listeners on it during inflation.
     */
    public CalveRelSnapshotView(Context context) {
        super(context);

        initPresenters(context);
    }

    public CalveRelSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPresenters(context);
    }

    public CalveRelSnapshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPresenters(context);
    }

    /**
     * The handler is built with this view as its listener, and the manager is fetched once for the
     * tire-pressure checks.
     */
    private void initPresenters(Context context) {
        viewClickHelper = new TouchClickHandler(context, this);
        calveRelFactory = CalveRelManager.getInstance(getContext());
    }

    @Override
    public boolean canSnapshot() {
        // True only when a device is set, it is stored locally, and its plugin is a CalveRel that
        // supports 4G.
        if (null == platformDevice) {
            return false;
        }
        // The device must exist in the local database, so a platform device known only from
        // elsewhere yields false.
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
        if (null == device) {
            return false;
        }
        // A null plugin passes the cast and yields false; otherwise the answer is the plugin's own
        // 4G support flag.
        CalveRel calveRel = (CalveRel) CalveRelUtils.getPluginForDevice(this.getContext(), device);
        return null != calveRel && calveRel.support4G();
    }

    /**
     * Runs once the layout is inflated: binds views by id, builds the grid, and registers the tap
     * targets with the touch handler.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameText = (TextView) findViewById(R.id.name);
        detailsButton = (ImageView) findViewById(R.id.ivDeviceDetails);
        deviceIcon = (ImageView) findViewById(R.id.device_icon);
        connectStatusText = (TextView) findViewById(R.id.device_connect_status);
        carContainer = findViewById(R.id.device_car);
        carInfoText = (TextView) findViewById(R.id.device_car_info);
        trafficContainer = findViewById(R.id.device_traffic);
        fourGStatusText = (TextView) findViewById(R.id.device_4g_status);
        fourGDivider = findViewById(R.id.device_4g_divide);
        alarmContainer = findViewById(R.id.alarm_container);
        p2pContainer = findViewById(R.id.p2p_container);
        locationContainer = findViewById(R.id.location_container);
        fenceContainer = findViewById(R.id.fence_container);
        interconnectContainer = findViewById(R.id.interconnect_container);
        helpContainer = findViewById(R.id.help_container);
        deviceStateView = findViewById(R.id.device_state);
        deviceStateIcon = (ImageView) findViewById(R.id.device_state_ic);
        deviceStateText = (TextView) findViewById(R.id.device_state_tx);
        recyclerView = findViewById(R.id.recycleView);
        setupRecyclerView(recyclerView);

        // The connect, details and car targets are registered unconditionally; each remaining
        // container is registered only when the inflated layout contains it, so a layout may omit
        // any of them.
        viewClickHelper.setClickListener(R.id.device_connect, this::onDeviceConnectClick);
        viewClickHelper.setClickListener(R.id.ivDeviceDetails, this::onDetailsClick);
        viewClickHelper.setClickListener(R.id.device_car, this::onCarClick);
        if (trafficContainer != null) {
            viewClickHelper.setClickListener(R.id.device_traffic, this::onTrafficViewClick);
        }
        if (alarmContainer != null) {
            viewClickHelper.setClickListener(R.id.alarm_container, this::onAlarmViewClick);
        }
        if (p2pContainer != null) {
            viewClickHelper.setClickListener(R.id.p2p_container, this::onP2PViewClick);
        }
        if (locationContainer != null) {
            viewClickHelper.setClickListener(R.id.location_container, this::onLocationViewClick);
        }
        if (fenceContainer != null) {
            viewClickHelper.setClickListener(R.id.fence_container, this::onFenceViewClick);
        }
        if (interconnectContainer != null) {
            viewClickHelper.setClickListener(R.id.interconnect_container, this::onInterconnectClick);
        }
        if (helpContainer != null) {
            viewClickHelper.setClickListener(R.id.help_container, this::onHelpClick);
        }

        // With the "car" scheme disallowed, the car row is made INVISIBLE rather than GONE, so it
        // keeps its space in the layout; its click registration above is left as it is.
        if (!BaseApplication.fromContext(getContext()).isAllowedScheme("car")) {
            //不允许显示车服务
            if (null != carContainer) {
                carContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Dispatches on the runtime type of arg; a null arg and any type not listed are ignored. Only
     * the PlatformDevice branch sets platformDevice, yet the DeviceWholeDetail and DeviceSnapShot
     * branches read it, so a PlatformDevice must arrive before those.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (null == arg) {
            return;
        }
        if (arg instanceof PlatformDevice) {
            platformDevice = (PlatformDevice) arg;
            // The result only picks the connected or disconnected status string; nothing else in
            // this view depends on it.
            boolean localConnect = WifiNetworkUtils.isConnectedToWifiOrBssid(getContext(), platformDevice.getDeviceId(), platformDevice.getBssid());
            if (null != connectStatusText) {
                connectStatusText.setText(localConnect ? R.string.dc_snapshot_device_connected : R.string.dc_snapshot_device_disconnect);
            }
            DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
            // Read once from the database and applied by updateTirePressState at the end of this
            // branch; later HasTirePress or NoneTirePress events replace that value.
            boolean hasSubDevice = DeviceDatabase.getInstance(getContext()).hasSubDevices(platformDevice.getDeviceId());
            if (null != device) {
                nameText.setText(CalveRelUtils.getDeviceDisplayName(device));
            }
            // Icon and grid cards come from the plugin; for a plugin that is not a CalveRel, both
            // keep whatever they showed before.
            IPlatformPlugin iPlatformPlugin = CalveRelUtils.getPluginById(getContext(), platformDevice.getDeviceId());
            if (iPlatformPlugin instanceof CalveRel) {
                deviceIcon.setImageResource(((CalveRel) iPlatformPlugin).getSnapShotDeviceIcon());
                if (null != snapshotAdapter) {
                    snapshotAdapter.setSourceCards(((CalveRel) iPlatformPlugin).get4gCardItem());
                }
            }
            refreshCarInfo();
            // The views are reset to placeholders here: the traffic text shows "--" and the state
            // row is left unchanged. Later SimCardInfo and CalverelStatus events fill them in.
            updateTrafficInfo(null);
            applyTirePressVisibility();
            updateDeviceState(null);
            updateTirePressState(hasSubDevice);
        } else if (arg instanceof DeviceWholeDetail) {
            // refresh car info
            refreshCarInfo();
            // updateSimPluginState only writes the activate-4G prompt, so a detail that has a
            // plugin device id leaves the traffic text unchanged.
            updateSimPluginState(((DeviceWholeDetail) arg).getSimPlugin());
        } else if (arg instanceof SimCardInfo) {
            updateTrafficInfo((SimCardInfo) arg);
        } else if (arg instanceof EmptySimList) {
            showNoOfficialTraffic();
        } else if (arg instanceof CalverelStatus) {
            updateDeviceState((CalverelStatus) arg);
        } else if (arg instanceof None4G) {
            // Marks the grid as 4G-disconnected without touching the traffic text or the online
            // row.
            clearFourGStatus();
        } else if (arg instanceof HasTirePress) {
            updateTirePressState(true);
        } else if (arg instanceof NoneTirePress) {
            updateTirePressState(false);
        } else if (arg instanceof DeviceSnapShot) {
            // After the state and grid update, showFourGHelper may start a Check4GTask for the
            // stored device.
            applySnapshot((DeviceSnapShot) arg);
            showFourGHelper();
        } else if (arg instanceof Hide4G) {
            showHide4G();
        }
    }

    /**
     * 4G counts as present only when the active status is exactly 1; otherwise a status of null is
     * passed on, which hides the online row. Example: active 1 with device status 0 shows the grey
     * offline dot, while active 0 with any device status hides the row and marks the grid
     * disconnected.
     */
    private void applySnapshot(DeviceSnapShot snapShot) {
        boolean have4G = snapShot.getSimPluginActiveStatus() != null && snapShot.getSimPluginActiveStatus() == 1;
        CalverelStatus calverelStatus = new CalverelStatus();
        calverelStatus.setStatus(have4G ? snapShot.getDeviceStatus() : null);
        updateDeviceState(calverelStatus);
        if (null != snapshotAdapter) {
            snapshotAdapter.set4gConnected(have4G);
        }
    }

    /**
     * Connect flow: throttled, and skipped when the id is empty or the device is not stored. It
     * marks non-tire mode so the permission chain ends by opening MainActivity for this device.
     */
    private void onDeviceConnectClick(View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (!TextUtils.isEmpty(platformDevice.getDeviceId())) {
            DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
            if (device != null) {
                tirePressMode = Boolean.FALSE;
                registerLifecycleListener();
            }
        }
    }

    /**
     * The database lookup only gates navigation; the whole PlatformDevice is what goes to the
     * details route as the "device" parcelable.
     */
    private void onDetailsClick(View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (!TextUtils.isEmpty(platformDevice.getDeviceId())) {
            DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
            if (device != null) {
                Bundle argument = new Bundle();
                argument.putParcelable("device", platformDevice);
                RouteNavigator.navigateToWithContext("/plugin/deviceDetails", getContext(), argument);
            }
        }
    }

    /**
     * Rebuilds a PlatformDevice from the stored row (nickname, car id, bind fields, Wi-Fi MAC as
     * BSSID) and opens the vehicle selector with it.
     */
    private void onCarClick(View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (!TextUtils.isEmpty(platformDevice.getDeviceId())) {
            DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
            if (device != null) {
                PlatformDevice cd = new PlatformDevice();
                cd.setDeviceId(device.getDeviceId());
                cd.setName(device.getNickName());
                cd.setAccountCarId(device.getAccountCarId());
                // The plugin name comes from the current platform device when it has one,
                // otherwise from the plugin lookup by id.
                if (TextUtils.isEmpty(platformDevice.getPlugin())) {
                    IPlatformPlugin iPlatformPlugin = CalveRelUtils.getPluginById(getContext(), platformDevice.getDeviceId());
                    cd.setPlugin(iPlatformPlugin.getPlugin());
                } else {
                    cd.setPlugin(platformDevice.getPlugin());
                }
                cd.setBindTime(device.getBindTime());
                cd.setBindAblity(device.getBindAblity());
                cd.setBindAblityName(device.getBindAblityName());
                cd.setBindType(device.getBindType());
                cd.setBssid(device.getWifiMac());
                BaseApplication.fromContext(getContext()).openVehicleSelector(cd, false);
            }
        }
    }

    /**
     * The View-taking wrappers serve the touch handler, while the no-argument methods are also
     * called from the grid callback in setupRecyclerView, which has no View to pass.
     */
    private void onTrafficViewClick(View v) {
        onTrafficClick();
    }

    /**
     * A null detail means checkDeviceReady failed or the request errored, and those paths have
     * already shown their own message, so the flow just ends here.
     */
    private void onTrafficClick() {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (!TextUtils.isEmpty(platformDevice.getDeviceId())) {
            DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
            if (device != null) {
                requestSimPluginDetail(new Consumer<SimPluginDetail>() {
                    @Override
                    public void accept(SimPluginDetail simPluginDetail) throws Exception {
                        if (null == simPluginDetail) {
                            return;
                        }
                        bindSimPlugin(simPluginDetail);
                    }
                });
            }
        }
    }

    private void onAlarmViewClick(View v) {
        onAlarmClick();
    }

    /**
     * No network request is made; openAlarmPage looks the device up again and returns if it has
     * gone.
     */
    private void onAlarmClick() {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (!TextUtils.isEmpty(platformDevice.getDeviceId())) {
            DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
            if (device != null) {
                openAlarmPage();
            }
        }
    }

    private void onP2PViewClick(View v) {

        onP2PClick();
    }

    /**
     * A null token means the request failed. The empty token substituted for error 503402 is
     * non-null, so the monitor still opens, only without the token extra.
     */
    private void onP2PClick() {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (!TextUtils.isEmpty(platformDevice.getDeviceId())) {
            DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
            if (device != null) {
                requestTutkToken(new Consumer<TutkToken>() {
                    @Override
                    public void accept(TutkToken tutkToken) throws Exception {
                        if (null == tutkToken) {
                            return;
                        }
                        openP2PMonitor(tutkToken);
                    }
                });
            }
        }
    }

    private void onLocationViewClick(View v) {
        onLocationClick();
    }

    /**
     * The analytics event is sent before the empty-id check, so it fires even when no request
     * follows. This handler has no stored-device check; openLocationTrack performs one after the
     * position arrives.
     */
    private void onLocationClick() {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        CalveRel calveRel = (CalveRel) CalveRelUtils.getPluginById(getContext(), platformDevice.getDeviceId());
        if (null != calveRel && calveRel.support4GAnalyst()) {
            AnalyticsEvents.sendEvent("Event_device_4g_location_00");
        }
        if (!TextUtils.isEmpty(platformDevice.getDeviceId())) {
            requestDevicePosition(new Consumer<DevicePosition>() {
                @Override
                public void accept(DevicePosition devicePosition) throws Exception {
                    if (null == devicePosition) {
                        return;
                    }
                    openLocationTrack(devicePosition);
                }
            });
        }
    }

    private void onFenceViewClick(View v) {
        onFenceClick();
    }

    /**
     * requestDeviceFence turns a missing fence into an empty one carrying this id, so the fence
     * page opens even for a device that has no fence yet.
     */
    private void onFenceClick() {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (!TextUtils.isEmpty(platformDevice.getDeviceId())) {
            DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
            if (device != null) {
                requestDeviceFence(new Consumer<DeviceFence>() {
                    @Override
                    public void accept(DeviceFence deviceFence) throws Exception {
                        if (null == deviceFence) {
                            return;
                        }
                        openFencePage(deviceFence);
                    }
                });
            }
        }
    }

    /**
     * Same steps as the connect click but sets tirePressMode to TRUE, so openDeviceOrSubDevices
     * takes the sub-device path.
     */
    private void onInterconnectClick(View v) {

        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (!TextUtils.isEmpty(platformDevice.getDeviceId())) {
            DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
            if (device != null) {
                tirePressMode = Boolean.TRUE;
                registerLifecycleListener();
            }
        }
    }

    private void onHelpClick(View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        noopHelp();
    }

    /**
     * Right-button action of the upgrade dialog; the cast requires this view's context to be an
     * Activity.
     */
    private void onUpgradeViewClick(View v) {
        DeviceUpgradeActivity.start((Activity) getContext(), platformDevice.getDeviceId(), null);
    }

    /**
     * Right-button action of the WLAN dialog, opening the system Wi-Fi settings.
     */
    private void onSettingViewClick(View v) {
        ActivityNavigator.openWifiSettings(getContext());
    }

    /**
     * Right-button action of the not-activated dialog; it builds the same intent as
     * openActivePluginPage.
     */
    private void onActiveViewClick(View v) {
        Intent activeIntent = new Intent(getContext(), ActivePluginActivity.class);
        activeIntent.putExtra("deviceId", platformDevice.getDeviceId());
        getContext().startActivity(activeIntent);
    }

    /**
     * Pattern shared by every request method here: if checkDeviceReady fails, the callback gets
     * null at once and no dialog is shown. Otherwise the progress dialog is shown, the interactor
     * runs, and both outcomes dismiss the dialog before calling back. An exception thrown by the
     * callback is printed and swallowed.
     */
    private void requestSimPluginDetail(Consumer<SimPluginDetail> callback) {
        if (!checkDeviceReady()) {
            //请求无效
            try {
                callback.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showLoading();
        SimPluginDetailInteractor accountInteractor = new SimPluginDetailInteractor(getContext(), new ResultCallback<SimPluginDetail>() {
            @Override
            public void onResponse(SimPluginDetail object) {
                dismissLoading();
                try {
                    callback.accept(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                dismissLoading();
                handleRequestError(errorCode, msg, callback);
            }
        });
        accountInteractor.requestSimPluginDetail(platformDevice.getDeviceId());
    }

    /**
     * Needs a non-empty plugin device id and the stored device. The CalveRel is found by the
     * device's type and module, and it converts the stored row into the platform device handed to
     * the SIM traffic page together with the plugin id.
     */
    private void bindSimPlugin(SimPluginDetail simPluginDetail) {
        if (null == simPluginDetail || TextUtils.isEmpty(simPluginDetail.getPluginDeviceId())) {
            return;
        }
        DBDevice dbDevice = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
        if (null == dbDevice) {
            return;
        }
        CalveRel calveRel = CalveRelManager.getInstance(getContext()).findByTypeAndModule(dbDevice.getType(), dbDevice.getModule());
        BaseApplication.fromContext(getContext())
                .openSimTraffic(calveRel.convertDevice(dbDevice), simPluginDetail.getPluginDeviceId(), null);

    }

    /**
     * Both branches give the caller null first, so its null check ends the flow. Error 503403 then
     * shows the activate dialog. Any other error shows a snack, using the no-network message
     * instead of the server's msg when there is no internet access. Snacks appear only when the
     * context is a BaseProjectActivity.
     */
    private void handleRequestError(int errorCode, String msg, Consumer callback) {
        // 503403: the 4G plugin is not activated
        if (errorCode == 503403) {
            try {
                callback.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showNoActiveDialog();
        } else {
            try {
                callback.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (getContext() instanceof BaseProjectActivity) {
                if (!WifiNetworkUtils.hasInternetAccess()) {
                    ((BaseProjectActivity) getContext()).showSnack(getContext().getString(R.string.common_hint_network_unavailable));
                    return;
                }
                ((BaseProjectActivity) getContext()).showSnack(msg);
            }
        }
    }

    /**
     * The progress helpers do nothing unless the context is a BaseProjectActivity; each request
     * pairs one show with one dismiss.
     */
    private void showLoading() {
        if (getContext() instanceof BaseProjectActivity) {
            ((BaseProjectActivity) getContext()).showDefaultProgressDialog();
        }
    }

    private void dismissLoading() {
        if (getContext() instanceof BaseProjectActivity) {
            ((BaseProjectActivity) getContext()).dismissProgressDialog();
        }
    }

    /**
     * Called by checkDeviceReady when there is no internet access.
     */
    private void showNetworkError() {
        if (getContext() instanceof BaseProjectActivity) {
            ((BaseProjectActivity) getContext()).showSnackById(R.string.net_error);
        }
    }

    /**
     * Car label precedence: name and plate together, then name alone, then plate alone, then the
     * raw car id. No device, no car id or empty car JSON shows the bind-car prompt. Example: a car
     * with name set and an empty plate shows just the name.
     */
    private void refreshCarInfo() {
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
        if (null != device) {
            nameText.setText(CalveRelUtils.getDeviceDisplayName(device));
        }
        CarserviceAccountcar car = null;
        if (null != device && null != device.getAccountCarId()) {
            // The car details are a JSON string fetched from the application by car id and parsed
            // with fastjson.
            String carJson = BaseApplication.fromContext(getContext()).getDeviceNameById(device.getAccountCarId());
            if (!TextUtils.isEmpty(carJson)) {
                car = JSON.parseObject(carJson, CarserviceAccountcar.class);
            }
        }
        if (null != carInfoText) {
            if (null != car) {
                if (!TextUtils.isEmpty(car.getCarName()) && !TextUtils.isEmpty(car.getCarLicenseCode())) {
                    carInfoText.setText(getResources().getString(R.string.dc_snapshot_car_bind_info, car.getCarName(), car.getCarLicenseCode()));
                } else if (!TextUtils.isEmpty(car.getCarName())) {
                    carInfoText.setText(car.getCarName());
                } else if (!TextUtils.isEmpty(car.getCarLicenseCode())) {
                    carInfoText.setText(car.getCarLicenseCode());
                } else {
                    // device is non-null here, because car is parsed only when the device and its
                    // car id both exist.
                    carInfoText.setText(String.valueOf(device.getAccountCarId()));
                }
            } else {
                carInfoText.setText(R.string.dc_bind_car);
            }
        }
    }

    /**
     * Opens the Wi-Fi connect screen for a sub-device; the bundle carries the parent id and the
     * sub-device's database id as a string, and the key is derived from the parent device row.
     */
    private void connectSubDeviceWifi(DBSubDeviceInfo deviceInfo, DBDevice device) {
        Bundle args = new Bundle();
        args.putString("deviceId", platformDevice.getDeviceId());
        args.putString("subDeviceId", String.valueOf(deviceInfo.getId()));
        String deviceKey = CalveRelUtils.getDeviceKey(device);
        WifiConnectActivity.startWifiConnect(getContext(),
                2, deviceKey, platformDevice.getDeviceId(), args);
    }

    /**
     * All three permission callbacks continue the same way; which one fires depends on the branch
     * ensureLocationPermission takes for the Android version.
     */
    private void onCoarseLocationGranted() throws Exception {
        openDeviceOrSubDevices();
    }

    private void onFineLocationGranted() throws Exception {
        openDeviceOrSubDevices();
    }

    private void onLocationServiceEnabled() throws Exception {
        openDeviceOrSubDevices();
    }

    /**
     * In tire-pressure mode with a grid, the first stored sub-device of type 1 is checked and
     * connected; without a grid the connected-devices list opens instead. Otherwise the connection
     * manager is reset and MainActivity starts in a new task for this device.
     */
    private void openDeviceOrSubDevices() {
        if (tirePressMode) {
            if (null != snapshotAdapter) {
                getSubDeviceDetails();
            } else {
                openConnectedDevices();
            }
        } else {
            ConnectionManager.getInstance(getContext()).reset();
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("deviceId", platformDevice.getDeviceId());
            getContext().startActivity(intent);
        }
    }

    /**
     * Stops at the first sub-device with type 1; null or empty lists give false. Example: types
     * [0, 1, 1] return true at the second item.
     */
    private boolean hasTirePressSubDevice(List<SubDevice> subDeviceList) {
        if (null == subDeviceList || subDeviceList.size() <= 0) {
            return false;
        }

        boolean isContain = false;
        for (SubDevice subDevice : subDeviceList) {
            if (subDevice.getType() == 1) {
                isContain = true;
                break;
            }

        }
        return isContain;
    }

    /**
     * Only the first stored row of type 1 is used; with no stored device or no such row, nothing
     * happens and no dialog appears.
     */
    private void getSubDeviceDetails() {
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
        List<DBSubDeviceInfo> dbSubDeviceInfos = DeviceDatabase.getInstance(getContext()).querySubDevicesByType(platformDevice.getDeviceId(), 1);
        if (null != device && null != dbSubDeviceInfos && dbSubDeviceInfos.size() > 0) {
            DBSubDeviceInfo dbSubDeviceInfo = dbSubDeviceInfos.get(0);
            // The binding result is forwarded, but connectSubDevice branches on the row's stored
            // content.
            checkSubDeviceBinding(dbSubDeviceInfo).flatMap(isBind -> connectSubDevice(dbSubDeviceInfo, device, isBind)).subscribe();
        }
    }

    /**
     * Wraps the callback interactor in an Observable that emits one Boolean, TRUE on response and
     * FALSE on error, so a failed request does not error the stream. The dialog is shown when this
     * method is called, not on subscribe, and doFinally dismisses it after completion or disposal.
     */
    private io.reactivex.Observable<Boolean> checkSubDeviceBinding(DBSubDeviceInfo deviceInfo) {
        showLoading();
        return io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<Boolean>) emitter -> {
            SubDeviceInteractor accountInteractor = new SubDeviceInteractor(getContext(), new ResultCallback<SubDevice>() {
                @Override
                public void onResponse(SubDevice object) {
                    emitter.onNext(Boolean.TRUE);
                    emitter.onComplete();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    LogUtils.error(logTag, "===> get subDevice id failure");
                    emitter.onNext(Boolean.FALSE);
                    emitter.onComplete();
                }
            });
            // Passes the row id as an int together with the row's offline device id.
            accountInteractor.requestSubdevice(deviceInfo.getId().intValue(), deviceInfo.getOfflineDeviceId());
        }).compose(RxSchedulers.ioToMainTransformer()).doFinally(this::dismissLoading);
    }

    private void openConnectedDevices() {
        getContext().startActivity(ConnectedDevicesActivity.createIntent(getContext(), platformDevice
                .getDeviceId(), Boolean.TRUE));
    }

    /**
     * Empty content or the literal text "null" counts as missing and shows the network-error
     * toast; otherwise Wi-Fi connect starts. The returned Observable is always empty, so the
     * flatMap emits nothing and the chain simply completes.
     */
    private io.reactivex.ObservableSource connectSubDevice(DBSubDeviceInfo deviceInfo, DBDevice device, Boolean isBind) throws Exception {
        if ("null".equals(deviceInfo.getContent()) || TextUtils.isEmpty(deviceInfo.getContent())) {
            ToastManager.makeErrorToast(getContext(), getContext().getString(R.string.net_error)).show();
        } else {
            connectSubDeviceWifi(deviceInfo, device);
        }
        return io.reactivex.Observable.empty();
    }

    /**
     * Follows the shared request pattern, except that a null parsed fence is replaced by a new
     * DeviceFence carrying this device id.
     */
    private void requestDeviceFence(Consumer<DeviceFence> callback) {
        if (!checkDeviceReady()) {
            //请求无效
            try {
                callback.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showLoading();
        FenceRequest fenceRequest = new FenceRequest<DeviceFence>(getContext(), new ResultCallback<DeviceFence>() {
            @Override
            public void onResponse(DeviceFence object) {
                dismissLoading();

                if (null == object) {
                    object = new DeviceFence();
                    object.setDeviceId(platformDevice.getDeviceId());
                }

                try {
                    callback.accept(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                dismissLoading();
                handleRequestError(errorCode, msg, callback);
            }
        }) {
            @Override
            public DeviceFence parseResult(JSONObject response) {
                return JSON.parseObject(response.optString("resultBodyObject"), DeviceFence.class);
            }
        };
        fenceRequest.getFence(platformDevice.getDeviceId());
    }

    /**
     * Differs from the shared pattern only for error 503402, where the caller gets a fresh
     * TutkToken instead of null, so the monitor still opens.
     */
    private void requestTutkToken(Consumer<TutkToken> callback) {
        if (!checkDeviceReady()) {
            //请求无效
            try {
                callback.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showLoading();
        TutkTokenInteractor tutkTokenInteractor = new TutkTokenInteractor(getContext(), new ResultCallback<TutkToken>() {
            @Override
            public void onResponse(TutkToken object) {
                dismissLoading();
                try {
                    callback.accept(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                dismissLoading();
                // 503402: continue with an empty token
                if (errorCode == 503402) {
                    try {
                        callback.accept(new TutkToken());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    handleRequestError(errorCode, msg, callback);
                }
            }
        });
        tutkTokenInteractor.requestTutkToken(platformDevice.getDeviceId());
    }

    private void requestDevicePosition(Consumer<DevicePosition> callback) {
        if (!checkDeviceReady()) {
            //请求无效
            try {
                callback.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showLoading();
        DevicePositionInteractor devicePositionInteractor = new DevicePositionInteractor(getContext(), new ResultCallback<DevicePosition>() {
            @Override
            public void onResponse(DevicePosition object) {
                dismissLoading();
                try {
                    callback.accept(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                dismissLoading();
                handleRequestError(errorCode, msg, callback);
            }
        });
        devicePositionInteractor.requestPosition(platformDevice.getDeviceId());
    }

    /**
     * The fence goes in as an intent extra, which requires DeviceFence to be Parcelable or
     * Serializable for putExtra to accept it.
     */
    private void openFencePage(DeviceFence fence) {
        Intent intent = new Intent(getContext(), DeviceFenceActivity.class);
        intent.putExtra("extra_deviceId", platformDevice.getDeviceId());
        intent.putExtra("extra_fence", fence);
        getContext().startActivity(intent);
    }

    /**
     * Returns silently if the device left the database while the position request ran. Otherwise
     * it builds the track info from the stored id, channel, module and type, and sends the
     * position as device_brief.
     */
    private void openLocationTrack(DevicePosition position) {
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
        if (null == device) {
            return;
        }
        TrackDeviceInfo info = new TrackDeviceInfo();
        info.setDeviceId(device.getDeviceId());
        info.setChannel(device.getChannel());
        info.setModule(device.getModule());
        info.setType(device.getType());
        Intent intent = new Intent(getContext(), LocationTrackActivity.class);
        intent.putExtra("device_brief", position);
        intent.putExtra("track_device", info);
        getContext().startActivity(intent);
    }

    /**
     * The token extra is added only when both UID and token are non-empty, so the empty token from
     * error 503402 opens the monitor with just the device id.
     */
    private void openP2PMonitor(TutkToken tutkToken) {
        Intent intent = new Intent(getContext(), P2PMonitorActivity.class);
        if (!TextUtils.isEmpty(tutkToken.getTutkUID()) && !TextUtils.isEmpty(tutkToken.getTutkToken())) {
            intent.putExtra("token", tutkToken);
        }
        intent.putExtra("deviceId", platformDevice.getDeviceId());
        getContext().startActivity(intent);
    }

    /**
     * Besides the id, passes the plugin name from the platform device and the type and module from
     * the stored row.
     */
    private void openAlarmPage() {
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
        if (null == device) {
            return;
        }
        Intent intent = new Intent(getContext(), DeviceAlarmActivity.class);
        intent.putExtra("deviceId", platformDevice.getDeviceId());
        intent.putExtra("plugin", platformDevice.getPlugin());
        intent.putExtra("device_type", device.getType());
        intent.putExtra("device_module", device.getModule());
        getContext().startActivity(intent);
    }

    /**
     * Goes through the navigator to a fragment page, with the id under the key device_id.
     */
    private void openTirePressBind() {
        Bundle tpBundle = new Bundle();
        tpBundle.putString("device_id", platformDevice.getDeviceId());
        ActivityNavigator.startPageWithBundle(getContext(), AddSensorIdFragment.class, tpBundle);
    }

    private void openActivePluginPage() {
        Intent activeIntent = new Intent(getContext(), ActivePluginActivity.class);
        activeIntent.putExtra("deviceId", platformDevice.getDeviceId());
        getContext().startActivity(activeIntent);
    }

    private void showHide4G() {
        if (null != snapshotAdapter) {
            snapshotAdapter.setHide4g(true);
        }
    }

    /**
     * Starts a Check4GTask only for a stored device that has a Bluetooth MAC and a plugin
     * supporting 4G; the cast requires this view's context to be a CustomActivity.
     */
    private void showFourGHelper() {
        DBDevice device = DeviceDatabase.getInstance(getContext()).getDevice(platformDevice.getDeviceId());
        if (null != device && !TextUtils.isEmpty(device.getBtMac())) {
            CalveRel calveRel = (CalveRel) CalveRelUtils.getPluginForDevice(getContext(), device);
            if (null != calveRel && calveRel.support4G()) {
                new Check4GTask((CustomActivity) getContext(),
                        device).start();
            }
        }
    }

    /**
     * Shown by stateListener when Wi-Fi is off; the WLAN label is formatted into both the title
     * and message templates.
     */
    private void showWlanSettingDialog() {
        ActionDialog dialog = new ActionDialog(getContext());
        dialog.setTitle(getContext().getString(R.string.base_cant_connect_phone_switch_off, getContext().getString(R.string.base_wlan)));
        dialog.setMessage(getContext().getString(R.string.base_cant_connect_phone_switch_off_des, getContext().getString(R.string.base_wlan)));
        dialog.setLeftButton(getContext().getString(R.string.cancel), null);
        dialog.setRightButton(this.getContext().getString(R.string.setting), this::onSettingViewClick);
        dialog.show();
    }

    /**
     * Shown after error 503403; confirming opens the plugin activation page for this device.
     */
    private void showNoActiveDialog() {
        ActionDialog dialog = new ActionDialog(getContext());
        dialog.setTitle(getResources().getString(R.string.dc_4g_no_active_alert_title));
        dialog.setMessage(getResources().getString(R.string.dc_4g_no_active_alert_msg));
        dialog.setLeftButton(getResources().getString(R.string.cancel), null);
        dialog.setRightButton(getResources().getString(R.string.dc_4g_no_active_alert_comfirm), this::onActiveViewClick);
        dialog.show();
    }

    /**
     * Same pattern as the other requests, with a Boolean result whose null means the check or the
     * request failed.
     */
    private void requestOutPowerStatus(Consumer<Boolean> callback) {
        if (!checkDeviceReady()) {
            try {
                callback.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showLoading();
        SimPluginSupportOutPowerStatusInteractor outPowerStatusInteractor = new SimPluginSupportOutPowerStatusInteractor(getContext(), new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String msg) {
                dismissLoading();
                handleRequestError(errorCode, msg, callback);
            }

            @Override
            public void onResponse(Boolean object) {
                dismissLoading();
                try {
                    callback.accept(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        outPowerStatusInteractor.requestSupportOutPower(platformDevice.getDeviceId());
    }

    /**
     * Reached only from the OUT_POWER grid card. FALSE opens the out-power check page with the id
     * under "device", TRUE shows the upgrade dialog, and null does nothing.
     */
    private void onOutPowerClick() {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (TextUtils.isEmpty(platformDevice.getDeviceId())) {
            return;
        }
        requestOutPowerStatus(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (null == aBoolean) {
                    return;
                }
                if (!aBoolean) {
                    Intent intent = new Intent(getContext(),
                            OutPowerCheckActivity.class);
                    intent.putExtra("device", platformDevice.getDeviceId());
                    getContext().startActivity(intent);
                } else {
                    showUpgradeDialog();
                }
            }
        });
    }

    private void showUpgradeDialog() {
        ActionDialog dialog = new ActionDialog(getContext());
        dialog.setTitle(getContext().getString(R.string.dc_4g_plugin_need_upgrade));
        dialog.setMessage(getContext().getString(R.string.dc_upgrade_use_this_feature));
        dialog.setLeftButton(getContext().getString(R.string.cancel), null);
        dialog.setRightButton(getContext().getString(R.string.dc_upgrade_now), this::onUpgradeViewClick);
        dialog.show();
    }

    /**
     * Internet access is checked first, so with no network the error snack appears even when no
     * device is set; a missing device only logs. Either failure makes the request methods pass
     * null to their callbacks.
     */
    private boolean checkDeviceReady() {
        if (!WifiNetworkUtils.hasInternetAccess()) {
            showNetworkError();
            return false;
        }

        if (null == platformDevice || TextUtils.isEmpty(platformDevice.getDeviceId())) {
            LogUtils.info(logTag, "checkDevice4GActive  platformDevice is null !!");
            return false;
        }
        return true;
    }

    /**
     * A null argument changes nothing, a null status hides the row, any non-zero status shows the
     * green online dot, and zero shows the grey offline dot. Example: status 2 counts as online.
     */
    private void updateDeviceState(CalverelStatus calverelStatus) {
        if (null != calverelStatus) {
            if (calverelStatus.getStatus() == null) {
                if (deviceStateView != null) {
                    deviceStateView.setVisibility(View.GONE);
                }
            } else {
                boolean status = calverelStatus.getStatus() != 0;
                if (deviceStateView != null) {
                    deviceStateView.setVisibility(View.VISIBLE);
                    deviceStateIcon.setImageResource(status ? R.drawable.dc_ic_green_dot : R.drawable.dc_ic_grey_dot_ccc);
                    deviceStateText.setText(status ? R.string.dc_device_4g_online : R.string.dc_device_4g_offline);
                }
            }
        }
    }

    private void registerLifecycleListener() {
        ActivityManager.getInstance().addStateListener(Lifecycle.State.RESUMED, stateListener);
        ActivityManager.getInstance().removeStateListener(Lifecycle.State.RESUMED, stateListener);
    }

    /**
     * Runs the connect chain with the resumed activity: cancels Wi-Fi unbind, stops with the WLAN
     * dialog if Wi-Fi is off, asks for Bluetooth permission first when the plugin supports BLE,
     * and then asks for location permission. The Bluetooth request continues into
     * ensureLocationPermission through its completion callback.
     */
    private final functions.ResultCallback<CustomActivity, Lifecycle.State> stateListener = new functions.ResultCallback<CustomActivity, Lifecycle.State>() {
        @Override
        public void onResult(CustomActivity activity, Lifecycle.State state) throws Exception {
            CalveRelUtils.cancelWifiUnbind();
            if (!WifiNetworkUtils.isWifiEnabled(activity)) {
                showWlanSettingDialog();
                return;
            }
            IPlatformPlugin plugin = CalveRelUtils.getPluginById(activity, platformDevice.getDeviceId());
            if (plugin instanceof CalveRel && ((CalveRel) plugin).supportBLE()) {
                ActivityNavigator.requestBluetoothPermission(activity, null, () -> ensureLocationPermission(activity));
            } else {
                ensureLocationPermission(activity);
            }
        }
    };

    /**
     * A device id that is an invalid MAC skips the permissions and removes the device instead.
     * Below Android 8.1 (O_MR1), coarse and fine location are requested with a tip. From 8.1 on,
     * the location permission-and-service helper is used, and only its service-enabled callback
     * continues the flow.
     */
    private void ensureLocationPermission(CustomActivity activity) {
        if (CalveRelUtils.isInvalidMac(platformDevice.getDeviceId())) {
            removeOfflineDevice(activity, platformDevice.getDeviceId());
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            activity.requestPermissionsWithTip(getResources().getString(R.string.loaction_permission_to_connect), this::onCoarseLocationGranted, this::onFineLocationGranted,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        } else {
            activity.requestLocationPermissions(getResources().getString(R.string.loaction_permission_to_connect),
                    getResources().getString(R.string.may_no_location_permission_or_service),
                    getResources().getString(R.string.loaction_service_to_connect),
                    this::onLocationServiceEnabled, null);
        }
    }

    private void resetState() {

    }

    private void clearFourGStatus() {
        if (null != snapshotAdapter) {
            snapshotAdapter.set4gConnected(false);
        }
    }

    /**
     * Acts only for a plugin without tire-pressure support: it hides the interconnect container,
     * reweights alarm to 1 and help to 2 so the row fills the gap, and hides the TP card. The
     * casts require both containers to sit in a LinearLayout.
     */
    private void applyTirePressVisibility() {
        if (null != platformDevice && !calveRelFactory.findByPlugin(platformDevice.getPlugin()).supportTirePress()) {
            if (null != interconnectContainer) {
                interconnectContainer.setVisibility(View.GONE);
            }
            if (null != alarmContainer) {
                LinearLayout.LayoutParams alarmParams = (LinearLayout.LayoutParams) alarmContainer.getLayoutParams();
                alarmParams.weight = 1.0F;
                alarmContainer.setLayoutParams(alarmParams);
            }
            if (null != helpContainer) {
                LinearLayout.LayoutParams helpParams = (LinearLayout.LayoutParams) helpContainer.getLayoutParams();
                helpParams.weight = 2.0F;
                helpContainer.setLayoutParams(helpParams);
            }
            if (null != snapshotAdapter) {
                snapshotAdapter.setHideTp(true);
            }
        }
    }

    /**
     * Null info or a null IMSI shows "--", and a total of 0 shows the expired text. Otherwise
     * remaining is total minus used, formatted with base unit B and 2 digits. Example: total
     * 1048576 and used 524288 leave 524288 bytes to format.
     */
    private void updateTrafficInfo(SimCardInfo cardInfo) {
        if (null != fourGStatusText) {
            if (null == cardInfo || null == cardInfo.getImsi()) {
                fourGStatusText.setText(getResources().getString(R.string.dc_snapshot_device_4g_left, "--"));
            } else {
                if (cardInfo.getTotal() == 0) {
                    fourGStatusText.setText(R.string.dc_4g_sim_traffic_expire);
                } else {
                    long total = cardInfo.getTotal() - cardInfo.getUsed();
                    // A negative total, or used above total, shows a size of 0 instead of a
                    // negative amount.
                    String remain = cardInfo.getTotal() > 0 && total >= 0 ? FileUtil.formatSize(total, "B", 2) : FileUtil.formatSize(0, "B", 2);
                    fourGStatusText.setText(getResources().getString(R.string.dc_snapshot_device_4g_left, remain));
                }
            }
        }
    }

    private void showNoOfficialTraffic() {
        if (null != fourGStatusText) {
            fourGStatusText.setText(R.string.dc_4g_sim_traffic_no_official);
        }
    }

    /**
     * Writes the activate-4G prompt only when there is no detail or no plugin device id; otherwise
     * the text is left for SimCardInfo updates.
     */
    private void updateSimPluginState(SimPluginDetail simPluginDetail) {
        boolean state = null == simPluginDetail || TextUtils.isEmpty(simPluginDetail.getPluginDeviceId());
        if (null != fourGStatusText) {
            if (state) {
                //未激活
                fourGStatusText.setText(R.string.dc_4g_sim_traffic_active_4g);
            }
        }
    }

    /**
     * Only plugins with tire-pressure support update the grid's TP connection; for the others
     * applyTirePressVisibility has already hidden the TP card.
     */
    private void updateTirePressState(boolean hasPress) {
        if (null != platformDevice) {
            if (calveRelFactory.findByPlugin(platformDevice.getPlugin()).supportTirePress()) {
                if (null != snapshotAdapter) {
                    snapshotAdapter.setTpConnected(hasPress);
                }
            }
        }
    }

    /**
     * Three-column grid, with the same span of 3 given to the adapter. Each card type calls the
     * handler used by its container, while ADD_4G and ADD_TP open their pages directly; card types
     * not listed are ignored.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        if (null == recyclerView) {
            return;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        snapshotAdapter = new CardGridAdapter(getContext(), 3, new Consumer<CardGridAdapter.CardType>() {
            @Override
            public void accept(CardGridAdapter.CardType cardType) throws Exception {
                switch (cardType) {
                    case P2P:
                        onP2PClick();
                        break;
                    case FENCE:
                        onFenceClick();
                        break;
                    case TRAFFIC:
                        onTrafficClick();
                        break;
                    case OUT_POWER:
                        onOutPowerClick();
                        break;
                    case LOC:
                        onLocationClick();
                        break;
                    case TP:
                        // Unlike onInterconnectClick, the TP card skips the throttle, the empty-id
                        // check and the stored-device check before starting the chain.
                        tirePressMode = Boolean.TRUE;
                        registerLifecycleListener();
                        break;
                    case ALARM:
                        onAlarmClick();
                        break;
                    case ADD_4G:
                        openActivePluginPage();
                        break;
                    case ADD_TP:
                        openTirePressBind();
                        break;
                }
            }
        });
        recyclerView.setAdapter(snapshotAdapter);
    }

    /**
     * A device marked as local data is deleted from the database at once. Any other device is
     * first deleted through the offline-device request with a progress dialog, and removed from
     * the database only on success. Both success paths post an auto refresh; on error the row
     * stays.
     */
    private void removeOfflineDevice(CustomActivity activity, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        DBDevice offlineDevice = DeviceDatabase.getInstance(getContext()).getDevice(deviceId);

        if (null == offlineDevice) {
            return;
        }

        // getLocalData is a Boolean that may be null, and null counts as not local.
        if (null != offlineDevice.getLocalData() && offlineDevice.getLocalData()) {
            DeviceDatabase.getInstance(getContext()).deleteDevice(offlineDevice.getDeviceId());
            CalveRelUtils.postAutoRefresh(getContext());
            return;
        }

        if (activity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) activity).showDefaultProgressDialog();
        }
        com.mibetro.calverel.interactor.offlineDeviceApi.DeleteDevice request = new com.mibetro.calverel.interactor.offlineDeviceApi.DeleteDevice(BaseApplication.fromContext(getContext()), new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String msg) {
                if (activity instanceof BaseProjectActivity) {
                    ((BaseProjectActivity) activity).dismissProgressDialog();
                }
            }

            @Override
            public void onResponse(Boolean object) {
                if (activity instanceof BaseProjectActivity) {
                    ((BaseProjectActivity) activity).dismissProgressDialog();
                }
                DeviceDatabase.getInstance(getContext()).deleteDevice(offlineDevice.getDeviceId());
                CalveRelUtils.postAutoRefresh(getContext());
            }
        });
        request.deleteDevice(offlineDevice);
    }

    private void noopHelp() {
    }

    /**
     * Both touch overrides delegate to the handler holding the listeners registered in
     * onFinishInflate.
     */
    @Override
    public boolean hasClickableAt(float x, float y) {
        return viewClickHelper.hasClickableAt(x, y);
    }

    @Override
    public boolean handleTouch(float x, float y) {
        return viewClickHelper.handleTouch(x, y);
    }
}
