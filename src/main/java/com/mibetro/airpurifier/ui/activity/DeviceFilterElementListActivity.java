/*
 * Lists the device's stored filter elements except the one now fitted, and lets the user delete
 * one or swap one in over Bluetooth. onCreate reads the device record and the element list from
 * DeviceManager and drops the fitted element from the list. If nothing is left to choose, it shows
 * an empty view instead. Each row's action button opens a delete/change picker. Change asks for
 * confirmation, then runs changeFilter as two chained writes, type first and run times second;
 * only after both replies does it store the new fitted element and return RESULT_OK.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.DeviceConnectManager;
import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.ui.view.SingleSelectDialog;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.inuker.bluetooth.library.utils.ByteUtils;
import app.airpurifier.AirPurifierUtils;
import app.constants.AppConfig;
import com.mibetro.airpurifier.ble.BleCommands;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceFilterElementListActivity extends BaseDeviceConnectActivity {

    /**
     * Store for device records and filter elements, taken from DeviceManager in onCreate and used
     * for every read and write on this screen.
     */
    private DeviceManager filterManager;
    private RecyclerView recyclerView;
    private FilterElementAdapter adapter;
    /**
     * Rows shown by the adapter. loadFilterElements replaces this list with the one from storage
     * and removes the fitted element, so it holds only elements that can be swapped in.
     */
    private List<DBDeviceFilterElement> filterElements = new ArrayList<>();
    /**
     * Record for the plugin device id. Its filter id names the fitted element; when the record or
     * that id is null, the screen shows only the empty view.
     */
    private DBDeviceInfo deviceInfo;
    private SimpleDateFormat dateFormat;

    // Step 0 writes the filter type, step 1 writes the accumulated run times
    private void changeFilter(int type, final DBDeviceFilterElement element) {
        // Step 0 sends the chosen element's type. Every reply or failure dismisses the loading
        // indicator shown by startFilterChange, so step 1 runs without it. A reply with command 19
        // moves on to step 1; any other command shows the failure message.
        if (type == 0) {
            sendData(BleCommands.buildFilterTypeCommand(element.getFilterType()), new DeviceConnectManager.RequestCallback<byte[]>() {

                @Override
                public void onResponse(byte[] value) {
                    dismissLoading();
                    BleNotifyResult result = new BleNotifyResult(value);
                    if (result.getCmd() == 19) {
                        // The value the device reports replaces the element's type, so the stored
                        // type follows the device even if it differs from the one sent.
                        int filterType = (int) result.getData();
                        element.setFilterType(filterType);
                        changeFilter(1, element);
                    } else {
                        showSnack(getString(R.string.ap_device_filter_change_fail));
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    dismissLoading();
                    showSnack(getString(R.string.ap_device_filter_change_fail));
                }

                @Override
                public boolean isActive() {
                    // The callback counts as active until the activity reaches DESTROYED.
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }
            });
        } else if (type == 1) {
            // Step 1 sends the silent, standard and speed run times, each turned into bytes by
            // ByteUtils.fromInt with the flag set to true.
            sendData(BleCommands.buildFilterTimeCommand(ByteUtils.fromInt(element.getSilentTime(), true),
                    ByteUtils.fromInt(element.getStandardTime(), true),
                    ByteUtils.fromInt(element.getSpeedTime(), true)), new DeviceConnectManager.RequestCallback<byte[]>() {

                @Override
                public void onResponse(byte[] value) {
                    LogUtils.e("yk", "  " + ByteUtils.byteToHexString(value));
                    dismissLoading();
                    BleNotifyResult result = new BleNotifyResult(value);
                    // Command 12 confirms the times. A reply with any other command changes
                    // neither the list nor storage and shows no message.
                    if (result.getCmd() == 12) {
                        // Read before setFilterId below, so this fetches the element being
                        // replaced. It then goes back into the list while the chosen one leaves
                        // it: with list [B, C] and A fitted, choosing B leaves [C, A] with B
                        // fitted.
                        DBDeviceFilterElement oldElement = filterManager.getFilterElement(deviceInfo.getFilterId());
                        filterElements.add(oldElement);
                        filterElements.remove(element);
                        // The swap date is the current time minus AppConfig.TIME_OFFSET, the same
                        // rule the settings screen uses for a new element.
                        element.setLastUpdateTime(System.currentTimeMillis() - AppConfig.TIME_OFFSET);
                        deviceInfo.setFilterId(element.getId());
                        filterManager.saveFilterElement(element);
                        filterManager.saveDeviceInfo(deviceInfo);
                        adapter.notifyDataSetChanged();
                        showSnack(getString(R.string.ap_device_filter_change_success));
                        // RESULT_OK tells the calling settings screen to reload the fitted element
                        // from storage.
                        setResult(RESULT_OK);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    dismissLoading();
                    showSnack(getString(R.string.ap_device_filter_change_fail));
                }

                @Override
                public boolean isActive() {
                    // Same lifecycle check as in step 0.
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }
            });
        }

    }

    /**
     * Shows the loading indicator here; changeFilter's callbacks dismiss it.
     */
    private void startFilterChange(final DBDeviceFilterElement element) {
        showLoading();
        changeFilter(0, element);
    }

    /**
     * Cancel only closes the dialog; confirm starts the two-step write for this element.
     */
    private void showChangeDialog(final DBDeviceFilterElement element) {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.ap_device_filter_change_tip));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.ap_device_filter_change_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFilterChange(element);
            }
        });
        dialog.show();
    }

    /**
     * Removes the element from storage first, then from the list. It then switches to the empty
     * view when the list is empty or its only entry has the deleted element's id; otherwise it
     * redraws the rows.
     */
    private void deleteFilterElement(DBDeviceFilterElement element) {
        filterManager.removeFilterElement(element.getId());
        filterElements.remove(element);
        showSnack(getString(R.string.delete_success));
        if (filterElements.size() == 0 || filterElements.size() == 1 && filterElements.get(0).getId().equals(element.getId())) {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(ContextCompat.getDrawable(this, R.mipmap.ic_empty_no_record),
                    getString(R.string.ap_device_filter_empty));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadFilterElements() {
        // Without a device record or a fitted filter id there is nothing to exclude, so the empty
        // view is shown at once.
        if (null != deviceInfo && null != deviceInfo.getFilterId()) {
            filterElements = filterManager.getFilterElements(getPluginDeviceId());
            DBDeviceFilterElement oldElement = filterManager.getFilterElement(deviceInfo.getFilterId());
            // The empty view appears when storage holds no elements, or only one whose id matches
            // the fitted element. Example: a single stored element that is fitted leaves nothing
            // to swap in.
            if (filterElements.size() == 0 || filterElements.size() == 1 && filterElements.get(0).getId().equals(oldElement.getId())) {
                recyclerView.setVisibility(View.GONE);
                showEmptyView(ContextCompat.getDrawable(this, R.mipmap.ic_empty_no_record),
                        getString(R.string.ap_device_filter_empty));
            }
            // Removing the fitted element keeps it from being chosen. contains and remove compare
            // with the element's equals method.
            if (filterElements.contains(oldElement)) {
                filterElements.remove(oldElement);
                adapter.notifyDataSetChanged();
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(ContextCompat.getDrawable(this, R.mipmap.ic_empty_no_record),
                    getString(R.string.ap_device_filter_empty));
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter must exist before loadFilterElements calls notifyDataSetChanged.
        adapter = new DeviceFilterElementListActivity.FilterElementAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_filter_change_list);
        setTitle(R.string.ap_device_change_filter_element);
        // The date pattern comes from a string resource; rows use it to format the last update
        // time.
        dateFormat = new SimpleDateFormat(getString(R.string.ap_date_format_yyyyMMdd));

        filterManager = DeviceManager.getInstance(this);
        deviceInfo = filterManager.getDeviceInfo(getPluginDeviceId());

        // initRecyclerView must run before loadFilterElements, because loading uses recyclerView
        // and adapter.
        initRecyclerView();
        loadFilterElements();

    }

    /**
     * The item count and the bound data both come from the outer filterElements list, so any
     * change to that list must be followed by notifyDataSetChanged.
     */
    public class FilterElementAdapter extends RecyclerView.Adapter<FilterElementViewHolder> {
        @Override
        public DeviceFilterElementListActivity.FilterElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceFilterElementListActivity.FilterElementViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ap_item_filter_change_list, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceFilterElementListActivity.FilterElementViewHolder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return filterElements.size();
        }
    }

    /**
     * The row itself is not clickable; only the action view reacts to taps.
     */
    class FilterElementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView timeView;
        TextView leftDayView;
        TextView actionView;
        View divideView;

        public FilterElementViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            leftDayView = (TextView) itemView.findViewById(R.id.leftday);
            actionView = (TextView) itemView.findViewById(R.id.action);
            divideView = itemView.findViewById(R.id.divide);

            itemView.setClickable(false);
            actionView.setOnClickListener(this);
        }

        public void bind() {
            // The item is looked up by getAdapterPosition, not by the position passed to
            // onBindViewHolder.
            final DBDeviceFilterElement item = filterElements.get(getAdapterPosition());
            // Type 0 shows the PM2.5 name; any other value shows the formaldehyde name.
            nameView.setText(item.getFilterType() == 0 ? getString(R.string.ap_filter_element_name_pm25) : getString(R.string.ap_filter_element_name_formaldehyde));
            timeView.setText(getString(R.string.ap_device_filter_update_time, dateFormat.format(new Date(item.getLastUpdateTime()))));
            // The percent is capped at 100 and the row shows 100 minus it: 40 shows 60, and 130
            // shows 0.
            int useLeftPercent = AirPurifierUtils.computeFilterPercent(item.getSilentTime(), item.getStandardTime(), item.getSpeedTime());
            useLeftPercent = useLeftPercent >= 100 ? 100 : useLeftPercent;
            leftDayView.setText(getString(R.string.ap_device_filter_use_left_day, 100 - useLeftPercent));
            // The divider is hidden on the last row only.
            divideView.setVisibility(getAdapterPosition() < filterElements.size() - 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.action) {
                // The element is captured now, so the dialog acts on this row even if positions
                // change before the user picks.
                final DBDeviceFilterElement element = filterElements.get(getAdapterPosition());
                final SingleSelectDialog dialog = new SingleSelectDialog(DeviceFilterElementListActivity.this);
                dialog.setTitle(getString(R.string.ap_device_filter_change_action));
                List<String> list = new ArrayList<>();
                list.add(getString(R.string.ap_device_filter_action_delete));
                list.add(getString(R.string.ap_device_filter_action_change));
                // Delete sits at index 0 and change at index 1, matching the position check in the
                // listener.
                dialog.setItems(list, 0, false, R.color.ap_text_color_red, R.color.textColorPrimary);
                dialog.setOnItemSelectListener(new SingleSelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        if (position == 0) {
                            deleteFilterElement(element);
                        } else {
                            showChangeDialog(element);
                        }
                    }
                });
                dialog.show();
            }
        }
    }

}
