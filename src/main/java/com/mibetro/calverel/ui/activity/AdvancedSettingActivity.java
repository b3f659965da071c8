/*
 * Shows a device settings menu in one of two formats, chosen by which JSON arrives. onCreate reads
 * the Wi-Fi value and the two menu JSON strings from the saved state or the intent, then parses
 * them. setupList pairs the parsed menu with its matching adapter and presenter. The parsed
 * objects are what onSaveInstanceState and the back handler serialize again. Back returns the
 * current menu as JSON under EXTRA_MENU with RESULT_OK.
 */
package com.mibetro.calverel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter3;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter4;
import com.mibetro.calverel.ui.presenter.BackPresenter;
import com.mibetro.calverel.ui.presenter.impl.DeviceSettingPresenter;
import com.mibetro.calverel.ui.presenter.impl.HisiSettingPresenter;

public class AdvancedSettingActivity extends BaseDeviceActivity {

    public static final String EXTRA_WIFI = "wifi";
    public static final String EXTRA_MENU = "menu";

    /**
     * Input key for the Hisi menu JSON; the result intent returns either menu format under
     * EXTRA_MENU instead.
     */
    public static final String EXTRA_HISI_MENU = "hisi_menu";

    public RecyclerView recyclerView;
    private BackPresenter presenter;
    private String wifi;
    private String menuJson;
    private String hisiMenuJson;
    private HisiMenu hisiMenu;
    private MenuSettings menuSettings;
    private SettingMenuAdapter4 hisiMenuAdapter;
    private SettingMenuAdapter3 menuSettingAdapter;
    /**
     * Reused result intent; onBackPressedSupport fills it just before leaving.
     */
    private Intent resultIntent = new Intent();

    /**
     * When both menus parse, the Hisi menu wins; when neither does, no adapter or presenter is
     * set.
     */
    private void setupList() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Lets RecyclerView skip re-measuring itself when item contents change.
        recyclerView.setHasFixedSize(true);
        if (hisiMenu != null ) {
            hisiMenuAdapter = new SettingMenuAdapter4(this);
            presenter = new HisiSettingPresenter(this, hisiMenuAdapter);
            recyclerView.setAdapter(hisiMenuAdapter);
            hisiMenuAdapter.setMenuAndModel(hisiMenu, wifi);
        } else if (menuSettings != null) {
            menuSettingAdapter = new SettingMenuAdapter3(this);
            presenter = new DeviceSettingPresenter(this, menuSettingAdapter);
            recyclerView.setAdapter(menuSettingAdapter);
            menuSettingAdapter.setSettings(menuSettings, wifi);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to whichever presenter setupList picked.
        presenter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onBackPressedSupport() {
        // Serializing at this point returns the menu object's current state, not the JSON received
        // at launch.
        if (null != hisiMenu)
            resultIntent.putExtra(EXTRA_MENU,JSON.toJSONString(hisiMenu));
        else if( null != menuSettings )
            resultIntent.putExtra(EXTRA_MENU,JSON.toJSONString(menuSettings));

        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressedSupport();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_advanced_setting_title));
        if (null != savedInstanceState) {
            wifi = savedInstanceState.getString(EXTRA_WIFI);
            hisiMenuJson = savedInstanceState.getString(EXTRA_HISI_MENU);
            menuJson = savedInstanceState.getString(EXTRA_MENU);
        } else {
            wifi = getIntent().getStringExtra(EXTRA_WIFI);
            hisiMenuJson = getIntent().getStringExtra(EXTRA_HISI_MENU);
            menuJson = getIntent().getStringExtra(EXTRA_MENU);
        }
        // Skips parsing and list setup when both strings are empty, which leaves the list without
        // an adapter.
        if (!TextUtils.isEmpty(menuJson) || !TextUtils.isEmpty(hisiMenuJson)) {
            hisiMenu = JSON.parseObject(hisiMenuJson, HisiMenu.class);
            menuSettings = JSON.parseObject(menuJson, MenuSettings.class);

            setupList();
        }
    }

    public HisiMenu getHisiMenu() {
        return hisiMenu;
    }

    public MenuSettings getMenuSettings() {
        return menuSettings;
    }

    public String getWifi() {
        return wifi;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_WIFI, wifi);
        // Falls back to the raw JSON when parsing gave no object, so recreation sees the same
        // input.
        outState.putString(EXTRA_HISI_MENU, null != hisiMenu ? JSON.toJSONString(hisiMenu) : hisiMenuJson);
        outState.putString(EXTRA_MENU, null != menuSettings ? JSON.toJSONString(menuSettings) : menuJson);
    }
}
