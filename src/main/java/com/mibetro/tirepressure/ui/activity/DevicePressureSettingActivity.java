/*
 * Shows and edits the device's front and rear standard tire pressures over its BLE session, held
 * in tenths of a bar. onCreate loads the stored DBDeviceInfo, or starts one for this id.
 * loadPressure then reads the front value and after it the rear value, saving each, and attaches
 * the five-row list only if both reads succeed. Tapping a standard row opens a picker and writes
 * the chosen value to the device. On success it updates the field, rebinds the rows that show it,
 * and saves it.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleCallbacks;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.ui.view.PressurePickerDialog;
import app.tirepressure.device.BleCommandUtil;

import java.util.Locale;

/**
 * 胎压参数设置
 */
public class DevicePressureSettingActivity extends BaseDeviceConnectActivity {

    /**
     * Adapter positions of the rows; bind, onClick and getItemViewType switch on these, and
     * ITEM_COUNT is the number of rows.
     */
    private static final int ITEM_UNIT = 0;
    private static final int ITEM_FRONT_STANDARD = 1;
    private static final int ITEM_REAR_STANDARD = 2;
    private static final int ITEM_FRONT_RANGE = 3;
    private static final int ITEM_REAR_RANGE = 4;
    private static final int ITEM_COUNT = 5;

    private DeviceManager deviceDatabase;
    private DBDeviceInfo deviceInfo;

    private RecyclerView recyclerView;
    private SettingAdapter adapter;

    /**
     * Tenths of a bar, null until read. The list is attached only after both are set, because bind
     * unboxes them.
     */
    private Integer frontPressure;
    private Integer rearPressure;
    /**
     * Set by any failed or unparseable read. Once it is set, the next loadPressure step shows the
     * error page instead of reading on.
     */
    private boolean loadFailed;

    /**
     * Steps through the reads by position: 0 reads the front value, 1 the rear, and each callback
     * calls the next position. Position 2 shows the list. loadFailed is checked first, so a failed
     * front read skips the rear read and goes straight to the error page.
     */
    private void loadPressure(final int position) {
        if (loadFailed) {
            hideLoading();
            recyclerView.setVisibility(View.GONE);
            showFullscreenErrorMessage(ContextCompat.getDrawable(this, R.mipmap.ic_base_net_error), getString(R.string.tp_device_setting_net_fail));
        } else if (position > 1) {
            hideLoading();
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);
        } else if (position == 0) {
            // Read command 1 is the front value and 2 the rear, matching the write commands used
            // in onClick.
            sendCommand(BleCommandUtil.buildReadCommand((byte) 1), new BleCallbacks.BleResponseCallback<byte[]>() {
                @Override
                public void onFailure(int code, String errorMsg) {
                    loadFailed = true;
                    loadPressure(position + 1);
                }

                @Override
                public void onResponse(byte[] dest) {
                    frontPressure = BleCommandUtil.parsePressure(dest);
                    if (frontPressure == null) {
                        loadFailed = true;
                    } else {
                        deviceInfo.setFrontPressure(frontPressure);
                        deviceDatabase.saveDeviceInfo(deviceInfo);
                    }
                    loadPressure(position + 1);
                }

                @Override
                public boolean isAlive() {
                    // Reports the screen alive until it is destroyed; every callback in this class
                    // uses the same test.
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }
            });
        } else if (position == 1) {
            sendCommand(BleCommandUtil.buildReadCommand((byte) 2), new BleCallbacks.BleResponseCallback<byte[]>() {
                @Override
                public void onFailure(int code, String errorMsg) {
                    loadFailed = true;
                    loadPressure(position + 1);
                }

                @Override
                public void onResponse(byte[] dest) {
                    rearPressure = BleCommandUtil.parsePressure(dest);
                    if (rearPressure == null) {
                        loadFailed = true;
                    } else {
                        deviceInfo.setRearPressure(rearPressure);
                        deviceDatabase.saveDeviceInfo(deviceInfo);
                    }
                    loadPressure(position + 1);
                }

                @Override
                public boolean isAlive() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }
            });
        }
    }

    private void loadData() {
        showLoading();
        loadPressure(0);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new SettingAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_pressuree_setting);

        setTitle(R.string.tp_device_setting_pressure);

        deviceDatabase = DeviceManager.getInstance(this);
        deviceInfo = deviceDatabase.getDeviceInfo(getPluginDeviceId());
        // A device with no stored info gets a fresh record keyed by its id, so later saves have a
        // record to write.
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getPluginDeviceId());
        }

        // The adapter is created here but attached only by loadPressure, once both pressures are
        // in.
        initRecyclerView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView, valueView;
        ImageView arrowView;
        View dividerView;
        TextView titleView, tipView, unitValueView;

        public SettingViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divider);

            titleView = itemView.findViewById(R.id.text);
            tipView = itemView.findViewById(R.id.text1);
            unitValueView = itemView.findViewById(R.id.text2);

            itemView.setOnClickListener(this);
        }

        public void bind() {
            // Each view type inflates a different layout, so each case touches only the views its
            // layout has. The unit row uses text, text1 and text2; the other rows use name, value
            // and list_arrow.
            switch (getAdapterPosition()) {
                case ITEM_UNIT:
                    titleView.setText(R.string.tp_device_setting_pressure_unit);
                    tipView.setText(R.string.tp_device_setting_pressure_unit_tip);
                    unitValueView.setText(R.string.tp_device_setting_pressure_unit_value);
                    break;
                case ITEM_FRONT_STANDARD:
                    nameView.setText(R.string.tp_device_setting_pressure_front_stanrd);
                    // Tenths to bar: a value of 24 shows as "2.4 BAR".
                    valueView.setText(String.format(Locale.getDefault(), "%.1f BAR", frontPressure / 10f));
                    arrowView.setVisibility(View.VISIBLE);
                    break;
                case ITEM_REAR_STANDARD:
                    nameView.setText(R.string.tp_device_setting_pressure_rear_stanrd);
                    valueView.setText(String.format(Locale.getDefault(), "%.1f BAR", rearPressure / 10f));
                    arrowView.setVisibility(View.VISIBLE);
                    break;
                case ITEM_FRONT_RANGE:
                    nameView.setText(R.string.tp_device_setting_pressure_front_range);
                    // The range is 75% to 125% of the standard, floored to whole tenths. For 25
                    // this is floor(18.75)=18 and floor(31.25)=31, shown as 1.8 and 3.1.
                    String lowerValue = String.format(Locale.getDefault(), "%.1f", Math.floor(frontPressure * 0.75) / 10);
                    String upperValue = String.format(Locale.getDefault(), "%.1f", Math.floor(frontPressure * 1.25) / 10);
                    valueView.setText(getString(R.string.tp_device_setting_pressure_range_threshold, lowerValue, upperValue));
                    arrowView.setVisibility(View.GONE);
                    break;
                case ITEM_REAR_RANGE:
                    nameView.setText(R.string.tp_device_setting_pressure_rear_range);
                    lowerValue = String.format(Locale.getDefault(), "%.1f", Math.floor(rearPressure * 0.75) / 10);
                    upperValue = String.format(Locale.getDefault(), "%.1f", Math.floor(rearPressure * 1.25) / 10);
                    valueView.setText(getString(R.string.tp_device_setting_pressure_range_threshold, lowerValue, upperValue));
                    arrowView.setVisibility(View.GONE);
                    break;
            }
            // Every row except the last shows a divider.
            dividerView.setVisibility(getAdapterPosition() < ITEM_REAR_RANGE ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The dialog is built on every click but shown only in the two standard cases; the
            // unit and range rows do nothing.
            PressurePickerDialog dialog = new PressurePickerDialog(DevicePressureSettingActivity.this);
            switch (getAdapterPosition()) {
                case ITEM_UNIT:
                    break;
                case ITEM_FRONT_STANDARD:
                    dialog.setTitleText(getString(R.string.tp_device_setting_pressure_front_select_tip));
                    // The picker works in tenths: 1 to 64 covers 0.1 to 6.4 bar, and it starts at
                    // 24 (2.4 bar) when no value is known.
                    dialog.setMaxValue(64);
                    dialog.setMinValue(1);
                    dialog.setCurrentValue(frontPressure != null ? frontPressure : 24);
                    dialog.setFormatter(new PressurePickerDialog.PressureFormatter() {
                        @Override
                        public String format(int value) {
                            return String.format(Locale.getDefault(), "%.1f BAR", value / 10f);
                        }
                    });
                    dialog.setListener(new PressurePickerDialog.OnValueSelectedListener() {
                        @Override
                        public void onValueSelected(final int value) {
                            showLoading();
                            // Write command 1 sets the front value. The local value changes only
                            // after the device reports success.
                            sendCommand(BleCommandUtil.buildWriteCommand((byte) 1, value), new BleCallbacks.BleResponseCallback<byte[]>() {
                                @Override
                                public void onFailure(int code, String errorMsg) {
                                    hideLoading();
                                    showSnack(getString(R.string.tp_device_setting_modify_fail));
                                }

                                @Override
                                public void onResponse(byte[] dest) {
                                    hideLoading();
                                    if (BleCommandUtil.isSuccess(dest)) {
                                        // 操作成功
                                        frontPressure = value;
                                        // Both the standard row and the range row are derived from
                                        // frontPressure, so both are rebound.
                                        adapter.notifyItemChanged(ITEM_FRONT_STANDARD);
                                        adapter.notifyItemChanged(ITEM_FRONT_RANGE);

                                        deviceInfo.setFrontPressure(frontPressure);
                                        deviceDatabase.saveDeviceInfo(deviceInfo);

                                        showSnack(getString(R.string.tp_device_setting_modify_success));
                                    } else {
                                        // 操作失败
                                        showSnack(getString(R.string.tp_device_setting_modify_fail));
                                    }
                                }

                                @Override
                                public boolean isAlive() {
                                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                                }
                            });
                        }
                    });
                    dialog.show();
                    break;
                case ITEM_REAR_STANDARD:
                    dialog.setTitleText(getString(R.string.tp_device_setting_pressure_rear_select_tip));
                    dialog.setMaxValue(64);
                    dialog.setMinValue(1);
                    dialog.setFormatter(new PressurePickerDialog.PressureFormatter() {
                        @Override
                        public String format(int value) {
                            return String.format(Locale.getDefault(), "%.1f BAR", value / 10f);
                        }
                    });
                    // Same flow as the front case, with command 2 and the rear rows.
                    dialog.setCurrentValue(rearPressure != null ? rearPressure : 24);
                    dialog.setListener(new PressurePickerDialog.OnValueSelectedListener() {
                        @Override
                        public void onValueSelected(final int value) {
                            showLoading();
                            sendCommand(BleCommandUtil.buildWriteCommand((byte) 2, value), new BleCallbacks.BleResponseCallback<byte[]>() {
                                @Override
                                public void onFailure(int code, String errorMsg) {
                                    hideLoading();
                                    showSnack(getString(R.string.tp_device_setting_modify_fail));
                                }

                                @Override
                                public void onResponse(byte[] dest) {
                                    hideLoading();
                                    if (BleCommandUtil.isSuccess(dest)) {
                                        // 操作成功
                                        rearPressure = value;
                                        adapter.notifyItemChanged(ITEM_REAR_STANDARD);
                                        adapter.notifyItemChanged(ITEM_REAR_RANGE);

                                        deviceInfo.setRearPressure(rearPressure);
                                        deviceDatabase.saveDeviceInfo(deviceInfo);

                                        showSnack(getString(R.string.tp_device_setting_modify_success));
                                    } else {
                                        // 操作失败
                                        showSnack(getString(R.string.tp_device_setting_modify_fail));
                                    }
                                }

                                @Override
                                public boolean isAlive() {
                                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                                }
                            });
                        }
                    });
                    dialog.show();
                    break;
                case ITEM_FRONT_RANGE:
                    break;
                case ITEM_REAR_RANGE:
                    break;
            }
        }
    }

    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types come from getItemViewType: 1 is the range rows and 2 the standard rows.
            // Everything else, here only the unit row, gets the third layout.
            if (viewType == 1) {
                return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_presssure_setting_item1_2, parent, false));
            } else if (viewType == 2) {
                return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_presssure_setting_item3_1, parent, false));
            } else {
                return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_presssure_setting_item2, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, final int position) {
            // The holder reads its own adapter position, so the position passed in is not used.
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == ITEM_FRONT_STANDARD || position == ITEM_REAR_STANDARD) {
                return 2;
            } else if (position == ITEM_FRONT_RANGE || position == ITEM_REAR_RANGE) {
                return 1;
            }
            return 0;
        }
    }
}
