/*
 * Lets the user choose the parking-monitor entry time and hands the edited menu back to the
 * calling screen. The menu arrives as JSON under "menu", from saved state if present or else from
 * the intent, and is parsed into a HisiMenu. loadEntertimeOptions picks display names by plugin
 * name, takes device values from a single array, and finds the row to highlight. A tap on the
 * highlighted row returns the menu unchanged. A tap on any other row sends that row's value
 * through VoiceSetter, and only a true response stores it in the menu, returns it as RESULT_OK and
 * finishes.
 */
package com.mibetro.calverel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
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
import com.mibetro.calverel.interactor.hisicardvapi.VoiceSetter;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.widget.CustomRootView;
import com.mibetro.midrive.base.utils.StatusBarUtils;

import callback.ResultCallback;

import java.util.Arrays;
import java.util.List;

public class ParkMonitorEnterTimeActivity extends BaseDeviceActivity {

    public static final String KEY_MENU = "key_menu";
    private HisiMenu menu;
    private Context context;
    /**
     * Display names and device values are parallel arrays: row i shows entertimeNames[i] and sends
     * entertimeValues[i], so both arrays must have the same order and length.
     */
    private String[] entertimeNames;
    private String[] entertimeValues;
    private List<String> entertimeList;
    private ValueAdapter adapter;

    /**
     * Position of the menu's current value in entertimeValues. bindView compares it with each row
     * to decide which row is highlighted.
     */
    private int selectedIndex;

    private void loadEntertimeOptions() {
        // Only the display text depends on the plugin, because both name arrays are paired with
        // the same value array.
        if ("Mai2500HisiDashCamIntl".equals(getPluginName()) || "Mai2500HisiDashCam".equals(getPluginName()) ||
                "Mai2400HisiDashCam".equals(getPluginName()) || "Mai2401HisiDashCam".equals(getPluginName()) ||
                "Mai1300HisDashCam".equals(getPluginName())) {

            entertimeNames = getResources().getStringArray(R.array.parking_entertime_names_2500);
        } else {
            entertimeNames = getResources().getStringArray(R.array.parking_entertime_names_0009);
        }
        entertimeValues = getResources().getStringArray(R.array.hisi_parking_entertime_values_0009);

        // Needs menu to have been parsed in onCreate, since it reads the stored entry time from
        // it.
        selectedIndex = CalveRelUtils.indexOfString(entertimeValues, menu.getParking_entertime());
        // Arrays.asList gives a fixed-size list backed by entertimeNames, which is what the
        // adapter counts and displays.
        entertimeList = Arrays.asList(entertimeNames);
    }

    private void initWindow() {
        rootView2 = (CustomRootView) findViewById(R.id.root);
        applyBarTheme(false, Color.parseColor("#38ABB0"));
        // Below API M the icon colour is set through vendor helpers: the second helper runs only
        // when the first returns false, and then the bar colour is set directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!StatusBarUtils.setMiuiStatusBarDarkIcon(getWindow(), false)) {
                StatusBarUtils.setFlymeStatusBarDarkIcon(getWindow(), false);
            }
            getWindow().setStatusBarColor(Color.parseColor("#38ABB0"));
        }
    }

    private CustomRootView rootView2;

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The item count never changes after loading, so the list's size does not depend on its
        // content.
        recyclerView.setHasFixedSize(true);
        adapter = new ValueAdapter();
        recyclerView.setAdapter(adapter);
    }

    private RecyclerView recyclerView;

    private void onInitDone() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setTitle(getString(R.string.dc_park_enter_time_title));
        setContentView(R.layout.activity_park_monitor_entertime);
        String menuJson;
        // Saved state takes precedence over the intent, so a recreated screen keeps the menu from
        // its last save rather than the caller's original.
        if (savedInstanceState != null) {
            menuJson = savedInstanceState.getString("menu", "");
        } else {
            menuJson = getIntent().getStringExtra("menu");
        }

        // On an empty or missing JSON string, menu stays null.
        if (!TextUtils.isEmpty(menuJson)) {
            menu = JSON.parseObject(menuJson, HisiMenu.class);
        }
        context = this;
        loadEntertimeOptions();
        initRecyclerView();
        onInitDone();
    }

    private void saveResultAndFinish() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(menu));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "menu" key that onCreate reads on recreation.
        outState.putString("menu", JSON.toJSONString(menu));
    }

    public class ValueAdapter extends RecyclerView.Adapter<ValueAdapter.ValueViewHolder> {

        @Override
        public void onBindViewHolder(ValueViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public ValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ValueViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_single_select, parent, false));
        }

        @Override
        public int getItemCount() {
            // Zero until loadEntertimeOptions has built the list.
            return entertimeList == null ? 0 : entertimeList.size();
        }

        public class ValueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView selectIcon;
            TextView valueText;
            /**
             * Row index from the last bind, read by onClick to choose the value to send.
             */
            int position;

            public ValueViewHolder(View itemView) {
                super(itemView);
                selectIcon = itemView.findViewById(R.id.select);
                valueText = itemView.findViewById(R.id.value);
                itemView.setOnClickListener(this);
            }


            public void bindView(int pos) {
                position = pos;
                valueText.setText(entertimeList.get(position));
                if (selectedIndex == position) {
                    selectIcon.setVisibility(View.VISIBLE);
                    valueText.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    selectIcon.setVisibility(View.INVISIBLE);
                    valueText.setTextColor(getResources().getColor(R.color.dialog_btn_text));
                }
            }

            @Override
            public void onClick(View v) {
                // Re-selecting the current value skips the device call and still returns a
                // successful result.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    saveResultAndFinish();
                    return;
                }
                // The value is read before the asynchronous send, so the callback stores exactly
                // what was sent.
                String value = entertimeValues[position];
                new VoiceSetter(context, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        dismissProgressDialog();
                        if (response) {
                            showSnack(getString(R.string.modify_success));
                            // The menu changes only after the device reports success, so a failed
                            // send returns nothing and leaves the menu as it was.
                            menu.setParking_entertime(value);
                            // Moves the highlight through the enclosing activity to this holder's
                            // adapter position at the time of the response.
                            getOuterAdapter().getOuterActivity().selectedIndex = getAdapterPosition();
                            adapter.notifyDataSetChanged();
                            saveResultAndFinish();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int reponseCode, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).send(value);
            }

            /**
             * Gives the callback explicit access to the enclosing adapter and, through it, the
             * activity.
             */
            final ValueAdapter getOuterAdapter() {
                return ValueAdapter.this;
            }
        }

        final ParkMonitorEnterTimeActivity getOuterActivity() {
            return ParkMonitorEnterTimeActivity.this;
        }
    }

}
