/*
 * Shows a two-row settings screen for a device's emergency video recording: an on/off switch and a
 * G-sensor sensitivity picker. Current values come from the inherited hisiMenu, and changes go out
 * through a presenter chosen by the static connection type. The presenter answers through
 * onSwitchChanged, onSensitivityChanged or onModifyFail. On success these update hisiMenu, rebind
 * the list and set the activity result to the whole menu serialized as JSON. The adapter and
 * loadMenus share one menus list.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.base.ItemListAdapter;
import com.mibetro.calverel.ui.activity.menusetting.present.GsensorPresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.GsensorPresenter2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.CustomActivity;

import java.util.ArrayList;
import java.util.List;

import contract.GsensorController;

/**
 * Emergency video switch and G-sensor sensitivity settings.
 */
public class GsensorActivity extends BleSettingActivity {

    /**
     * Request code handed to startActivityForResult, so the caller can match the "menu" result
     * sent back by sendResult.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Set in initPresenter only when conType is OPTION_36 or OPTION_37, and used by
     * handleMenuClick for every change.
     */
    GsensorController presenter;
    /**
     * Display labels, index-aligned with values: the name at index i describes the value at index
     * i.
     */
    private String[] names;
    private String[] values;
    /**
     * Index of the current sensitivity in both names and values, recomputed from the device's
     * reply after each successful change.
     */
    private int selectedIndex;
    /**
     * The adapter keeps this same list object, so loadMenus refills it in place rather than
     * replacing it.
     */
    private List<SettingMenu> menus = new ArrayList<>();
    private GsensorItemAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Kept so showSensitivityDialog can pass this activity cast to CustomActivity.
     */
    private Context context = this;

    /**
     * Packs the menu JSON, connection type and device id as extras and starts the screen for a
     * result under REQUEST_CODE.
     */
    public static void launch(Activity activity, String deviceId, String json, int conType) {
        Intent intent = new Intent(activity, GsensorActivity.class);
        intent.putExtra("menu", json);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);

        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views and adapter are built before initPresenter runs, and initPresenter reads the
        // inherited hisiMenu and deviceId, so those must be set by this point.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_gsensor_title);
        initViews();
        initPresenter();
    }
    private void initPresenter() {
        names = getResources().getStringArray(R.array.three_item_gsensor_names);
        values = getResources().getStringArray(R.array.three_item_gsensor_values);
        // The device's sensitivity string is looked up in values, so the matching label in names
        // can be shown and preselected.
        selectedIndex = CalveRelUtils.indexOfString(values, hisiMenu.getEmergency_video_sens());
        // OPTION_36 uses GsensorPresenter2 with only the activity. OPTION_37 instead gets a BLE
        // device object for deviceId from BleDeviceManager, built from the stored database record.
        if (BleSettingActivity.conType == CalveRelConstants.OPTION_36) {
            presenter = new GsensorPresenter2(this);

        }
        if (BleSettingActivity.conType == CalveRelConstants.OPTION_37) {
            presenter = new GsensorPresenter(this, BleDeviceManager.getInstance()
                    .getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }
        // Fills the list the adapter already holds from initViews.
        loadMenus();

    }

    private void initViews() {
        ImageView topIv = findViewById(R.id.setting_top_iv);
        TextView topTv = findViewById(R.id.setting_top_tv);
        topIv.setImageResource(R.mipmap.dc_ic_setting_gsensor);
        topTv.setText(R.string.dc_setting_gsensor_explain);
        TextView desc = findViewById(R.id.setting_desc);
        desc.setText(R.string.dc_setting_gsensor_explain2);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GsensorItemAdapter();
        recyclerView.setAdapter(adapter);
    }


    /**
     * Shows the progress dialog before the request, and the presenter's reply is expected to close
     * it. Position is ignored for the switch, which is why callers pass -1.
     */
    private void handleMenuClick(int position, SettingMenu key) {
        showDefaultProgressDialog();
        // Only "1" counts as on, as the switch shows it. So "1" sends "0", and anything else,
        // null included, sends "1".
        String sw = hisiMenu.getEmergency_video_enable();
        switch (key) {
            case GSENSOR_TOTAL_SWITCH:
                presenter.setEmergencyVideoEnable("1".equals(sw) ? "0" : "1");
                break;
            case GSENSOR_COMMON_SENSITIVITY:
                // Position comes from the choice dialog built over names, and it works here only
                // because values is index-aligned. Picking the third label gives position 2, so
                // values[2] is sent.
                presenter.setEmergencyVideoSensitivity(values[position]);
                break;
        }
    }

    /**
     * Only sets the result; the activity stays open, and the caller receives the latest full menu
     * JSON when it finishes.
     */
    private void sendResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * Clearing first keeps repeated calls from adding duplicate rows.
     */
    public void loadMenus() {
        menus.clear();
        menus.add(SettingMenu.GSENSOR_TOTAL_SWITCH);
        menus.add(SettingMenu.GSENSOR_COMMON_SENSITIVITY);
    }

    private class GsensorItemAdapter extends ItemListAdapter<SettingMenu> {
        public GsensorItemAdapter() {
            super(menus);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.dc_item_setting;
        }

        @Override
        protected void bindItem(ItemViewHolder holder, SettingMenu item, int position) {
            // Rows are recycled, so the explain text and value are reset before each item sets its
            // own.
            holder.setVisibilityState(R.id.setting_explain, View.GONE);
            holder.setText(R.id.value, "");

            String sw = hisiMenu.getEmergency_video_enable();
            switch (item) {
                // The open icon appears only for exactly "1". This matches the toggle rule in
                // handleMenuClick, so a tap always flips what is shown.
                case GSENSOR_TOTAL_SWITCH:
                    holder.setText(R.id.name, getString(R.string.reocrd_emergency_video))
                            .setVisibilityState(R.id.list_arrow, View.GONE)
                            .setVisibilityState(R.id.btn_switch, View.VISIBLE)
                            .setImageRes(R.id.btn_switch, "1".equals(sw) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close)
                            .setOnClickListener(R.id.setting_ll, v -> onSwitchClick(item, v));
                    break;
                case GSENSOR_COMMON_SENSITIVITY:
                    holder.setText(R.id.name, getString(R.string.dc_sensitivity))
                            .setVisibilityState(R.id.list_arrow, View.VISIBLE)
                            .setVisibilityState(R.id.btn_switch, View.GONE)
                            .setText(R.id.value, names[selectedIndex])
                            .setOnClickListener(R.id.setting_ll, v -> showSensitivityDialog(item, v));
                    // The sensitivity row's clickability follows isEqualOne on the switch flag,
                    // and it is recomputed on every rebind after the switch changes.
                    setItemEnabledState(holder, CalveRelUtils.isEqualOne(sw));
                    break;
            }
        }
        private void onSwitchClick(SettingMenu item, View v) {
            handleMenuClick(-1, item);
        }
        private void showSensitivityDialog(SettingMenu item, View v) {
            // The cast needs this activity to be a CustomActivity. The dialog opens with the
            // current selectedIndex preselected.
            CalveRelUtils.showChoiceDialog((CustomActivity) context, getString(R.string.dc_sensitivity), getString(R.string.ic_setting_park_monotoring_threshold_dialog_desc), selectedIndex, names,
                    position -> onSensitivityPicked(item, position));
        }

        private void onSensitivityPicked(SettingMenu item, int position) {
            handleMenuClick(position, item);
        }
        private void setItemEnabledState(ItemViewHolder holder, boolean enabled) {
            holder.getView(R.id.setting_ll).setEnabled(enabled);
        }
    }


    /**
     * On failure hisiMenu is left as it was, so the switch icon keeps its old state. On success
     * the rebind also refreshes the sensitivity row's enabled state.
     */
    public void onSwitchChanged(Boolean status, String data) {
        if (status) {
            hisiMenu.setEmergency_video_enable(data);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            sendResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    /**
     * Closes the progress dialog opened in handleMenuClick and reports the failure.
     */
    public void onModifyFail() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

    public void onSensitivityChanged(Boolean status, String data) {
        if (status) {
            hisiMenu.setEmergency_video_sens(data);
            adapter.notifyDataSetChanged();
            // notifyDataSetChanged only schedules a rebind, so updating the index after it still
            // shows the new label.
            selectedIndex = CalveRelUtils.indexOfString(values, data);
            showSnack(getString(R.string.modify_success));
            sendResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }
}
