/*
 * Shows a Wi-Fi connection error page whose button closes it and restarts the Wi-Fi connection
 * flow for the same device.
 */
package com.mibetro.calverel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;

/**
 * 蓝牙配置点击wifi 设置wifi 错误页
 */
public class BleConnectErrorActivity extends BleSettingActivity {

    public static final String EXTRA_TYPE = "type";

    /**
     * Every launch is marked with connection type OPTION_37 under "con_type".
     */
    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, BleConnectErrorActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.putExtra("con_type", CalveRelConstants.OPTION_37);
        context.startActivity(intent);
    }

    /**
     * Passes the device key where BeforeWifiConnectActivity passes a BSSID, with type 3 both as
     * the argument and in the bundle.
     */
    private void onGotoConnectClicked(View view) {
        finish();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        WifiConnectActivity.startWifiConnect(BleConnectErrorActivity.this, 3,
                getDeviceKey(), deviceId, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_wifi_connect_err);
        setTitle(R.string.dc_setting);
        ((TextView)findViewById(R.id.goto_connect)).setText(R.string.go_connect);
        findViewById(R.id.goto_connect).setOnClickListener(v -> onGotoConnectClicked(v));
    }
}
