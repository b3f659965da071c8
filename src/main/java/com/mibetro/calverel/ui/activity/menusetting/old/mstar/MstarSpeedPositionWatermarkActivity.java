/*
 * Lets the user turn a device's speed watermark on or off and choose its speed unit, sending each
 * change to the device and passing the updated settings back to the caller. The settings arrive as
 * a JSON string, from saved state or the launching intent, and are parsed into a MenuSettings that
 * the view holder and request callbacks all read and change. A fixed two-entry menu list drives a
 * RecyclerView. Row clicks either send a SpeedStampRequest or open a selection dialog that goes
 * through updateSpeedUnit. On a confirmed change the settings are updated, the list is redrawn and
 * the new JSON becomes the activity result.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.mstar;

import android.app.Activity;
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
import com.mibetro.calverel.interactor.cardvapi.SpeedStampRequest;
import com.mibetro.calverel.interactor.cardvapi.SpeedUnitInteractor;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MstarSpeedPositionWatermarkActivity extends BaseDeviceActivity {

    /**
     * One key serves the launching intent, the saved instance state and the result intent, so all
     * three carry the same JSON form of MenuSettings.
     */
    public static final String EXTRA_MENU = "menu";
    /**
     * Passed to startActivityForResult, so the launching activity gets this code back with the
     * result set by returnResult.
     */
    private static final int REQUEST_CODE = 1;

    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    /**
     * Order here is row order: adapter positions index straight into this list.
     */
    private List<SettingMenu> menus = new ArrayList<>();

    /**
     * Changed only inside success callbacks, after the device has confirmed a change, so it
     * reflects what the device accepted.
     */
    private MenuSettings menuSettings;
    private String[] names;
    private String[] values;

    /**
     * Parallel arrays: the entry at an index in speedUnitNames is the label shown for the value at
     * the same index in speedUnitValues, which is what gets sent.
     */
    private String[] speedUnitNames;
    private String[] speedUnitValues;

    public static void start(Activity activity, String deviceId, String menu) {
        Intent intent = new Intent(activity, MstarSpeedPositionWatermarkActivity.class);
        intent.putExtra(EXTRA_MENU, menu);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_speed_position_watermark);

        setTitle(getString(R.string.speed_water_mark_settings));
        String menu;
        // Saved state is read first because onSaveInstanceState writes the current settings, so
        // changes confirmed before a recreation are kept rather than reverting to the original
        // intent extra.
        if (savedInstanceState != null) {
            menu = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            menu = getIntent().getStringExtra(EXTRA_MENU);
        }
        // A null or empty string leaves menuSettings unset.
        if (!TextUtils.isEmpty(menu)) {
            menuSettings = JSON.parseObject(menu, MenuSettings.class);
        }
        names = getResources().getStringArray(R.array.speed_position_watermark_names);
        values = getResources().getStringArray(R.array.speed_position_watermark_values);

        speedUnitNames = getResources().getStringArray(R.array.speed_unit_names);
        speedUnitValues = getResources().getStringArray(R.array.mstar_speed_unit_values);
        // loadMenus fills the list without notifying the adapter; this still works because the
        // RecyclerView first lays out its rows after onCreate returns.
        initRecyclerView();
        loadMenus();
    }

    private void loadMenus() {
        // Clearing first keeps a repeated call from adding the two rows again.
        menus.clear();
        menus.add(SettingMenu.SPEED_WATERMARK);
        menus.add(SettingMenu.SPEEDUNIT);

    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When there is nothing to save the key is left out, so a restore reads "" and skips
        // parsing.
        if (menuSettings != null) {
            outState.putString(EXTRA_MENU, JSON.toJSONString(menuSettings));
        }
    }

    /**
     * Only sets the result and does not finish, so the caller gets the latest confirmed settings
     * whenever the screen closes; each successful change overwrites the earlier result.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra(EXTRA_MENU, JSON.toJSONString(menuSettings));
        setResult(RESULT_OK, data);
    }

    /**
     * Shows a progress dialog, sends the chosen unit value and stores it locally only when the
     * device answers true; an error or a false answer just reports failure.
     */
    private void updateSpeedUnit(final String value, final SettingMenu menu) {
        showDefaultProgressDialog();
        switch (menu) {
            case SPEEDUNIT:
                new SpeedUnitInteractor(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        dismissProgressDialog();
                        if (response) {
                            menuSettings.setSpeedUnit(value);
                            adapter.notifyDataSetChanged();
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

    // Returns the index of query in datas, or 0 when it is not found.
    public int indexOfValue(String query, String[] datas) {
        for (int i = 0; i < datas.length; i++) {
            if (datas[i].equals(query)) {
                return i;
            }
        }
        // Falling back to 0 means an unknown or null unit is shown and preselected as the first
        // entry of speedUnitNames.
        return 0;
    }

    /**
     * Holders are recycled, so bindView resets switch and arrow visibility before each row sets
     * its own.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = (ImageView) itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bindView(int position) {
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            final SettingMenu menu = menus.get(position);
            switch (menu) {
                case SPEED_WATERMARK:
                    itemView.setOnClickListener(this);
                    nameView.setText(R.string.speed_water_mark_settings);
                    valueView.setText("");
                    switchView.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.GONE);
                    // Only the exact string "ON" shows the open switch; "OFF", null or any other
                    // value shows it closed.
                    switchView.setImageResource("ON".equals(menuSettings.getSpeedStamp()) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
                    break;
                case SPEEDUNIT:
                    // The speed unit row is only shown while the speed watermark is on
                    if ("ON".equals(menuSettings.getSpeedStamp())) {
                        itemView.setVisibility(View.VISIBLE);
                        nameView.setText(R.string.dc_speed_unit);
                        // Example: if the stored unit equals speedUnitValues[1], the row shows
                        // speedUnitNames[1].
                        valueView.setText(speedUnitNames[indexOfValue(menuSettings.getSpeedUnit(), speedUnitValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setVisibility(View.GONE);
                        itemView.setOnClickListener(this);
                    }
                    break;
            }
            // With two menus, position 1 is the last row and gets no divider; position 0 keeps it.
            if (position >= menus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than kept from binding, so it matches the
            // row's current place in the adapter.
            final SettingMenu menu = menus.get(getAdapterPosition());
            switch (menu) {
                case SPEED_WATERMARK:
                    // The value sent is the opposite of the stored state: "ON" sends "OFF",
                    // anything else sends "ON".
                    new SpeedStampRequest(MstarSpeedPositionWatermarkActivity.this, new ResultCallback<Boolean>() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            dismissProgressDialog();
                            showSnack(getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean response) {
                            dismissProgressDialog();
                            if (response) {
                                // Flips the stored state with the same rule used for the request,
                                // so it ends equal to the value the device accepted.
                                menuSettings.setSpeedStamp("ON".equals(menuSettings.getSpeedStamp()) ? "OFF" : "ON");
                                // Redrawing every row also shows or hides the speed unit row to
                                // match the new watermark state.
                                adapter.notifyDataSetChanged();
                                returnResult();
                                showSnack(getString(R.string.modify_success));
                            } else {
                                showSnack(getString(R.string.modify_fail));
                            }
                        }
                    }).send("ON".equals(menuSettings.getSpeedStamp()) ? "OFF" : "ON");

                    break;
                case SPEEDUNIT:
                    // Preselects the stored unit in the dialog, or the first entry when it is not
                    // found.
                    int selectIndex = indexOfValue(menuSettings.getSpeedUnit(), speedUnitValues);
                    SelectDialog dialog = new SelectDialog(MstarSpeedPositionWatermarkActivity.this);
                    dialog.setTitle(getString(R.string.dc_speed_unit));
                    dialog.setMultiStyle(true);
                    dialog.setItemsAndSelection(Arrays.asList(speedUnitNames), selectIndex);
                    dialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // The dialog lists speedUnitNames, so the picked index maps to the
                            // value at that index in speedUnitValues.
                            updateSpeedUnit(speedUnitValues[position], menu);
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    }

    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, though the field starts as an empty list.
            return menus != null ? menus.size() : 0;
        }
    }

}
