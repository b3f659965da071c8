/*
 * Shows a device's detail page as a list of rows, currently name, MAC address and firmware
 * version, driven by the rowTypes list. createView loads the device named in the "device" argument
 * through DeviceManager, fills rowTypes, and only then attaches the adapter, whose count and view
 * types come from rowTypes. Each bind reads current data from DeviceManager, and onResume rebinds
 * all rows so changes made on other screens show up. Tapping the firmware row opens the firmware
 * upgrade screen for this device, and a notify marker appears on that row when stored OTA info
 * offers a newer version.
 */
package com.mibetro.tirepressure.ui.fragment;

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

import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.ui.activity.FWUpgradeActivity;
import app.tirepressure.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailFragment extends BaseFragment {

    private static final String TAG = DeviceDetailFragment.class.getSimpleName();

    /**
     * Row identifiers stored in rowTypes; they choose the content and click action, while
     * VIEW_TYPE_HEAD and VIEW_TYPE_ITEM choose the layout.
     */
    private static final int ROW_ICON = 0;
    private static final int ROW_NAME = 1;
    private static final int ROW_MAC = 2;
    private static final int ROW_FIRMWARE = 3;
    private static final int ROW_RESERVED = 4;

    private DeviceManager deviceManager;

    private DBDevice device;

    private static final int VIEW_TYPE_HEAD = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    /**
     * The order of entries is the display order; the adapter's item count and each position's row
     * come straight from this list.
     */
    private final List<Integer> rowTypes = new ArrayList<>();

    private RecyclerView recyclerView;

    private DeviceDetailAdapter adapter;

    /**
     * Prefers the nickname; otherwise appends a short id suffix, e.g. deviceId "AA:BB:CC:DD:EE:FF"
     * (length 17) gives substring(12,14) "EE" plus substring(15) "FF", so the name ends in
     * "-EEFF". The id must have at least five characters.
     */
    private String getDeviceName() {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        }
        String deviceId = device.getDeviceId();
        String last = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);

        return getString(R.string.tp_mai_plugin_name)+"-"+last;
    }

    /**
     * Requires the "device" parcelable argument and a matching record in DeviceManager; if either
     * is missing it logs and throws, stopping the view from being built.
     */
    private void loadDeviceFromArguments() {
        PlatformDevice platformDevice = getArguments().getParcelable("device");
        if (platformDevice == null) {
            LogUtils.e(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }
        device = deviceManager.getDevice(platformDevice.getDeviceId());
        if (device == null) {
            LogUtils.e(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }

        // Clearing first keeps the rows from being duplicated if the view is created again for the
        // same fragment instance.
        rowTypes.clear();
        rowTypes.add(ROW_NAME);
        rowTypes.add(ROW_MAC);
        rowTypes.add(ROW_FIRMWARE);
    }

    private void setupRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        adapter = new DeviceDetailAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // deviceManager must be set before loadDeviceFromArguments, and the device must be loaded
        // before the adapter is attached, because binding reads device and rowTypes.
        View rootView = inflater.inflate(R.layout.tp_fragment_device_detail, container, true);

        deviceManager = DeviceManager.getInstance(getContext());

        loadDeviceFromArguments();
        setupRecyclerView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinding on resume re-reads the nickname, firmware version and OTA info, e.g. after
            // returning from the upgrade screen.
            adapter.notifyDataSetChanged();
        }
    }

    public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailViewHolder> {


        @Override
        public DeviceDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    return new DeviceDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_device_detail_head, parent, false));
                case VIEW_TYPE_ITEM:
                    return new DeviceDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_device_detail, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(DeviceDetailViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return rowTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only a ROW_ICON row uses the head layout; every other row uses the title/value item
            // layout.
            if (rowTypes.get(position) == ROW_ICON) {
                return VIEW_TYPE_HEAD;
            }
            return VIEW_TYPE_ITEM;
        }
    }

    public class DeviceDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView titleView;
        TextView valueView;
        View notifyView;
        View arrowView;

        public DeviceDetailViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            iconView = itemView.findViewById(R.id.icon);
            arrowView = itemView.findViewById(R.id.list_arrow);
            notifyView = itemView.findViewById(R.id.notify);
        }

        /**
         * Holders are recycled between rows, so each case sets every visibility and click listener
         * it relies on instead of trusting the previous binding.
         */
        public void bindView(int position) {
            int row = rowTypes.get(position);
            switch (row) {
                case ROW_ICON:
                    IPlatformPlugin iPlatformPlugin = DeviceHelper.getPlugin(getContext(), device.getDeviceId());
                    if ("MaiTirePressure".equals(iPlatformPlugin.getPlugin())) {
                        iconView.setImageResource(R.mipmap.tp_ic_mai_device);
                    } else if ("MaiTirePressure".equals(iPlatformPlugin.getPlugin())) {
                        iconView.setImageResource(R.mipmap.tp_ic_mai_device);
                    }
                    break;
                case ROW_NAME:
                    titleView.setText(R.string.tp_device_detail_name);
                    valueView.setText(getDeviceName());
                    arrowView.setVisibility(View.GONE);
                    notifyView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ROW_MAC:
                    titleView.setText(R.string.tp_device_detail_mac);
                    valueView.setText(device.getDeviceId());
                    arrowView.setVisibility(View.GONE);
                    notifyView.setVisibility(View.GONE);
                    // Clears any listener left over from a clickable row that this recycled holder
                    // showed earlier.
                    itemView.setOnClickListener(null);
                    break;
                case ROW_FIRMWARE:
                    // Fetched on every bind so the version shown follows whatever DeviceManager
                    // has stored at that moment.
                    DBDeviceInfo deviceInfo = DeviceManager.getInstance(getContext()).getDeviceInfo(device.getDeviceId());
                    titleView.setText(R.string.tp_device_detail_fw_version);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                        valueView.setText(deviceInfo.getFWversion());

                        DBDeviceOtaInfo deviceOtaInfo = deviceManager.getDeviceOtaInfo(device.getDeviceId());
                        // The marker needs all three: stored OTA info, its new-version flag set,
                        // and VersionUtils judging the installed version older than the offered
                        // one.
                        if (deviceOtaInfo != null && deviceOtaInfo.getNewVersion() && VersionUtils.needUpgrade(deviceInfo.getFWversion(), deviceOtaInfo.getVersion())) {
                            notifyView.setVisibility(View.VISIBLE);
                        } else {
                            notifyView.setVisibility(View.GONE);
                        }
                    } else {
                        // Without a known firmware version the value is blanked and no marker is
                        // shown, since there is nothing to compare against.
                        valueView.setText("");
                        notifyView.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Maps the clicked holder back to its row through the adapter position; only the
            // firmware row starts navigation, and taps on other rows do nothing.
            int row = rowTypes.get(getBindingAdapterPosition());
            switch (row) {
                case ROW_NAME:
                    break;
                case ROW_MAC:
                    break;
                case ROW_FIRMWARE:
                    //check ota
                    Intent otaIntent = new Intent(getActivity(), FWUpgradeActivity.class);
                    // The upgrade screen receives only the device id, under the key "deviceId".
                    otaIntent.putExtra("deviceId", device.getDeviceId());
                    startActivity(otaIntent);
                    break;
            }
        }

    }

}
