/*
 * Shows a device's front and rear tire temperature alarm thresholds in a three-row list and lets
 * the user change either one over Bluetooth LE. On creation it loads the stored device record and
 * then reads the two thresholds from the device one after the other: each reply callback triggers
 * the next step, and the list is only attached once both reads have parsed. Tapping the front or
 * rear row opens a picker. A confirmed value is sent to the device and, if the device accepts it,
 * is written into the shared fields, the adapter and the persisted record. The adapter and view
 * holder read the activity's frontTemperature and rearTemperature fields directly, so those fields
 * must be set before binding.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tirepressure.device.BleCommandUtil;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleCallbacks;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.ui.view.PressurePickerDialog;

import java.util.Locale;

/**
 * Screen for the two alarm thresholds. Device I/O goes through sendCommand, and the loading and
 * error UI comes from the base activity.
 */
public class DeviceTireTemperatureSettingActivity extends BaseDeviceConnectActivity {

    /**
     * The row constants serve two purposes: they are compared with adapter positions in bind and
     * onClick, and TYPE_FRONT/TYPE_REAR are also passed to notifyItemChanged as positions. Row 0
     * is the unit row, row 1 the front threshold and row 2 the rear threshold.
     */
    private static final int ITEM_COUNT = 3;
    private static final int TYPE_UNIT = 0;
    private static final int TYPE_FRONT = 1;
    private static final int TYPE_REAR = 2;

    /**
     * Boxed so that null can stand for "not read yet or reply not parseable". The list is only
     * attached when both are non-null.
     */
    private Integer frontTemperature, rearTemperature;
    /**
     * Set by any failed or unparseable read. Nothing in this class clears it, so one failure ends
     * the load sequence with the error screen.
     */
    private boolean loadFailed;
    private RecyclerView recyclerView;
    private DeviceManager deviceInfoRepository;
    private DBDeviceInfo deviceInfo;
    /**
     * Created in initViews but attached to the RecyclerView only after both reads succeed.
     */
    private DeviceTireTemperatureSettingActivity.TemperatureSettingAdapter adapter;

    private void loadData() {
        showLoading();
        // Starts the read chain at step 0 (front). The loading indicator stays up until the chain
        // ends in either the list or the error screen.
        readTemperatures(0);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is deliberately not set here. Attaching it before the reads finish would
        // bind rows whose temperature fields are still null.
        adapter = new DeviceTireTemperatureSettingActivity.TemperatureSettingAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.tp_activity_pressuree_setting);
        setTitle(R.string.tp_device_setting_temperature);
        // getDeviceInfo can return null when no record is stored for this device. In that case a
        // fresh record carrying only the device id is created, so later
        // setFrontTemperature/saveDeviceInfo calls have an object to update.
        deviceInfoRepository = DeviceManager.getInstance(this);
        deviceInfo = deviceInfoRepository.getDeviceInfo(getPluginDeviceId());
        if (null == deviceInfo) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getPluginDeviceId());
        }
        initViews();
        loadData();
    }

    // Reads the front (step 0) and rear (step 1) alarm thresholds one after another, then shows the list.
    public void readTemperatures(final int step) {
        // The failure check comes before the step check. A failed front read (step 0) therefore
        // moves to step 1, hits this branch and shows the error without ever requesting the rear
        // value.
        if (loadFailed) {
            hideLoading();
            recyclerView.setVisibility(View.GONE);
            showFullscreenErrorMessage(ContextCompat.getDrawable(this, R.mipmap.ic_base_net_error),
                    getString(R.string.tp_device_setting_net_fail));
            return;
        }
        // Only reached with loadFailed false, which means both reads returned parseable values, so
        // the list can be attached safely.
        if (step > 1) {
            hideLoading();
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);
        } else if (step == 0) {
            // Byte 1 selects the front threshold. The reply is parsed, cached in the record and
            // persisted, and then step 1 runs from inside the callback, so the two requests never
            // overlap.
            sendCommand(BleCommandUtil.readTemperatureCommand((byte) 1), new BleCallbacks.BleResponseCallback<byte[]>() {
                @Override
                public void onFailure(int errorCode, String content) {
                    // A transport failure still advances the step, so the chain terminates through
                    // the loadFailed branch instead of leaving the loading indicator up.
                    loadFailed = true;
                    readTemperatures(step + 1);
                }

                @Override
                public void onResponse(byte[] response) {
                    frontTemperature = BleCommandUtil.parseTemperature(response);
                    if (frontTemperature == null) {
                        loadFailed = true;
                    } else {
                        deviceInfo.setFrontTemperature(frontTemperature);
                        deviceInfoRepository.saveDeviceInfo(deviceInfo);
                    }
                    readTemperatures(step + 1);
                }

                @Override
                public boolean isAlive() {
                    // Reports the callback as alive until the activity reaches DESTROYED.
                    return !getLifecycle().getCurrentState().equals(Lifecycle.State.DESTROYED);
                }
            });
        } else {
            // Byte 2 selects the rear threshold. Success or failure advances to step 2, which ends
            // the chain with either the list or the error screen.
            sendCommand(BleCommandUtil.readTemperatureCommand((byte) 2), new BleCallbacks.BleResponseCallback<byte[]>() {
                @Override
                public void onFailure(int errorCode, String content) {
                    loadFailed = true;
                    readTemperatures(step + 1);
                }

                @Override
                public void onResponse(byte[] response) {
                    rearTemperature = BleCommandUtil.parseTemperature(response);
                    if (rearTemperature == null) {
                        loadFailed = true;
                    } else {
                        deviceInfo.setRearTemperature(rearTemperature);
                        deviceInfoRepository.saveDeviceInfo(deviceInfo);
                    }
                    readTemperatures(step + 1);
                }

                @Override
                public boolean isAlive() {
                    return !getLifecycle().getCurrentState().equals(Lifecycle.State.DESTROYED);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Three fixed rows, with every row's content taken from the activity's fields.
     */
    public class TemperatureSettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {
        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type only chooses which layout is inflated: TYPE_REAR gets the item3_1 layout
            // and every other type gets item2. The row's texts are chosen separately in bind, by
            // position.
            if (viewType == TYPE_REAR) {
                return new DeviceTireTemperatureSettingActivity.SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_presssure_setting_item3_1, parent, false));
            }
            return new DeviceTireTemperatureSettingActivity.SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_presssure_setting_item2, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceTireTemperatureSettingActivity.SettingViewHolder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }

        /**
         * Position 0 maps to TYPE_FRONT, and positions 1 and 2 both map to TYPE_REAR.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_FRONT;
            } else if (position == 1) {
                return TYPE_REAR;
            } else {
                return TYPE_REAR;
            }
        }
    }

    /**
     * Holds views from both inflated layouts. findViewById gives null for ids the inflated layout
     * lacks, so bind only touches the views for its position.
     */
    class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView, valueView;
        ImageView arrowView;
        View dividerView;
        TextView titleView, subtitleView, summaryView;

        /**
         * The holder itself is the click listener, so onClick works out which row was tapped from
         * its adapter position.
         */
        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divider);

            titleView = itemView.findViewById(R.id.text);
            subtitleView = itemView.findViewById(R.id.text1);
            summaryView = itemView.findViewById(R.id.text2);

            itemView.setOnClickListener(this);
        }

        public void bind() {
            // The switch is keyed on the adapter position compared against the TYPE_ constants,
            // not on the view type. Row 0 fills title/subtitle/summary, and rows 1 and 2 fill
            // name/value and show the arrow.
            int position = getAdapterPosition();
            switch (position) {
                case TYPE_UNIT:
                    titleView.setText(R.string.tp_device_setting_temperature_unit);
                    subtitleView.setText(R.string.tp_device_setting_temperature_unit_tip);
                    summaryView.setText(R.string.tp_device_setting_temperature_unit_value);
                    break;
                case TYPE_FRONT:
                    nameView.setText(R.string.tp_device_setting_temperature_front_alarm);
                    // Formats the front threshold into the value string. It is non-null here
                    // because the adapter is attached only after a successful read.
                    valueView.setText(getString(R.string.tp_device_setting_temperature_value, frontTemperature));
                    arrowView.setVisibility(View.VISIBLE);
                    break;
                case TYPE_REAR:
                    nameView.setText(R.string.tp_device_setting_temperature_rear_alarm);
                    valueView.setText(getString(R.string.tp_device_setting_temperature_value, rearTemperature));
                    arrowView.setVisibility(View.VISIBLE);
                    break;
            }
            // Hides the divider on the last row (position 2) and shows it on rows 0 and 1.
            dividerView.setVisibility(getAdapterPosition() >= 2 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The dialog is built on every tap, but only rows 1 and 2 configure and show it.
            // Tapping row 0 matches no case, so nothing appears.
            PressurePickerDialog pressurePickerDialog = new PressurePickerDialog(DeviceTireTemperatureSettingActivity.this);
            switch (getAdapterPosition()) {
                case TYPE_FRONT: {
                    pressurePickerDialog.setTitleText(getString(R.string.tp_device_setting_temperature_front_select_tip));
                    // The picker is limited to 55 to 90 and starts at the current front value. For
                    // example, 70 is displayed as "70℃" by the formatter below.
                    pressurePickerDialog.setMaxValue(90);
                    pressurePickerDialog.setMinValue(55);
                    pressurePickerDialog.setCurrentValue(frontTemperature);
                    pressurePickerDialog.setFormatter(new PressurePickerDialog.PressureFormatter() {
                        @Override
                        public String format(int value) {
                            return String.format(Locale.getDefault(), "%1$d℃", value);
                        }
                    });
                    pressurePickerDialog.setListener(new PressurePickerDialog.OnValueSelectedListener() {
                        @Override
                        public void onValueSelected(final int value) {
                            showLoading();
                            // Sends the chosen value for the front channel (byte 1). Local state
                            // is changed only after the device confirms, so a failure leaves the
                            // displayed and stored values as they were.
                            sendCommand(BleCommandUtil.setTemperatureCommand((byte) 1, value), new BleCallbacks.BleResponseCallback<byte[]>() {
                                @Override
                                public void onFailure(int errorCode, String content) {
                                    hideLoading();
                                    showSnack(getString(R.string.tp_device_setting_modify_fail));
                                }

                                @Override
                                public void onResponse(byte[] response) {
                                    hideLoading();
                                    if (BleCommandUtil.isSuccessResponse(response)) {
                                        // On a success reply, the field is updated first so the
                                        // notifyItemChanged rebind of row 1 shows the new value,
                                        // and the same value is then persisted in the device
                                        // record.
                                        frontTemperature = value;
                                        adapter.notifyItemChanged(TYPE_FRONT);
                                        deviceInfo.setFrontTemperature(frontTemperature);
                                        deviceInfoRepository.saveDeviceInfo(deviceInfo);
                                        showSnack(getString(R.string.tp_device_setting_modify_success));

                                    } else {
                                        showSnack(getString(R.string.tp_device_setting_modify_fail));
                                    }
                                }

                                @Override
                                public boolean isAlive() {
                                    return !getLifecycle().getCurrentState().equals(Lifecycle.State.DESTROYED);
                                }
                            });
                        }
                    });
                    pressurePickerDialog.show();
                    break;
                }
                case TYPE_REAR: {
                    // Mirrors the front case for channel byte 2, with the same 55 to 90 range. A
                    // confirmed value refreshes row 2 and the stored rear threshold.
                    pressurePickerDialog.setTitleText(getString(R.string.tp_device_setting_temperature_rear_select_tip));
                    pressurePickerDialog.setMaxValue(90);
                    pressurePickerDialog.setMinValue(55);
                    pressurePickerDialog.setCurrentValue(rearTemperature);
                    pressurePickerDialog.setFormatter(new PressurePickerDialog.PressureFormatter() {
                        @Override
                        public String format(int value) {
                            return String.format(Locale.getDefault(), "%1$d℃", value);
                        }
                    });
                    pressurePickerDialog.setListener(new PressurePickerDialog.OnValueSelectedListener() {
                        @Override
                        public void onValueSelected(final int value) {
                            showLoading();
                            sendCommand(BleCommandUtil.setTemperatureCommand((byte) 2, value), new BleCallbacks.BleResponseCallback<byte[]>() {
                                @Override
                                public void onFailure(int errorCode, String content) {
                                    hideLoading();
                                    showSnack(getString(R.string.tp_device_setting_modify_fail));
                                }

                                @Override
                                public void onResponse(byte[] response) {
                                    hideLoading();
                                    // Without a success reply the field, row and record keep the
                                    // previous rear value, and only the failure message is shown.
                                    if (BleCommandUtil.isSuccessResponse(response)) {
                                        rearTemperature = value;
                                        adapter.notifyItemChanged(TYPE_REAR);
                                        deviceInfo.setRearTemperature(rearTemperature);
                                        deviceInfoRepository.saveDeviceInfo(deviceInfo);
                                        showSnack(getString(R.string.tp_device_setting_modify_success));
                                    } else {
                                        showSnack(getString(R.string.tp_device_setting_modify_fail));
                                    }
                                }

                                @Override
                                public boolean isAlive() {
                                    return !getLifecycle().getCurrentState().equals(Lifecycle.State.DESTROYED);
                                }
                            });
                        }
                    });
                    pressurePickerDialog.show();
                    break;
                }
            }
        }
    }
}
