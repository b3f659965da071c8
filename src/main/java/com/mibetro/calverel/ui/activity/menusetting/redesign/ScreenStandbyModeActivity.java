/*
 * Hosts ScreenStandbyModeFragment for the screen standby setting and picks a presenter by
 * connection type: ScreenStandbyModePresenter for OPTION_36, or ScreenStandbyPresenter bound to
 * the BLE device found by deviceId for OPTION_37. applyStandbyState forwards an outcome to the
 * fragment, and onDestroy publishes hisiMenu as the activity result.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.ScreenStandbyModePresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.ScreenStandbyPresenter;

import contract.ScreenStandbySetter;

/**
 * 屏幕待机模式
 */
public class ScreenStandbyModeActivity extends BleSettingActivity {
    /**
     * Request code used by launch so the caller can match this screen's result.
     */
    private static final int REQUEST_CODE_STANDBY = 1;

    private ScreenStandbyModeFragment standbyModeF;
    ScreenStandbySetter presenter;

    public static void launch(Activity activity, String deviceId, String mHisiMenu, int conType) {
        Intent dashIntent = new Intent(activity, ScreenStandbyModeActivity.class);
        dashIntent.putExtra("menu", mHisiMenu);
        dashIntent.putExtra("con_type", conType);
        dashIntent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(dashIntent, REQUEST_CODE_STANDBY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptz_setting);
        // For any conType other than these two options, presenter stays null.
        if (BleSettingActivity.conType == CalveRelConstants.OPTION_36) {
            presenter = new ScreenStandbyModePresenter(this);
        }
        if (BleSettingActivity.conType == CalveRelConstants.OPTION_37) {
            presenter = new ScreenStandbyPresenter(this, BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }
        // Reuses a fragment restored by findFragment if there is one, otherwise creates a new one
        // before loading it into rootView.
        standbyModeF = findFragment(ScreenStandbyModeFragment.class);

        if (standbyModeF == null) {
            standbyModeF = ScreenStandbyModeFragment.newInstance();
        }
        loadRootFragment(R.id.rootView, standbyModeF);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Publishes the current hisiMenu as JSON under "menu" with RESULT_OK.
        setResultMenu();
    }

    /**
     * When close is true, the fragment gets onModifyResult(true, standby); otherwise clearStandby
     * reports onModifyFailed. onCreate guarantees that standbyModeF is set.
     */
    public void applyStandbyState(boolean close, String standby) {
        if(close) {
            standbyModeF.onModifyResult(true, standby);
        } else {
            clearStandby();
        }
    }

    public void setResultMenu() {
        Intent result = new Intent();
        result.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, result);
    }

    public void clearStandby() {
        standbyModeF.onModifyFailed();
    }
}
