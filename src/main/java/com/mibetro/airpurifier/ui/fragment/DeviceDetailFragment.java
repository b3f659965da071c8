/*
 * Shows the details of one stored device in a RecyclerView: its name, MAC address and firmware
 * version with an update badge. createView first obtains DeviceManager, then loadDevice resolves
 * the PlatformDevice passed as the "device" argument to a stored DBDevice and fills itemTypes, and
 * only then is the adapter attached. Rows read device data from DeviceManager each time they bind,
 * so notifying the adapter is enough to show changes. Tapping the firmware row opens
 * DeviceUpgradeActivity for a result; a RESULT_UPGRADED reply, a resume, or a positive OTA check
 * rebinds rows.
 */
package com.mibetro.airpurifier.ui.fragment;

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

import app.airpurifier.AirPurifierUtils;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.airpurifier.ui.activity.DeviceUpgradeActivity;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.VersionUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailFragment extends BaseFragment {

    private static final String TAG = DeviceDetailFragment.class.getSimpleName();
    private static final int TYPE_COUNT = 4;
    private static final int VIEW_TYPE_HEAD = 1;
    private static final int VIEW_TYPE_DETAIL = 2;


    /**
     * Request and result codes paired in onActivityResult to refresh the firmware row after an
     * upgrade.
     */
    public static final int REQUEST_UPGRADE = 1;
    public static final int RESULT_UPGRADED = 2;

    /**
     * Row identifiers stored in itemTypes. A row's position in that list, not this value, sets its
     * display order.
     */
    private static final int ITEM_ICON = 0;
    private static final int ITEM_NAME = 1;
    private static final int ITEM_MAC = 2;
    private static final int ITEM_FIRMWARE = 3;

    private RecyclerView recyclerView;
    private DeviceDetailAdapter adapter;
    /**
     * Row order for the adapter. loadDevice fills it with name, MAC and firmware, in that order.
     */
    private final List<Integer> itemTypes = new ArrayList<>();

    private DeviceManager deviceManager;
    private DBDevice device;

    /**
     * For example, with no nickname and id "AA:BB:CC:DD:EE:FF", the suffix is "EE" plus "FF",
     * giving the plugin name string followed by "-EEFF".
     */
    private String getDisplayName() {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        }

        // Fallback name built from characters near the end of the device id
        String deviceId = device.getDeviceId();
        String tmp = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);

        return getString(R.string.ap_mai_plugin_name) + "-" + tmp;
    }


    /**
     * Throws IllegalArgumentException when the argument is missing or DeviceManager has no stored
     * device for its id, so the screen never builds rows without a device.
     */
    private void loadDevice() {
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

        // Cleared first so that a repeated call does not duplicate rows.
        itemTypes.clear();
        itemTypes.add(ITEM_NAME);
        itemTypes.add(ITEM_MAC);
        itemTypes.add(ITEM_FIRMWARE);

        IPlatformPlugin plugin = AirPurifierUtils.getPluginForDevice(getContext(), device.getDeviceId());
        // The check runs only when the plugin is found and has no OTA info for this device yet. A
        // positive result rebinds every row, which lets the firmware row pick up the new badge
        // state.
        if (null != plugin && !plugin.hasDeviceOta(platformDevice)) {
            plugin.checkDeviceOta(ota -> {
                if (ota) {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list is a fixed set of rows, so item changes do not resize the RecyclerView.
        recyclerView.setHasFixedSize(true);
        adapter = new DeviceDetailAdapter();

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot set to true, the returned view is the container, so the list is looked
        // up inside the container.
        View rootView = inflater.inflate(R.layout.ap_fragment_device_detail, container, true);
        deviceManager = DeviceManager.getInstance(getContext());
        // DeviceManager must be set before loadDevice, and itemTypes must be filled before the
        // adapter is attached and asks for a count.
        loadDevice();
        initRecyclerView(rootView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPGRADE && resultCode == RESULT_UPGRADED) {
            // With the current order this index is 2, so only the firmware row rebinds and rereads
            // its version.
            adapter.notifyItemChanged(itemTypes.indexOf(ITEM_FIRMWARE));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter stays null until createView has run. Rebinding on resume picks up name or
        // firmware changes made on other screens.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailViewHolder> {
        @Override
        public DeviceDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Any view type other than the two constants yields null.
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    return new DeviceDetailViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ap_item_device_detail_head, viewGroup, false));
                case VIEW_TYPE_DETAIL:
                    return new DeviceDetailViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ap_item_device_detail, viewGroup, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(DeviceDetailViewHolder holder, int i) {
            holder.bindView(i);
        }

        @Override
        public int getItemCount() {
            return itemTypes.size();
        }


        @Override
        public int getItemViewType(int position) {
            // ITEM_ICON maps to the head layout; every other row uses the detail layout.
            int type = itemTypes.get(position);
            if (type == ITEM_ICON) {
                return VIEW_TYPE_HEAD;
            } else {
                return VIEW_TYPE_DETAIL;
            }
        }
    }

    public class DeviceDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        ImageView iconView;
        View arrowView;
        View notifyView;

        public DeviceDetailViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.name);
            valueView = (TextView) v.findViewById(R.id.value);
            iconView = (ImageView) v.findViewById(R.id.icon);
            arrowView = v.findViewById(R.id.list_arrow);
            notifyView = v.findViewById(R.id.notify);
        }

        public void bindView(int position) {
            int type = itemTypes.get(position);
            switch (type) {
                case ITEM_ICON:
                    IPlatformPlugin plugin = AirPurifierUtils.getPluginForDevice(getContext(), device.getDeviceId());
                    if ("MaiAirPurifier".equals(plugin.getPlugin())) {
                        iconView.setImageResource(R.mipmap.ap_ic_mai_device);
                    } else if ("Mai2AirPurifier".equals(plugin.getPlugin())) {
                        iconView.setImageResource(R.mipmap.ap_ic_mai2_device);
                    }
                    break;
                case ITEM_NAME:
                    nameView.setText(R.string.ap_device_detail_name);
                    // The name row is clickable but shows no arrow.
                    valueView.setText(getDisplayName());
                    arrowView.setVisibility(View.GONE);
                    notifyView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_MAC:
                    nameView.setText(R.string.ap_device_detail_mac);
                    valueView.setText(device.getDeviceId());
                    arrowView.setVisibility(View.GONE);
                    notifyView.setVisibility(View.GONE);
                    // The listener is cleared because holders are reused, and this row may
                    // previously have bound the name or firmware row.
                    itemView.setOnClickListener(null);
                    break;
                case ITEM_FIRMWARE:
                    // Device info is read fresh on each bind. An unknown or empty version clears
                    // the value and hides the badge, so a reused holder shows no stale version.
                    DBDeviceInfo deviceInfo = DeviceManager.getInstance(getContext()).getDeviceInfo(device.getDeviceId());
                    nameView.setText(R.string.ap_device_detail_fw_version);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    if (null != deviceInfo && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                        valueView.setText(deviceInfo.getFWversion());
                        DBDeviceOtaInfo otaInfo = deviceManager.getDeviceOtaInfo(device.getDeviceId());
                        // Show the update badge only when a newer firmware is available
                        if (null != otaInfo && otaInfo.getNewVersion() && VersionUtils.needsUpgrade(deviceInfo.getFWversion(), otaInfo.getVersion())) {
                            notifyView.setVisibility(View.VISIBLE);
                        } else {
                            notifyView.setVisibility(View.GONE);
                        }
                    } else {
                        valueView.setText("");
                        notifyView.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void onClick(View v) {

            // The position is NO_POSITION while an item is being removed or the layout is pending.
            // Such clicks are dropped.
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int type = itemTypes.get(position);
            // Only the firmware row leads anywhere; clicks on other rows end here without effect.
            switch (type) {
                case ITEM_FIRMWARE:
                    Intent intent = new Intent(getActivity(), DeviceUpgradeActivity.class);
                    intent.putExtra("deviceId", device.getDeviceId());
                    startActivityForResult(intent, REQUEST_UPGRADE);
                    break;
            }
        }
    }
}
