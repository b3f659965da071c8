/*
 * Shows a list of BLE devices with a spinning scan image. A tap on a row starts BleBindActivity
 * with that device's type, model, channel and address, then finishes the host activity. The list
 * comes from the fragment arguments in onCreate and can later be replaced through setDevices.
 * DeviceAdapter reads the fragment's devices field directly, so the fragment and its adapter share
 * one list. The host is cast to CategoryGuideAcivity for its title, stopping the search and
 * building intents, so it must be of that type.
 */
package com.mibetro.calverel.ui.activity.bind;

import android.content.Intent;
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

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.List;

public class BleScanResultFragment extends BaseFragment {

    private ImageView scanImage;
    private RecyclerView recyclerView;
    private DeviceAdapter adapter;

    /**
     * Shared with DeviceAdapter and may be null, in which case no rows show. setDevices stores the
     * reference it is given, so the adapter only reflects a new list after notifyDataSetChanged.
     */
    private List<BleDevice> devices;


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dc_fragment_ble_scan_result, container);
        scanImage = root.findViewById(R.id.scan);
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DeviceAdapter();
        recyclerView.setAdapter(adapter);
        // Must run after scanImage is looked up. The rotation repeats indefinitely and nothing in
        // this fragment stops it.
        startScanAnimation();
    }

    @Override
    public boolean onBackPressedSupport() {
        // The host is told to stop searching before the default back handling runs. The base
        // call's result is returned unchanged.
        getGuideActivity().stopSearch2();
        return super.onBackPressedSupport();
    }

    /**
     * A null device is ignored. Otherwise the new screen is started before the host finishes, so
     * going back from the bind screen does not return to this list.
     */
    private void startBleBind(BleDevice bleDevice) {
        if (bleDevice != null) {
            Intent intent = getGuideActivity().createIntent(BleBindActivity.class);
            intent.putExtra("ble_device_type", bleDevice.deviceType);
            intent.putExtra("ble_device_model", bleDevice.deviceModel);
            // The cast stores this as a long extra whatever the field's numeric type, so the
            // receiver must read it as a long.
            intent.putExtra("ble_device_channel", (long) bleDevice.deviceChannel);
            intent.putExtra("ble_device_mac", bleDevice.getAddress());
            startActivity(intent);
            _mActivity.finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the arguments hold no list under this key, devices stays null and the adapter
            // reports zero items.
            this.devices = getArguments().getParcelableArrayList("key_param1");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getGuideActivity().setTitle(R.string.dc_ble_scan_result_title);
    }

    /**
     * May be called before createView. Then adapter is still null, the list is only stored, and it
     * is read once the adapter exists.
     */
    public void setDevices (List<BleDevice> devices) {
        this.devices = devices;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void startScanAnimation() {
        // One full turn about the image's own centre (0.5 of its width and height) every 1000 ms.
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        scanImage.startAnimation(animation);
    }

    private CategoryGuideAcivity getGuideActivity() {
        return (CategoryGuideAcivity) _mActivity;
    }

    /**
     * An inner, non-static class, so it can reach the fragment's _mActivity and startBleBind.
     */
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

        public void bind(BleDevice bleDevice) {
            this.device = bleDevice;
            DeviceType deviceType = new DeviceType();
            deviceType.setType(bleDevice.deviceType);
            deviceType.setModule(bleDevice.deviceModel);
            // The plugin is looked up by the device's type and model. If none matches,
            // setImageResource is skipped and the ImageView keeps whatever image it already shows,
            // which may come from a recycled row.
            IPlatformPlugin plugin = CalveRelUtils.getPluginForType(_mActivity, deviceType);
            if (plugin != null) {
                icon.setImageResource(plugin.getPluginSimpleIcon());
            }
            this.nameView.setText(bleDevice.getName());
        }

        @Override
        public void onClick(View v) {
            startBleBind(this.device);
        }
    }

    /**
     * Reads the enclosing fragment's devices on every call, so a replaced list appears only after
     * a notify call.
     */
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_scan, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            holder.bind(devices.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView can be attached before any devices
            // arrive.
            return devices != null ? devices.size() : 0;
        }
    }
}
