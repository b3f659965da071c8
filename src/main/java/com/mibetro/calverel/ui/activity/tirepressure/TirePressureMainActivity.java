/*
 * Shows the tire pressure screen for one sub-device of a stored device. onCreate reads both IDs
 * from the intent, loads the sub-device's cached JSON from DeviceDatabase and parses it into
 * contentBeans. It then sets the shared connection keys on MainActivity according to whether the
 * device model supports BLE. It attaches WifiChangePresenter to its lifecycle and adds the main
 * fragment only on first creation.
 */
package com.mibetro.calverel.ui.activity.tirepressure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBSubDeviceInfo;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.utils.HashUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.reflect.Type;
import java.util.List;

public class TirePressureMainActivity extends BaseActivity {
    private static final String logTag = "TirePressureMainActivity";
    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_SUB_DEVICE_ID = "subDeviceId";
    public String deviceId;
    public String subDeviceId;
    public List<SubDevice.ContentBean> contentBeans;

    public static void start(Context context, Bundle mBundle) {
        Intent starter = new Intent(context, TirePressureMainActivity.class);
        starter.putExtras(mBundle);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. From an
        // Activity, the new screen joins the caller's task.
        if (!(context instanceof Activity)) {
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .fullScreen(true)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.dc_bg_tp_main)
                .navigationBarDarkIcon(false)
                .init();
        setContentViewWithoutBase(R.layout.dc_activity_tire_pressure);
        DeviceDatabase dbTool = DeviceDatabase.getInstance(this);
        deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        subDeviceId = getIntent().getStringExtra(EXTRA_SUB_DEVICE_ID);
        DBDevice currentDevice = dbTool.getDevice(deviceId);
        if (subDeviceId != null) {
            // The cache key is the hash of the two IDs joined with no separator: deviceId "d1" and
            // subDeviceId "s2" hash "d1s2".
            String encodeId = HashUtils.encode(deviceId + subDeviceId);
            //获取子设备缓存
            DBSubDeviceInfo dbSubDeviceInfo = dbTool.getSubDeviceInfo(encodeId);
            if (dbSubDeviceInfo != null && !TextUtils.isEmpty(dbSubDeviceInfo.getContent())) {
                Type type = new TypeToken<List<SubDevice.ContentBean>>() {
                }.getType();
                contentBeans = (List<SubDevice.ContentBean>) JsonUtils.fromJson(dbSubDeviceInfo.getContent(), type);
                if (contentBeans != null && !contentBeans.isEmpty()) {
                    LogUtils.e(logTag, "mContentBeanList  size====" + contentBeans.size());
                }
            }
        }
        // This throws when subDeviceId is missing, when the cache row or its content is absent or
        // empty, or when parsing yields null. An empty parsed list passes.
        if (contentBeans == null) {
            throw new RuntimeException("subDevice content do not exist");
        }
        // BLE-capable models clear connectKey and take the Wi-Fi public key. Other models take the
        // connect key and clear the public key.
        if (CalveRelManager.getInstance(this).findByTypeAndModule(currentDevice.getType(), currentDevice.getModule()).supportBLE()) {
            MainActivity.connectKey = null;
            MainActivity.wifiPublicKey = currentDevice.getWifiPublicKey();
        } else {
            MainActivity.connectKey = currentDevice.getConnectKey();
            MainActivity.wifiPublicKey = null;
        }
        getLifecycle().addObserver(new WifiChangePresenter(this, deviceId));
        TirePressureMainFragment tirePressureMainFragment = findFragment(TirePressureMainFragment.class);
        // After recreation the fragment is restored and found here, so a second copy is not loaded
        // into the container.
        if (tirePressureMainFragment == null) {
            tirePressureMainFragment = TirePressureMainFragment.newInstance();
            loadRootFragment(R.id.container, tirePressureMainFragment);
        }
    }
}
