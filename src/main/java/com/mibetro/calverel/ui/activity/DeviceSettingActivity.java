/*
 * Device settings screen. At creation it reads the stored device record, sets the static
 * connection keys on MainActivity depending on whether the model supports BLE, and picks one of
 * three adapter and presenter pairs from the plugin name and model type code. The presenter is
 * held as a BackPresenter; it receives activity results, and on each resume gets either onBack or
 * onDataChanged. An intent extra type of 3 changes three things: it starts a bounded device-state
 * poll, calls onBack on resume, and makes the back press disconnect from the device before
 * finishing.
 */
package com.mibetro.calverel.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.CardvStateManager;
import com.mibetro.calverel.manager.ConnectionManager;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter2;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter3;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter4;
import com.mibetro.calverel.ui.presenter.impl.HisiSettingPresenter;
import com.mibetro.calverel.ui.presenter.impl.DeviceSettingPresenter;
import com.mibetro.calverel.ui.presenter.impl.DeviceSettingsPresenter;
import com.mibetro.calverel.ui.presenter.BackPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

public class DeviceSettingActivity extends BaseDeviceActivity {

    private static final String TAG = "DeviceSettingActivity";

    public RecyclerView recyclerView;
    private SettingMenuAdapter4 modernAdapter;
    private SettingMenuAdapter3 legacyAdapter;
    private BackPresenter settingPresenter;
    /**
     * Read from the "type" intent extra with 0 as default; 3 is the only value this class tests
     * for.
     */
    int pageType = 0;

    ActionDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_setting));
        pageType = getIntent().getIntExtra("type", pageType);
        // Requires a stored record for deviceId, since its getters are called without a null
        // check.
        DBDevice dbDevice = DeviceDatabase.getInstance(this).getDevice(deviceId);
        // BLE-capable models use the Wi-Fi public key with no connect key; other models use the
        // stored connect key with no public key. Both statics are assigned every time, so no key
        // from an earlier device is left in place.
        if (CalveRelManager.getInstance(this).findByTypeAndModule(dbDevice.getType(), dbDevice.getModule())
                .supportBLE()) {
          MainActivity.connectKey = null;
          MainActivity.wifiPublicKey = dbDevice.getWifiPublicKey();
        } else {
          MainActivity.connectKey = dbDevice.getConnectKey();
          MainActivity.wifiPublicKey = null;
        }

        if (pageType == 3) {
            // Starts the count at 0; pollDeviceState sends a request only when the model type code
            // is 1.
            pollDeviceState(0);
        }

        initSettingList();
    }

    private void initSettingList() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The exact plugin name is tested before the model type code, so that plugin always gets
        // SettingMenuAdapter2 and DeviceSettingsPresenter, whatever its type code.
        if ("Mai10A04MstarDashCam".equals(getPluginName())) {
            SettingMenuAdapter2 settingMenuAdapter = new SettingMenuAdapter2(this);
            settingPresenter = new DeviceSettingsPresenter(DeviceSettingActivity.this, settingMenuAdapter);
            recyclerView.setAdapter(settingMenuAdapter);
        } else if (CalveRelUtils.getModelTypeCode(getPluginName()) == 1) {
            modernAdapter = new SettingMenuAdapter4(DeviceSettingActivity.this);
            settingPresenter = new HisiSettingPresenter(DeviceSettingActivity.this, modernAdapter);

            recyclerView.setAdapter(modernAdapter);
        } else {
            legacyAdapter = new SettingMenuAdapter3(DeviceSettingActivity.this);
            settingPresenter = new DeviceSettingPresenter(DeviceSettingActivity.this, legacyAdapter);
            recyclerView.setAdapter(legacyAdapter);
        }
    }

    // Retries up to three times, two seconds apart, while the device reports failure
    private void pollDeviceState(final int times) {
        // Ends the retry chain once the activity is going away, because retries arrive as delayed
        // posts.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Requests go out only for times 0, 1 and 2: the first call plus at most two retries.
        if (times < 3 && CalveRelUtils.getModelTypeCode(getPluginName()) == 1) {
            CardvStateManager.getInstance(this)
                    .startRecording((sd, status) -> onPollResult(times, sd, status));
        }
    }

    /**
     * Unbinds the process from the device network, then has CalveRelUtils check the Wi-Fi
     * connection using the application context.
     */
    private void disableWifi() {
        WifiNetworkUtils.unbindProcessFromNetwork(this);
        CalveRelUtils.checkWifiConnection(getApplicationContext());
    }

    /**
     * Schedules a retry 2 s later only when sd is false; a true sd ends the chain, and status is
     * not read.
     */
    private void onPollResult(int times, Boolean sd, Integer status) throws Exception {
        if (!sd) {
            handler.postDelayed(() -> retryPoll(times), 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded unchanged to whichever presenter initSettingList chose; that presenter must
        // exist, because it is called without a check.
        settingPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressedSupport() {
        // For type 3 the back press always goes through exitSettings, which disconnects before
        // finishing.
        if (pageType == 3) {
            exitSettings();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Type 3 pages call onBack on every resume, including the first one; other pages refresh
        // their data.
        if (pageType == 3) {
            settingPresenter.onBack();
        } else {
            settingPresenter.onDataChanged();
        }
    }

    public void exitSettings() {
        disconnectDevice();
        finish();
    }

    public void disconnectDevice() {
        // While still on the device's Wi-Fi (matched by the device key as BSSID), the session ends
        // and recording stops, and the network is released 300 ms later. Otherwise both managers
        // are reset and the process is unbound at once.
        if (WifiNetworkUtils.isConnectedToBssid(this, getDeviceKey())) {
            ConnectionManager.getInstance(this).endSession();
            CardvStateManager.getInstance(this).stopRecording();
            handler.postDelayed(() -> disableWifi(), 300);
        } else {
            ConnectionManager.getInstance(this).reset();
            CardvStateManager.getInstance(this).reset();
            WifiNetworkUtils.unbindProcessFromNetwork(this);
        }
    }

    private void retryPoll(int times) {
        // Called from the delayed post in onPollResult; the incremented count is what bounds the
        // chain at three requests.
        pollDeviceState(times + 1);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing when loadingDialog was never created or is not showing.
     */
    public void dismissLoadingDialog2() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
