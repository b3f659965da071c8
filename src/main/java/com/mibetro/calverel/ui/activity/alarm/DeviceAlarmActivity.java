/*
 * Hosts a device's alarm pages: with no alarm id it shows the alarm list, and with one it fetches
 * that alarm and shows its detail. Device id, plugin name, alarm id, type and module come from the
 * intent, or from saved state after recreation, and onSaveInstanceState writes all five back. The
 * plugin found by type and module is kept for the fragments through getCalveRel, alongside
 * getPluginDeviceId.
 */
package com.mibetro.calverel.ui.activity.alarm;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.calverelApi.DeviceAlarmRequest;
import com.mibetro.calverel.model.DeviceAlarm;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;

import callback.ResultCallback;

public class DeviceAlarmActivity extends BaseActivity{

    /**
     * Keys shared by the launch intent and the saved instance state.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_PLUGIN = "plugin";
    public static final String EXTRA_ALARM_ID = "alarm_id";
    public static final String EXTRA_DEVICE_TYPE = "device_type";
    public static final String EXTRA_DEVICE_MODULE = "device_module";
    private String deviceId;
    private String pluginName;
    private int deviceType;
    private int deviceModule;
    private String alarmId;
    private CalveRel calveRel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceType = -1;
        deviceModule = -1;
        // Saved state wins over the intent; the intent's type and module default to -1 when
        // absent.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
            pluginName = savedInstanceState.getString(EXTRA_PLUGIN);
            alarmId = savedInstanceState.getString(EXTRA_ALARM_ID);
            deviceType = savedInstanceState.getInt(EXTRA_DEVICE_TYPE);
            deviceModule = savedInstanceState.getInt(EXTRA_DEVICE_MODULE);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
            pluginName = getIntent().getStringExtra(EXTRA_PLUGIN);
            alarmId = getIntent().getStringExtra(EXTRA_ALARM_ID);
            deviceType = getIntent().getIntExtra(EXTRA_DEVICE_TYPE, -1);
            deviceModule = getIntent().getIntExtra(EXTRA_DEVICE_MODULE, -1);
        }
        setContentViewWithoutBase(R.layout.dc_activity_fragment_container);
        // The plugin is resolved from type and module, not from pluginName. If none matches, the
        // container stays empty and getCalveRel returns null.
        IPlatformPlugin plugin = CalveRelUtils.getPluginForType(this, new DeviceType(deviceType, deviceModule));
        if (plugin == null) {
            return;
        }
        calveRel = (CalveRel) plugin;
        // A null or empty alarm id means the list. The findFragment check keeps a restored list
        // from being added a second time after recreation.
        if (TextUtils.isEmpty(alarmId)) {
            AlarmListFragment alarmListFragment = findFragment(AlarmListFragment.class);
            if (alarmListFragment == null) {
                alarmListFragment = AlarmListFragment.newInstance(deviceId);
                loadRootFragment(R.id.fl_container, alarmListFragment);
            }
        } else {
            // The alarm is fetched on every onCreate, including after recreation; on failure the
            // error message is shown and the screen closes.
            new DeviceAlarmRequest(this, new ResultCallback<DeviceAlarm>() {
                @Override
                public void onFailure(int errorType, String errorMsg) {
                    dismissLoadingDialog();
                    showSnack(errorMsg);
                    finish();
                }

                @Override
                public void onResponse(DeviceAlarm response) {
                    dismissLoadingDialog();
                    // A null response leaves the container empty while the screen stays open.
                    if (response == null) {
                        return;
                    }
                    DeviceAlarmDetailFragment fragment = findFragment(DeviceAlarmDetailFragment.class);
                    // A detail fragment that was already restored is reused; otherwise the alarm
                    // is passed as a fastjson string along with its localized title.
                    if (fragment == null) {
                        fragment = DeviceAlarmDetailFragment.newInstance(JSON.toJSONString(response), response.getAlarmTitle(DeviceAlarmActivity.this));
                        loadRootFragment(R.id.fl_container, fragment);
                    }
                }
            }).getAlarm(deviceId, alarmId);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // All five values read in onCreate are saved so that a recreated screen takes the
        // saved-state branch with the same device and alarm.
        outState.putString(EXTRA_ALARM_ID, alarmId);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
        outState.putInt(EXTRA_DEVICE_MODULE, deviceModule);
        outState.putInt(EXTRA_DEVICE_TYPE, deviceType);
        outState.putString(EXTRA_PLUGIN, pluginName);
        super.onSaveInstanceState(outState);
    }

    /**
     * Null when no plugin matched the type and module.
     */
    public CalveRel getCalveRel(){
        return this.calveRel;
    }

    /**
     * Returns the device id extra passed to this screen.
     */
    public String getPluginDeviceId() {
        return deviceId;
    }
}
