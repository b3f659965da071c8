/*
 * Hosts the position adjustment screen and holds the device menu that its fragments read. The menu
 * JSON and an adjustment type come from the launch intent or from saved state, and the JSON is
 * parsed into a HisiMenu. An updated menu returned by a child activity replaces both fields and is
 * passed back as this activity's own result. It also observes device state and sends a power
 * command of "0" when both the rear camera and sensor values are "1".
 */
package com.mibetro.calverel.ui.activity.menusetting.ptz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.PowerSetter;
import com.mibetro.calverel.model.AdjustPositionModel;
import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;

import com.mibetro.calverel.ui.helper.DvrStateHolder;

public class PTZSettingActivity extends BaseDeviceActivity {

    private static final String MENU_EXTRA = "menu";
    private static final String TYPE_EXTRA = "type";
    private static final String ADJUST_POSITION_MODEL_EXTRA = "adjustPositionModel";

    /**
     * Both fields are public so hosted fragments can read them; onActivityResult updates them
     * together so they match.
     */
    public HisiMenu menu;
    public String menuJson;

    private static final int REQUEST_CODE = 1;

    private int type = 0;

    /**
     * Launched for a result under REQUEST_CODE; the extras go directly on the intent, so the empty
     * bundle adds nothing.
     */
    public static void start(Activity context, String deviceId, String menu, int type) {
        Intent intent = new Intent(context, PTZSettingActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra(MENU_EXTRA, menu);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(TYPE_EXTRA, type);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request with data is handled; an empty menu string keeps the
        // current menu and sets no result.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String stringExtra = data.getStringExtra(MENU_EXTRA);
            if (!TextUtils.isEmpty(stringExtra)) {
                menu = JSON.parseObject(stringExtra, HisiMenu.class);
                menuJson = stringExtra;
                // The received intent is passed on unchanged, so the caller gets the same updated
                // menu.
                setResult(Activity.RESULT_OK, data);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptz_setting);
        // Saved state is read first, so the menu and type survive recreation rather than being
        // re-read from the intent.
        if (savedInstanceState != null) {
            menuJson = savedInstanceState.getString(MENU_EXTRA, "");
            type = savedInstanceState.getInt(TYPE_EXTRA);
        } else {
            menuJson = getIntent().getStringExtra(MENU_EXTRA);
            // Without a type extra the field keeps its initial 0.
            type = getIntent().getIntExtra(TYPE_EXTRA, type);
        }
        if (!TextUtils.isEmpty(menuJson)) {
            menu = JSON.parseObject(menuJson, HisiMenu.class);
        }
        // A fragment restored by the fragment manager is reused; only when none is found is a new
        // one built with type and a callback that leaves the page.
        AdjustPositionFragment settingFragment = findFragment(AdjustPositionFragment.class);
        if (settingFragment == null) {
            settingFragment = AdjustPositionFragment.newInstance(new AdjustPositionModel(type, "", ""), () -> {
                exitPage();
            });
        }
        loadRootFragment(R.id.rootView, settingFragment);

        // Observation is tied to this activity's lifecycle, so updates stop when it is destroyed.
        DvrStateHolder.getLiveData().observe(this, state ->{
            applyBackcamSensorState(state);
        });
    }

    /**
     * Both checks must pass, e.g. backcam "1" with sensor "0" sends nothing.
     */
    private void applyBackcamSensorState(DvrState state) {
        if("1".equals(state.getBackcam())){
            if("1".equals(state.getSensor())){
                sendPtzCommand("0");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MENU_EXTRA, menuJson);
        outState.putInt(TYPE_EXTRA, type);
    }

    private void exitPage() {
        onBackPressed();
    }

    private void sendPtzCommand(String on) {
        // No result callback is given, so the outcome of the command is not observed.
        PowerSetter setter = new PowerSetter(this, null);
        setter.send(on);
    }
}
