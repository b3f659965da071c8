/*
 * Runs a firmware upgrade screen in three stages: checking versions, downloading packages, then
 * handing off to a device connection. onCreate restores the device id and plugin JSON.
 * checkVersions then zips the main-device OTA lookup with an optional 4G plugin lookup and stores
 * the pair in deviceVersionInfo and pluginVersionInfo. refreshOtaCards turns that pair into the
 * two upgrade flags. refreshDownloadState rebuilds downloadInfos from those flags and switches the
 * bottom button between download and direct push, depending on what is already cached, so it
 * relies on refreshOtaCards having run first. The push path may ask for Bluetooth and location
 * permissions before opening the device's main screen.
 */
package com.mibetro.calverel.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceOtaInfo;
import com.mibetro.calverel.model.DeviceVersionInfo;
import com.mibetro.calverel.model.SimPluginDetail;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.view.OtaCardView;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DeviceOtaChecker;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.model.DownloadInfo;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.gyf.immersionbar.ImmersionBar;

import app.constants.AnalyticsEvents;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen that checks firmware updates for a calverel and, when the OTA config names a 4G file, for
 * its 4G plugin. It downloads the packages into the OTA cache and, once every package is cached,
 * offers to connect to the device so they can be pushed.
 */
public class DeviceUpgradeActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_ID = "deviceId";
    private static final String EXTRA_PLUGIN_DETAIL = "plugindetail";

    /**
     * Set only in refreshOtaCards and read by refreshDownloadState and the analytics calls, so
     * both flags stay false until a version check succeeds.
     */
    private boolean deviceUpgradeAvailable;
    private boolean pluginUpgradeAvailable;
    /**
     * Rebuilt from scratch on every refreshDownloadState, with the main-device package first and
     * then the 4G plugin package; startDownload passes exactly this list to the download helper.
     */
    private List<DownloadInfo> downloadInfos;

    private View stateContainer;
    private ImageView stateIcon;
    private TextView stateInfoText;
    private TextView stateInfoText2;
    private TextView stateVersionText;
    private TextView retryButton;
    private View infoView;
    private TextView downloadButton;

    private OtaCardView pluginOtaCard;
    private OtaCardView plugin4gOtaCard;

    private View bottomContainer;
    private ImageView deviceIconView;

    /**
     * Results of the last successful check: element 0 of the zipped list is the main device and
     * element 1 the 4G plugin. When no 4G file is configured, the plugin entry is a freshly
     * constructed DeviceVersionInfo.
     */
    private DeviceVersionInfo deviceVersionInfo, pluginVersionInfo;
    /**
     * Raw JSON from the intent or saved state. onSaveInstanceState keeps this string rather than
     * pluginDetail, so edits made to pluginDetail inside checkVersions are not carried across
     * recreation.
     */
    private String pluginDetailJson;

    /**
     * Display name shown under the up-to-date message; it stays empty until loadDeviceName
     * delivers a value.
     */
    private String deviceInfoText = "";
    private String deviceId;
    private CalveRel calveRel;
    private SimPluginDetail pluginDetail;
    private CloudDownloadHelper downloadHelper;
    private SimpleDateFormat dateFormat;
    /**
     * Holds whichever ActionDialog was built last, push or delete, so that onDestroy can dismiss
     * it.
     */
    private ActionDialog dialog;

    /**
     * Ignores rapid repeat taps. For BLE-capable calverels, connectDevice is wrapped in a
     * ConnectRunnable so it runs only after the Bluetooth permission request; otherwise it
     * connects straight away.
     */
    private void onConnectClick(DBDevice device, View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (calveRel != null && calveRel.supportBLE()) {
            ActivityNavigator.requestBluetoothPermission(DeviceUpgradeActivity.this, null,
                    new ConnectRunnable(this, device));
        } else {
            connectDevice(device);
        }
    }

    /**
     * Confirmation before pushing. Cancel has no listener and just closes the dialog, while the
     * right button goes through onConnectClick so the click throttle and the Bluetooth check still
     * apply.
     */
    private void showDirectPushDialog(DBDevice device, View v) {
        dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.dc_device_ota_direct_push_alert));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.dc_connect_immediately), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConnectClick(device, v);
            }
        });
        dialog.show();
    }

    /**
     * Passed to downloadHelper.downloadList, which reports back with a Boolean; all handling is
     * delegated to onPermissionResult.
     */
    Consumer<Boolean> permissionCallback = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean granted) throws Exception {
            onPermissionResult(granted);
        }
    };

    /**
     * When the Boolean is true and a main-device upgrade exists, sends the OTA analytics event
     * with code "1". The lookup and event sit in a catch-all so a failed device read cannot block
     * the refresh, and refreshDownloadState runs in either case so the button matches what is now
     * cached.
     */
    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            try {
                DBDevice device = DeviceDatabase.getInstance(DeviceUpgradeActivity.this).getDevice(deviceId);
                if (deviceUpgradeAvailable) {
                    AnalyticsEvents.sendOtaEvent(
                            "1",
                            deviceVersionInfo.info.getVersion(),
                            device.getType(), device.getModule(), device.getChannel());
                }
            } catch (Exception ignored) {
            }
        }
        refreshDownloadState();
    }

    /**
     * Reads the device record and stores its display name in deviceInfoText. The Observable has no
     * scheduler operator, so the database read runs on the subscribing thread, which here is the
     * thread calling onCreate.
     */
    private void loadDeviceName(final String deviceId) {
        addDisposable(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                e.onNext(CalveRelUtils.getDeviceDisplayName(DeviceDatabase.getInstance(DeviceUpgradeActivity.this).getDevice(deviceId)));
                e.onComplete();
            }
        }).subscribe(new Consumer<String>() {
                  @Override
                  public void accept(String s) throws Exception {
                      deviceInfoText = s;
                  }
              }
        ));
    }

    /**
     * For a main-device upgrade, sends the analytics event with code "0" and ignores any failure
     * in that lookup. It then hands the current downloadInfos to downloadHelper, with
     * permissionCallback to receive its Boolean result.
     */
    private void startDownload() {
        try {
            DBDevice device = DeviceDatabase.getInstance(DeviceUpgradeActivity.this).getDevice(deviceId);
            if (deviceUpgradeAvailable) {
                AnalyticsEvents.sendOtaEvent(
                        "0",
                        deviceVersionInfo.info.getVersion(),
                        device.getType(), device.getModule(), device.getChannel());
            }
        } catch (Exception ignored) {
        }
        downloadHelper.downloadList(downloadInfos, permissionCallback);
    }

    /**
     * Derives the two upgrade flags and shows the up-to-date state when neither is set. Otherwise
     * it binds the matching cards and continues to refreshDownloadState.
     */
    private void refreshOtaCards() {
        // For the main device with fetched OTA info, an empty current version already counts as an available upgrade.
        deviceUpgradeAvailable = deviceVersionInfo.info != null &&
                (TextUtils.isEmpty(deviceVersionInfo.currentVersion) ||
                VersionUtils.isNewer(deviceVersionInfo.currentVersion, deviceVersionInfo.info.getVersion()));
        // The plugin needs a non-empty current version as well as fetched info with a newer
        // version. An empty plugin version therefore rules the plugin out even when info is
        // present, which is the reverse of the main-device rule above.
        pluginUpgradeAvailable = !TextUtils.isEmpty(pluginVersionInfo.currentVersion) &&
                (pluginVersionInfo.info != null &&
                        VersionUtils.isNewer(pluginVersionInfo.currentVersion, pluginVersionInfo.info.getVersion()));

        // Returning here leaves downloadInfos and the bottom buttons untouched; showUpToDate hides
        // the bottom container instead.
        if (!deviceUpgradeAvailable && !pluginUpgradeAvailable) {
            showUpToDate();
            return;
        }

        if (deviceUpgradeAvailable) {
            if (deviceVersionInfo != null) {
                // pluginOtaCard carries the main device's package and plugin4gOtaCard the 4G
                // plugin's; each card is bound only when its own flag is set.
                pluginOtaCard.setVisibility(View.VISIBLE);
                pluginOtaCard.bindData(
                        getString(R.string.dc_ota_last_version),
                        formatReleaseTime(deviceVersionInfo.info),
                        deviceVersionInfo.info.getFileSize(),
                        deviceVersionInfo.info.getVersion(),
                        deviceVersionInfo.info.getDesc());
            } else {
                pluginOtaCard.setVisibility(View.GONE);
            }
        }

        if (pluginUpgradeAvailable) {
            if (pluginVersionInfo != null) {
                plugin4gOtaCard.setVisibility(View.VISIBLE);
                plugin4gOtaCard.bindData(
                        getString(R.string.dc_4g_ota_last_version),
                        formatReleaseTime(pluginVersionInfo.info),
                        pluginVersionInfo.info.getFileSize(),
                        pluginVersionInfo.info.getVersion(),
                        pluginVersionInfo.info.getDesc());
            } else {
                plugin4gOtaCard.setVisibility(View.GONE);
            }
        }

        // Reached only with at least one flag set, so the downloadInfos rebuilt here is never
        // empty.
        refreshDownloadState();
    }

    /**
     * Launches the screen. The plugin detail travels as JSON under EXTRA_PLUGIN_DETAIL and is left
     * out when null, in which case onCreate skips parsing and pluginDetail stays null.
     */
    public static void start(Activity activity, String deviceId, SimPluginDetail pluginDetail) {
        Intent intent = new Intent(activity, DeviceUpgradeActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        if (pluginDetail != null) {
            intent.putExtra(EXTRA_PLUGIN_DETAIL, JsonUtils.toJson(pluginDetail));
        }
        activity.startActivity(intent);
    }

    /**
     * Builds one request that pairs the main-device lookup with a 4G plugin lookup. On success it
     * stores the pair and refreshes the cards; on failure it shows the error state with a retry
     * button.
     */
    private void checkVersions() {
        showChecking();
        retryButton.setVisibility(View.GONE);

        Observable<List<DeviceVersionInfo>> requestAll;
        Observable<DeviceVersionInfo> deviceVersion = DeviceOtaChecker.fetchDeviceOta(this, calveRel, deviceId);
        Observable<DeviceVersionInfo> pluginVersionObservable;
        // The plugin lookup runs only when the OTA config names a 4G file. Otherwise
        // Observable.just supplies one blank DeviceVersionInfo, so zip still has a second source
        // that emits once.
        if (!TextUtils.isEmpty(CalveRelUtils.getOtaConfig(calveRel).ota4gFileName)) {
            // A detail with a positive channel but no plugin device id gets an id built from the
            // channel and the plugin, and its software version is set to "0.0.1". That version
            // becomes currentVersion in the mapping below, so the non-empty check in
            // refreshOtaCards passes. The edit mutates pluginDetail itself, so a retry takes the
            // else branch as long as the built id is non-null.
            if (pluginDetail != null && pluginDetail.getPluginDeviceId() == null && pluginDetail.getPluginDeviceChannel() > 0) {
                pluginDetail.setPluginDeviceId(DeviceOtaChecker.buildPluginDeviceId(String.valueOf(pluginDetail.getPluginDeviceChannel()), calveRel.getPlugin()));
                pluginDetail.setPluginSoftWareVersion("0.0.1");
                pluginVersionObservable = DeviceOtaChecker.fetchPluginOtaInfo(this, pluginDetail).map(new Function<DBDeviceOtaInfo, DeviceVersionInfo>() {
                    @Override
                    public DeviceVersionInfo apply(@NonNull DBDeviceOtaInfo dbDeviceOtaInfo) throws Exception {
                        DeviceVersionInfo deviceVersionInfo = new DeviceVersionInfo();
                        deviceVersionInfo.currentVersion = pluginDetail.getPluginSoftWareVersion();
                        deviceVersionInfo.deviceId = pluginDetail.getPluginDeviceId();
                        deviceVersionInfo.info = dbDeviceOtaInfo;
                        return deviceVersionInfo;
                    }
                });
            } else {
                pluginVersionObservable = DeviceOtaChecker.fetchPluginOta(this, calveRel, deviceId, pluginDetail);
            }
        } else {
            pluginVersionObservable = Observable.just(new DeviceVersionInfo());
        }

        // A new list is created for each call and filled inside the zip function. The success
        // handler reads positions 0 and 1 from it, which match the device-then-plugin argument
        // order of zip.
        final List<DeviceVersionInfo> results = new ArrayList<>();
        requestAll = Observable.zip(deviceVersion, pluginVersionObservable,
                new BiFunction<DeviceVersionInfo, DeviceVersionInfo, List<DeviceVersionInfo>>() {
                    @Override
                    public @NonNull List<DeviceVersionInfo> apply(
                            @NonNull DeviceVersionInfo info, @NonNull DeviceVersionInfo info2) throws Exception {
                        results.add(info);
                        results.add(info2);
                        return results;
                    }
                });

        // If either lookup fails, zip fails as a whole and showCheckError offers a retry that
        // reruns this method.
        addDisposable(requestAll.compose(RxSchedulers.applySchedulers()).subscribe(
                new Consumer<List<DeviceVersionInfo>>() {
                    @Override
                    public void accept(List<DeviceVersionInfo> deviceVersionInfos) throws Exception {
                        deviceVersionInfo = results.get(0);
                        pluginVersionInfo = results.get(1);
                        // hideState stops the spinner before the cards appear; refreshOtaCards may
                        // then reopen the state container through showUpToDate.
                        hideState();
                        refreshOtaCards();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showCheckError();
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Below API level 27, asks for both location permissions and opens the device whether they are
     * granted or denied. From 27 on, requestLocationPermissions receives tip texts for the
     * permission and the location service, and only the callback given here opens the device.
     */
    final void connectDevice(final DBDevice device) {
        if (Build.VERSION.SDK_INT < 27) {
            requestPermissionsWithTip(getResources().getString(R.string.loaction_permission_to_connect),
                    () -> onPermissionGranted(device),
                    () -> onPermissionDenied(device),
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            requestLocationPermissions(getResources().getString(R.string.loaction_permission_to_connect),
                    getResources().getString(R.string.may_no_location_permission_or_service),
                    getResources().getString(R.string.loaction_service_to_connect),
                    () -> onLocationServiceEnabled(device), null);
        }
    }

    /**
     * Runs once every listed package is cached. The bottom button becomes direct push and the
     * title bar gains a delete action. The device record is read now, so the push dialog uses the
     * record as it was at this point.
     */
    private void showDeleteAction(final List<DownloadInfo> downloads) {
        final DBDevice device = DeviceDatabase.getInstance(this).getDevice(deviceId);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setText(getString(R.string.dc_device_ota_direct_push));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDirectPushDialog(device, v);
            }
        });

        setTitleBarMoreAction(R.drawable.ic_home_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionDialog(DeviceUpgradeActivity.this);
                dialog.setMessage(getString(R.string.vesion_delete_confirm));
                dialog.setLeftButton(getString(R.string.cancel), null);
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Deletes the cached file for each package in the list captured when
                            // the action was installed. An exception ends the loop early, but the
                            // refresh below still runs; with a file gone, it turns the button back
                            // into download.
                            for (final DownloadInfo downloadInfo : downloads) {
                                File cacheFile = downloadHelper.getCacheFile(downloadInfo.url);
                                if (cacheFile != null && cacheFile.exists()) {
                                    cacheFile.delete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refreshDownloadState();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Opens the device's main screen and finishes this one, so going back does not return to the
     * upgrade screen.
     */
    private void goToDevice(DBDevice device) {
        CalveRelUtils.startMainActivity(this, device.getDeviceId());
        finish();
    }

    /**
     * Binds views and resolves calveRel from deviceId. If no calverel is found, the screen
     * finishes before the cards and buttons are bound, and onCreate checks calveRel to stop there
     * too.
     */
    private void initViews() {
        stateContainer = findViewById(R.id.state_container);
        stateIcon = (ImageView) findViewById(R.id.state_icon);
        stateInfoText = (TextView) findViewById(R.id.state_info);
        stateInfoText2 = (TextView) findViewById(R.id.state_info2);
        stateVersionText = (TextView) findViewById(R.id.state_info_version_tv);
        retryButton = (TextView) findViewById(R.id.retry);
        infoView = findViewById(R.id.info);
        deviceIconView = (ImageView) findViewById(R.id.device_icon);
        calveRel = (CalveRel) CalveRelUtils.getPluginById(this, deviceId);
        if (calveRel == null) {
            finish();
            return;
        }
        deviceIconView.setImageResource(calveRel.getPluginIllustration());

        pluginOtaCard = (OtaCardView) findViewById(R.id.plugin_view);
        plugin4gOtaCard = (OtaCardView) findViewById(R.id.plugin_4g_view);

        bottomContainer = findViewById(R.id.bottom_container);
        downloadButton = (TextView) findViewById(R.id.download);
        // This storage-permission handler lasts only until refreshDownloadState installs its own
        // listener on the same button.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions(() -> runDownload(), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            private void runDownload() throws Exception {
                startDownload();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersions();
            }
        });
    }

    /**
     * Shows the current main-device version and the name from loadDeviceName. The bottom container
     * is hidden, so no download or push action can be reached.
     */
    public void showUpToDate() {
        stateContainer.setVisibility(View.VISIBLE);
        stateIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success_v2);
        stateInfoText.setText(R.string.dc_setting_device_ota_newer);
        stateInfoText2.setText(deviceInfoText);
        stateVersionText.setText(deviceVersionInfo.currentVersion);
        retryButton.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * Stops the spinner started by showChecking and exposes the retry button.
     */
    public void showCheckError() {
        showSnackById(com.mibetro.midrive.base.R.string.net_error);
        stateContainer.setVisibility(View.VISIBLE);
        stateIcon.clearAnimation();
        stateIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
        stateInfoText.setText(R.string.dc_setting_device_ota_check_error);
        retryButton.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    public void showChecking() {
        stateContainer.setVisibility(View.VISIBLE);
        stateIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_refresh);
        stateInfoText.setText(R.string.dc_setting_device_ota_checking);
        // Starts the spinner only when none is running, so a retry during a check does not restart
        // it. It turns 0 to 360 degrees about the icon's centre, one turn per 1000 ms, until
        // cleared.
        if (stateIcon.getAnimation() == null) {
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            stateIcon.startAnimation(rotateAnimation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_device_upgrade);
        setTitle(R.string.fw_version);

        // Saved state takes priority over the intent, so a recreated screen keeps the same device
        // id and plugin JSON.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
            pluginDetailJson = savedInstanceState.getString(EXTRA_PLUGIN_DETAIL);
        } else {
            Intent intent = getIntent();
            deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
            pluginDetailJson = intent.getStringExtra(EXTRA_PLUGIN_DETAIL);
        }
        // Release dates use a pattern from resources with the English locale.
        dateFormat = new SimpleDateFormat(getString(R.string.dc_date_format_yyyyMMdd), Locale.ENGLISH);
        // Packages are cached under the OTA path from CalveRelUtils, and getCacheFile on this
        // helper is how the screen decides whether each one is cached.
        downloadHelper = new CloudDownloadHelper(this, CalveRelUtils.getOtaPath(), 5);
        if (!TextUtils.isEmpty(pluginDetailJson)) {
            pluginDetail = JsonUtils.fromJson(pluginDetailJson, SimPluginDetail.class);
        }

        initViews();
        // initViews may already have called finish; in that case the version check and name lookup
        // are skipped.
        if (calveRel == null) {
            return;
        }
        checkVersions();
        loadDeviceName(deviceId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing before the activity goes away keeps its window
        // from leaking.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id and the raw JSON are saved; everything else is rebuilt by the fresh check in
        // onCreate.
        outState.putString(EXTRA_DEVICE_ID, deviceId);
        outState.putString(EXTRA_PLUGIN_DETAIL, pluginDetailJson);
    }

    /**
     * Rebuilds downloadInfos from the flags and checks each package against the download cache.
     * Any missing file keeps the download button; otherwise the screen switches to push and
     * delete. With both flags false the list is empty, the loop never runs, and the cached branch
     * is taken.
     */
    public void refreshDownloadState() {
        ImmersionBar.with(this).transparentStatusBar().init();
        applyLightDarkTheme(true, ContextCompat.getColor(this, R.color.dc_bg_color_f7f7f7));

        infoView.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        downloadInfos = new ArrayList<>();
        if (deviceUpgradeAvailable) {
            String md5 = deviceVersionInfo.info.getFileMd5();
            long filesize = deviceVersionInfo.info.getFileSize();
            String url = deviceVersionInfo.info.getFileUrl();
            final DownloadInfo downloadInfo = new DownloadInfo(url, md5, filesize);
            downloadInfos.add(downloadInfo);
        }
        if (pluginUpgradeAvailable) {
            String md5 = pluginVersionInfo.info.getFileMd5();
            long filesize = pluginVersionInfo.info.getFileSize();
            String url = pluginVersionInfo.info.getFileUrl();
            final DownloadInfo downloadInfo = new DownloadInfo(url, md5, filesize);
            downloadInfos.add(downloadInfo);
        }

        // For example, with both flags set and only the main-device file cached, the second lookup
        // finds no file, so uncomplete becomes true. The download button is then shown while
        // downloadInfos still lists both packages.
        boolean uncomplete = false;
        for (DownloadInfo info : downloadInfos) {
            File cacheFile = downloadHelper.getCacheFile(info.url);
            if (cacheFile != null && cacheFile.exists()) {
                continue;
            }
            uncomplete = true;
        }

        if (!uncomplete) {
            // 全部下载完成
            showDeleteAction(downloadInfos);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(R.string.downloada_now);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryClick(v);
                }
            });
            // Removes the delete action, so it appears only while every listed package is cached.
            hideTitleBarMore();
        }
    }

    /**
     * Uses the release time when one is present and the current date otherwise, so a card always
     * shows a date.
     */
    public String formatReleaseTime(DBDeviceOtaInfo item) {
        return item.getReleaseTime() != null ? dateFormat.format(new Date(item.getReleaseTime())) : dateFormat.format(new Date());
    }

    /**
     * Counterpart of showChecking: it also clears the spinner animation, not just the container.
     */
    public void hideState() {
        stateContainer.setVisibility(View.GONE);
        stateIcon.clearAnimation();
    }

    /**
     * Both permission outcomes on older APIs, and the location-service callback, lead to the same
     * hand-off through goToDevice.
     */
    private void onPermissionGranted(DBDevice device) throws Exception {
        goToDevice(device);
    }

    private void onPermissionDenied(DBDevice device) throws Exception {
        goToDevice(device);
    }

    private void onLocationServiceEnabled(DBDevice device) throws Exception {
        goToDevice(device);
    }

    /**
     * Bound to the download button once refreshDownloadState finds uncached packages. It starts
     * the download directly, without the storage permission prompt used by the listener from
     * initViews.
     */
    private void onRetryClick(View v) {
        startDownload();
    }
}
