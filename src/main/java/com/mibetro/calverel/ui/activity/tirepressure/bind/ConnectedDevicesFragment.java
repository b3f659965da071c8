/*
 * Lists the kinds of sub device that can be added to a device, currently one row built from a
 * single ADD_ITEM_TYPE entry that shows the tire pressure label and icon. Tapping that row opens
 * AddSensorIdFragment in add mode for the host activity's plugin device id. The host must be a
 * ConnectedDevicesActivity, which also supplies the title bar. onCreate loads the stored device
 * and makes sure a BLE model exists for it.
 */
package com.mibetro.calverel.ui.activity.tirepressure.bind;

import android.content.Context;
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
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.midrive.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ConnectedDevicesFragment extends BaseFragment {
    /**
     * Host activity cast in onAttach; used for the title and the plugin device id.
     */
    private ConnectedDevicesActivity activity;
    private DeviceDatabase dbDeviceManager;

    private static final String DEVICE_ID_ARG = "device_id";
    private static final String PARAM2_ARG = "param2";
    /**
     * Row type of the add-tire-pressure entry; compared with equals because itemTypes holds boxed
     * Integers.
     */
    private static final Integer ADD_ITEM_TYPE = 0;
    private String deviceId;
    private String param2Value;
    private DBDevice device;
    /**
     * One entry per row; the adapter takes its row count and each row's type from here.
     */
    private final List<Integer> itemTypes = new ArrayList<>();
    private BleDeviceModel bleDevice;
    private View rootView;

    private void initRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        // Shows the rows in a vertical list backed by itemTypes.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(new ConnectedDevicesAdapter());
    }

    public static ConnectedDevicesFragment newInstance(String deviceId, String param2) {
        ConnectedDevicesFragment fragment = new ConnectedDevicesFragment();
        Bundle args = new Bundle();
        args.putString(DEVICE_ID_ARG, deviceId);
        args.putString(PARAM2_ARG, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept across calls; the add row is appended before the adapter is attached,
        // so the first layout already contains it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dc_fragment_can_connected_devices, container, true);
        }
        addAddItem();
        initRecyclerView(rootView);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is a ConnectedDevicesActivity.
        activity = (ConnectedDevicesActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getString(DEVICE_ID_ARG);
            param2Value = getArguments().getString(PARAM2_ARG);
        }
        dbDeviceManager = DeviceDatabase.getInstance(getContext());
        // The stored device is looked up by id, and a BLE model is created from it only when
        // BleDeviceManager has none for that id.
        device = dbDeviceManager.getDevice(deviceId);
        bleDevice = BleDeviceManager.getInstance().getDevice(deviceId);
        if (bleDevice == null) {
            bleDevice = BleDeviceManager.getInstance().createDevice(device);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Sets the title and hides the title bar's more action each time the fragment becomes
        // visible.
        activity.setTitle(getString(R.string.add_device));
        activity.hideTitleBarMore();
    }

    /**
     * Each call appends one more add row to itemTypes.
     */
    private void addAddItem() {
        itemTypes.add(ADD_ITEM_TYPE);
    }

    private class ConnectedDevicesAdapter extends RecyclerView.Adapter<ConnectedDevicesAdapter.DeviceViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int index) {
            // Only the add type sets a label and icon; the click listener is set on every row, and
            // onAddItemClick ignores other types.
            Integer itemType = itemTypes.get(index);
            if (ADD_ITEM_TYPE.equals(itemType)) {
                holder.nameView.setText(R.string.dc_tire_pressure);
                holder.iconView.setImageResource(R.mipmap.dc_sub_device_tire_pressure);
            }
            holder.itemView.setOnClickListener((v) -> onAddItemClick(itemType, v));
        }

        private void onAddItemClick(Integer itemType, View view) {
            if (ADD_ITEM_TYPE.equals(itemType)) {
                // Opens AddSensorIdFragment with no JSON and isUpdate false, which is add mode. It
                // uses the plugin device id from the host rather than this fragment's deviceId
                // argument.
                extraTransaction().setCustomAnimations(R.anim.v_fragment_enter, R.anim.v_fragment_pop_exit, R.anim.v_fragment_pop_enter, R.anim.v_fragment_exit)
                        .start(AddSensorIdFragment.newInstance(null, false, activity.getPluginDeviceId()));
            }
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the same layout; viewType is not consulted.
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_fixed_sub_device,
                    parent, false));
        }

        @Override
        public int getItemCount() {
            return itemTypes.size();
        }

        private class DeviceViewHolder extends RecyclerView.ViewHolder {
            /**
             * Name and icon views looked up once per holder and reused on each bind.
             */
            private final TextView nameView;
            private final ImageView iconView;

            public DeviceViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tvSubDeviceName);
                iconView = itemView.findViewById(R.id.ivSubDevice);
            }
        }
    }

}
