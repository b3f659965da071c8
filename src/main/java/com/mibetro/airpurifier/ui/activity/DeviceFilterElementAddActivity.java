/*
 * Screen for changing the device's filter element. On creation it makes sure the device info is
 * linked to a stored filter record, creating a zeroed one if none is linked. The list offers two
 * mutually exclusive choices, PM2.5 and formaldehyde, and their checked flags enable the action
 * button. Confirming sends two BLE commands in sequence through the connection. The first sets the
 * filter type, and its reply supplies the type to store. The second resets run times, and its
 * reply supplies the speed, standard and silent times. The new filter record is then saved and
 * linked to the device info, and the screen finishes with RESULT_OK. A failure at either step
 * shows a message and stops the chain.
 */
package com.mibetro.airpurifier.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.DeviceConnectManager;
import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.airpurifier.model.AirPurifierRunTime;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.inuker.bluetooth.library.utils.ByteUtils;

import com.mibetro.airpurifier.ble.BleCommands;
import app.constants.AppConfig;

public class DeviceFilterElementAddActivity extends BaseDeviceConnectActivity implements View.OnClickListener {
    /**
     * This is a fresh, unsaved DBDeviceInfo when the manager has none for this device.
     */
    private DBDeviceInfo deviceInfo;
    private static final int ITEM_PM25 = 0;
    private static final int ITEM_FORMALDEHYDE = 1;
    /**
     * Number of list rows; the two constants above double as the adapter positions.
     */
    private static final int ITEM_COUNT = 2;

    private RecyclerView recyclerView;
    private FilterElementAdapter adapter;
    private TextView actionButton;
    private DeviceManager deviceManager2;
    private boolean pm25Checked;
    private boolean formaldehydeChecked;
    private DBDeviceFilterElement filterElement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_filter_add);
        setTitle(R.string.ap_device_filter_add);
        deviceManager2 = DeviceManager.getInstance(this);
        deviceInfo = deviceManager2.getDeviceInfo(getPluginDeviceId());
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
        }
        // When no filter is linked yet, a zeroed record of type 0 is saved and its id is linked to
        // the device info.
        if (deviceInfo.getFilterId() == null) {
            filterElement = new DBDeviceFilterElement();
            filterElement.setFilterType(0);
            filterElement.setDeviceId(deviceInfo.getDeviceId());
            // Times are stored relative to AppConfig.startTime, not as raw epoch milliseconds.
            long currentTime = System.currentTimeMillis() - AppConfig.startTime;
            filterElement.setLastUpdateTime(currentTime);
            filterElement.setSpeedTime(0);
            filterElement.setStandardTime(0);
            filterElement.setSilentTime(0);
            filterElement.setAirCache(0d);
            // This local shadows the field. Only the returned copy is read for its id, while the
            // field keeps the object that was passed in.
            DBDeviceFilterElement filterElement = deviceManager2.saveFilterElement(this.filterElement);
            deviceInfo.setFilterId(filterElement.getId());
            deviceManager2.updateDeviceInfo(deviceInfo);
        } else {
            // When a filter is already linked, its record is loaded by id and the device info is
            // written back unchanged.
            filterElement = deviceManager2.getFilterElement(deviceInfo.getFilterId());
            deviceManager2.updateDeviceInfo(deviceInfo);
        }
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FilterElementAdapter();
        recyclerView.setAdapter(adapter);
        actionButton = (TextView) findViewById(R.id.action_buttom);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_buttom) {
            // The change runs only after the user confirms in this dialog; the cancel button has
            // no action.
            ActionDialog actionDialog = new ActionDialog(DeviceFilterElementAddActivity.this);
            actionDialog.setMessage(getString(R.string.ap_device_filter_add_tip));
            actionDialog.setLeftButton(getString(R.string.cancel), null);
            actionDialog.setRightButton(getString(R.string.ap_device_filter_change_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    // This blank record holds only the device id. The two steps fill in its type
                    // and times before it is saved.
                    DBDeviceFilterElement deviceFilterElement = new DBDeviceFilterElement();
                    deviceFilterElement.setDeviceId(getPluginDeviceId());
                    handleFilterChange(0, deviceFilterElement);
                }
            });
            actionDialog.show();
        }
    }

    // Step 0 sets the filter type on the device, step 1 resets its run times and stores the new filter.
    private void handleFilterChange(final int filterType, final DBDeviceFilterElement deviceFilterElement) {

        if (filterType == 0) {
            // The command argument is 0 when PM2.5 is checked and 1 otherwise, so selecting
            // formaldehyde sends 1.
            sendData(BleCommands.buildFilterTypeCommand(!pm25Checked ? 1 : 0), new DeviceConnectManager.RequestCallback<byte[]>() {
                @Override
                public void onFailure(int code, String msg) {
                    dismissLoading();
                    showSnack(getString(R.string.ap_device_filter_change_fail));
                }

                @Override
                public void onResponse(byte[] response) {
                    dismissLoading();
                    BleNotifyResult result = new BleNotifyResult(response);
                    // Reply command 19 answers the type change. Its payload, not the requested
                    // value, becomes the stored filter type.
                    if (result.getCmd() == 19) {
                        int type = (int) result.getData();
                        deviceFilterElement.setFilterType(type);
                        // Step 1 runs only from here, after a matching reply, so a failed type
                        // change never reaches the run-time reset.
                        handleFilterChange(1, deviceFilterElement);
                    } else {
                        showSnack(getString(R.string.ap_device_filter_change_fail));
                    }
                }

                @Override
                public boolean isActive() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }
            });
        } else if (filterType == 1) {
            // Sends three zero values, each encoded by ByteUtils.fromInt with the same flag.
            sendData(BleCommands.buildFilterTimeCommand(ByteUtils.fromInt(0, true),
                    ByteUtils.fromInt(0, true),
                    ByteUtils.fromInt(0, true)), new DeviceConnectManager.RequestCallback<byte[]>() {
                @Override
                public void onFailure(int code, String msg) {
                    dismissLoading();
                    showSnack(getString(R.string.ap_device_filter_change_fail));
                }

                @Override
                public void onResponse(byte[] response) {
                    dismissLoading();
                    BleNotifyResult result = new BleNotifyResult(response);
                    // Reply command 12 carries an AirPurifierRunTime. The record takes the three
                    // times the device reports, and the air cache is cleared.
                    if (result.getCmd() == 12) {
                        LogUtils.debug("yk", "  " + ByteUtils.byteToHexString(response));
                        AirPurifierRunTime runTime = (AirPurifierRunTime) result.getData();
                        long currentTime = System.currentTimeMillis() - AppConfig.startTime;
                        deviceFilterElement.setLastUpdateTime(currentTime);
                        deviceFilterElement.setSpeedTime(runTime.getSpeed_op_time());
                        deviceFilterElement.setStandardTime(runTime.getStandard_op_time());
                        deviceFilterElement.setSilentTime(runTime.getSilent_op_time());
                        deviceFilterElement.setAirCache(0d);
                        // The record is saved and the device info is repointed to the returned id,
                        // replacing whatever filter it linked before.
                        DBDeviceFilterElement savedFilter = deviceManager2.saveFilterElement(deviceFilterElement);
                        deviceInfo.setFilterId(savedFilter.getId());
                        deviceManager2.updateDeviceInfo(deviceInfo);
                        showSnack(getString(R.string.ap_device_filter_change_success));
                        // RESULT_OK tells the caller the filter changed; failure paths leave the
                        // result unset and keep the screen open.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        showSnack(getString(R.string.ap_device_filter_change_fail));
                    }
                }

                @Override
                public boolean isActive() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }
            });

        }
    }


    /**
     * A fixed two-row list. Rows read the activity's checked flags directly, so each toggle
     * redraws through notifyDataSetChanged.
     */
    public class FilterElementAdapter extends RecyclerView.Adapter<FilterElementViewHolder> {

        @Override
        public FilterElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterElementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_filter_add, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterElementViewHolder holder, int position) {
            holder.bindData();
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }
    }

    class FilterElementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView checkBox;
        View divider;

        public FilterElementViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            checkBox = itemView.findViewById(R.id.checkbox);
            divider = itemView.findViewById(R.id.divide);
            itemView.setOnClickListener(this);
        }

        public void bindData() {
            // The row's label and checkbox image are chosen by adapter position.
            switch (getAdapterPosition()) {
                case ITEM_PM25:
                    titleView.setText(R.string.ap_filter_element_name_pm25);
                    checkBox.setImageResource(pm25Checked ? R.mipmap.ap_ic_checkbox_checked : R.mipmap.ap_ic_checkbox_unchecked);
                    break;
                case ITEM_FORMALDEHYDE:
                    checkBox.setImageResource(formaldehydeChecked ? R.mipmap.ap_ic_checkbox_checked : R.mipmap.ap_ic_checkbox_unchecked);
                    titleView.setText(R.string.ap_filter_element_name_formaldehyde);
                    break;
            }
            // Only the PM2.5 row, which sits above formaldehyde, shows a divider.
            divider.setVisibility(getAdapterPosition() < ITEM_FORMALDEHYDE ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Tapping a row toggles it and unchecks the other, so at most one is checked. Tapping
            // the checked row leaves none checked.
            switch (getAdapterPosition()) {
                case ITEM_PM25:
                    pm25Checked = !pm25Checked;
                    if (formaldehydeChecked) formaldehydeChecked = false;
                    break;
                case ITEM_FORMALDEHYDE:
                    formaldehydeChecked = !formaldehydeChecked;
                    if (pm25Checked) pm25Checked = false;
                    break;
            }
            // The button is enabled only while one choice is checked, which keeps the confirm
            // dialog from opening with nothing selected.
            actionButton.setEnabled(pm25Checked || formaldehydeChecked);
            adapter.notifyDataSetChanged();
        }
    }
}
