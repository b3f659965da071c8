/*
 * Shows a settings screen for a device's speed watermark: a switch row that toggles the watermark
 * and, for one plugin, a speed-unit row that is visible only while the watermark is on. A HisiMenu
 * arrives as JSON through the launching intent or saved state. It is kept in memory, flipped
 * locally after each successful device request, and handed back as JSON in the activity result.
 * loadMenuItems fills menuItems, and the nested adapter and view holder read that list, plus menu
 * and currentSpeedUnit, to draw each row and send clicks to the device tasks.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.hisi;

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
import com.mibetro.calverel.interactor.hisicardvapi.SetSpeedWatermarkTask;
import com.mibetro.calverel.interactor.hisicardvapi.SpeedUnitQuery;
import com.mibetro.calverel.interactor.hisicardvapi.SpeedUnitSetter;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter4;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpeedPositionWatermarkActivity extends BaseDeviceActivity {
    private static final int REQUEST_CODE = 1;
    public static final String MENU_EXTRA = "menu";
    public static String ON_VALUE = "1";

    /**
     * Rows shown in the list, in order; the adapter and holder index into it by position, so each
     * change here must be followed by notifyDataSetChanged.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private SpeedMenuAdapter adapter;
    private HisiMenu menu;
    /**
     * Raw unit value last read from or confirmed by the device; it stays null until the query
     * answers, and then indexOfValue falls back to index 0.
     */
    private String currentSpeedUnit;
    /**
     * unitNames and unitValues are parallel resource arrays: the name at an index is the label for
     * the value at the same index.
     */
    private String[] unitNames;
    private String[] unitValues;

    private SettingMenuAdapter4.OnSettingChangeListener selectListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_position_watermark);

        setTitle(getString(R.string.speed_water_mark_settings));
        String menuStr;
        // Saved state wins over the intent so a watermark toggled before recreation is not lost;
        // an empty or missing string leaves menu null, and the watermark row is then drawn as a
        // closed switch that ignores taps.
        if (savedInstanceState != null) {
            menuStr = savedInstanceState.getString(MENU_EXTRA, "");
        } else {
            menuStr = getIntent().getStringExtra(MENU_EXTRA);
        }
        if (!TextUtils.isEmpty(menuStr)) {
            menu = JSON.parseObject(menuStr, HisiMenu.class);
        }

        unitNames = getResources().getStringArray(R.array.speed_unit_names);
        unitValues = getResources().getStringArray(R.array.speed_unit_values);

        // The adapter must exist before loadMenuItems runs, because that method calls
        // notifyDataSetChanged on it.
        initRecyclerView();
        loadMenuItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current, possibly toggled menu so onCreate can restore it instead of the
        // intent's original copy.
        if (menu != null) {
            outState.putString(MENU_EXTRA, JSON.toJSONString(menu));
        }
    }

    /**
     * Starts the screen for a result with request code 1; the updated menu JSON comes back under
     * the same MENU_EXTRA key through returnResult.
     */
    public static void launch(Activity context, String deviceId, String menu) {
        Intent intent = new Intent(context, SpeedPositionWatermarkActivity.class);
        intent.putExtra(MENU_EXTRA, menu);
        intent.putExtra("deviceId", deviceId);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    private void loadMenuItems() {
        // The watermark row is always first; the unit row is appended only for one plugin and only
        // once the device reports a non-empty unit.
        menuItems.clear();
        menuItems.add(SettingMenu.SPEED_WATERMARK);

        if ("Mai2500HisiDashCamIntl".equals(getPluginName())) {
            new SpeedUnitQuery(this, new ResultCallback<String>() {
                @Override
                public void onResponse(String res) {
                    dismissProgressDialog();
                    if (TextUtils.isEmpty(res)) {
                        return;
                    }
                    currentSpeedUnit = res;
                    // Appended after the fetch, so the unit row sits at position 1; an empty reply
                    // or a failure leaves the watermark row alone.
                    menuItems.add(SettingMenu.SPEEDUNIT);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int code, String msg) {
                    dismissProgressDialog();
                }
            }).fetchSpeedUnit();
            // Refreshes at once so the watermark row appears while the unit query is still
            // pending.
            adapter.notifyDataSetChanged();
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        adapter = new SpeedMenuAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only stages the result, which is delivered when the activity finishes, so each later
     * successful change overwrites the earlier one.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra(MENU_EXTRA, JSON.toJSONString(menu));
        setResult(Activity.RESULT_OK, data);
    }


    /**
     * item is a value from unitValues picked in the dialog; currentSpeedUnit changes only after
     * the device confirms, so a rejected or failed request keeps the old label.
     */
    private void setSpeedUnit(String item, SettingMenu settingMenu) {
        showDefaultProgressDialog();
        switch (settingMenu) {
            case SPEEDUNIT:
                new SpeedUnitSetter(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean res) {
                        dismissProgressDialog();
                        if (res) {
                            currentSpeedUnit = item;
                            adapter.notifyDataSetChanged();
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).send(item);
                break;
        }
    }

    /**
     * Linear search for the first equal element; a missing or null value yields 0 rather than -1,
     * so the caller's unitNames lookup never gets a negative index. With values {a, b}, b returns
     * 1 and c returns 0.
     */
    public int indexOfValue(String value, String[] values) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }


    public class SpeedMenuAdapter extends RecyclerView.Adapter<SpeedMenuViewHolder> {
        @Override
        public SpeedMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_setting, parent, false);
            return new SpeedMenuViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SpeedMenuViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return menuItems != null ? menuItems.size() : 0;
        }
    }

    public class SpeedMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        public SpeedMenuViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = (ImageView) itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bindView(int position) {
            // Holders are recycled, so row, switch and arrow visibility are reset before each bind.
            // Otherwise one row's layout would leak into another.
            itemView.setVisibility(View.VISIBLE);
            // Defaults for a plain row; each case below then adjusts the switch, arrow and click
            // handling for its own row.
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);

            SettingMenu menuItem = menuItems.get(position);
            switch (menuItem) {
                case SPEED_WATERMARK:
                    titleView.setText(R.string.speed_water_mark_settings);
                    // The switch accepts taps only when the device reported a watermark state;
                    // otherwise it is drawn closed and unclickable, which also keeps onClick from
                    // reading a null menu.
                    if (menu != null && !TextUtils.isEmpty(menu.getWatermark_on())) {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        // "1" means on; any other non-empty value draws the switch closed.
                        switchView.setImageResource("1".equals(menu.getWatermark_on()) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource(R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SPEEDUNIT:
                    titleView.setText(R.string.dc_speed_unit);
                    itemView.setOnClickListener(this);
                    // The unit row stays in menuItems but is hidden while the watermark is off, so
                    // toggling the switch and calling notifyDataSetChanged shows or hides it
                    // without rebuilding the list.
                    if (menu != null && "1".equals(menu.getWatermark_on())) {
                        itemView.setVisibility(View.VISIBLE);
                        titleView.setText(R.string.dc_speed_unit);
                        // Maps the device value to its label through the parallel arrays: if
                        // currentSpeedUnit equals unitValues[1], unitNames[1] is shown.
                        valueView.setText(unitNames[indexOfValue(currentSpeedUnit, unitValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setVisibility(View.GONE);
                        itemView.setOnClickListener(null);
                    }

                    break;
            }
            // Hides the divider under the last row; with two rows, position 1 is the last.
            if (position >= menuItems.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            final SettingMenu menuItem = menuItems.get(getAdapterPosition());
            switch (menuItem) {
                case SPEED_WATERMARK:
                    // Sends the opposite of the current state, so "1" requests "0" and anything
                    // else requests "1"; on success the same flip is applied to menu locally so
                    // the switch and the unit row's visibility follow.
                    new SetSpeedWatermarkTask(SpeedPositionWatermarkActivity.this, new ResultCallback<Boolean>() {
                        @Override
                        public void onFailure(int code, String msg) {
                            dismissProgressDialog();
                            showSnack(getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean res) {
                            dismissProgressDialog();
                            if (res) {
                                menu.setWatermark_on("1".equals(menu.getWatermark_on()) ? "0" : "1");
                                adapter.notifyDataSetChanged();
                                // Hands back the flipped menu so the caller sees the new watermark
                                // state.
                                returnResult();
                                showSnack(getString(R.string.modify_success));
                            } else {
                                showSnack(getString(R.string.modify_fail));
                            }
                        }
                    }).request("1".equals(menu.getWatermark_on()) ? "0" : "1");
                    break;

                case SPEEDUNIT:
                    // The initial dialog selection is index 1 when the current value is "1" and 0
                    // otherwise, set independently of indexOfValue.
                    int selectedIndex = "1".equals(currentSpeedUnit) ? 1 : 0;
                    SelectDialog dialog = new SelectDialog(SpeedPositionWatermarkActivity.this);
                    dialog.setTitle(getString(R.string.dc_speed_unit));
                    dialog.setMultiStyle(true);
                    dialog.setItemsAndSelection(Arrays.asList(unitNames), selectedIndex);
                    dialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {

                        @Override
                        public void onItemSelected(int index) {

                            // The dialog index refers to unitNames, so the value at the same index
                            // in unitValues is what gets sent to the device.
                            setSpeedUnit(unitValues[index], menuItem);
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    }
}
