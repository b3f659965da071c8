/*
 * Shows the speed-and-position watermark options as a single-choice list and sends the chosen
 * value to the device. The labels and the device values come from two parallel string arrays, so
 * row i in the list maps to watermarkValues[i]. Tapping a new row starts a call on a presenter
 * chosen by the connection type. The presenter reports back through onModifyFail or
 * onModifyResult, which update the inherited hisiMenu, set it as the activity result and close the
 * screen.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.SpeedPositionWatermarkPresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.SpeedPositionWatermarkPresenter2;
import com.mibetro.calverel.utils.CalveRelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contract.SpeedWatermarkContract;

public class SettingSpeedPositionWatermarkActivity extends BleSettingActivity {

    /**
     * Request code passed to startActivityForResult; the launching activity gets the menu JSON
     * back under this code.
     */
    private static final int REQUEST_CODE = 1;

    private List<String> names = new ArrayList<>();
    private String[] watermarkValues;
    private String[] watermarkNames;

    /**
     * Position of the device's current value within watermarkValues; bindView highlights the row
     * whose position equals it.
     */
    private int selectedIndex;

    private RecyclerView recyclerView;
    private WatermarkAdapter watermarkAdapter;
    private final Context context = this;

    /**
     * Set in initData only for the OPTION_36 or OPTION_37 connection types; the second presenter
     * is built with a BLE device fetched or created for deviceId.
     */
    SpeedWatermarkContract presenter;

    /**
     * Packs the serialized menu, connection type and device id as extras and starts the screen for
     * a result under REQUEST_CODE.
     */
    public static void launch(Activity activity, String deviceId, String menu, int con_type) {
        Intent intent = new Intent(activity, SettingSpeedPositionWatermarkActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", con_type);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void initData() {
        watermarkNames = getResources().getStringArray(R.array.speed_position_watermark_names);
        watermarkValues = getResources().getStringArray(R.array.speed_position_watermark_values);
        // The names and values arrays must have equal length and matching order, because the same
        // index picks both the label shown and the value sent.
        selectedIndex = CalveRelUtils.indexOfString(watermarkValues, hisiMenu.getWatermark_on());

        // Arrays.asList wraps the array in a fixed-size list, which the adapter only reads.
        names = Arrays.asList(watermarkNames);

        if (conType==CalveRelConstants.OPTION_36){
            presenter=new SpeedPositionWatermarkPresenter(this);
        }

        if (conType==CalveRelConstants.OPTION_37){
            presenter=new SpeedPositionWatermarkPresenter2(this,
                    BleDeviceManager.getInstance().getOrCreateDevice(deviceId,
                            DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }
    }

    private void initView() {
        ImageView settingTopIv = (ImageView) findViewById(R.id.setting_top_iv);
        settingTopIv.setImageResource(R.mipmap.dc_ic_speed_watermark);
        TextView settingTopTv = (TextView) findViewById(R.id.setting_top_tv);
        settingTopTv.setText(R.string.dc_setting_speed_watermark_explain);

        TextView bottomDesc = (TextView) findViewById(R.id.setting_desc);
        bottomDesc.setText(R.string.dc_setting_speed_watermark_explain2);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        watermarkAdapter = new WatermarkAdapter();
        recyclerView.setAdapter(watermarkAdapter);
    }

    /**
     * Serializes the whole updated menu back to JSON, so the starting activity receives the new
     * watermark_on value together with RESULT_OK.
     */
    private void putMenuResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(getString(R.string.speed_water_mark_settings_dr1500));
        initView();
        initData();
    }

    public void onModifyFail() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }


    /**
     * On success the new value is stored, the highlight moves to its index and the result is set.
     * Both branches then finish the activity, so a failed change also closes the screen.
     */
    public void onModifyResult(Boolean state, String value) {
        dismissProgressDialog();
        if (state) {
            hisiMenu.setWatermark_on(value);
            selectedIndex = CalveRelUtils.indexOfString(watermarkValues, value);
            watermarkAdapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            putMenuResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
        CalveRelUtils.finishActivity(this);
    }


    public class WatermarkAdapter extends RecyclerView.Adapter<WatermarkViewHolder> {

        @Override
        public WatermarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WatermarkViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public void onBindViewHolder(WatermarkViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // The null check guards the field; with the initial empty list the count is zero.
            return names == null ? 0 : names.size();
        }

    }

    public class WatermarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        ImageView selectedIcon;
        /**
         * Adapter position this holder last bound, read by onClick to pick the value to send.
         */
        int position;

        public WatermarkViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            selectedIcon = (ImageView) itemView.findViewById(R.id.selected_iv);
            itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            this.position = position;
            nameView.setText(names.get(position));
            // The selected row gets a visible tick, accent text and the selected background. Every
            // other row resets all three, because holders are reused for different positions.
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
            // Tapping the row that is already selected sends nothing to the device; it only
            // confirms and closes. For example, with selectedIndex 1, a tap on row 1 finishes,
            // while a tap on row 2 sends watermarkValues[2].
            if (selectedIndex == position) {
                showSnack(getString(R.string.modify_success));
                CalveRelUtils.finishActivity(SettingSpeedPositionWatermarkActivity.this);
            } else {
                String modifyValue = watermarkValues[position];
                // The progress dialog stays up until the presenter calls onModifyFail or
                // onModifyResult, and both of them dismiss it.
                showDefaultProgressDialog();
                presenter.setWatermark(modifyValue);
            }
        }

    }
}
