/*
 * Shows the list of BLE devices handed over by the scanning screen, with a spinning scan icon
 * above it, and reports a tapped device to a consumer the caller supplies. The list first arrives
 * through the "key_param1" arguments read in onCreate and can later be replaced through
 * setDevices. The inner adapter reads the shared devices field directly, so both paths feed the
 * same rows. Each row's icon comes from the first platform plugin whose support list contains the
 * device's type and model, looked up in the app-wide plugin map.
 */
package com.mibetro.midrive.app.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;

public class BleScannerResultFragment extends AppBaseActivity {

    private RecyclerView resultList;
    /**
     * Shared by the adapter and setDevices; while null, the adapter reports zero rows.
     */
    private List<BleDevice> devices;
    private DeviceAdapter resultAdapter;
    private ImageView scanIcon;
    /**
     * While null, row taps are ignored.
     */
    private Consumer<BleDevice> deviceClickListener;

    /**
     * Returns the first plugin, in the map's iteration order, whose supportList contains the given
     * type. Returns null when the map is null, empty or has no match.
     */
    private IPlatformPlugin findPluginForType(DeviceType deviceType) {
        Map<String, IPlatformPlugin> platformPluginMap = MiDrive.getFromContext(getContext()).getPlatformPlugins();
        if (platformPluginMap != null && platformPluginMap.size() > 0) {
            for (IPlatformPlugin platformPlugin : platformPluginMap.values()) {
                if (platformPlugin.supportList().contains(deviceType)) {
                    return platformPlugin;
                }
            }
        }
        return null;
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        BleDevice device;
        ImageView icon;
        TextView nameView;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        /**
         * The device is kept for onClick because a recycled holder is rebound to other items. The
         * DeviceType built from the scan's type and model picks the icon, and with no matching
         * plugin the icon view is left untouched.
         */
        public void bind(BleDevice item) {
            device = item;
            DeviceType deviceType = new DeviceType();
            deviceType.setType(item.deviceType);
            deviceType.setModule(item.deviceModel);
            IPlatformPlugin plugin = findPluginForType(deviceType);
            if (plugin != null) {
                icon.setImageResource(plugin.getPluginSimpleIcon());
            }
            nameView.setText(item.getName());
        }

        @Override
        public void onClick(View v) {
            if (deviceClickListener != null && device != null) {
                try {
                    // Consumer.accept can throw a checked exception, so it is caught and printed
                    // here rather than propagated out of the click handler.
                    deviceClickListener.accept(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_scanner_result, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            // Positions are bounded by getItemCount, so devices is non-null whenever rows are
            // bound.
            holder.bind(devices.get(position));
        }

        @Override
        public int getItemCount() {
            return devices != null ? devices.size() : 0;
        }
    }

    private void startScanAnimation() {
        // Pivots at 0.5 of the icon's own width and height, its centre, and turns 0 to 360 degrees
        // every 1000 ms, repeating without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        scanIcon.startAnimation(rotateAnimation);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate with a non-null root and no attachToRoot argument attaches the layout to
        // container, which is why the views below are looked up on container.
        inflater.inflate(R.layout.fragment_ble_scanner_result, container);

        scanIcon = (ImageView) container.findViewById(R.id.scan);
        resultList = (RecyclerView) container.findViewById(R.id.recyclerview);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultAdapter = new DeviceAdapter();
        resultList.setAdapter(resultAdapter);

        startScanAnimation();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the list the activity stored under "key_param1"; without arguments, devices
            // stays null until setDevices is called.
            devices = getArguments().getParcelableArrayList("key_param1");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        _mActivity.setTitle(R.string.ble_scanner_result);
        // Only a BaseProjectActivity host gets the white bar theme and has its title-bar more
        // button hidden; any other host only gets the title.
        if (_mActivity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) _mActivity).applyBarTheme(true, getResources().getColor(R.color.white));
            ((BaseProjectActivity) _mActivity).hideTitleBarMore();
        }
    }

    /**
     * Needs createView to have run first, since resultAdapter is created there. The caller's list
     * is stored by reference, so the next refresh shows whatever that list then holds.
     */
    public void setDevices(List<BleDevice> devices) {
        this.devices = devices;
        resultAdapter.notifyDataSetChanged();
    }

    public void setOnDeviceClickListener(Consumer<BleDevice> listener) {
        deviceClickListener = listener;
    }
}
