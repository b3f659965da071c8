/*
 * Lets the user choose the parking-monitor entry time from a fixed list and sends it to the
 * device. The list is a ConcatAdapter with a header, the choice rows and a footer. onCreate fills
 * the arrays and chooses a TimeValueSetter in initPresenter, then builds the list in initViews. A
 * tap sends the row's value. Depending on which device field the setter updates, the reply arrives
 * through onEnterTimeResult or onAutoShutdownResult, each of which writes the value into hisiMenu
 * and returns the whole menu to the caller. Neither result callback nor onModifyFailed closes the
 * screen on failure.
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

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.ParkMonitorEnterTimePresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.ParkMonitorEnterTimePresenter2;
import com.mibetro.calverel.ui.activity.menusetting.present.ParkMonitorTimerPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;

import java.util.Arrays;
import java.util.List;

import contract.TimeValueSetter;

public class SettingParkMonitorEnterTimeActivity extends BleSettingActivity {

    /**
     * The caller receives this code in onActivityResult when the screen returns.
     */
    private static final int REQUEST_CODE = 1;

    private Context context;

    /**
     * displayNames[i] labels valueNames[i]; the two string arrays must stay aligned index by
     * index.
     */
    private String displayNames[];
    private String valueNames[];

    private List<String> displayList;
    /**
     * Index into valueNames of the value shown as current; row positions are compared with it when
     * binding.
     */
    private int selectedIndex;

    private RecyclerView recyclerView;
    private EnterTimeAdapter adapter;


    /**
     * Chosen in initPresenter from the connection type and, for OPTION_36, the plugin name.
     */
    TimeValueSetter valueSetter;

    /**
     * The keys "menu", "con_type" and "deviceId" are read by BleSettingActivity, which fills
     * hisiMenu and deviceId.
     */
    public static void start(Activity context, String deviceId, String menuJson, int conType) {
        Intent intent = new Intent(context, SettingParkMonitorEnterTimeActivity.class);
        intent.putExtra("menu", menuJson);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(getString(R.string.dc_park_enter_time_title));
        setContentView(R.layout.activity_setting_recyclerview);
        context = this;
        // Must run before initViews so displayList and selectedIndex are ready. It needs hisiMenu,
        // and for OPTION_37 deviceId, to be available once super.onCreate returns.
        initPresenter();
        initViews();
        initData();
    }

    private void initPresenter() {
        displayNames = getResources().getStringArray(R.array.parking_entertime_names_2500);
        valueNames = getResources().getStringArray(R.array.hisi_parking_entertime_values_0009);
        //无移动侦测时间等于空时，使用停车监控进入时间
        if(hasNoAutoShutdownTime()) {
            selectedIndex = CalveRelUtils.indexOfString(valueNames, hisiMenu.getParking_entertime());
        }else {
            selectedIndex = CalveRelUtils.indexOfString(valueNames, hisiMenu.getNomove_autoshutdown_time());
        }
        displayList = Arrays.asList(displayNames);


        // Two plugin names get ParkMonitorEnterTimePresenter and every other OPTION_36 plugin gets
        // ParkMonitorEnterTimePresenter2. Any conType other than 36 or 37 leaves valueSetter
        // unset.
        if (BleSettingActivity.conType == CalveRelConstants.OPTION_36) {
            if ("Mai2200HisiDashCam".equals(getPluginName()) || "Mai2200HisiDashCamIntl".equals(getPluginName())) {
                valueSetter = new ParkMonitorEnterTimePresenter(this);
            } else {
                valueSetter = new ParkMonitorEnterTimePresenter2(this);
            }
        }
        if (BleSettingActivity.conType == CalveRelConstants.OPTION_37) {
            // The device is fetched or created in BleDeviceManager from the stored record for
            // deviceId.
            valueSetter = new ParkMonitorTimerPresenter(this, BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }

    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The row count changes only through notifyDataSetChanged, so the list's own size is
        // fixed.
        recyclerView.setHasFixedSize(true);
        adapter = new EnterTimeAdapter();
        // ConcatAdapter hands each child its local position. If there were 5 values, the list
        // would show 7 rows, and the third row overall would reach EnterTimeAdapter as position 1,
        // sending valueNames[1].
        ConcatAdapter concatAdapter = new ConcatAdapter(new HeaderAdapter(), adapter, new FooterAdapter());
        recyclerView.setAdapter(concatAdapter);
    }

    private void initData() {


    }

    /**
     * Treats both null and empty as having no auto-shutdown time.
     */
    private boolean hasNoAutoShutdownTime() {
        String value = hisiMenu.getNomove_autoshutdown_time();
        return TextUtils.isEmpty(value);
    }

    /**
     * Unlike the P1N screen, this sets the result and finishes in one step, so callers of it need
     * not finish the screen themselves.
     */
    private void returnResult() {
        Intent intent = new Intent();

        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Only dismisses the dialog and reports the failure, so the user can retry.
     */
    public void onModifyFailed() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * Writes the confirmed value into nomove_autoshutdown_time, moves the check mark to that
     * value's row and returns the menu.
     */
    public void onAutoShutdownResult(Boolean success, String resultMsg) {
        dismissProgressDialog();
        if (success) {
            hisiMenu.setNomove_autoshutdown_time(resultMsg);
            selectedIndex = CalveRelUtils.indexOfString(valueNames, resultMsg);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }

    }

    /**
     * The same flow as onAutoShutdownResult, but it stores the value in parking_entertime.
     */
    public void onEnterTimeResult(Boolean success, String resultMsg) {
        dismissProgressDialog();
        if (success) {
            hisiMenu.setParking_entertime(resultMsg);
            selectedIndex = CalveRelUtils.indexOfString(valueNames, resultMsg);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    public class EnterTimeAdapter extends RecyclerView.Adapter<EnterTimeAdapter.EnterTimeViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull EnterTimeViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public EnterTimeViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dc_item_setting2, parent, false);
            return new EnterTimeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Counts only the choice rows; the header and footer rows come from their own
            // adapters.
            return displayList == null ? 0 : displayList.size();
        }

        public class EnterTimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            int position;
            TextView nameView;
            ImageView checkView;

            public EnterTimeViewHolder(View itemView) {
                super(itemView);
                checkView = itemView.findViewById(R.id.selected_iv);
                nameView = (TextView) itemView.findViewById(R.id.name);
                itemView.setOnClickListener(this);
            }

            /**
             * The position stored here is the local index from ConcatAdapter, so it indexes
             * valueNames directly.
             */
            public void bindView(int position) {
                this.position = position;
                nameView.setText(displayList.get(position));
                if (selectedIndex == position) {
                    checkView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_setting_item_selected, null));
                } else {
                    checkView.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.textColorTertiary));
                    itemView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_setting_item_unselected, null));
                }

            }

            @Override
            public void onClick(View view) {

                // Tapping the current value reports success and closes the screen without
                // contacting the device.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    CalveRelUtils.finishActivity(SettingParkMonitorEnterTimeActivity.this);
                    return;
                }
                String value = valueNames[position];
                showDefaultProgressDialog();
                // The progress dialog stays up until one of the result callbacks or onModifyFailed
                // dismisses it.
                valueSetter.setValue(value);
            }
        }
    }

    /**
     * A single fixed row above the choices, holding the explanation text and icon.
     */
    public class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull HeaderViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.include_setting_top, parent, false);
            return new HeaderViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView iconView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.setting_top_tv);
                iconView = (ImageView) itemView.findViewById(R.id.setting_top_iv);

            }

            public void bindView(int position) {
                titleView.setText(R.string.park_monitor_entertime_explain);
                iconView.setImageResource(R.mipmap.dc_ic_park_enter_time);
            }
        }
    }

    /**
     * A single fixed row below the choices, holding the second explanation text.
     */
    public class FooterAdapter extends RecyclerView.Adapter<FooterAdapter.FooterViewHolder> {


        @Override
        public void onBindViewHolder(@NonNull FooterViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public FooterViewHolder onCreateViewHolder(ViewGroup parent, int position) {

            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.include_setting_foot, parent, false);
            return new FooterViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            TextView footerView;

            public FooterViewHolder(View itemView) {
                super(itemView);
                footerView = (TextView) itemView.findViewById(R.id.include_bottom_tv);
            }

            public void bindView(int position) {
                footerView.setText(R.string.park_monitor_entertime_explain2);
            }
        }
    }
}
