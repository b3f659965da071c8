/*
 * Shows the car battery protection voltage options for a device as a list, highlights the one that
 * matches the menu's current threshold, and sends a tapped option to the device through a
 * presenter chosen by connection type. onCreate builds the list views first, then loads the
 * parallel name and value arrays and the presenter. The adapter reads voltageNameList and
 * selectedIndex from the activity each time a row binds. The presenter answers through
 * onModifyResult or onModifyFail, and after a successful change the updated menu goes back to the
 * caller as JSON.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.CarBatteryPresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.CarBatteryProtectionPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contract.CarBatteryCallback;

public class SetCarBatteryProAct extends BleSettingActivity {

    /**
     * Request code used by launch, so the caller's onActivityResult receives this screen's result
     * under code 1.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Labels and device values are parallel arrays: the row at index i shows voltageNames[i] and
     * sends voltageValues[i], so both resources must keep the same length and order.
     */
    private String[] voltageNames;
    private String[] voltageValues;
    private Context context = this;

    /**
     * Index into voltageValues of the threshold stored in hisiMenu; bindView compares each row
     * position with it to pick the highlighted row.
     */
    private int selectedIndex;
    private RecyclerView recyclerView;
    private CarBatteryAdapter adapter;
    /**
     * Starts as an empty list so the adapter has a list to size before loadVoltageOptions replaces
     * it with the resource labels.
     */
    private List<String> voltageNameList = new ArrayList<>();
    /**
     * Assigned in loadVoltageOptions, and only when conType is OPTION_36 or OPTION_37; onClick
     * sends every change request through it.
     */
    CarBatteryCallback presenter;

    /**
     * The "menu", "con_type" and "deviceId" extras carry the menu JSON, connection type and device
     * id to the new screen; it is started for a result so the caller gets the edited menu back.
     */
    public static void launch(Activity activity, String deviceId, String menuStr, int conType) {
        Intent intent = new Intent(activity, SetCarBatteryProAct.class);
        intent.putExtra("menu", menuStr);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void loadVoltageOptions() {
        voltageNames = getResources().getStringArray(R.array.voltage_names);
        voltageValues = getResources().getStringArray(R.array.voltage_values);
        voltageNameList = Arrays.asList(voltageNames);
        // The stored threshold is matched against device values, not labels, so voltageValues is
        // searched here and not voltageNames.
        selectedIndex = CalveRelUtils.indexOfString(voltageValues, hisiMenu.getVoltage_threshold());
        // The presenter depends on how the device is connected
        if (conType == CalveRelConstants.OPTION_36) {
            presenter = new CarBatteryPresenter(this);
        }
        // Gets a device object from BleDeviceManager for deviceId, passing the DeviceDatabase
        // record for the same id, and builds the OPTION_37 presenter around it.
        if (conType == CalveRelConstants.OPTION_37) {
            presenter = new CarBatteryProtectionPresenter(this, BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.ic_set_battery);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_set_battery_pro_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(getString(R.string.dc_set_battery_pro_explain2));

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        adapter = new CarBatteryAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Packs the whole hisiMenu back as JSON with IS_REQUEST set to true under RESULT_OK; it is
     * called only after a successful change.
     */
    private void sendResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        intent.putExtra("IS_REQUEST", true);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_set_battery_pro_title);
        initViews();
        // Runs after initViews: the adapter already exists, but it reads voltageNameList and
        // selectedIndex only when rows are bound, and that happens on the first layout pass after
        // onCreate returns.
        loadVoltageOptions();
    }

    /**
     * Called when the request itself fails; unlike onModifyResult it leaves the screen open so the
     * user can pick again.
     */
    public void onModifyFail() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * Example: tapping row 2 sends voltageValues[2]; on success that value is written into
     * hisiMenu, selectedIndex is looked up again as 2, and notifyDataSetChanged rebinds the rows
     * so row 2 is highlighted.
     */
    public void onModifyResult(boolean succeed, String selected) {
        dismissProgressDialog();
        if (succeed) {
            showSnack(getString(R.string.modify_success));
            hisiMenu.setVoltage_threshold(selected);
            selectedIndex = CalveRelUtils.indexOfString(voltageValues, selected);
            adapter.notifyDataSetChanged();
            sendResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
        // Closes the screen whether or not the change succeeded, after the snack message has been
        // shown.
        CalveRelUtils.finishActivity(this);
    }

    public class CarBatteryAdapter extends RecyclerView.Adapter<CarBatteryAdapter.CarBatteryViewHolder> {

        @Override
        public void onBindViewHolder(final CarBatteryViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public CarBatteryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CarBatteryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public int getItemCount() {
            // The null check keeps the item count at 0 if the list is ever cleared to null.
            return voltageNameList == null ? 0 : voltageNameList.size();
        }


        public class CarBatteryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            int position;
            TextView nameView;
            ImageView selectedIcon;


            public CarBatteryViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                selectedIcon = (ImageView) itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);

            }

            /**
             * Stores position for onClick because holders are reused for other rows while
             * scrolling; both branches set the icon, text color and background, so a reused holder
             * never keeps the previous row's highlight.
             */
            public void bindView(int position) {
                String name = voltageNameList.get(position);
                this.position = position;
                nameView.setText(name);

                if (selectedIndex == position) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));
                } else {
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.textColorTertiary));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the option that is already selected sends nothing to the device; it only
                // reports success and closes.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    CalveRelUtils.finishActivity(SetCarBatteryProAct.this);
                } else {
                    final String selectedValue = voltageValues[position];
                    // The progress dialog stays up until the presenter calls onModifyResult or
                    // onModifyFail, and both of them dismiss it.
                    showDefaultProgressDialog();
                    presenter.saveCarBatteryMode(selectedValue);
                }
            }

        }
    }
}
