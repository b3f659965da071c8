/*
 * Shows the parking monitor sensitivity threshold and the crash response strategy for a device,
 * and pushes changes to the device. onCreate parses a HisiMenu from JSON, initViews attaches the
 * adapter, and initValues maps the menu's current values to positions in resource arrays. Tapping
 * a row opens a choice dialog, and the picked index goes to applySettingValue. That method sends
 * the value through an interactor, and on success updates hisiMenu, the cached index and the list.
 * The updated menu is stored as the activity result as JSON.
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
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.DisplaySetter;
import com.mibetro.calverel.interactor.hisicardvapi.HisiEdogOptionInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.ParkingWireInteractor;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class SettingParkMonitorThresholdActivity extends BaseDeviceActivity {
    public static final String EXTRA_MENU = "menu";
    private List<SettingMenu> menuItems = new ArrayList<>();
    /**
     * Request code that launchForResult passes to startActivityForResult; the caller matches it in
     * its own result handling.
     */
    private static final int REQUEST_CODE = 1;
    private String[] thresholdNames;
    private String[] thresholdValues;
    private int thresholdIndex;

    private String[] crashResponseNames;
    private String[] crashResponseValues;
    private int crashResponseIndex;

    private RecyclerView recyclerView;
    private ThresholdAdapter adapter;
    private int clickedPosition;
    /**
     * Set when the activity object is built, so it refers to this activity; the interactors and
     * ActionDialog use it.
     */
    private Context context = this;

    private HisiMenu hisiMenu;

    /**
     * The menu argument is a HisiMenu serialized as JSON, read back in onCreate under EXTRA_MENU.
     */
    public static void launchForResult(Activity activity, String deviceId, String menu) {
        Intent intent = new Intent(activity, SettingParkMonitorThresholdActivity.class);
        intent.putExtra(EXTRA_MENU, menu);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Must run after initViews, because refreshMenuItems calls adapter.notifyDataSetChanged.
     * hisiMenu must be non-null here, since both lookups dereference it.
     */
    private void initValues() {
        thresholdNames = getResources().getStringArray(R.array.common_redesign_four_with_off_names);
        thresholdValues = getResources().getStringArray(R.array.three_hisi_parking_threshold_values);
        crashResponseNames = getResources().getStringArray(R.array.parking_crash_response_names);
        crashResponseValues = getResources().getStringArray(R.array.parking_crash_response_values);
        // Names and values arrays are parallel, so the index found in the values array also
        // selects the label shown from the names array.
        thresholdIndex = CalveRelUtils.indexOfString(thresholdValues, hisiMenu.getParking_threshold());
        crashResponseIndex = CalveRelUtils.indexOfString(crashResponseValues, hisiMenu.getParking_delaytime());
        refreshMenuItems();
    }

    /**
     * Rebuilds the row list from scratch, so the number of rows follows the current threshold. The
     * threshold row is always first and takes position 0.
     */
    private void refreshMenuItems() {
        menuItems.clear();
        menuItems.add(SettingMenu.PARK_MONITOR_THRESHOLD);
        // The crash response row is shown only when the threshold value is anything other than
        // "0". Setting the threshold to "0" and refreshing removes it.
        if (hisiMenu != null && !"0".equals(hisiMenu.getParking_threshold())) {
            menuItems.add(SettingMenu.CRASH_RESPONSE_STRATEGY);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the adapter here so that it exists before initValues calls refreshMenuItems.
     */
    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_setting_park_monotoring);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_park_monitor_explain);
        ((TextView) findViewById(R.id.setting_desc)).setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ThresholdAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Restores the menu from saved state if there is any, otherwise from the launching intent.
     * Saved state holds edits made on this screen, so they win over the original extra after
     * recreation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_praking_monitor_title);
        String menu;
        if (savedInstanceState != null) {
            menu = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            menu = getIntent().getStringExtra(EXTRA_MENU);
        }
        // An empty or missing extra leaves hisiMenu null.
        if (!TextUtils.isEmpty(menu)) {
            hisiMenu = JSON.parseObject(menu, HisiMenu.class);
        }
        initViews();
        initValues();
    }

    /**
     * Persists the possibly edited menu as JSON under the same key that onCreate reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (hisiMenu != null) {
            outState.putString(EXTRA_MENU, JSON.toJSONString(hisiMenu));
        }
    }

    public class ThresholdAdapter extends RecyclerView.Adapter<ThresholdAdapter.ThresholdViewHolder> {

        @Override
        public ThresholdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThresholdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(ThresholdViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // Row count comes from menuItems, which refreshMenuItems rebuilds: one row, or two
            // when the crash response row is included.
            return menuItems == null? 0 : menuItems.size();
        }

        public class ThresholdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            TextView valueView;
            TextView explainView;
            View arrowView;
            ImageView switchView;
            View dividerView;
            View containerView;

            public ThresholdViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                valueView = itemView.findViewById(R.id.value);
                explainView = itemView.findViewById(R.id.setting_explain);
                arrowView = itemView.findViewById(R.id.list_arrow);
                switchView = itemView.findViewById(R.id.btn_switch);
                dividerView = itemView.findViewById(R.id.divide);
                containerView = itemView.findViewById(R.id.setting_ll);
            }

            public void bindView(int position) {
                SettingMenu menu = menuItems.get(position);
                explainView.setVisibility(View.VISIBLE);
                switch (menu) {
                    case PARK_MONITOR_THRESHOLD:
                        nameView.setText(R.string.dc_setting_park_monitor_threshold_title);
                        explainView.setText(R.string.dc_setting_park_monitor_threshold_explain);
                        // thresholdIndex and crashResponseIndex are used directly as array
                        // indexes, so they must fall within their names arrays.
                        valueView.setText(thresholdNames[thresholdIndex]);
                        containerView.setOnClickListener(this);
                        break;
                    case CRASH_RESPONSE_STRATEGY:
                        nameView.setText(R.string.dc_setting_collision_response_tactics);
                        explainView.setText(R.string.dc_setting_park_monitor_crash_response_explain);
                        valueView.setText(crashResponseNames[crashResponseIndex]);
                        containerView.setOnClickListener(this);
                        break;
                }

                // Hides the divider under the last row. With two rows, position 1 >= 2 - 1 hides
                // it, while position 0 keeps it visible.
                if (position >= menuItems.size() - 1) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClick(View v) {
                // Stored on the activity so the crash response success path can call
                // notifyItemChanged on the same row after the asynchronous reply.
                clickedPosition = getBindingAdapterPosition();
                SettingMenu menu = menuItems.get(clickedPosition);
                switch (menu) {
                    case PARK_MONITOR_THRESHOLD:
                        // The dialog opens on the current index, and the chosen position is passed
                        // back with the row's SettingMenu.
                        CalveRelUtils.showChoiceDialog(
                                SettingParkMonitorThresholdActivity.this,
                                getString(R.string.dc_sensitivity),
                                getString(R.string.ic_setting_park_monotoring_threshold_dialog_desc),
                                thresholdIndex,
                                thresholdNames,
                                position -> onThresholdPicked(menu, position));
                        break;
                    case CRASH_RESPONSE_STRATEGY:
                        CalveRelUtils.showChoiceDialog(
                                SettingParkMonitorThresholdActivity.this,
                                getString(R.string.dc_setting_collision_response_tactics),
                                getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc),
                                crashResponseIndex,
                                crashResponseNames,
                                position -> onCrashResponsePicked(menu, position));
                        break;
                }
            }

            /**
             * The dialog index is an index into thresholdValues, which applySettingValue turns
             * into the value to send.
             */
            private void onThresholdPicked(SettingMenu menu, int index) {
                applySettingValue(index, menu);
            }

            private void onCrashResponsePicked(SettingMenu menu, int index) {
                applySettingValue(index, menu);
            }
        }
    }

    /**
     * Asks the device through requestParkingWire before any non-zero threshold is written. Only a
     * true reply continues to setParkingThreshold with the same index and value.
     */
    private void enableParkMonitor(int index, String value) {
        new ParkingWireInteractor(context, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {
                dismissProgressDialog();
                showSnack(getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean result) {
                dismissProgressDialog();
                // The progress dialog is already dismissed here, so the follow-up request in
                // setParkingThreshold runs without one.
                if (result) {
                    setParkingThreshold(index, value);
                } else {
                    // A false reply shows an informational dialog and leaves hisiMenu and
                    // thresholdIndex unchanged.
                    ActionDialog dialog = new ActionDialog(context);
                    dialog.setMessage(getString(R.string.dc_park_monitor_fail));
                    dialog.setSingleButton(getString(R.string.know), null);
                    dialog.show();
                }
            }
        }).requestParkingWire();
    }

    /**
     * Sends the threshold value through applyOption. Local state changes only on a true response,
     * so a failed write leaves the displayed value as it was.
     */
    private void setParkingThreshold(int index, String value) {
        new HisiEdogOptionInteractor(context, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {
                dismissProgressDialog();
                showSnack(getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean result) {
                dismissProgressDialog();
                if (result) {
                    // Updates the model before refreshMenuItems, because refreshMenuItems reads
                    // getParking_threshold to decide whether the crash response row appears.
                    hisiMenu.setParking_threshold(value);
                    thresholdIndex = index;
                    refreshMenuItems();
                    showSnack(getString(R.string.modify_success));
                    returnResult();
                } else {
                    showSnack(getString(R.string.modify_fail));
                }
            }
        }).applyOption(value);
    }

    /**
     * Only sets the result and does not finish, so the user can keep editing. A later success
     * replaces the stored intent with the newer menu JSON.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MENU, JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Shows the progress dialog once. Every callback path dismisses it, through enableParkMonitor,
     * setParkingThreshold or the DisplaySetter callback.
     */
    private void applySettingValue(int index, SettingMenu menu) {
        showDefaultProgressDialog();
        switch (menu) {
            case PARK_MONITOR_THRESHOLD: {
                String value = thresholdValues[index];
                // "0" is applied directly; any other threshold needs the parking check first
                if ("0".equals(value)) {
                    setParkingThreshold(index, value);
                } else {
                    enableParkMonitor(index, value);
                }
                break;
            }
            case CRASH_RESPONSE_STRATEGY: {
                String value = crashResponseValues[index];
                // The crash response value is sent through DisplaySetter.send. On success the
                // parking delay time field of hisiMenu is set to that value.
                new DisplaySetter(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        dismissProgressDialog();
                        if (result) {
                            hisiMenu.setParking_delaytime(value);
                            crashResponseIndex = index;
                            // Only the tapped row is rebound here, because changing the crash
                            // response does not change which rows exist.
                            adapter.notifyItemChanged(clickedPosition);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            }
        }
    }

}
