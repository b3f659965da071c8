/*
 * Shows a list of choices, sends the one the user taps to the device and hands the updated menu
 * back to the caller as JSON under MENU_EXTRA. onCreate parses the menu from saved state or the
 * launch intent, then builds the list and loads the choices. loadSettings picks a ValueSetter by
 * the shared BleSettingActivity.conType. A tap on a row passes that row's value to the setter. The
 * progress dialog stays up until onModifyResult or onModifyFailed dismisses it.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.AntiFlickerPresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.P1nPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contract.ValueSetter;

/**
 * Screen for picking one value from a list of choices and sending it to the device; the chosen
 * menu is handed back to the caller as JSON under MENU_EXTRA.
 */
public class SettingP1nActivity extends BleSettingActivity {
    /**
     * The caller receives this code in onActivityResult when the screen returns.
     */
    private static final int REQUEST_CODE = 1;
    private HisiMenu menuModel;
    /**
     * Set to this activity when the field is initialised; the view holder uses it to look up row
     * backgrounds.
     */
    private Context context = this;
    ValueSetter valueSetter;

    public static final String MENU_EXTRA = "menu";

    /**
     * displayNames[i] is the label for valueNames[i], so the two arrays must stay the same length
     * and in the same order.
     */
    private String displayNames[];
    private String valueNames[];

    private List<String> displayList = new ArrayList<>();
    /**
     * Index into valueNames of the device's current value; a row is drawn as selected only when
     * its position equals this index.
     */
    private int selectedIndex;

    private RecyclerView recyclerView;
    private FrameRateAdapter adapter;


    /**
     * The caller owns the menu JSON; con_type and deviceId are read by BleSettingActivity.
     */
    public static void start(Activity context, String deviceId, String menuJson, int conType) {
        Intent intent = new Intent(context, SettingP1nActivity.class);
        intent.putExtra(MENU_EXTRA, menuJson);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("con_type", conType);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.video_frame_rate_dr0016);

        String menuJson = null;
        // Saved instance state takes priority over the launch intent.
        if (bundle != null) {
            menuJson = bundle.getString(MENU_EXTRA, "");
        } else {
            menuJson = getIntent().getStringExtra(MENU_EXTRA);
        }

        // Missing or empty JSON leaves menuModel unset.
        if (!TextUtils.isEmpty(menuJson)) {
            menuModel = JSON.parseObject(menuJson, HisiMenu.class);
        }
        // initViews runs first, while displayList is still an empty list. getItemCount reads the
        // field on every call, so the list assigned in loadSettings is what the adapter counts.
        initViews();

        loadSettings();
    }



    private void loadSettings() {
        displayNames = getResources().getStringArray(R.array.p1n_hz_new_common_names);
        valueNames = getResources().getStringArray(R.array.video_frame_rate);
        String currentValue = menuModel.getP1N0enable();
        // Looks up the stored value among valueNames to find which row to mark.
        selectedIndex = CalveRelUtils.indexOfString(valueNames, currentValue);
        displayList = Arrays.asList(displayNames);
        // Only the two connection types below get a setter. OPTION_37 also needs the device object
        // for deviceId.
        if(BleSettingActivity.conType == CalveRelConstants.OPTION_36){
            valueSetter = new P1nPresenter(this);
        }
        if (BleSettingActivity.conType == CalveRelConstants.OPTION_37) {
            valueSetter = new AntiFlickerPresenter(this, BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }
    }

    private void initViews() {
        ImageView headIv = findViewById(R.id.setting_top_iv);
        headIv.setImageResource(R.mipmap.dc_ic_p1n);
        TextView headTv1 = findViewById(R.id.setting_top_tv);
        headTv1.setText(R.string.dc_setting_p1n_explain);
        TextView headTv2 = findViewById(R.id.setting_desc);//配置描述
        headTv2.setText(R.string.dc_setting_p1n_explain2);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FrameRateAdapter();
        recyclerView.setAdapter(adapter);
    }

    public class FrameRateAdapter extends RecyclerView.Adapter<FrameRateAdapter.FrameRateViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull FrameRateViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public FrameRateViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dc_item_setting2, parent, false);
            return new FrameRateViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return displayList == null ? 0 : displayList.size();
        }

        public class FrameRateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            int position;
            TextView nameView;
            ImageView checkView;

            public FrameRateViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                checkView = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            /**
             * The position is stored so onClick can send the matching value.
             */
            public void bindView(int position) {
                this.position = position;
                nameView.setText(displayList.get(position));
                if (selectedIndex == position) {
                    checkView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(SettingP1nActivity.this.getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));
                } else {
                    checkView.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(SettingP1nActivity.this.getResources().getColor(R.color.textColorTertiary));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View view) {
                // Tapping the row that is already selected reports success and closes the screen
                // without sending anything.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    CalveRelUtils.finishActivity(SettingP1nActivity.this);
                    return;
                }
                showDefaultProgressDialog();
                // Sends the raw value, not the label, for the tapped row.
                valueSetter.setValue(valueNames[position]);
            }
        }
    }

    /**
     * Sets the result but does not finish the activity. onModifyResult finishes it right after.
     */
    private void returnResult() {
        Intent intent = new Intent();

        intent.putExtra(MENU_EXTRA, JSON.toJSONString(menuModel));
        setResult(Activity.RESULT_OK, intent);
    }



    /**
     * On success, the confirmed value replaces P1N0enable in the menu and moves the check mark.
     * For example, a resultMsg equal to valueNames[2] selects row 2. The menu is then returned to
     * the caller.
     */
    public void onModifyResult(Boolean success, String resultMsg) {
        dismissProgressDialog();
        if (success) {
            menuModel.setP1N0enable(resultMsg);
            selectedIndex = CalveRelUtils.indexOfString(valueNames, resultMsg);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }

        // Closes in both branches, so a failure reported here also ends the screen, with no result
        // set.
        CalveRelUtils.finishActivity(this);
    }

    /**
     * Unlike onModifyResult, this leaves the screen open, so the user can pick again.
     */
    public void onModifyFailed() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }
}
