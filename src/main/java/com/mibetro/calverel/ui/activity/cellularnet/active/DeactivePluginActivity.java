/*
 * Shows details of an activated SIM plugin and lets the user deactivate it. The device and plugin
 * detail arrive as JSON strings, from saved state or the launch intent, and JsonUtils parses them.
 * onSaveInstanceState writes them back as JSON with fastjson, so a recreated activity rebuilds the
 * same objects. initViews turns them into SettingItem rows shown by SettingAdapter. The deactivate
 * button leads through a confirm dialog to deactivate, which calls the unbind interactor and, on
 * success, notifies listeners and finishes with RESULT_OK.
 */
package com.mibetro.calverel.ui.activity.cellularnet.active;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.calverelApi.SimPluginDebindInteractor;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.SimPluginDetail;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.activity.cellularnet.apn.ApnAutoActivity;
import com.mibetro.calverel.ui.activity.cellularnet.apn.ApnManualActivity;
import com.mibetro.calverel.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class DeactivePluginActivity extends BaseActivity {

    private static final String TAG = "DeactivePluginActivity";
    /**
     * Keys for both the intent extras and the saved state; each holds JSON text.
     */
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_BRIEF = "brief";
    private DBDevice device;
    private SimPluginDetail plugin;
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    /**
     * Filled once by initViews and read by position in SettingAdapter, so row order is the order
     * of the add calls.
     */
    private final List<SettingItem> items = new ArrayList<SettingItem>();
    private CalveRel calveRel;
    private View deactiveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_4g_plugin_about);
        setContentView(R.layout.dc_fragment_4g_deactive);

        String deviceString;
        String briefString;

        if (savedInstanceState != null) {
            deviceString = savedInstanceState.getString(EXTRA_DEVICE);
            briefString = savedInstanceState.getString(EXTRA_BRIEF);
        } else {
            deviceString = getIntent().getStringExtra(EXTRA_DEVICE);
            briefString = getIntent().getStringExtra(EXTRA_BRIEF);
        }
        // Only the device extra is checked; without it there is nothing to show, so the activity
        // finishes before any view is set up.
        if (TextUtils.isEmpty(deviceString)) {
            LogUtils.logTagged(TAG, " no device extra ");
            finish();
            return;
        }
        this.device = JsonUtils.fromJson(deviceString, DBDevice.class);
        this.plugin = JsonUtils.fromJson(briefString, SimPluginDetail.class);
        // initViews reads calveRel for the title, so it must be resolved first.
        calveRel = CalveRelManager.getInstance(this).findByDevice(device);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE, JSON.toJSONString(device));
        outState.putString(EXTRA_BRIEF, JSON.toJSONString(plugin));
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerview);
        deactiveButton = findViewById(R.id.deactive);

        // Without a CalveRel the title set at the start of onCreate stays.
        if (calveRel != null) {
            setTitle(calveRel.simPluginInfo().name);
        }
        // Rows come in this order: channel, the IMEI only when present, diagnosis, and the two APN
        // rows only in an international build. A non-international build therefore shows three
        // rows with an IMEI and two without.
        items.add(new SettingItem(getString(R.string.dc_4g_plugin_channel), String.valueOf(plugin.getPluginDeviceChannel())));
        if (!TextUtils.isEmpty(plugin.getImei())) {
            items.add(new SettingItem(getString(R.string.dc_4g_plugin_imei), plugin.getImei(), this::copyImei));
        }

        // Arrow rows use the constructor that leaves value null, so their value view shows no
        // text.
        items.add(new SettingItem(getString(R.string.dc_4g_diagnosis), true, this::openDiagnosis));
        if (CalveRelUtils.isIntlBuild()) {
            items.add(new SettingItem(getString(R.string.dc_apn_auto_sync), true, this::openApnAuto));
            items.add(new SettingItem(getString(R.string.dc_apn_manual), true, this::openApnManual));
        }
        adapter = new SettingAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        deactiveButton.setOnClickListener(this::showDeactivateDialog);
    }

    private void copyImei(View view) {
        // Copies the IMEI from the plugin detail, not from the row's text.
        CalveRelUtils.copyToClipboard(plugin.getImei());
        showToast(getString(R.string.dc_copy_to_system_board));
    }

    private void openDiagnosis(View view) {
        // Each screen opened from this list gets the device id under the extra key deviceId.
        Intent intent = new Intent(this, DiagnosisActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        startActivity(intent);
    }

    private void openApnAuto(View view) {
        Intent intent = new Intent(this, ApnAutoActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        startActivity(intent);
    }
    private void openApnManual(View view) {
        Intent intent = new Intent(this, ApnManualActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        startActivity(intent);
    }

    private void onDeactivateConfirmed(View view) {
        deactivate();
    }

    private void showDeactivateDialog(View view) {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setTitle(getString(R.string.dc_4g_plugin_deactive));
        dialog.setMessage(getString(R.string.dc_4g_plugin_deactive_alert));
        dialog.setLeftButton(getString(R.string.cancel), null);
        // Only the confirm button starts deactivation; the view handed to onDeactivateConfirmed is
        // ignored.
        dialog.setRightButton(getString(R.string.confirm), this::onDeactivateConfirmed);
        dialog.show();
    }

    private void deactivate() {
        // Both callbacks dismiss the loading dialog, so it closes on either outcome.
        showLoadingDialog();
        new SimPluginDebindInteractor(this, new ResultCallback<Boolean>() {
            @Override
            public void onError(int i, String errorMsg) {
                // On failure the activity stays open with the error shown in a snackbar, so the
                // user can try again.
                DeactivePluginActivity.this.dismissLoadingDialog();
                DeactivePluginActivity.this.showSnack(errorMsg);
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                DeactivePluginActivity.this.dismissLoadingDialog();
                DeactivePluginActivity.this.showToast(getString(R.string.dc_4g_plugin_deactive_success));
                // On success it sets RESULT_OK for the caller, sends the local broadcast
                // action.plugin.4g.inactive and posts to the auto_refresh channel of LiveDataBus,
                // all before finishing.
                DeactivePluginActivity.this.setResult(Activity.RESULT_OK);
                LocalBroadcastManager.getInstance(DeactivePluginActivity.this).sendBroadcast(new Intent("action.plugin.4g.inactive"));
                LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                DeactivePluginActivity.this.finish();
            }
        }).requestDebind(device.getDeviceId(), plugin.getPluginDeviceId());
    }

    /**
     * One list row: value is shown beside the title, showArrow marks rows that open another
     * screen, and clickListener stays null for plain rows.
     */
    class SettingItem {
        View.OnClickListener clickListener;
        boolean showArrow;
        String title;
        String value;
        SettingItem(String title, String value) {
            this.title = title;
            this.value = value;
        }
        /**
         * Each constructor chains to the one above it, so any field not passed stays null or
         * false.
         */
        SettingItem(String title, String value, View.OnClickListener clickListener) {
            this(title, value);
            this.clickListener = clickListener;
        }
        SettingItem(String title, boolean showArrow, View.OnClickListener clickListener) {
            this(title, null, clickListener);
            this.showArrow = showArrow;
        }
    }

    class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
            SettingItem item = items.get(position);
            holder.nameView.setText(item.title);
            holder.valueView.setText(item.value);
            holder.arrowView.setVisibility(item.showArrow ? View.VISIBLE : View.GONE);
            // Set on every bind, even to null, so a reused holder never keeps a listener from
            // another row.
            holder.itemView.setOnClickListener(item.clickListener);
        }

        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false);
            return new SettingViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView valueView;
        View arrowView;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            // The divider is hidden on every row.
            itemView.findViewById(R.id.divide).setVisibility(View.GONE);
        }
    }
}
