/*
 * Base screen for one menu setting reached over a device connection. The menu arrives as JSON in
 * the launching intent, or from saved state after recreation, and conType decides whether it is
 * parsed as a HisiMenu or a MenuSettings. The same conType decides whether the device observer is
 * used and whether checkConnection reconnects. A local broadcast of ACTION_EXIT_BLE finishes each
 * instance whose receiver is registered, with registration in onCreate and removal in onDestroy.
 */
package com.mibetro.calverel.ui.activity.menusetting.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;

public class BleSettingActivity extends BaseDeviceActivity {

    public static final String MENU_EXTRA = "menu";
    public static final String CON_TYPE_EXTRA = "con_type";
    public static final String ACTION_EXIT_BLE = "DeviceBleSettingActivity.exitBle";

    /**
     * Static, so it is shared by all instances and holds whatever the latest onCreate read; this
     * initializer applies only until then, since onCreate falls back to OPTION_36 when no value is
     * given.
     */
    public static int conType = CalveRelConstants.OPTION_37;
    public HisiMenu hisiMenu;
    public MenuSettings menuSettings;
    private String menuJson;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Holds a reference to this activity, which is why it is unregistered in onDestroy.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_EXIT_BLE.equals(action)) {
                finish();
            }
        }
    };

    private void registerExitReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_EXIT_BLE);
        localBroadcastManager.registerReceiver(exitReceiver, filter);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Both values are read before super.onCreate, so any override the base class calls during
        // its own onCreate, needsObserver among them, already sees this screen's conType.
        if (savedInstanceState != null) {
            menuJson = savedInstanceState.getString(MENU_EXTRA, "");
            conType = savedInstanceState.getInt(CON_TYPE_EXTRA, CalveRelConstants.OPTION_36);
        } else {
            menuJson = getIntent().getStringExtra(MENU_EXTRA);
            conType = getIntent().getIntExtra(CON_TYPE_EXTRA, CalveRelConstants.OPTION_36);
        }

        super.onCreate(savedInstanceState);
        // An empty or missing menu leaves both hisiMenu and menuSettings null; OPTION_36 and
        // OPTION_37 parse the same HisiMenu type, OPTION_38 parses MenuSettings, and any other
        // conType parses nothing.
        if (!TextUtils.isEmpty(menuJson)) {
            if (conType == CalveRelConstants.OPTION_36) {
                hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
            } else if (conType == CalveRelConstants.OPTION_37) {
                hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
            } else if (conType == CalveRelConstants.OPTION_38) {
                menuSettings = JSON.parseObject(menuJson, MenuSettings.class);
            }
        }
        registerExitReceiver();
    }

    /**
     * Called before a value is sent. Over Bluetooth (OPTION_37) a dropped link is reopened; a
     * device that is connecting or connected is left alone. Wi-Fi screens are followed by the
     * device observer instead.
     */
    public void checkConnection() {
        if (conType == CalveRelConstants.OPTION_37) {
            BleDeviceManager.getInstance().getOrCreateDevice(deviceId, getDevice()).connect();
        }
    }

    @Override
    public boolean needsObserver(Bundle savedInstanceState) {
        // Only OPTION_36 asks for the device observer; every other type returns false.
        if (conType == CalveRelConstants.OPTION_36) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(exitReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The device id is saved next to the menu and connection type so all three survive
        // recreation; onCreate reads back the menu and type from these keys.
        outState.putString("deviceId", deviceId);
        outState.putString(MENU_EXTRA, menuJson);
        outState.putInt(CON_TYPE_EXTRA, conType);
    }
}
