/*
 * Shows the BLE devices found by the scan screen in a RecyclerView and routes a tap to the next
 * step. onCreate takes the device list from the intent extra after the adapter is attached, then
 * refreshes the adapter. A tap looks the device's Bluetooth address up in DeviceDatabase: a known
 * device opens its main screen and leaves the guide, while an unknown one starts BleBindActivity
 * with its type, model, channel and address.
 */
package com.mibetro.calverel.ui.activity.bind.ble;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.ui.activity.bind.GuideBaseActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class BleScanResultActivity extends GuideBaseActivity {
    public final static String EXTRA_RESULT_LIST = "result_list";
    private TextView labelView;
    private RecyclerView recyclerView;
    private DeviceAdapter adapter;
    private DeviceDatabase deviceManager;
    /**
     * The empty starting list is replaced in onCreate by the intent extra, which can leave it null
     * if the extra is missing; getItemCount returns 0 in that case.
     */
    private List<BleDevice> deviceList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_ble_scan_result);
        setTitle(R.string.dc_ble_scan_result_title);
        deviceManager = DeviceDatabase.getInstance(this);
        String name;
        if (getCategory() >= 0) {
            name = CalveRelUtils.getCategoryName(this, getCategory());
        } else {
            name = CalveRelUtils.getPluginName(this, getPlugin());
        }
        labelView = (TextView) findViewById(R.id.label);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        labelView.setText(getString(R.string.dc_ble_scan_result_label, name));
        adapter = new DeviceAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        deviceList = getIntent().getParcelableArrayListExtra(EXTRA_RESULT_LIST);
        // The list arrives after the adapter is already attached, so the adapter must be told its
        // data changed.
        adapter.notifyDataSetChanged();
    }


    private class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView nameView;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            BleDevice bleDevice = deviceList.get(getAdapterPosition());
            DBDevice dbDevice = deviceManager.findDeviceByBtMac(bleDevice.getAddress());
            // A device already stored under this Bluetooth address opens its main screen and
            // leaves the guide instead of going through binding again.
            if (dbDevice != null) {
                CalveRelUtils.startMainActivity(BleScanResultActivity.this, dbDevice.getDeviceId());
                exitGuide(false);
            } else {
                Intent intent = createIntent(BleBindActivity.class);
                intent.putExtra("ble_device_type", bleDevice.deviceType);
                intent.putExtra("ble_device_model", bleDevice.deviceModel);
                // The channel is widened and stored as a long extra, so it has to be read back as
                // a long.
                intent.putExtra("ble_device_channel", (long) bleDevice.deviceChannel);
                intent.putExtra("ble_device_mac", bleDevice.getAddress());
                startActivity(intent);
            }
        }
    }

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            BleDevice device = deviceList.get(position);
            DeviceType deviceType = new DeviceType();
            deviceType.setType(device.deviceType);
            deviceType.setModule(device.deviceModel);
            // The row icon comes from the plugin that handles this type and module; the name comes
            // from the scanned device itself.
            IPlatformPlugin plugin = CalveRelUtils.getPluginForType(BleScanResultActivity.this, deviceType);
            holder.icon.setImageResource(plugin.getPluginSimpleIcon());
            holder.nameView.setText(deviceList.get(position).getName());
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_scan, parent, false));
        }

        @Override
        public int getItemCount() {
            return deviceList != null ? deviceList.size() : 0;
        }
    }
}
