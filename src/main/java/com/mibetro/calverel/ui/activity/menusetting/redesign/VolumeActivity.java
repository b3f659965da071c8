/*
 * Shows two rows for device sound: a mute switch and a volume-level entry that opens a choice
 * dialog. Level names and device values come from two string arrays matched by index, and
 * selectedIndex, derived from hisiMenu's volume_level, picks the name shown. Both rows funnel into
 * applySetting, which opens a progress dialog and sends the new value through a presenter chosen
 * by connection type. The presenter replies through onMuteResult, onVolumeLevelResult or
 * onModifyFail. While muted, the level row is drawn dimmed and disabled.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.base.ItemListAdapter;
import com.mibetro.calverel.ui.activity.menusetting.present.VolumePresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.VolumeSettingPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;
import contract.VolumeCallback;

import java.util.ArrayList;
import java.util.List;

public class VolumeActivity extends BleSettingActivity {
    private List<SettingMenu> menuItems = new ArrayList<>();
    private Context context = this;

    private RecyclerView recyclerView;
    private VolumeAdapter adapter;
    private String[] volumeNames;
    private String[] volumeValues;
    /**
     * Index into both volumeNames and volumeValues. The level row shows volumeNames at this index,
     * and the choice dialog receives it as the current choice.
     */
    private int selectedIndex;//the select item of the volume setting item.

    private static final int REQUEST_CODE = 1;

    VolumeCallback presenter;

    public static void launch(Activity activity, String deviceId, String menuJson, int conType) {
        Intent intent = new Intent(activity, VolumeActivity.class);
        intent.putExtra("menu", menuJson);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common_clone);
        applyBarBackgroundColor(getResources().getColor(R.color.dc_bg_color_f7f7f7));
        setTitle(R.string.dc_setting_volume_title);


        // initViews creates the adapter over menuItems while the list is still empty.
        // initPresenter later fills that same list through initMenuItems.
        initViews();
        initPresenter();
    }

    private void initPresenter() {
        volumeNames = getResources().getStringArray(R.array.three_volume_names);
        volumeValues = getResources().getStringArray(R.array.three_volume_values);
        // Needs hisiMenu set by the base class. The index found here is later used directly to
        // index volumeNames when the level row is bound.
        selectedIndex = CalveRelUtils.indexOfString(volumeValues, hisiMenu.getVolume_level());

        if (conType == CalveRelConstants.OPTION_36) {
            presenter = new VolumePresenter(this);
        }
        if (conType == CalveRelConstants.OPTION_37) {
            presenter = new VolumeSettingPresenter(this, BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(VolumeActivity.this).getDevice(deviceId)));
        }
        initMenuItems();
    }

    private void initViews() {
        ImageView mTopIv = findViewById(R.id.setting_top_iv);
        TextView mTopTv = findViewById(R.id.setting_top_tv);
        TextView desc = findViewById(R.id.setting_desc);
        mTopIv.setImageResource(R.mipmap.dc_ic_turnonoff_tip);
        mTopTv.setText(R.string.dc_setting_volume_explain);
        desc.setText(R.string.dc_setting_volume_explain2);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new VolumeAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Refills the existing list object rather than assigning a new one, so the list handed to
     * VolumeAdapter's constructor is the one that changes.
     */
    public void initMenuItems() {
        menuItems.clear();
        menuItems.add(SettingMenu.VOLUME_SWITCH);
        menuItems.add(SettingMenu.VOLUME_SENS);
    }

    public void onModifyFail() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * On success the cached level and selectedIndex take the sent value, and the menu is set as
     * the result. The rebind requested by notifyDataSetChanged happens on a later layout pass,
     * after the index below is set, so the level row shows the name at the new index.
     */
    public void onVolumeLevelResult(Boolean flag, String soundmode) {
        if (flag) {
            hisiMenu.setVolume_level(soundmode);
            adapter.notifyDataSetChanged();
            //volume level
            selectedIndex = CalveRelUtils.indexOfString(volumeValues, soundmode);
            showSnack(getString(R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    /**
     * On success the cached mute flag takes the sent value. The rebind redraws the switch and
     * re-enables or dims the level row from that value.
     */
    public void onMuteResult(Boolean flag, String value) {
        if (flag) {
            hisiMenu.setVolum_mute_enable(value);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    /**
     * Built on ItemListAdapter over menuItems; bindItem sets up each row through the holder's
     * chained setters.
     */
    private class VolumeAdapter extends ItemListAdapter<SettingMenu> {

        public VolumeAdapter() {
            super(menuItems);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.dc_item_setting;
        }

        @Override
        protected void bindItem(ItemViewHolder holder, SettingMenu setting, int position) {
            // Explain text, divider and value text are reset on every bind, and the level row sets
            // its value again below.
            holder.setVisibilityState(R.id.setting_explain, View.GONE);
            holder.setVisibilityState(R.id.divide, View.GONE);
            holder.setText(R.id.value, "");
            String mute = hisiMenu.getVolum_mute_enable();
            // Each row gets the same rounded white background.
            holder.itemView.setBackground(ContextCompat.getDrawable(context, com.mibetro.calverel.R.drawable.drawable_white_radius_round_8dp));

            switch (setting) {
                case VOLUME_SWITCH:
                    // The switch shows open only for a mute flag of "1"; any other value, null
                    // included, shows closed.
                    holder.setText(R.id.name, getString(R.string.dc_setting_volume_silence_title))
                            .setVisibilityState(R.id.list_arrow, View.GONE)
                            .setVisibilityState(R.id.btn_switch, View.VISIBLE)
                            .setImageRes(R.id.btn_switch, "1".equals(mute) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close)
                            .setOnClickListener(R.id.setting_ll, view -> onSwitchClick(setting, view));
                    break;
                case VOLUME_SENS:
                    // The level row gets a 12 dp top margin, converted to pixels, which sets it
                    // apart from the switch row.
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    layoutParams.topMargin = CalveRelUtils.dpToPx(12.0F);
                    holder.itemView.setLayoutParams(layoutParams);
                    holder.setText(R.id.name, getString(R.string.dc_volume_title))
                            .setVisibilityState(R.id.list_arrow, View.VISIBLE)
                            .setVisibilityState(R.id.btn_switch, View.GONE)
                            .setText(R.id.value, volumeNames[selectedIndex])
                            .setOnClickListener(R.id.setting_ll, view -> showVolumeDialog(setting, view));
                    // the level row is disabled while muted
                    updateRowEnabled(holder, !CalveRelUtils.isEqualOne(mute));
                    break;
            }
        }

        private void onSwitchClick(SettingMenu setting, View view) {
            // The switch passes -1 because applySetting ignores the position for the mute row.
            applySetting(-1, setting);
        }

        private void showVolumeDialog(SettingMenu setting, View view) {
            // The dialog is given the current selectedIndex. The index it passes back goes to
            // onVolumeSelected, not to the field, which changes only after the device confirms.
            CalveRelUtils.showChoiceDialogNoSub(VolumeActivity.this, getString(R.string.dc_volume_title), selectedIndex, volumeNames, selectedIndex -> onVolumeSelected(setting, selectedIndex));
        }

        private void onVolumeSelected(SettingMenu setting, int selectedIndex) {
            applySetting(selectedIndex, setting);
        }

        /**
         * Disabling the row's setting_ll stops its click listener from firing, and alpha 0.5 dims
         * it. Enabled rows get full alpha back because holders are reused.
         */
        private void updateRowEnabled(ItemViewHolder holder, boolean enabled) {
            holder.getView(R.id.setting_ll).setEnabled(enabled);
            holder.getView(R.id.setting_ll).setAlpha(enabled ? 1f : 0.5f);
        }
    }

    private void returnResult() {
        Intent result = new Intent();
        result.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, result);
    }

    /**
     * Dispatches by row. The mute row toggles the current flag, and the level row sends
     * volumeValues[pos], so pos must be a valid index there. For example, picking dialog index 0
     * sends volumeValues[0].
     */
    private void applySetting(int pos, SettingMenu menuItem) {
        showDefaultProgressDialog();
        String mute = hisiMenu.getVolum_mute_enable();
        switch (menuItem) {
            case VOLUME_SWITCH:
                //Mute mode
                String value = "1".equals(mute) ? "0" : "1";
                // Only "1" becomes "0". Any other value, null included, is sent as "1".
                presenter.setMute(value);
                break;
            case VOLUME_SENS:
                //Volume mode
                presenter.setVolumeLevel(volumeValues[pos]);
                break;
        }
    }
}
