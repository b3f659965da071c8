/*
 * Edits the event-detection settings. The list has an enable switch and, when the device reports a
 * parking sensitivity, a sensitivity row. A presenter is chosen by connection type, and row
 * actions go through dispatchMenuAction to it. The presenter answers through onUpdateResult,
 * onUpdateFailed or onConfirmResult, which update hisiMenu, refresh the list and set RESULT_OK
 * with the menu as JSON. Turning detection on first shows a wiring alert whose two actions either
 * revert to off or commit on.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.Mai2200HisiCalveRelIntl;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.EventDetectionPresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.EventDetectionPresenter2;
import com.mibetro.calverel.utils.AlertDialogs;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import contract.EventDetectionCallback;
import functions.ThrowingRunnable;
import viewholder.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件检测（停车监控）
 *
 */

public class SettingEventDetectionActivity extends BleSettingActivity {


    private RecyclerView recyclerView;
    private MenuAdapter adapter;
    private List<SettingMenu> menus = new ArrayList<>();
    /**
     * Assigned only when conType equals OPTION_36 or OPTION_37.
     */
    EventDetectionCallback presenter;
    private Context context;
    /**
     * Index of the current sensitivity, recomputed on every bind and used as the preselected
     * choice in the sensitivity dialog.
     */
    private int selectedSensitivity;
    /**
     * Cleared by fetchSettings before it asks for detection to be turned off, so that revert does
     * not show a success message; onEnableUpdated sets it back.
     */
    private boolean silentUpdate = true;
    private static final int REQUEST_CODE = 1;

    public static final String SUB_TYPE_CODE = "4";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_event_detection);
        initViews();
        initPresenter();
    }


    /**
     * Passes the menu JSON, connection type and device id under the keys "menu", "con_type" and
     * "deviceId".
     */
    public static void start(Activity context, String deviceId, String menuString, int conType) {
        Intent intent = new Intent(context, SettingEventDetectionActivity.class);
        intent.putExtra("menu", menuString);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        context.startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * The OPTION_37 presenter is given a BLE device from BleDeviceManager, created from the stored
     * device record for deviceId if needed.
     */
    private void initPresenter() {
        context = this;
        if (BleSettingActivity.conType == CalveRelConstants.OPTION_36) {
            presenter = new EventDetectionPresenter2(this);
        }
        if (BleSettingActivity.conType == CalveRelConstants.OPTION_37) {
            presenter = new EventDetectionPresenter(this, BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }
        // Rows are built after the presenter exists. The adapter was already attached with an
        // empty list in initViews.
        buildMenuList();
    }


    /**
     * The enable switch is always row 0. The sensitivity row appears only when the device reports
     * parking_activity_sens. Mai2200HisiCalveRelIntl gets the four-level variant.
     */
    public void buildMenuList() {
        // Clearing first keeps repeated calls from adding duplicate rows.
        menus.clear();
        menus.add(SettingMenu.EVNET_DETECT_TOTAL_SWITCH);
        if (!TextUtils.isEmpty(hisiMenu.getParking_activity_sens())) {
            SettingMenu sensitivityMenu = SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY;
            CalveRel calveRel = getCalveRel();
            if (calveRel != null && calveRel instanceof Mai2200HisiCalveRelIntl) {
                sensitivityMenu = SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY;
            }
            menus.add(sensitivityMenu);
        }
    }

    private void initViews() {
        ImageView topIcon = findViewById(R.id.setting_top_iv);
        topIcon.setImageResource(R.mipmap.dc_ic_event_detect);
        TextView topText = findViewById(R.id.setting_top_tv);
        topText.setText(R.string.dc_event_detect_explain);
        TextView descText = findViewById(R.id.setting_desc);
        descText.setText("");
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MenuAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * For VALUE_ON, the wiring alert decides the outcome: its first action calls fetchSettings to
     * switch detection back off, and its second commits on through onEnableUpdated. Any other
     * value is committed at once to hisiMenu and to the result.
     */
    public void onUpdateResult(String value, ThrowingRunnable onUpdateSucc) {
        dismissProgressDialog();
        if (CalveRelConstants.VALUE_ON.equals(value)) {
            AlertDialogs.showWireOpenAlert(this, () -> fetchSettings(), () -> onEnableUpdated(value), getPluginName());
        } else {
            if (silentUpdate) showSnack(getString(R.string.modify_success));
            hisiMenu.setParking_activity_enable(value);
            adapter.notifyDataSetChanged();
            returnResult();
        }
    }

    private void fetchSettings() throws Exception {
        silentUpdate = false;
        presenter.setEventDetectEnable(CalveRelConstants.VALUE_OFF);
    }

    private void onEnableUpdated(String value) throws Exception {
        silentUpdate = true;
        showSnack(getString(R.string.modify_success));
        hisiMenu.setParking_activity_enable(value);
        adapter.notifyDataSetChanged();
        returnResult();
    }


    public void onUpdateFailed() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * On success, apply carries out the change the presenter confirmed. The list is then refreshed
     * and the updated menu is set as the result; an exception from apply is only printed.
     */
    public void onConfirmResult(Boolean isSuccess, ThrowingRunnable apply) {
        dismissProgressDialog();
        if (!isSuccess) {
            showSnack(getString(R.string.modify_fail));
            return;
        }
        try {
            apply.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        showSnack(getString(R.string.modify_success));
        returnResult();
    }

    /**
     * type is a string resource id for the dialog message.
     */
    public void showErrorDialog(int type) {
        dismissProgressDialog();
        ActionDialog args = new ActionDialog(context);
        args.setMessage(context.getString(type));
        args.setSingleButton(context.getString(R.string.know), null);
        args.show();
    }


    /**
     * The chosen index is passed to dispatchMenuAction as which, where it selects the device
     * value.
     */
    private void showSensitivityDialog(final SettingMenu menu, View v) {
        CalveRelUtils.showChoiceDialogNoSub(this, getString(R.string.dc_sensitivity), selectedSensitivity, menu.getValuesDisplay(), which -> {
            onSensitivityPicked(menu, which);
        });
    }


    public class MenuAdapter extends RecyclerView.Adapter<CommonViewHolder> {

        @Override
        public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false);
            return new CommonViewHolder(context, v);
        }

        @Override
        public void onBindViewHolder(CommonViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return menus == null ? 0 : menus.size();
        }
    }

    /**
     * Switch rows show an open or closed icon from the enable value. Sensitivity rows show the
     * current level's display text and an explanation. They are clickable only while detection is
     * enabled.
     */
    private void bindItem(CommonViewHolder holder, int position) {
        SettingMenu settingMenu = menus.get(position);
        holder.setText(R.id.name, settingMenu.getNameString());
        if (settingMenu.isSwitch()) {
            holder.setVisible(R.id.list_arrow, false)
                    .setVisible(R.id.btn_switch, true)
                    .setImageResource(R.id.btn_switch, CalveRelUtils.isEqualOne(hisiMenu.getParking_activity_enable()) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close)
                    .setOnClickListener(R.id.setting_ll, v -> onSwitchClicked(settingMenu, v));
        } else if (settingMenu.isSens()) {
            // getHisiValues and getValuesDisplay are treated as parallel arrays. The position of
            // the device value in one selects the label in the other.
            selectedSensitivity = CalveRelUtils.indexOfString(settingMenu.getHisiValues(), hisiMenu.getParking_activity_sens());
            holder.setVisible(R.id.list_arrow, true)
                    .setVisible(R.id.btn_switch, false)
                    .setText(R.id.value, settingMenu.getValuesDisplay()[selectedSensitivity])
                    .setVisible(R.id.setting_explain, true)
                    .setText(R.id.setting_explain, getString(R.string.dc_event_senser_explain))
                    .setOnClickListener(R.id.setting_ll, v -> showSensitivityDialog(settingMenu, v));
            setSensitivityEnabled(holder, CalveRelUtils.isEqualOne(hisiMenu.getParking_activity_enable()));
        }
        // The last row hides its divider.
        if (position >= adapter.getItemCount() - 1) {
            holder.setVisible(R.id.divide, false);
        }
    }

    private void onSwitchClicked(final SettingMenu menu, View v) {
        dispatchMenuAction(-1, menu);
    }

    /**
     * which is -1 for the switch and unused there; for sensitivity rows it indexes getHisiValues.
     * The progress dialog shown here is dismissed by the presenter's result callbacks.
     */
    private void dispatchMenuAction(final int which, SettingMenu menu) {
        showDefaultProgressDialog();
        switch (menu) {
            case EVNET_DETECT_TOTAL_SWITCH:
                // Sends the toggled form of the current enable value.
                presenter.setEventDetectEnable(CalveRelUtils.toggleSwitchValue(hisiMenu.getParking_activity_enable()));
                break;
            case EVNET_DETECT_COMMON_SENSITIVITY:
            case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
                presenter.setSensitivity(menu.getHisiValues()[which]);
                break;
        }
    }


    private void onSensitivityPicked(final SettingMenu menu, final int which) {
        dispatchMenuAction(which, menu);
    }

    private void setSensitivityEnabled(CommonViewHolder holder, boolean enabled) {
        holder.getView(R.id.setting_ll).setEnabled(enabled);
    }

    /**
     * Called after every committed change, so the caller always receives the latest menu as JSON
     * under "menu".
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, intent);
    }

}
