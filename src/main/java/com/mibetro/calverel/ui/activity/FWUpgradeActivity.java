/*
 * Shows available firmware updates for the connected device and pushes the downloaded firmware to
 * it. Update info arrives as JSON for a main image and an optional 4G-module image, from the
 * intent or saved state. The activity finishes if both are missing, or if the main one is missing
 * under OTA modes 0, 1 or 2. The OTA mode picks one of four push presenters; it is registered as a
 * lifecycle observer and started from the confirm dialog. refreshOtaCards fills one card per
 * available image, and the direct-push flag drives connection-key setup on entry and network
 * cleanup on back.
 */
package com.mibetro.calverel.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.DBDeviceOtaInfo;
import com.mibetro.calverel.model.config.OtaConfig;
import com.mibetro.calverel.ui.presenter.ResultPresenter;
import com.mibetro.calverel.ui.presenter.impl.HisiOta2PushPresenterImpl;
import com.mibetro.calverel.ui.presenter.impl.HisiOtaPushPresenterImpl;
import com.mibetro.calverel.ui.presenter.impl.NewOtaPushPresenterImpl;
import com.mibetro.calverel.ui.presenter.impl.OtaPushPresenterImpl;
import com.mibetro.calverel.ui.view.OtaCardView;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import functions.Consumer;

public class FWUpgradeActivity extends BaseDeviceActivity {

    /**
     * Keys shared by the intent extras and the saved state, so both paths read the same fields.
     */
    public static final String DIRECT_PUSH_KEY = "direct_push";
    public static final String OTA_INFO_KEY = "ota_info";
    public static final String PLUGIN_4G_OTA_INFO_KEY = "plugin_4g_ota_info";
    private OtaCardView pluginCardView;
    private OtaCardView plugin4gCardView;
    /**
     * True when the screen was opened to push right away. onCreate then sets connection keys on
     * MainActivity, and back navigation undoes the network binding.
     */
    private boolean directPush;
    private DBDeviceOtaInfo otaInfo;
    private DBDeviceOtaInfo plugin4gOtaInfo;
    private ImageView deviceIcon;
    private View pushButton;
    /**
     * Raw JSON is kept beside the parsed objects so onSaveInstanceState can store it unchanged.
     */
    String otaInfoJson;
    String plugin4gOtaInfoJson;
    private ResultPresenter pushPresenter;
    /**
     * Built in onCreate from a localized pattern with the English locale; formatReleaseTime
     * depends on it.
     */
    private SimpleDateFormat dateFormat;
    private CloudDownloadHelper downloadHelper;

    private void initViews() {
        applyBarBackgroundColor(getResources().getColor(R.color.dc_bg_color_f7f7f7));
        deviceIcon = findViewById(R.id.device_icon);
        pluginCardView = (OtaCardView) findViewById(R.id.plugin_view);
        plugin4gCardView = (OtaCardView) findViewById(R.id.plugin_4g_view);
        pushButton = findViewById(R.id.push);
        // Each tap registers a result callback on the presenter. True opens the push confirmation
        // and false shows a toast.
        pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushPresenter.setResultCallback(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean enable) throws Exception {
                        if (enable) {
                            showPushConfirmDialog();
                        } else {
                            Toast.makeText(FWUpgradeActivity.this, R.string.tip_check_ota_push_dr0011, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private void showPushConfirmDialog() {
        // With neither image available there is nothing to push, so no dialog is shown.
        if (otaInfo == null && plugin4gOtaInfo == null) {
            return;
        }
        ActionDialog dialog = new ActionDialog(FWUpgradeActivity.this);
        dialog.setMessage(getString(R.string.dc_device_ota_push_alert));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The push begins only after the user confirms.
                pushPresenter.start();
            }
        });
        dialog.show();
    }

    /**
     * Reads the release time as epoch milliseconds; a null release time shows today's date
     * instead.
     */
    public String formatReleaseTime(DBDeviceOtaInfo otaInfo) {
        return otaInfo.getReleaseTime() != null ? dateFormat.format(new Date(otaInfo.getReleaseTime())) : dateFormat.format(new Date());
    }

    @Override
    public void onBackPressedSupport() {
        // After normal back handling, a direct push also unbinds the process from the network and
        // rechecks Wi-Fi. It then sends the finish broadcast naming DeviceUpgradeActivity.
        super.onBackPressedSupport();
        if (directPush) {
            WifiNetworkUtils.unbindProcessFromNetwork(this);
            CalveRelUtils.checkWifiConnection(this);
            BaseProjectActivity.sendFinishActivityBroadcast(this, true, DeviceUpgradeActivity.class.getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_fw_upgrade);
        setTitle(R.string.fw_version);
        // Saved state takes priority so recreation keeps the same update info. Missing values
        // default to empty strings, which the check below treats as absent.
        if (savedInstanceState != null) {
            directPush = savedInstanceState.getBoolean(DIRECT_PUSH_KEY);
            otaInfoJson = savedInstanceState.getString(OTA_INFO_KEY, "");
            plugin4gOtaInfoJson = savedInstanceState.getString(PLUGIN_4G_OTA_INFO_KEY, "");
        } else {
            directPush = getIntent().getBooleanExtra(DIRECT_PUSH_KEY, false);
            otaInfoJson = getIntent().getStringExtra(OTA_INFO_KEY);
            plugin4gOtaInfoJson = getIntent().getStringExtra(PLUGIN_4G_OTA_INFO_KEY);
        }
        if (TextUtils.isEmpty(otaInfoJson) && TextUtils.isEmpty(plugin4gOtaInfoJson)) {
            LogUtils.log("dc FWUpgradeActivity", "no any ota info ");
            finish();
            return;
        }
        if (directPush) {
            // These MainActivity static fields are shared state. BLE devices get the Wi-Fi public
            // key and no connect key; other devices get the connect key and no public key.
            if (getCalveRel().supportBLE()) {
                MainActivity.connectKey = null;
                MainActivity.wifiPublicKey = getDevice().getWifiPublicKey();
            } else {
                MainActivity.connectKey = getDevice().getConnectKey();
                MainActivity.wifiPublicKey = null;
            }
        }

        dateFormat = new SimpleDateFormat(getString(R.string.dc_date_format_yyyyMMdd), Locale.ENGLISH);

        if (!TextUtils.isEmpty(otaInfoJson)) {
            otaInfo = JsonUtils.fromJson(otaInfoJson, DBDeviceOtaInfo.class);
        }
        if (!TextUtils.isEmpty(plugin4gOtaInfoJson)) {
            plugin4gOtaInfo = JsonUtils.fromJson(plugin4gOtaInfoJson, DBDeviceOtaInfo.class);
        }


        downloadHelper = new CloudDownloadHelper(FWUpgradeActivity.this, CalveRelUtils.getOtaPath(),
                5);

        // The presenter depends on the device's OTA mode
        OtaConfig otaConfig = CalveRelUtils.getOtaConfig(getCalveRel());
        // Modes 0 to 2 read the main image's URL below, so they need otaInfo. Any other mode
        // passes both infos, either of which may be null, to HisiOta2PushPresenterImpl.
        if (otaInfo == null && (0 == otaConfig.otaMode || 1 == otaConfig.otaMode || 2 == otaConfig.otaMode)) {
            LogUtils.log("dc FWUpgradeActivity", "no main ota info for ota mode " + otaConfig.otaMode);
            finish();
            return;
        }
        // Modes 0 to 2 push the cached file for the main image's URL. Mode 1 adds the config and
        // MD5, and mode 2 adds the MD5 and version.
        if (0 == otaConfig.otaMode) {
            File file = downloadHelper.getCacheFile(otaInfo.getFileUrl());
            pushPresenter = new OtaPushPresenterImpl(FWUpgradeActivity.this,
                    file);
        } else if (1 == otaConfig.otaMode) {
            File file = downloadHelper.getCacheFile(otaInfo.getFileUrl());
            pushPresenter = new NewOtaPushPresenterImpl(FWUpgradeActivity.this,
                    otaConfig, file, otaInfo.getFileMd5());
        } else if (2 == otaConfig.otaMode) {
            File file = downloadHelper.getCacheFile(otaInfo.getFileUrl());
            pushPresenter = new HisiOtaPushPresenterImpl(FWUpgradeActivity.this,
                    file, otaInfo.getFileMd5(), otaInfo.getVersion());
        } else {
            pushPresenter = new HisiOta2PushPresenterImpl(FWUpgradeActivity.this,
                    otaConfig, downloadHelper, otaInfo, plugin4gOtaInfo);
        }
        // Ties the presenter to this activity's lifecycle. pushPresenter must be set before
        // initViews, whose click handler uses it.
        getLifecycle().addObserver(pushPresenter);

        initViews();
        refreshOtaCards();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DIRECT_PUSH_KEY, directPush);
        outState.putString(OTA_INFO_KEY, otaInfoJson);
        outState.putString(PLUGIN_4G_OTA_INFO_KEY, plugin4gOtaInfoJson);
    }

    /**
     * Each card is shown only when its update info is present; the device icon comes from the
     * plugin illustration.
     */
    public void refreshOtaCards() {
        deviceIcon.setImageResource(getCalveRel().getPluginIllustration());
        if (otaInfo != null) {
            pluginCardView.setVisibility(View.VISIBLE);
            pluginCardView.bindData(getString(R.string.dc_ota_last_version),
                    formatReleaseTime(otaInfo),
                    otaInfo.getFileSize(),
                    otaInfo.getVersion(),
                    otaInfo.getDesc());
        } else {
            pluginCardView.setVisibility(View.GONE);
        }
        if (plugin4gOtaInfo != null) {
            plugin4gCardView.setVisibility(View.VISIBLE);
            plugin4gCardView.bindData(getString(R.string.dc_4g_ota_last_version),
                    formatReleaseTime(plugin4gOtaInfo),
                    plugin4gOtaInfo.getFileSize(),
                    plugin4gOtaInfo.getVersion(),
                    plugin4gOtaInfo.getDesc());
        } else {
            plugin4gCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets keep-screen-on through deviceIcon, which holds the screen on while that view is
     * visible.
     */
    public void setKeepScreenOn(boolean keep) {
        deviceIcon.setKeepScreenOn(keep);
    }

}
