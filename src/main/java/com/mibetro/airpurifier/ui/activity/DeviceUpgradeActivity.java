package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.midrive.base.utils.VersionUtils;

/**
 * Firmware screen of one purifier: the installed version and, when the last check found a newer
 * one, its version and notes. How the purifier takes new firmware is not part of this source tree,
 * so no transfer is started from here.
 */
public class DeviceUpgradeActivity extends BaseDeviceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_device_upgrade);
        setTitle(getDeviceName());
        DeviceManager manager = DeviceManager.getInstance(this);
        DBDeviceInfo info = manager.getDeviceInfo(getPluginDeviceId());
        DBDeviceOtaInfo otaInfo = manager.getOtaInfo(getPluginDeviceId());
        String current = info != null ? info.getFWversion() : null;
        ((TextView) findViewById(R.id.fw_version)).setText(current != null ? current : "");
        TextView newVersionView = (TextView) findViewById(R.id.new_version);
        TextView descView = (TextView) findViewById(R.id.desc);
        boolean hasNew = otaInfo != null && otaInfo.getNewVersion() != null && otaInfo.getNewVersion()
                && VersionUtils.needUpgrade(current, otaInfo.getVersion());
        if (hasNew) {
            newVersionView.setText(otaInfo.getVersion());
            descView.setText(otaInfo.getDesc());
        } else {
            newVersionView.setText(R.string.ap_device_upgrade_latest);
            descView.setText("");
        }
    }
}
