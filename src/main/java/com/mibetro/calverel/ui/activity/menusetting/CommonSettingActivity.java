/*
 * Shows a device settings menu as a list whose rows and behaviour come from a presenter. onCreate
 * lays out the views first, then initList picks the presenter by model type code and titles the
 * screen from the presenter's data type. The presenter shares one adapter with the list and hears
 * about lifecycle events: onDataChanged on each resume, forwarded activity results, and
 * onDataLoaded before back navigation goes on. Subclasses may replace initViews to use another
 * layout.
 */
package com.mibetro.calverel.ui.activity.menusetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.GpsHelperActivity;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter2;
import com.mibetro.calverel.ui.presenter.impl.DeviceSettingsPresenter;
import com.mibetro.calverel.ui.presenter.impl.HisiSettingPresenter2;
import com.mibetro.calverel.ui.presenter.BaseSettingPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;

/**
 * 通用SettingActivity
 */
public class CommonSettingActivity extends BaseDeviceActivity {

    /**
     * Created in initList during onCreate, so it is set before onResume, onActivityResult or a
     * back press reaches it.
     */
    private BaseSettingPresenter presenter;
    public RecyclerView recyclerView;
    /**
     * Stays null when a subclass's initViews does not look it up; the GPS help branches check this
     * before use.
     */
    public View helpView;
    public TextView helpInfoView;

    @Override
    public void onResume() {
        super.onResume();
        presenter.onDataChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initList();
    }

    /**
     * Package-private so subclasses can swap in their own layout; an override must still assign
     * recyclerView, which initList uses right after.
     */
    void initViews() {
        setContentView(R.layout.dc_activity_setting);
        helpView = findViewById(R.id.help);
        helpInfoView = (android.widget.TextView) findViewById(R.id.help_info);
        recyclerView = findViewById(R.id.list);
    }

    void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        SettingMenuAdapter2 adapter = new SettingMenuAdapter2(this);
        // 构造presenter
        if (CalveRelUtils.getModelTypeCodeOf(getPluginName()) == 1) {
            presenter = new HisiSettingPresenter2(this, adapter);
        } else {
            presenter = new DeviceSettingsPresenter(this, adapter);
        }
        recyclerView.setAdapter(adapter);

        // 按菜单数据类型设置标题
        switch (presenter.getDataType()) {
            case 1:
                setTitle(R.string.dc_advanced_setting_title);
                break;
            case 2:
                setTitle(R.string.dc_video_setting);
                break;
            case 3:
                setTitle(R.string.dc_praking_monitor_title);
                break;
            case 4:
                setTitle(R.string.dc_adas_title);
                // The help row is shown only when the device reports an external GPS module and
                // the layout has a help view; otherwise it stays as the layout left it.
                if (getCalveRel().externalGpsModule()) {
                    if (helpView != null) {
                        helpView.setVisibility(View.VISIBLE);
                        helpInfoView.setText(R.string.dc_gps_adas_helper);
                        helpView.setOnClickListener(v -> openGpsHelper(v));
                    }
                }
                break;
            case 5:
                setTitle(R.string.dc_adas_alert_title);
                break;
            case 6:
                setTitle(R.string.dc_electronic_dog_title);
                if (getCalveRel().externalGpsModule()) {
                    if (helpView != null) {
                        helpView.setVisibility(View.VISIBLE);
                        helpInfoView.setText(R.string.dc_gps_edog_helper);
                        helpView.setOnClickListener(v -> openEdogHelper(v));
                    }
                }
                break;
            case 7:
                setTitle(R.string.dc_electronic_dog_alert_title);
                break;
            case 8:
                setTitle(R.string.speed_water_mark_settings);
                break;
            case 9:
                setTitle(R.string.dc_park_enter_time_title);
                break;
        }
    }

    /**
     * Both helper handlers open the same GpsHelperActivity; only the help text set in initList
     * differs between the ADAS and electronic dog menus.
     */
    private void openGpsHelper(View v) {
        startActivity(createDeviceIntent(GpsHelperActivity.class));
    }

    private void openEdogHelper(View v) {
        startActivity(createDeviceIntent(GpsHelperActivity.class));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressedSupport() {
        // Called before super so the presenter acts before the default back handling runs.
        presenter.onDataLoaded();
        super.onBackPressedSupport();
    }

}
