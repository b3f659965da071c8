/*
 * Lists the BLE devices handed over in an intent extra and lets the user pick one to bind or start
 * a new scan. onCreate replaces the scanResults field with that extra, and both the adapter and
 * the view holders read from this one field, so row positions line up with list entries. Each row
 * shows the device name and an icon from the plugin that matches the device's type and model.
 * Tapping a row opens BindActivity with the device's type, model and MAC address. The refresh
 * button opens BleScanActivity and closes this screen.
 */
package com.mibetro.powerstation.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.utils.DeviceUtils;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class BleScanResultActivity extends BaseProjectActivity {

    /**
     * Callers must put a parcelable ArrayList of BleDevice under this key, because onCreate reads
     * scanResults from it.
     */
    public static final String RESULT_LIST_KEY = "result_list";
    /**
     * The empty list is only a placeholder: onCreate replaces it with the intent extra.
     */
    private List<BleDevice> scanResults = new ArrayList<>();

    private RecyclerView recyclerView;
    private DeviceAdapter adapter;
    LinearLayout refreshButton;
    LinearLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_ble_scan_result);
        setTitle(getString(R.string.ps_ble_scan_result_title));
        recyclerView = (RecyclerView) findViewById(R.id.list);
        adapter = new DeviceAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshButton = (LinearLayout) findViewById(R.id.refresh);
        TextView label = (TextView) findViewById(R.id.label);
        // The "plugin" extra is formatted into the label text; if it is absent, getStringExtra
        // returns null and null is passed to the format.
        String pluginType = getIntent().getStringExtra("plugin");
        label.setText(getString(R.string.ps_ble_scan_result_label, pluginType));
        emptyView = (LinearLayout) findViewById(R.id.ln_empty);
        scanResults = getIntent().getParcelableArrayListExtra(RESULT_LIST_KEY);
        // The empty view is switched to visible only here; with results it keeps whatever
        // visibility the layout gives it.
        if (scanResults.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // The adapter was attached before scanResults was replaced, so it must be told that the
        // data changed.
        adapter.notifyDataSetChanged();
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BleScanResultActivity.this, BleScanActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so going back from the scan screen does not
                // return to these old results.
                finish();
            }
        });
    }

    /**
     * The whole row view is the click target, so a tap anywhere on the row selects the device.
     */
    private class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView nameText;
        ImageView iconView;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            iconView = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes the same scanResults list that onBindViewHolder reads,
            // so the clicked row maps to the entry it shows.
            BleDevice device = scanResults.get(getAdapterPosition());
            Intent intent = new Intent(BleScanResultActivity.this, BindActivity.class);
            intent.putExtra("ble_device_type", device.deviceType);
            intent.putExtra("ble_device_model", device.deviceModel);
            intent.putExtra("ble_device_mac", device.getAddress());
            // This screen is not finished here, so going back from BindActivity returns to the
            // list.
            startActivity(intent);
        }
    }

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            BleDevice device = scanResults.get(position);
            holder.nameText.setText(device.getName());
            // The device's raw type and model are wrapped so the plugin lookup can match on both.
            DeviceType deviceType = new DeviceType(device.deviceType, device.deviceModel);
            // The icon comes from the plugin matching this type and model. When none matches, the
            // icon view is cleared.
            IPlatformPlugin plugin = DeviceUtils.getPluginByType(holder.itemView.getContext(), deviceType);
            if (plugin != null) {
                holder.iconView.setImageResource(plugin.getPluginSimpleIcon());
            } else {
                // Holders are recycled, so without this a row with no matching plugin would keep
                // the icon of the row last bound to it.
                holder.iconView.setImageDrawable(null);
            }
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself; the parent is still
            // passed so the row gets layout params.
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ps_item_scan, parent, false));
        }

        @Override
        public int getItemCount() {
            // The null check keeps the count at zero if the intent carried no list.
            return scanResults != null ? scanResults.size() : 0;
        }
    }
}
