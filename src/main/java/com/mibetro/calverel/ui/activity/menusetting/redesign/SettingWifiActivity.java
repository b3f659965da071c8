/*
 * Shows two Wi-Fi settings rows for a device: a switch for turning Wi-Fi on at startup and an
 * entry that opens the password-change screen. The switch reads and toggles hisiMenu's
 * wifibootenable flag, where "1" is drawn as on. It sends the new flag through a presenter chosen
 * by connection type, and the presenter answers through onWifiBootResult or onModifyFail. The menu
 * JSON kept in menuJson is only forwarded to the password screen. After a successful toggle the
 * updated menu is set as this screen's result, but the screen stays open.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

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
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.WifiSettingPresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.WifiPresenter;
import contract.WifiCallback;

import java.util.ArrayList;
import java.util.List;

public class SettingWifiActivity extends BleSettingActivity {
    /**
     * Fixed row list, filled in initPresenter in the order switch then password. bindView and
     * onClick map each position to its row through this list.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();
    private String menuJson;
    private RecyclerView recyclerView;
    private WifiAdapter adapter;
    /**
     * Extra key for the menu JSON, used in the launch Intent, the saved-state read and the
     * returned result.
     */
    public static final String EXTRA_MENU = "menu";

    WifiCallback presenter;

    private static final int REQUEST_CODE = 1;
    public static void launch(Activity activity, String deviceId, String menuJson, int conType) {
        Intent intent = new Intent(activity, SettingWifiActivity.class);
        intent.putExtra(EXTRA_MENU, menuJson);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_new_wifi_setting);
        // A restored instance takes the JSON from the saved bundle, with "" as the default when
        // the key is absent. A fresh start takes it from the launch Intent, where it may be null.
        if (savedInstanceState != null) {
            menuJson = savedInstanceState.getString(EXTRA_MENU, "");
        }else {
            menuJson = getIntent().getStringExtra(EXTRA_MENU);
        }

        initViews();
        initPresenter();
    }

    private void initPresenter(){
        // Cleared first so the list holds exactly the two rows even if this runs again.
        menuItems.clear();
        menuItems.add(SettingMenu.WIFI_SETTING);
        menuItems.add(SettingMenu.SET_WIFI_PASSPORT);


        // OPTION_36 builds a WifiSettingPresenter from the activity alone. OPTION_37 builds a
        // WifiPresenter bound to the BLE device for deviceId.
        if (conType == CalveRelConstants.OPTION_36) {
            presenter = new WifiSettingPresenter(this);
        }
        if (conType == CalveRelConstants.OPTION_37) {
            presenter = new WifiPresenter(this, BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(SettingWifiActivity.this).getDevice(deviceId)));
        }
    }

    private void initViews() {
        ImageView mTopIv = findViewById(R.id.setting_top_iv);
        TextView mTopTv = findViewById(R.id.setting_top_tv);
        TextView desc = findViewById(R.id.setting_desc);
        // The description line is hidden on this screen. The header text instead names the
        // device's SSID through the string's format argument.
        desc.setVisibility(View.GONE);
        mTopIv.setImageResource(R.mipmap.dc_ic_setting_wifi);
        mTopTv.setText(getString(R.string.dc_setting_wifi_name, getDevice().getSsid()));

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new WifiAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Writes the full cached menu as JSON under EXTRA_MENU as the activity result. It is called
     * only after a successful boot-flag change.
     */
    private void returnResult() {
        Intent result = new Intent();
        result.putExtra(EXTRA_MENU, JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, result);
    }

    public void onModifyFail() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * Result of switching wifi on at startup.
     */
    public void onWifiBootResult(Boolean flag, String wifi_enable) {
        // Called by the presenter with the outcome. On success the cached flag takes the sent
        // value, and notifyDataSetChanged redraws the switch icon from it.
        dismissProgressDialog();
        if (flag) {
            hisiMenu.setWifibootenable(wifi_enable);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    public class WifiAdapter extends RecyclerView.Adapter<WifiAdapter.WifiViewHolder> {

        @Override
        public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WifiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(WifiViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // Always two rows once initPresenter has run.
            return menuItems == null ? 0 : menuItems.size();
        }

        public class WifiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView titleView;
            TextView valueView;
            TextView explainView;
            View arrowView;
            ImageView switchView;
            View dividerView;
            View settingLayout;

            public WifiViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.name);
                valueView = itemView.findViewById(R.id.value);
                explainView = itemView.findViewById(R.id.setting_explain);
                arrowView = itemView.findViewById(R.id.list_arrow);
                switchView = itemView.findViewById(R.id.btn_switch);
                dividerView = itemView.findViewById(R.id.divide);
                settingLayout = itemView.findViewById(R.id.setting_ll);
            }


            public void bindView(int position) {
                SettingMenu setting = menuItems.get(position);
                // Holders are reused, so every visibility, text and listener is set again on each
                // bind instead of relying on the previous row's state.
                explainView.setVisibility(View.VISIBLE);
                switch (setting) {
                    case WIFI_SETTING:
                        titleView.setText(R.string.dc_setting_wifi_open_auto);
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        explainView.setText(R.string.dc_setting_wifi_explain1);
                        valueView.setText("");
                        // With no menu or an empty flag, the switch is drawn off and the row gets
                        // no click listener, so it cannot be toggled until a value is known.
                        // Otherwise the icon is open only for "1"; "0" or any other text shows
                        // closed.
                        if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getWifibootenable())) {
                            switchView.setImageResource(R.mipmap.ic_switch_close);
                            settingLayout.setOnClickListener(null);
                        }else {
                            switchView.setImageResource("1".equals(hisiMenu.getWifibootenable()) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
                            settingLayout.setOnClickListener(this);
                        }

                        break;
                    case SET_WIFI_PASSPORT:
                        titleView.setText(R.string.dc_setting_update_wifi_pwd);
                        switchView.setVisibility(View.GONE);
                        arrowView.setVisibility(View.VISIBLE);
                        explainView.setText(R.string.dc_setting_wifi_explain2);
                        valueView.setText("");
                        // The password row is clickable only when a menu is loaded.
                        if (hisiMenu != null) {
                            settingLayout.setOnClickListener(this);
                        }else {
                            settingLayout.setOnClickListener(null);
                        }
                        break;
                }

                // The divider is hidden under the last row. With two rows, position 1 satisfies 1
                // >= 2 - 1 and hides it, while position 0 shows it.
                if (position >= menuItems.size() - 1) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClick(View v) {
                // The row is looked up from the holder's current adapter position at click time
                // rather than from a stored position.
                SettingMenu setting = menuItems.get(getAbsoluteAdapterPosition());
                switch (setting) {
                    case WIFI_SETTING:
                        // Repeats bindView's guard, so a click never sends a flag when the current
                        // value is missing.
                        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWifibootenable())) {
                            showDefaultProgressDialog();
                            // toggle between "1" and "0"
                            String wifiFlag = "1".equals(hisiMenu.getWifibootenable()) ? "0" : "1";
                            // Worked case: a stored "1" sends "0", while "0" or any other
                            // non-empty value sends "1". The progress dialog opened above stays
                            // until a result callback dismisses it.
                            presenter.setWifiBoot(wifiFlag);
                        }
                        break;
                    case SET_WIFI_PASSPORT:
                        // This passes the JSON the screen was launched or restored with. menuJson
                        // is never updated after a boot-flag change.
                        ChangePwdActivity.start(SettingWifiActivity.this, getDeviceIdOfDevice(), menuJson, conType);
                        break;
                }
            }
        }
    }
}
