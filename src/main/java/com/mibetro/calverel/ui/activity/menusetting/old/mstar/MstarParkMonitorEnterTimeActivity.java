/*
 * Shows a single-choice list of park-monitor enter times and sends the chosen one to the device as
 * the power-off delay. `onCreate` reads the settings JSON from saved state or the intent, and
 * `initData` loads parallel label and value arrays and finds the current value's index. The
 * adapter marks that row. Tapping a row sends its value through `ParamBoolCommandB`; on a true
 * response the value is stored, the settings JSON is set as the result and the screen closes.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.mstar;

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
import com.mibetro.calverel.interactor.cardvapi.ParamBoolCommandB;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.widget.CustomRootView;
import com.mibetro.midrive.base.utils.StatusBarUtils;

import callback.ResultCallback;

import java.util.Arrays;
import java.util.List;

public class MstarParkMonitorEnterTimeActivity extends BaseDeviceActivity {

    private RecyclerView recyclerView;
    public static final String KEY_MENU = "key_menu";
    private MenuSettings menuSettings;
    /**
     * Index of the current power-off delay in `values`; `bindView` uses it to mark the chosen row.
     */
    private int selectedIndex;
    private String[] names;
    private String[] values;
    private EnterTimeAdapter adapter;
    private List<String> entries;
    private CustomRootView rootView;

    /**
     * Row i shows `names[i]` and sends `values[i]`. This method reads `menuSettings`, so it must
     * run after the settings are parsed in `onCreate`.
     */
    private void initData() {
        names = getResources().getStringArray(R.array.parking_entertime_names_2500);
        values = getResources().getStringArray(R.array.mstar_parking_entertime_values);
        selectedIndex = CalveRelUtils.indexOfString(values, menuSettings.getPowerOffDelay());
        entries = Arrays.asList(names);
    }

    /**
     * Colors the status bar. Before Android M it also tries the MIUI dark-icon helper, falls back
     * to the Flyme one only if that returns false, and sets the bar color directly.
     */
    private void setupWindow() {
        rootView = findViewById(R.id.root);
        applyBarTheme(false, Color.parseColor("#38ABB0"));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!StatusBarUtils.setMiuiStatusBarDarkIcon(getWindow(), false)) {
                StatusBarUtils.setFlymeStatusBarDarkIcon(getWindow(), false);
            }
            getWindow().setStatusBarColor(Color.parseColor("#38ABB0"));
        }
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        adapter = new EnterTimeAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the updated settings under "menu" and closes the screen at once, so one confirmed
     * choice ends the screen.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(menuSettings));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("menu", JSON.toJSONString(menuSettings));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setTitle(getString(R.string.dc_park_enter_time_title));
        setContentView(R.layout.activity_park_monitor_entertime);
        String menuData;
        if (savedInstanceState != null) {
            // Saved state is preferred over the launching intent; `onSaveInstanceState` writes the
            // same key.
            menuData = savedInstanceState.getString("menu", "");
        } else {
            menuData = getIntent().getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(menuData)) {
            menuSettings = JSON.parseObject(menuData, MenuSettings.class);
        }
        // Kept so the holder's command and callback can reach this activity.
        context = this;
        initData();
        setupRecyclerView();
        initExtra();
    }

    private void initExtra() {
    }

    private Context context;

    public class EnterTimeAdapter extends RecyclerView.Adapter<EnterTimeAdapter.SingleSelectViewHolder> {

        @Override
        public void onBindViewHolder(SingleSelectViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public SingleSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SingleSelectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_single_select, parent, false));
        }

        @Override
        public int getItemCount() {
            return entries == null ? 0 : entries.size();
        }

        public class SingleSelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView valueText;
            ImageView selectIcon;
            /**
             * Set on each bind so `onClick` sends the value of the row the holder currently shows.
             */
            int position;

            public SingleSelectViewHolder(View itemView) {
                super(itemView);
                selectIcon = itemView.findViewById(R.id.select);
                valueText = itemView.findViewById(R.id.value);
                // Set once at creation; the same handler serves every row through the stored
                // position.
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                this.position = position;
                valueText.setText(entries.get(position));
                // Only the row at `selectedIndex` shows the check icon and accent color; the
                // others hide the icon but keep its space.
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
                // Captured as final so the asynchronous callback stores exactly the value that was
                // sent.
                final String value = values[position];
                ParamBoolCommandB command = new ParamBoolCommandB(context, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        dismissProgressDialog();
                        showSnack(context.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        dismissProgressDialog();
                        if (response) {
                            // The local settings change only after the device confirms; a false
                            // response or an error leaves them as they were.
                            menuSettings.setPowerOffDelay(value);
                            returnResult();
                            adapter.notifyDataSetChanged();

                            showSnack(context.getString(R.string.modify_success));
                        } else {
                            showSnack(context.getString(R.string.modify_fail));
                        }
                    }

                });
                command.send(value);
            }

        }

    }
}
