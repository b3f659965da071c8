/*
 * Shows the fitted filter element of the current device as three fixed rows: type, last update
 * date and remaining percent. onCreate loads the device record, creating one in memory if none
 * exists. If the record has no filter id, onCreate builds a default element of type 0 with zero
 * run times, saves it and links it to the record. The title bar's more action opens the element
 * list, and the bottom button opens the add screen, both with the same request code. A RESULT_OK
 * reply reloads the fitted element from storage and redraws the rows.
 */
package com.mibetro.airpurifier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import app.airpurifier.AirPurifierUtils;
import app.constants.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceFilterElementSettingActivity extends BaseDeviceActivity implements View.OnClickListener {
    /**
     * One request code serves both child screens, so a result from either one triggers the reload.
     */
    private static final int REQUEST_CODE = 0x1;
    /**
     * Row positions that bind switches on; the adapter always reports ITEM_COUNT rows.
     */
    private static final int ITEM_TYPE_FILTER = 0x0;
    private static final int ITEM_TYPE_UPDATE_TIME = 0x1;
    private static final int ITEM_TYPE_LEFT_TIME = 0x2;
    private static final int ITEM_COUNT = 0x3;

    private DeviceManager deviceManager;
    private DBDeviceInfo deviceInfo;
    private DBDeviceFilterElement filterElement;
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    private View actionButton;
    private SimpleDateFormat dateFormat;
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = createDeviceIntent(DeviceFilterElementListActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        }
    };

    private void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);

        actionButton = findViewById(R.id.action_buttom);
        actionButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The device record is read again from storage rather than from the deviceInfo
                // field, because the list screen stores a new filter id for the device.
                filterElement = deviceManager.getFilterElement(deviceManager.getDeviceInfo(getPluginDeviceId()).getFilterId());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_buttom) {
            Intent intent = createDeviceIntent(DeviceFilterElementAddActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_filter_element);
        setTitle(R.string.ap_device_setting_filter_element);
        setTitleBarMoreAction(R.mipmap.ap_ic_setting_more, settingsClickListener);
        dateFormat = new SimpleDateFormat(getString(R.string.ap_date_format_yyyyMMdd));
        deviceManager = DeviceManager.getInstance(DeviceFilterElementSettingActivity.this);
        deviceInfo = deviceManager.getDeviceInfo(getPluginDeviceId());
        if (null == deviceInfo) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getPluginDeviceId());
        }
        // No fitted element yet: create a default one stamped with the current time minus
        // AppConfig.TIME_OFFSET, save it, then store its id on the record.
        if (null == deviceInfo.getFilterId()) {
            filterElement = new DBDeviceFilterElement();
            filterElement.setFilterType(0);
            filterElement.setDeviceId(deviceInfo.getDeviceId());
            long lastUpdateTime = System.currentTimeMillis() - AppConfig.TIME_OFFSET;
            filterElement.setLastUpdateTime(lastUpdateTime);
            filterElement.setSpeedTime(0);
            filterElement.setStandardTime(0);
            filterElement.setSilentTime(0);
            DBDeviceFilterElement savedElement = deviceManager.saveFilterElement(filterElement);
            // The id comes from the element returned by saveFilterElement, not from the one built
            // above.
            deviceInfo.setFilterId(savedElement.getId());
            deviceManager.saveDeviceInfo(deviceInfo);
        } else {
            // The element is loaded by the stored id, and the record is saved again as loaded.
            filterElement = deviceManager.getFilterElement(deviceInfo.getFilterId());
            deviceManager.saveDeviceInfo(deviceInfo);
        }
        // Views are built only after filterElement is set, because bind reads it.
        initViews();
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView valueView;
        View divideView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            valueView = (TextView) itemView.findViewById(R.id.value);
            divideView = itemView.findViewById(R.id.divide);
        }

        public void bind() {
            switch (getAdapterPosition()) {
                case ITEM_TYPE_FILTER:
                    if (filterElement.getFilterType() == 0) {
                        valueView.setText(R.string.ap_filter_element_name_pm25);
                    } else {
                        valueView.setText(R.string.ap_filter_element_name_formaldehyde);
                    }
                    titleView.setText(R.string.ap_device_setting_filter_type_title);
                    break;
                case ITEM_TYPE_UPDATE_TIME:
                    valueView.setText(dateFormat.format(new Date(filterElement.getLastUpdateTime())));
                    titleView.setText(R.string.ap_device_setting_filter_last_update_title);
                    break;
                case ITEM_TYPE_LEFT_TIME:
                    int useLeftPercent = AirPurifierUtils.computeFilterPercent(filterElement.getSilentTime(), filterElement.getStandardTime(), filterElement.getSpeedTime());
                    // Same cap as in the list rows: a percent of 100 or more shows 0 remaining.
                    useLeftPercent = useLeftPercent >= 100 ? 100 : useLeftPercent;
                    valueView.setText(getString(R.string.ap_filter_use_left_day, 100 - useLeftPercent));
                    titleView.setText(R.string.ap_device_setting_filter_left_time);
                    break;
            }
            // The divider is hidden only on the last of the three rows, position 2.
            divideView.setVisibility(getAdapterPosition() < ITEM_COUNT - 1 ? View.VISIBLE : View.GONE);
        }
    }

    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {
        @Override
        public DeviceFilterElementSettingActivity.SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceFilterElementSettingActivity.SettingViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ap_item_filter_element, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceFilterElementSettingActivity.SettingViewHolder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }
    }

}
