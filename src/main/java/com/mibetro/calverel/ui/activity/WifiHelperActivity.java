/*
 * Shows the Wi-Fi help guide and swaps its step images 1, 2 and 4 for the model named by the
 * plugin; a plugin name that matches no branch keeps the layout's own images.
 */
package com.mibetro.calverel.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.bind.GuideBaseActivity;

public class WifiHelperActivity extends GuideBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_wifi_helper);
        setTitle(R.string.dc_wifi_helper_title);
        // Only these three image views are changed.
        ImageView ivDeviceWifi1 = (ImageView) findViewById(R.id.device_wifi_1);
        ImageView ivDeviceWifi2 = (ImageView) findViewById(R.id.device_wifi_2);
        ImageView ivDeviceWifi4 = (ImageView) findViewById(R.id.device_wifi_4);
        // Exact, case-sensitive match against the plugin name; because equals is called on the
        // literal, a null plugin name matches nothing and the defaults stay.
        if ("MJMirrorCalveRel".equals(getPlugin())) {
            ivDeviceWifi1.setImageResource(R.mipmap.dc_ic_mj_mirror_device_wifi_1);
            ivDeviceWifi2.setImageResource(R.mipmap.dc_ic_mj_mirror_device_wifi_2);
            ivDeviceWifi4.setImageResource(R.mipmap.dc_ic_mj_mirror_device_wifi_4);
        } else if ("MJCalveRel1s".equals(getPlugin())) {
            ivDeviceWifi1.setImageResource(R.mipmap.dc_ic_midrv2_device_wifi_1);
            ivDeviceWifi2.setImageResource(R.mipmap.dc_ic_midrv2_device_wifi_2);
            ivDeviceWifi4.setImageResource(R.mipmap.dc_ic_midrv2_device_wifi_4);
        } else if ("MAIHisiCalveRel".equals(getPlugin()) || "Mai16HisDashCam".equals(getPlugin())) {
            ivDeviceWifi1.setImageResource(R.mipmap.dc_ic_hisi_device_wifi_1);
            ivDeviceWifi2.setImageResource(R.mipmap.dc_ic_hisi_device_wifi_2);
            ivDeviceWifi4.setImageResource(R.mipmap.dc_ic_hisi_device_wifi_4);
        } else if ("MAIHisiMirrorCalveRel".equals(getPlugin())) {
            ivDeviceWifi1.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_wifi_1);
            ivDeviceWifi2.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_wifi_2);
            ivDeviceWifi4.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_wifi_4);
        } else if ("MaiCalveRelLowCostDown".equals(getPlugin()) || "Mai10A04MstarDashCam".equals(getPlugin())) {
            ivDeviceWifi1.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_1);
            ivDeviceWifi2.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_2);
            ivDeviceWifi4.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_4);
        } else if ("MAI4KHisiDashCam".equals(getPlugin())) {
            ivDeviceWifi1.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_1);
            ivDeviceWifi2.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_2);
            ivDeviceWifi4.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_4);
        }
    }


}
