/*
 * Edits a camera's time zone through a settings list built from a HisiMenu that arrives as JSON in
 * the intent or saved state. A click on any row except position 0 stores the clicked value as the
 * time zone. It then returns the whole menu as JSON with RESULT_OK and finishes.
 */
package com.mibetro.calverel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机时区修改
 */
public class TimeZoneActivity extends BaseDeviceActivity implements SettingMenuAdapter.OnMenuClickListener {
    private RecyclerView recyclerView;
    /**
     * Filled by loadTimeZones with the time-zone entry.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();
    private boolean selectionChanged = false;
    private SettingMenuAdapter adapter;
    private HisiMenu menu;
    /**
     * Raw JSON from saved state or the intent; menu is parsed from it.
     */
    private String menuJson;

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycleView);
        // The adapter is built from the parsed menu, which stays null when no JSON came in.
        adapter = new SettingMenuAdapter(this, menu);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnMenuClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        // A missing saved key yields "", which the isEmpty check treats like absent JSON.
        if (savedInstanceState != null) {
            menuJson = savedInstanceState.getString("menu", "");
        } else {
            menuJson = getIntent().getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(menuJson))
            menu = JSON.parseObject(menuJson, HisiMenu.class);
        initRecyclerView();
        loadTimeZones();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The current menu, with any time zone already set, is saved under the same key the intent
        // uses.
        outState.putString("menu", JSON.toJSONString(menu));
    }

    private void loadTimeZones() {

        menuItems.add(SettingMenu.TIME_ZONE);
    }

    @Override
    public void onMenuClick(int position, View view, int value) {
        switch (position) {
            case 0:
                String timezone = menu == null ? null : menu.getTimezone();
                if (menu == null || TextUtils.isEmpty(timezone)) {

                }

                break;
            default:
                // Without a menu there is nothing to return, so the screen stays open.
                if (menu == null)
                    break;
                // The value is stored as a decimal string, e.g. 8 becomes "8".
                menu.setTimezone(String.valueOf(value));
                Intent intent = new Intent();
                // The updated menu goes back under the same "menu" key that carried it in.
                intent.putExtra("menu", JSON.toJSONString(menu));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

    }

}
