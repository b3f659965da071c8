package com.mibetro.calverel.ui.activity.menusetting.old.hisi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkingEnterTimeRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkingMonitorRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkingThresholdRequest;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter4;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.ResultCallback;

/**
 * Older Hisi screen for parking monitoring: the switch, the threshold and the enter time. The
 * device menu comes in and goes back as HisiMenu JSON under "menu"; every change the device
 * accepts is returned through setResult, so the calling list shows it without a reload.
 */
public class ParkMonitorSettingActivity extends BaseDeviceActivity implements SettingMenuAdapter4.OnSettingChangeListener {

    private static final String MENU_EXTRA = "menu";

    private HisiMenu hisiMenu;
    private SettingMenuAdapter4 adapter;
    private String[] parkingMonitorNames;
    private String[] parkingMonitorValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_praking_monitor_title));
        // A saved state takes precedence over the launch intent.
        String menuJson = savedInstanceState != null
                ? savedInstanceState.getString(MENU_EXTRA, "")
                : getIntent().getStringExtra(MENU_EXTRA);
        hisiMenu = TextUtils.isEmpty(menuJson) ? new HisiMenu() : JSON.parseObject(menuJson, HisiMenu.class);

        // Names and values are paired by index, as in the settings list.
        parkingMonitorNames = getResources().getStringArray(R.array.parking_monitor_names);
        parkingMonitorValues = getResources().getStringArray(R.array.hisi_praking_monitor_values);

        List<SettingMenu> menus = new ArrayList<>();
        menus.add(SettingMenu.BG_LINE);
        menus.add(SettingMenu.PARK_MONITORING);
        menus.add(SettingMenu.PARK_MONITOR_THRESHOLD);
        menus.add(SettingMenu.PARK_MONITOR_ENTERTIME);

        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SettingMenuAdapter4(this);
        adapter.setMenus(menus);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setMenuAndModel(hisiMenu, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MENU_EXTRA, JSON.toJSONString(hisiMenu));
    }

    /**
     * The list opens the switch row with a null value, so its choice is made here; the other two
     * rows arrive with the chosen device value.
     */
    @Override
    public void onSettingChanged(String value, SettingMenu type) {
        switch (type) {
            case PARK_MONITORING:
                showParkingMonitorDialog();
                break;
            case PARK_MONITOR_THRESHOLD:
                showDefaultProgressDialog();
                new SetParkingThresholdRequest(this, new ChangeCallback(() -> hisiMenu.setParking_threshold(value)))
                        .send(value);
                break;
            case PARK_MONITOR_ENTERTIME:
                showDefaultProgressDialog();
                // Newer firmware reports nomove_autoshutdown_time and names the command after it.
                boolean newForm = !TextUtils.isEmpty(hisiMenu.getNomove_autoshutdown_time());
                new SetParkingEnterTimeRequest(this, new ChangeCallback(() -> hisiMenu.setParking_entertime(value)))
                        .send(value, newForm);
                break;
            default:
                break;
        }
    }

    private void showParkingMonitorDialog() {
        if (TextUtils.isEmpty(hisiMenu.getParking_on())) {
            return;
        }
        SelectDialog dialog = new SelectDialog(this);
        dialog.setTitle(getString(R.string.dc_praking_monitor_title));
        dialog.setItemsAndSelection(Arrays.asList(parkingMonitorNames), adapter.indexOfValue(hisiMenu.getParking_on(), parkingMonitorValues));
        dialog.setOnSingleSelectListener(index -> setParkingMonitor(parkingMonitorValues[index]));
        dialog.show();
    }

    private void setParkingMonitor(String value) {
        showDefaultProgressDialog();
        new SetParkingMonitorRequest(this, new ChangeCallback(() -> hisiMenu.setParking_on(value)))
                .request(value);
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(MENU_EXTRA, JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * On success the local menu takes the new value, the rows are redrawn and the result is
     * updated; on failure nothing changes.
     */
    private class ChangeCallback implements ResultCallback<Boolean> {
        private final Runnable apply;

        ChangeCallback(Runnable apply) {
            this.apply = apply;
        }

        @Override
        public void onResponse(Boolean ok) {
            dismissProgressDialog();
            if (Boolean.TRUE.equals(ok)) {
                apply.run();
                adapter.notifyDataSetChanged();
                returnResult();
                showSnack(getString(R.string.modify_success));
            } else {
                showSnack(getString(R.string.modify_fail));
            }
        }

        @Override
        public void onFailure(int code, String message) {
            dismissProgressDialog();
            showSnack(getString(R.string.modify_fail));
        }
    }
}
