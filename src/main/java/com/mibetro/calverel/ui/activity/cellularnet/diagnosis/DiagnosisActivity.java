/*
 * Runs a diagnosis flow for one device's cellular connection. onCreate looks up the device and its
 * CalveRel once, then loads DiagnosisStartFragment, and the fragments call back into this
 * activity's public methods. The activity holds shared state: the device, the CalveRel, the
 * pluginMatched flag, and the wwanDid, iccid and imsi values that applyDeviceInfo stores.
 * copyIccid and bindDevice read those values, so applyDeviceInfo has to run first for them to work
 * on real data. The flow ends by finishing at once, finishing behind a dialog, or handing off to
 * another activity.
 */
package com.mibetro.calverel.ui.activity.cellularnet.diagnosis;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.protobuf.nano.WwanProtos;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;

public class DiagnosisActivity extends BaseActivity {

    private static final String TAG = "DiagnosisActivity";
    public static final String EXTRA_DEVICE_ID = "deviceId";
    /**
     * Read from the saved state if there is one, otherwise from the launch intent. Both reads use
     * the literal key "deviceId", which onSaveInstanceState also writes.
     */
    private String deviceId;
    /**
     * Set in onCreate from whether the device has sub-devices. showMajorAlert uses it to choose
     * between a dialog and an immediate finish, and DiagnosisStartFragment uses it to choose the
     * next screen.
     */
    private boolean pluginMatched = false;
    private DeviceDatabase deviceManager;
    private CalveRel calveRel;
    private DBDevice device;
    /**
     * These three stay null until applyDeviceInfo stores them.
     */
    private String wwanDid;
    private String iccid;
    private String imsi;
    private String pluginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_4g_diagnosis);
        deviceManager = DeviceDatabase.getInstance(this);
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        } else {
            deviceId = getIntent().getStringExtra("deviceId");
        }
        // The assignment inside the condition stores the looked-up device, so device is non-null
        // past this check. An empty id or an unknown device throws IllegalArgumentException, and
        // the activity is never set up.
        if (TextUtils.isEmpty(deviceId) || (this.device = deviceManager.getDevice(deviceId)) == null) {
            LogUtils.d(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        calveRel = CalveRelManager.getInstance(this).findByDevice(device);
        // With no matching CalveRel, no fragment is loaded and the activity closes.
        if (calveRel == null) {    //  无对应plugin
            finish();
            LogUtils.i(TAG, " no calverel pluin find");
            return;
        }
        // Computed only after the CalveRel check, so it stays false when the activity closes
        // early.
        pluginMatched = deviceManager.hasSubDevices(deviceId);
        loadRootFragment(R.id.base_content, new DiagnosisStartFragment());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the id lets onCreate find the same device when the activity is recreated.
        outState.putString("deviceId", deviceId);
    }

    private void closeActivity(View view) {
        finish();
    }

    private void callCustomerService(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "4005550100");
        intent.setData(data);
        startActivity(intent);
    }

    public DBDevice getDevice() {
        return device;
    }

    public CalveRel getCalveRel() {
        return calveRel;
    }

    public Integer getDeviceType() {
        // A null type maps to -1 instead of failing when the Integer is unboxed.
        return device.getType() == null ? -1 : device.getType();
    }

    public String getPluginInfo() {
        return CalveRelUtils.getPluginName(this, getPluginName());
    }

    public boolean isPluginMatched() {
        return pluginMatched;
    }

    public void showMajorAlert() {
        // When the plugin does not match, finish runs at once with no dialog.
        if (isPluginMatched()) {
            ActionDialog dialog = new ActionDialog(this);
            dialog.setTitle(getString(R.string.dc_diagnosis_major_alert_title));
            dialog.setMessage(getString(R.string.dc_diagnosis_tirePressure_alert));
            dialog.setSingleButton(getString(R.string.know), this::closeActivity);
            dialog.show();
        } else {
            finish();
        }
    }

    public void showCustomerServiceDialog() {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.dc_diagnosis_customer_service, "400-555-0100"));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.dc_diagnosis_call), this::callCustomerService);
        dialog.show();
    }

    public void copyIccid() {
        // A null or empty iccid makes this a no-op with no toast. Otherwise the trimmed value is
        // copied.
        if (!TextUtils.isEmpty(iccid)) {
            ClipboardManager clipboardManager = (ClipboardManager) BaseApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, iccid.trim());
            clipboardManager.setPrimaryClip(clipData);
            showToast(getString(R.string.dc_diagnosis_iccid_copied));
        }
    }

    public String getPluginName() {
        // A null lookup result is not cached, so each call repeats the lookup until a plugin is
        // found.
        if (TextUtils.isEmpty(pluginName)) {
            IPlatformPlugin plugin = CalveRelUtils.getPluginById(this, deviceId);
            pluginName = plugin != null ? plugin.getPlugin() : null;
        }
        return pluginName;
    }

    public void openActivePlugin() {
        Intent intent = new Intent(this, ActivePluginActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        startActivity(intent);
        // Finishing after starting the next activity keeps back navigation from returning to this
        // diagnosis.
        finish();
    }

    public void bindDevice() {
        // Looks up a CalveRel by type and module instead of using the field set in onCreate. It
        // passes along the wwanDid and imsi stored by applyDeviceInfo.
        CalveRel calveRel = CalveRelManager.getInstance(this).findByTypeAndModule(device.getType(), device.getModule());
        BaseApplication.fromContext(this).openSimTraffic(calveRel.convertDevice(device), wwanDid, imsi);
    }

    public void copyIccidAndReport() {
        // The copy is made before openRealNameAuth is called.
        copyIccid();
        BaseApplication.fromContext(this).openRealNameAuth();
    }

    public void applyDeviceInfo(WwanProtos.Wwan.DeviceInfo deviceInfo) {
        // Each call overwrites all three values, so later copyIccid and bindDevice calls use the
        // latest ones.
        wwanDid = deviceInfo.wwanDid;
        iccid = deviceInfo.iccid;
        imsi = deviceInfo.imsi;
    }

}
