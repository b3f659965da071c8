/*
 * Hosts a TurnOnOffAlertFragment and keeps the parsed HisiMenu in the public menu field. The menu
 * JSON comes from saved state or the launch Intent. A presenter chosen by connection type reports
 * back through onRefreshRequested and onModifyResult, and this activity forwards both to the
 * fragment. The menu is serialized as the activity result each time finish or onDestroy runs.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.PowerOnOffTonePresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.TurnOnOffAlertPresenter;
import contract.TurnOnOffAlertCallback;

public class TurnOnOffAlertActivity extends BleSettingActivity {
    private static final String EXTRA_MENU = "menu";

    public HisiMenu menu;

    TurnOnOffAlertCallback presenter;

    private static final int REQUEST_CODE = 1;

    String menuJson;

    private TurnOnOffAlertFragment fragment;

    public static void launch(Activity activity, String deviceId, String menuJson, int conType) {
        Intent intent = new Intent(activity, TurnOnOffAlertActivity.class);
        intent.putExtra(EXTRA_MENU, menuJson);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptz_setting);
        if (savedInstanceState != null) {
            menuJson = savedInstanceState.getString(EXTRA_MENU, "");
        }else {
            menuJson = getIntent().getStringExtra(EXTRA_MENU);
        }
        // An empty or missing JSON leaves menu null.
        if (!TextUtils.isEmpty(menuJson)) {
            menu = JSON.parseObject(menuJson, HisiMenu.class);
        }

        if (conType == CalveRelConstants.OPTION_36) {
            presenter = new TurnOnOffAlertPresenter(this);
        }
        if (conType == CalveRelConstants.OPTION_37) {
            presenter = new PowerOnOffTonePresenter(this, BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(TurnOnOffAlertActivity.this).getDevice(deviceId)));
        }

        // After recreation the fragment may already be attached, so a new one is created and
        // loaded into rootView only when none is found. This keeps a second copy from being added.
        fragment = findFragment(TurnOnOffAlertFragment.class);
        if (fragment == null) {
            fragment = TurnOnOffAlertFragment.newInstance();
            loadRootFragment(R.id.rootView, fragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        returnResult();
    }

    @Override
    public void finish() {
        // The result must be set before super.finish so the caller receives the current menu.
        returnResult();
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saves the current menu, or the JSON received at launch when no menu was parsed.
        outState.putString(EXTRA_MENU, menu != null ? JSON.toJSONString(menu) : menuJson);
    }

    /**
     * Serializes menu as it stands at call time, so changes made to it before closing are what the
     * caller gets.
     */
    public void returnResult() {
        Intent result = new Intent();
        result.putExtra(EXTRA_MENU, JSON.toJSONString(menu));
        setResult(RESULT_OK, result);
    }

    /**
     * Both presenter callbacks go straight to the fragment, which onCreate must have set before
     * the presenter reports.
     */
    public void onRefreshRequested() {
        fragment.onModifyFailed();
    }

    public void onModifyResult(Boolean valid, String type) {
        fragment.onSoundSettingResult(valid, type);
    }

}
