/*
 * Shows a list of details for one device and routes taps on its rows to rename, upgrade, help and
 * debug screens. The device arrives as a parcelable argument under "device" and is replaced by the
 * matching database record, which every row then reads. An ordered list of row ids, built once in
 * initDevice, drives the adapter: getItemCount is its size, and getItemViewType and bindView map
 * each position to an id. onClick looks the id up again to pick the action. createView must set
 * the database manager before initDevice and build itemIds before the adapter is attached.
 */
package com.mibetro.powerstation.ui.fragment;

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

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.InputDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.powerstation.PowerStationPlugin;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.interactor.offlineDeviceApi.UpdateDeviceDetail;
import com.mibetro.powerstation.manager.DeviceDatabaseManager;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DBDeviceInfo;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;
import com.mibetro.powerstation.ui.activity.DeviceManualPushActivity;
import com.mibetro.powerstation.ui.activity.DeviceUpgradeActivity;
import com.mibetro.powerstation.ui.activity.WebViewActivity;
import com.mibetro.powerstation.utils.DeviceUtils;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailFragment extends BaseFragment {

    private static final String TAG = DeviceDetailFragment.class.getSimpleName();

    /**
     * Row identifiers chained by one: NAME 1, MAC 2, FIRMWARE 3, FAULT_BOOK 4, OTA_DEBUG 5. They
     * are values stored in itemIds, not list positions, so NAME sits at position 0.
     */
    private static final int ITEM_HEADER = 0;
    private static final int ITEM_NAME = ITEM_HEADER + 1;
    private static final int ITEM_MAC = ITEM_NAME + 1;

    private static final int ITEM_FIRMWARE = ITEM_MAC + 1;
    private static final int ITEM_FAULT_BOOK = ITEM_FIRMWARE + 1;
    private static final int ITEM_OTA_DEBUG = ITEM_FAULT_BOOK + 1;

    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    private DBDevice device;

    /**
     * Position-to-row-id table; its order is the on-screen order, and it is read on every bind and
     * every click.
     */
    private List<Integer> itemIds;
    private DeviceDatabaseManager deviceManager;

    private RecyclerView recyclerView;
    private DeviceDetailAdapter adapter;

    /**
     * Resolves the device and builds the row list. It throws IllegalArgumentException when the
     * argument is absent or the database has no record for its id, and needs deviceManager set
     * first.
     */
    private void initDevice() {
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

        itemIds = new ArrayList<>();
        itemIds.add(ITEM_NAME);
        itemIds.add(ITEM_MAC);
        itemIds.add(ITEM_FIRMWARE);
        itemIds.add(ITEM_FAULT_BOOK);
        // The OTA debug row is appended last and only when the application reports a debug build,
        // giving five rows there and four otherwise.
        if (BaseApplication.fromContext(BaseApplication.getAppContext()).isDebug()) {
            itemIds.add(ITEM_OTA_DEBUG);
        }
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new DeviceDetailAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns parent rather than the new layout, so the later
        // findViewById for the list searches parent, which now contains it.
        View view = inflater.inflate(R.layout.ps_fragment_device_detail, parent, true);
        deviceManager = DeviceDatabaseManager.getInstance(getContext());
        // Order matters: initDevice reads deviceManager, and the adapter created in
        // setupRecyclerView reads itemIds as soon as it is attached.
        initDevice();
        setupRecyclerView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until createView runs. Rebinding on resume makes the firmware row
        // re-read the database, so its version and new-version dot update after returning from
        // another screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailViewHolder> {

        @Override
        public DeviceDetailFragment.DeviceDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    return new DeviceDetailFragment.DeviceDetailViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.ps_item_device_detail_head, parent, false));
                case VIEW_TYPE_ITEM:
                    return new DeviceDetailFragment.DeviceDetailViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.ps_item_device_detail, parent, false));
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Every id currently placed in itemIds maps to VIEW_TYPE_ITEM, so all rows use the
            // detail layout.
            int itemId = itemIds.get(position);
            switch (itemId) {
                case ITEM_HEADER:
                    return VIEW_TYPE_HEADER;
                case ITEM_NAME:
                case ITEM_MAC:
                case ITEM_FIRMWARE:
                case ITEM_FAULT_BOOK:
                case ITEM_OTA_DEBUG:
                    return VIEW_TYPE_ITEM;
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(final DeviceDetailFragment.DeviceDetailViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return itemIds.size();
        }

    }

    public class DeviceDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View notifyView;
        TextView nameView;
        TextView valueView;
        ImageView iconView;
        View arrowView;

        public DeviceDetailViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            iconView = itemView.findViewById(R.id.icon);
            arrowView = itemView.findViewById(R.id.list_arrow);
            notifyView = itemView.findViewById(R.id.notify);
        }

        /**
         * Called after the caller has already written the new nickname into device; the whole
         * record goes to UpdateDeviceDetail.requestUpdateDetail while a progress indicator shows.
         * On error it restores oldNickName in memory and shows the message. On success it saves
         * the record to the database, rebinds every row, shows a success message and fires the
         * DeviceUtils broadcast and refresh event.
         */
        private void updateNickName(final String oldNickName) {
            showCircleProgress();
            new UpdateDeviceDetail(getContext(), new ResultCallback<Boolean>() {
                @Override
                public void onError(int code, String msg) {
                    hideCircleProgress();
                    device.setNickName(oldNickName);
                    if (getActivity() instanceof CustomActivity) {
                        ((CustomActivity) getActivity()).showSnack(msg);
                    }
                }

                @Override
                public void onResponse(Boolean response) {
                    hideCircleProgress();
                    deviceManager.saveDevice(device);
                    adapter.notifyDataSetChanged();

                    if (getActivity() instanceof CustomActivity) {
                        ((CustomActivity) getActivity()).showSnack(getString(R.string.modify_success));
                    }
                    DeviceUtils.sendDeleteDeviceBroadcast(getContext());
                    DeviceUtils.sendAutoRefreshEvent(getActivity());
                }
            }).requestUpdateDetail(device);
        }


        /**
         * Each branch sets the value text, arrow, new-version dot and click listener, because
         * RecyclerView reuses holders across rows; a branch that left one unset would show what
         * the previous row bound there, such as a clickable MAC row.
         */
        public void bindView(int position) {
            int itemId = itemIds.get(position);
            switch (itemId) {
                case ITEM_NAME:
                    nameView.setText(R.string.ps_device_detail_name);
                    valueView.setText(DeviceUtils.getDeviceName(device));
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_MAC:
                    nameView.setText(R.string.ps_device_detail_mac);
                    valueView.setText(device.getBtMac());
                    arrowView.setVisibility(View.GONE);
                    notifyView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                case ITEM_FIRMWARE:
                    // Looked up on every bind rather than cached, which is what lets
                    // notifyDataSetChanged in onResume pick up a new firmware version.
                    DBDeviceInfo deviceInfo = DeviceDatabaseManager.getInstance(getContext()).getDeviceInfo(device.getDeviceId());
                    nameView.setText(R.string.ps_device_detail_fw_version);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                        valueView.setText(deviceInfo.getFWversion());
                        DBDeviceOtaInfo dbDeviceOtaInfo = deviceManager.getOtaInfo(device.getDeviceId());
                        // The dot shows only when the OTA record exists, its new-version flag is
                        // set and VersionUtils.isNewerVersion returns true for the installed
                        // version against the record's version. A missing record or either failed
                        // check hides it.
                        if (dbDeviceOtaInfo != null && dbDeviceOtaInfo.getNewVersion() && VersionUtils.isNewerVersion(deviceInfo.getFWversion(), dbDeviceOtaInfo.getVersion())) {
                            notifyView.setVisibility(View.VISIBLE);
                        } else {
                            notifyView.setVisibility(View.GONE);
                        }
                    } else {
                        // With no firmware version known, the row still opens the upgrade screen
                        // on tap but shows an empty value and no dot.
                        valueView.setText("");
                        notifyView.setVisibility(View.GONE);
                    }
                    break;
                case ITEM_FAULT_BOOK: {
                    nameView.setText(R.string.ps_check_fault_book);
                    valueView.setText("");
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                }
                case ITEM_OTA_DEBUG:
                    nameView.setText("ota debug");
                    valueView.setText("");
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
            }

        }

        @Override
        public void onClick(View view) {
            // The holder may have no current position in this adapter, for instance during a
            // pending data change, and then the tap is ignored.
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The checks below are separate ifs, but row ids are distinct, so at most one branch
            // runs per tap; the MAC row never gets here because its listener is cleared.
            int itemId = itemIds.get(position);
            if(itemId == ITEM_FIRMWARE){
                Intent intent = new Intent(getActivity(), DeviceUpgradeActivity.class);
                intent.putExtra("deviceId", device.getDeviceId());
                startActivity(intent);
            }
            if (itemId == ITEM_NAME) {
                InputDialog dialog = new InputDialog(getContext());
                dialog.setTitle(getString(R.string.ps_device_detail_name));
                dialog.setDefaultText(DeviceUtils.getDeviceName(device));
                dialog.setHint(getString(R.string.ps_device_detail_name_hint));
                // Limits passed to the dialog: a name of 1 to 50 characters.
                dialog.setMinLength(1);
                dialog.setMaxLength(50);
                dialog.setOnInputListener(new InputDialog.OnInputListener() {

                    @Override
                    public void onInput(String content) {
                        // The previous name is captured before being overwritten so updateNickName
                        // can put it back if the request fails.
                        String oldNickName = device.getNickName();
                        device.setNickName(content);
                        updateNickName(oldNickName);
                    }
                });
                dialog.show();
            }
            if (itemId == ITEM_FAULT_BOOK) {
                IPlatformPlugin plugin = DeviceUtils.getPluginByDeviceId(getContext(), device.getDeviceId());
                if (plugin != null) {
                    PowerStationPlugin powerStationPlugin = (PowerStationPlugin) plugin;
                    // The help page opens only when the plugin's config has a non-empty
                    // h5FaultHelpPage; otherwise the tap does nothing.
                    if(powerStationPlugin.getConfigModel() != null && !TextUtils.isEmpty(powerStationPlugin.getConfigModel().h5FaultHelpPage)) {
                        WebViewActivity.start(getContext(), powerStationPlugin.getConfigModel().h5FaultHelpPage, getString(R.string.ps_fault_title));
                    }
                }
            }
            if (itemId == ITEM_OTA_DEBUG) {
                Intent intent = new Intent(getContext(), DeviceManualPushActivity.class);
                intent.putExtra("deviceId", device.getDeviceId());
                startActivity(intent);
            }
        }
    }

}
