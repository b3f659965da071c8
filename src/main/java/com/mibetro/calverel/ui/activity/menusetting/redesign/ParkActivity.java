/*
 * Shows a three-row settings screen for parking collision detection: an on/off switch, a
 * sensitivity threshold and a crash response strategy. Current values are read from the inherited
 * hisiMenu, and each change goes to a presenter picked by the static connection type. The
 * presenter reports back through onDetectionSwitchChanged, onSensitivityChanged,
 * onStrategyChanged, onModifyFail or showFailDialog. On success these update hisiMenu, rebind the
 * list and set the activity result to the menu as JSON. The two picker rows use index-aligned name
 * and value arrays, and their row enabled state follows the detection switch.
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
import com.mibetro.calverel.ui.activity.menusetting.present.ParkPresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.ParkPresenter2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import java.util.ArrayList;
import java.util.List;

import contract.ParkController;

public class ParkActivity extends BleSettingActivity {

    /**
     * Request code used by launch, so the caller can match the "menu" result set by sendResult.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Assigned in initPresenter for OPTION_36 or OPTION_37 and used by handleMenuClick for every
     * write.
     */
    ParkController presenter;
    private Context context = this;
    /**
     * The names and values come from separate resource arrays but are used index-aligned: a dialog
     * position selects both the label and the value sent.
     */
    private String[] thresholdNames, thresholdValues;
    private String[] strategyNames, strategyValues;
    /**
     * Indices of the current threshold and strategy in their arrays, re-derived from each
     * successful reply.
     */
    private int selectedThreshold, selectedStrategy;
    /**
     * The same list object the adapter was built with, so loadMenus fills it in place.
     */
    private List<SettingMenu> menus = new ArrayList<>();
    private RecyclerView recyclerView;
    private ParkItemAdapter adapter;

    /**
     * Serializes the whole hisiMenu with fastjson under "menu" and marks the result OK. The
     * activity is not finished here.
     */
    private void sendResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * Starts the screen for a result, carrying the menu JSON, connection type and device id as
     * extras.
     */
    public static void launch(Activity activity, String deviceId, String json, int conType) {
        Intent intent = new Intent(activity, ParkActivity.class);
        intent.putExtra("menu", json);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);

        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and adapter come first, then initPresenter, which reads the inherited hisiMenu and
        // deviceId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        initViews();
        initPresenter();

    }

    private void initPresenter() {
        thresholdNames = getResources().getStringArray(R.array.parking_dr2200_threshold_names);
        thresholdValues = getResources().getStringArray(R.array.dr2200_hisi_parking_threshold_values);
        strategyNames = getResources().getStringArray(R.array.parking_crash_response_names);
        strategyValues = getResources().getStringArray(R.array.parking_crash_response_values);
        // Both selections are found by matching the device's current strings against the value
        // arrays, so the right labels show and are preselected in the dialogs.
        selectedThreshold = CalveRelUtils.indexOfString(thresholdValues, hisiMenu.getCollision_detection_sens());
        selectedStrategy = CalveRelUtils.indexOfString(strategyValues, hisiMenu.getCollision_response_strategy());
        // OPTION_36 builds ParkPresenter2 from the activity alone. OPTION_37 builds ParkPresenter
        // with a BLE device for deviceId from BleDeviceManager, created from the stored database
        // record.
        if (BleSettingActivity.conType == CalveRelConstants.OPTION_36) {
            presenter = new ParkPresenter2(this);

        }
        if (BleSettingActivity.conType == CalveRelConstants.OPTION_37) {
            presenter = new ParkPresenter(this, BleDeviceManager.getInstance()
                    .getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }
        loadMenus();
    }

    private void initViews() {
        setTitle(R.string.dc_detect_crash_title);
        ImageView topIv = findViewById(R.id.setting_top_iv);
        TextView topTv = findViewById(R.id.setting_top_tv);
        topIv.setImageResource(R.mipmap.dc_ic_set_detect_crash);
        topTv.setText(R.string.dc_dr2200_parkmonitor_explain);
        TextView desc = findViewById(R.id.setting_desc);
        // Made visible explicitly before its text is set.
        desc.setVisibility(View.VISIBLE);
        desc.setText(R.string.dc_dr2200_parkmonitor_bottom);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ParkItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears before adding, so the three rows appear once however often this runs.
     */
    public void loadMenus() {
        menus.clear();
        menus.add(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
        menus.add(SettingMenu.PARK_MONITOR_THRESHOLD);
        menus.add(SettingMenu.CRASH_RESPONSE_STRATEGY);
    }

    /**
     * Shows the progress dialog before sending. The switch ignores position, which is -1 for it.
     * The other rows use the dialog's position into their value array.
     */
    private void handleMenuClick(int position, SettingMenu item) {
        showDefaultProgressDialog();
        switch (item) {
            case PARK_MONITOR_TOTAL_SWITCH:
                // Read before branching, because the two connection types read this flag
                // differently.
                String sw = hisiMenu.getCollision_detection_enable();
                //值0表示关 1表示开
                if (BleSettingActivity.conType == CalveRelConstants.OPTION_36) {
                    // Under OPTION_36 only "0" counts as off, and turning on goes through
                    // openParkMonitor instead of sending a value. Any other value, null included,
                    // sends "0". For example, a null flag sends "0" here, while OPTION_37 would
                    // send "1".
                    if ("0".equals(sw)) {
                        presenter.openParkMonitor();
                    } else {
                        presenter.setCollisionDetectionEnable("0");

                    }
                } else if (BleSettingActivity.conType == CalveRelConstants.OPTION_37) {
                    // Under OPTION_37 the flag is toggled directly: "1" sends "0", anything else
                    // sends "1".
                    presenter.setCollisionDetectionEnable("1".equals(sw) ? "0" : "1");

                }
                break;
            case PARK_MONITOR_THRESHOLD:
                // The threshold dialog lists thresholdNames, so picking label 1 sends
                // thresholdValues[1].
                presenter.setCollisionDetectionSensitivity(thresholdValues[position]);
                break;
            case CRASH_RESPONSE_STRATEGY:
                // Position indexes strategyValues because the strategy dialog lists strategyNames
                // in the same order.
                presenter.setCollisionResponseStrategy(strategyValues[position]);

                break;
        }

    }

    /**
     * On success the strategy is stored and its index re-derived from the reply's string, not from
     * the picked position. On failure hisiMenu keeps the old value.
     */
    public void onStrategyChanged(Boolean status, String data) {
        if (status) {
            hisiMenu.setCollision_response_strategy(data);
            selectedStrategy = CalveRelUtils.indexOfString(strategyValues, data);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            sendResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    /**
     * Binds the three park rows from the shared menus list. Each row's click handler leads back to
     * handleMenuClick.
     */
    private class ParkItemAdapter extends ItemListAdapter<SettingMenu> {
        public ParkItemAdapter() {
            super(menus);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.dc_item_setting;
        }

        private void onThresholdPicked(SettingMenu item, int position) {
            handleMenuClick(position, item);
        }

        private void onStrategyPicked(SettingMenu item, int position) {
            handleMenuClick(position, item);
        }

        /**
         * Passes -1 because the switch branch never reads position.
         */
        private void onSwitchClick(SettingMenu item, View v) {
            handleMenuClick(-1, item);
        }

        /**
         * Opens with the current threshold preselected; the picked position goes to
         * onThresholdPicked.
         */
        private void showThresholdDialog(SettingMenu item, View v) {
            CalveRelUtils.showChoiceDialog(ParkActivity.this, getString(R.string.dc_sensitivity), getString(R.string.ic_setting_park_monotoring_threshold_dialog_desc), selectedThreshold, thresholdNames,
                    position -> onThresholdPicked(item, position));
        }

        /**
         * Same pattern as the threshold dialog, but over strategyNames with selectedStrategy
         * preselected.
         */
        private void showStrategyDialog(SettingMenu item, View v) {
            CalveRelUtils.showChoiceDialog(ParkActivity.this, getString(R.string.ic_setting_park_monotoring_crash_category_dialog_title), getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc), selectedStrategy, strategyNames,
                    position -> onStrategyPicked(item, position));
        }

        @Override
        protected void bindItem(ItemViewHolder holder, SettingMenu item, int position) {
            // Recycled rows may carry the previous item's explain text or value, so both are reset
            // first.
            holder.setVisibilityState(R.id.setting_explain, View.GONE);
            holder.setText(R.id.value, "");

            String sw = hisiMenu.getCollision_detection_enable();
            switch (item) {
                case PARK_MONITOR_TOTAL_SWITCH:
                    // The open icon is shown only for exactly "1", so under OPTION_36 a value
                    // other than "0" or "1" shows closed while a tap still sends "0".
                    holder.setText(R.id.name, getString(R.string.dc_setting_park_monitor_threshold_title))
                            .setVisibilityState(R.id.list_arrow, View.GONE)
                            .setVisibilityState(R.id.btn_switch, View.VISIBLE)
                            .setImageRes(R.id.btn_switch, "1".equals(sw) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close)
                            .setOnClickListener(R.id.setting_ll, v -> onSwitchClick(item, v));
                    break;
                case PARK_MONITOR_THRESHOLD:
                    holder.setText(R.id.name, getString(R.string.dc_sensitivity))
                            .setVisibilityState(R.id.list_arrow, View.VISIBLE)
                            .setVisibilityState(R.id.btn_switch, View.GONE)
                            .setText(R.id.value, thresholdNames[selectedThreshold])
                            .setOnClickListener(R.id.setting_ll, v -> showThresholdDialog(item, v));
                    // The threshold row and the strategy row are both gated on the detection
                    // switch through isEqualOne, and they are refreshed when that switch changes.
                    setItemEnabledState(holder, CalveRelUtils.isEqualOne(sw));
                    break;
                case CRASH_RESPONSE_STRATEGY:
                    holder.setText(R.id.name, getString(R.string.dc_setting_park_monitor_crash_title))
                            .setVisibilityState(R.id.list_arrow, View.VISIBLE)
                            .setVisibilityState(R.id.btn_switch, View.GONE)
                            .setText(R.id.value, strategyNames[selectedStrategy])
                            .setOnClickListener(R.id.setting_ll, v -> showStrategyDialog(item, v));
                    setItemEnabledState(holder, CalveRelUtils.isEqualOne(sw));
                    break;
            }
        }

        private void setItemEnabledState(ItemViewHolder holder, boolean enabled) {
            holder.getView(R.id.setting_ll).setEnabled(enabled);
        }
    }

    /**
     * Shows a single-button message with the park monitor failure text, built on the stored
     * activity context.
     */
    public void showFailDialog() {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessage(getString(R.string.dc_park_monitor_fail));
        dialog.setSingleButton(getString(R.string.know), null);
        dialog.show();
    }
    /**
     * Closes the progress dialog opened by handleMenuClick and reports failure.
     */
    public void onModifyFail() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * On success the rebind updates the switch icon and the enabled state of both dependent rows;
     * on failure only a message is shown.
     */
    public void onDetectionSwitchChanged(Boolean status, String data) {
        if (status) {
            hisiMenu.setCollision_detection_enable(data);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            sendResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    public void onSensitivityChanged(Boolean status, String data) {
        // This callback closes the progress dialog itself before handling either outcome.
        dismissProgressDialog();
        if (status) {
            hisiMenu.setCollision_detection_sens(data);
            // The reply's string is matched again to find the label index, and the rebind
            // scheduled by notifyDataSetChanged then shows it.
            selectedThreshold = CalveRelUtils.indexOfString(thresholdValues, data);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            sendResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }



}
