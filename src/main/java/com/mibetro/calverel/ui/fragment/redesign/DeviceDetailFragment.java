/*
 * Shows a detail list for one device. The fragment reads a PlatformDevice from its arguments,
 * looks up the stored DBDevice and its CalveRel model, and builds an ordered list of row kinds
 * that the nested adapter renders. The first row is a header with the plugin illustration, and the
 * other rows show the Wi-Fi MAC, Bluetooth MAC or device ID and copy that value to the clipboard
 * when tapped. The adapter and view holder read the fragment's rowTypes, device and deviceId
 * fields directly, and onResume or a positive OTA check rebinds the whole list.
 */
package com.mibetro.calverel.ui.fragment.redesign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.LogUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailFragment extends BaseFragment {
    private static final String TAG = DeviceDetailFragment.class.getSimpleName();

    private CustomActivity activity;
    private RecyclerView list;
    private DeviceDetailAdapter adapter;

    /**
     * View types returned by getItemViewType. Only the illustration row uses the head layout.
     */
    private static final int VIEW_TYPE_HEAD = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    /**
     * Row kinds stored in rowTypes. The order in which loadDevice adds them is the order they
     * appear on screen.
     */
    private static final int ROW_ILLUSTRATION = 0;
    private static final int ROW_WIFI_MAC = 1;
    private static final int ROW_BLE_MAC = 2;
    private static final int ROW_DID = 3;

    /**
     * Written by both bindView and onClick. It holds the kind of the row most recently bound or
     * clicked and is shared by every holder.
     */
    private Integer currentRowType;

    /**
     * One entry per list position, so its size is the adapter's item count. Only loadDevice fills
     * it.
     */
    private List<Integer> rowTypes = new ArrayList<>();

    private DBDevice device;
    private String deviceId;
    private CalveRel calveRel;
    private DeviceDatabase calveRelManager;

    /**
     * Reads the "device" argument stored by newInstance and throws IllegalArgumentException if it
     * is missing, then picks the rows. Example: a non-BLE device with Wi-Fi MAC "AA" and ID "D1"
     * gets [ILLUSTRATION, WIFI_MAC, DID]. If its Wi-Fi MAC is empty or equals its ID, it gets only
     * the first two rows.
     */
    private void loadDevice() {
        PlatformDevice platformDevice = (PlatformDevice) getArguments().getParcelable("device");
        if (platformDevice == null) {
            LogUtils.e(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }

        deviceId = platformDevice.getDeviceId();
        device = calveRelManager.getDevice(deviceId);
        // With no stored record or no CalveRel model, the method returns before the adapter is
        // attached, so the list stays empty.
        if (device == null) {
            return;
        }
        calveRel = CalveRelManager.getInstance(activity).findByDevice(device);
        if (calveRel == null) {
            LogUtils.i(TAG, "CalveRel model is null");
            return;
        }

        // Cleared first so that a repeated call does not append duplicate rows.
        rowTypes.clear();
        rowTypes.add(ROW_ILLUSTRATION);
        rowTypes.add(ROW_WIFI_MAC);

        // A BLE-capable device always shows both the BLE MAC row and the ID row.
        if (calveRel.supportBLE()) {
            rowTypes.add(ROW_BLE_MAC);
            rowTypes.add(ROW_DID);
        } else {
            // For non-BLE devices the ID row is added only when a non-empty Wi-Fi MAC differs from
            // the ID, so the same value is not shown twice.
            if (!TextUtils.isEmpty(device.getWifiMac()) && !device.getWifiMac().equals(device.getDeviceId())) {
                rowTypes.add(ROW_DID);
            }
        }

        // The adapter is attached only after rowTypes is complete, so the first layout pass
        // already sees the final row count.
        list.setAdapter(adapter);
        // Asks for an OTA check only when none is known for this device. A true result rebinds the
        // list through onOtaChecked.
        if (!calveRel.hasDeviceOta(platformDevice)) {
            calveRel.checkDeviceOta(aBoolean -> onOtaChecked(aBoolean));
        }
    }

    /**
     * Sets up a vertical linear list and creates the adapter without attaching it. loadDevice
     * attaches it once the rows are known.
     */
    private void initRecyclerView(View view) {
        list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        list.setItemAnimator(defaultItemAnimator);
        list.setHasFixedSize(true);
        adapter = new DeviceDetailAdapter();
    }

    /**
     * Stores the device under the "device" key that loadDevice reads back.
     */
    public static DeviceDetailFragment newInstance(PlatformDevice device) {

        Bundle args = new Bundle();
        DeviceDetailFragment fragment = new DeviceDetailFragment();
        args.putParcelable("device", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is true, so the inflated layout is added to container here.
        View view = inflater.inflate(R.layout.dc_fragment_device_detail, container, true);
        activity = (CustomActivity) getActivity();
        calveRelManager = DeviceDatabase.getInstance(activity);
        // The same color is used for the status bar, the navigation bar and, on
        // BaseProjectActivity, the bar theme. Only applyBarTheme needs the resource resolved to a
        // color value.
        int barColor = R.color.dc_bg_color_f7f7f7;
        ImmersionBar.with(this).statusBarColor(barColor).navigationBarColor(barColor).init();
        if (_mActivity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) _mActivity).applyBarTheme(true, ContextCompat.getColor(requireContext(), barColor));
        }
        // Must run before loadDevice, which uses the list and adapter created here.
        initRecyclerView(view);
        loadDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the device ID only when a stored record was found.
        LogUtils.e(TAG, "onResume " + (device != null ? deviceId : ""));
        // Rebinds every row so that changed device data shows. The adapter is null until
        // createView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the result of checkDeviceOta. Only a true result triggers a full rebind.
     */
    private void onOtaChecked(@NonNull Boolean ota) throws Exception {
        if (ota) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders one row per rowTypes entry, using the head layout for the illustration row and the
     * item layout for every other row.
     */
    public class DeviceDetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {

        @NonNull
        @Override
        public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_ITEM:
                    return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_device_detail, parent, false));
                case VIEW_TYPE_HEAD:
                    return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_device_detail_head, parent, false));
            }
            // getItemViewType yields only the two handled types, so this return is not reached for
            // this adapter's own rows.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return rowTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (rowTypes.get(position).equals(ROW_ILLUSTRATION)) {
                return VIEW_TYPE_HEAD;
            }
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Holds views for both layouts. findViewById returns null for ids a layout lacks, which is why
     * notifyView is checked before use.
     */
    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView valueView;
        ImageView iconView;
        View arrowView;
        View notifyView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            iconView = itemView.findViewById(R.id.icon);
            arrowView = itemView.findViewById(R.id.list_arrow);
            notifyView = itemView.findViewById(R.id.notify);
        }

        /**
         * Fills the views for the row kind at this position. The three value rows hide the arrow
         * and make the whole row clickable. The illustration row sets no click listener.
         */
        public void bindView(int position) {
            currentRowType = rowTypes.get(position);
            // The notification view is hidden on every bind, so a recycled view never keeps an old
            // state.
            if (notifyView != null) {
                notifyView.setVisibility(View.GONE);
            }
            switch (currentRowType) {
                case ROW_ILLUSTRATION:
                    IPlatformPlugin plugin = CalveRelUtils.getPluginById(getContext(), deviceId);
                    // The icon is set only when the plugin is a CalveRel. Otherwise the layout's
                    // default image stays.
                    if (plugin instanceof CalveRel) {
                        iconView.setImageResource(((CalveRel) plugin).getPluginIllustration());
                    }
                    break;
                case ROW_WIFI_MAC:
                    // The Wi-Fi row shows the value of getDeviceKey, and onClick copies the same
                    // value.
                    String wifiMac = CalveRelUtils.getDeviceKey(device);
                    titleView.setText(R.string.dc_device_detail_wifi_mac);
                    valueView.setText(wifiMac);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ROW_BLE_MAC:
                    titleView.setText(R.string.dc_device_detail_ble_mac);
                    valueView.setText(device.getBtMac());
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ROW_DID:
                    titleView.setText(R.string.dc_device_detail_did);
                    valueView.setText(deviceId);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder is not bound to a current position, so the click is
            // ignored instead of indexing rowTypes.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            currentRowType = rowTypes.get(position);
            // Each value row copies exactly the text it displays, then shows the same confirmation
            // snack.
            if (currentRowType == ROW_DID) {
                CalveRelUtils.copyToClipboard(deviceId);
                showSnack(R.string.dc_copy_to_system_board);
            } else if (currentRowType == ROW_WIFI_MAC) {
                CalveRelUtils.copyToClipboard(CalveRelUtils.getDeviceKey(device));
                showSnack(R.string.dc_copy_to_system_board);
            } else if (currentRowType == ROW_BLE_MAC) {
                CalveRelUtils.copyToClipboard(device.getBtMac());
                showSnack(R.string.dc_copy_to_system_board);
            }
        }
    }

}
