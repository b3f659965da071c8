/*
 * Lets the user read and change a power station's settings over BLE: output voltage, output
 * frequency, automatic shutdown, screen-off time, and a recovery command. Each change goes through
 * sendSettingCommand, which sends one envelope and schedules requestStatus 1.5 s later. Replies
 * reach ResponseCallback, and onResponse2 copies the reported values into the index fields and
 * refreshes the rows. The voltage and frequency fields are 1-based, with 0 meaning unknown, while
 * screenOffIndex is a 0-based position in screenOffOptions. Each dialog is created once and
 * reused, and its listener is set again on every show.
 */
package com.mibetro.powerstation.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.mibetro.ble.core.BleRequestManager;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.event.DeviceEvent;
import com.mibetro.powerstation.protobuf.nano.DeviceProto;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2;
import com.mibetro.powerstation.ui.view.PowerStationChoiceDialog;
import com.mibetro.powerstation.widget.OptionItemView;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingActivity extends BaseDeviceActivity implements View.OnClickListener {

    // Mended: the tag named MainActivity (a copy slip), which tied this screen to it.
    private static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * Position p is shown for protocol value p + 1; toProtocolRate produces that value when a
     * voltage is sent.
     */
    private final List<String> voltageOptions = Arrays.asList("100", "110", "120");
    /**
     * initViews fills this list: position 0 is the always-on text, followed by 30s, 60s and 5min.
     * It must be filled before refreshScreenOff reads from it.
     */
    private final List<String> screenOffOptions = new ArrayList<>();
    /**
     * Uses the same 1-based mapping, so protocol value 1 shows 50 and 2 shows 60.
     */
    private final List<String> frequencyOptions = Arrays.asList("50", "60");
    /**
     * Intent keys. KEY_VOLTAGE and KEY_FREQUENCY carry the 1-based indexes, and
     * KEY_SCREEN_AUTO_CLOSE carries the screen-off value, which refreshScreenOff maps to a list
     * position.
     */
    private static final String KEY_VOLTAGE = "setting_voltage";
    private static final String KEY_AUTO_CLOSE = "setting_auto_close";
    private static final String KEY_SCREEN_AUTO_CLOSE = "setting_screen_auto_close";
    private static final String KEY_FREQUENCY = "setting_frequency";
    PowerStationChoiceDialog workRateDialog;
    PowerStationChoiceDialog workVoltageDialog;
    PowerStationChoiceDialog screenOffDialog;
    private OptionItemView workRateItem;
    private OptionItemView workVoltageItem;
    private OptionItemView screenOffItem;
    /**
     * Held as the device reports it; 0 means nothing is known yet and leaves the row text and the
     * dialog selection untouched.
     */
    private int workRateIndex;
    private int workVoltageIndex;
    private int screenOffIndex;
    private boolean autoClose;
    private SwitchCompat autoShutdownSwitch;

    /**
     * Static with a WeakReference, so the listener held by the request manager does not keep the
     * activity alive; once the activity is gone, packets are dropped.
     */
    public static class ResponseCallback implements BleRequestManager.PacketListener {
        WeakReference<SettingActivity> activity;

        public ResponseCallback(SettingActivity activity) {
            this.activity = new WeakReference<>(activity);

        }

        @Override
        public void onPacket(int sedId, byte[] data) {
            DeviceProto.DeviceEnvelope response2;
            try {
                // A packet that fails to parse is logged and dropped without changing any state.
                response2 = DeviceProto.DeviceEnvelope.parseFrom(data);
                if (activity.get() != null) {
                    activity.get().onResponse2(response2);
                }
            } catch (InvalidProtocolBufferNanoException e) {
                e.printStackTrace();
                LogUtils.i(TAG, "Parse pb error");
            }
        }
    }

    /**
     * workVoltage and workRateIndex should be 1-based protocol values; 0 shows no value until the
     * device reports one.
     */
    public static void start(Context context, int workVoltage, int workRateIndex, boolean autoClose, int screenOffIndex, String deviceId) {
        Intent starter = new Intent(context, SettingActivity.class);
        starter.putExtra(KEY_VOLTAGE, workVoltage);
        starter.putExtra("deviceId", deviceId);
        starter.putExtra(KEY_AUTO_CLOSE, autoClose);
        starter.putExtra(KEY_SCREEN_AUTO_CLOSE,screenOffIndex);
        starter.putExtra(KEY_FREQUENCY, workRateIndex);
        context.startActivity(starter);
    }

    /**
     * Maps the event name to a sequence number and a payload; an unknown name returns without
     * sending anything. RECOVERY sends sequence 0 with no status body. Voltage and frequency share
     * sequence 28, and each sends 0 for the other field. After sending, a status query is posted
     * 1500 ms later so the rows reflect what the device accepted.
     */
    private void sendSettingCommand(DeviceEvent settingCommand) {
        DeviceProto.DeviceEnvelope request = new DeviceProto.DeviceEnvelope();
        request.kind = 2;
        DeviceProto2.DeviceMessage message = new DeviceProto2.DeviceMessage();
        switch (settingCommand.getName()) {
            case "AUTO_CLOSE":
                request.sequence = 26;
                DeviceProto2.AutoCloseValue autoCloseValue = new DeviceProto2.AutoCloseValue();
                autoCloseValue.enabled = settingCommand.isEnabled();
                message.setAutoClose(autoCloseValue);
                request.setStatus(message);
                break;
            case "RECOVERY":
                request.sequence = 0;
                break;
            case "WORK_VOLTAGE":
                request.sequence = 28;
                DeviceProto2.PowerSettings powerSettings = new DeviceProto2.PowerSettings();
                powerSettings.voltage = settingCommand.getFirstValue();
                powerSettings.frequency = 0;
                message.setPowerSettings(powerSettings);
                request.setStatus(message);
                break;
            case "WORK_RATE":
                request.sequence = 28;
                DeviceProto2.PowerSettings workRateSettings = new DeviceProto2.PowerSettings();
                workRateSettings.frequency = settingCommand.getSecondValue();
                workRateSettings.voltage = 0;
                message.setPowerSettings(workRateSettings);
                request.setStatus(message);
                break;
            case "SCREEN_AUTO_CLOSE_TIME":
                request.sequence = 33;
                DeviceProto2.ScreenAutoCloseValue screenAutoCloseValue = new DeviceProto2.ScreenAutoCloseValue();
                screenAutoCloseValue.screenCloseTime = settingCommand.getScreenCloseTime();
                message.setScreenAutoClose(screenAutoCloseValue);
                request.setStatus(message);
                break;
            default:
                return;
        }
        sendRequest(request, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestStatus();
            }
        }, 1500);
    }

    /**
     * One envelope is reused, with its sequence changed before each send; onResponse2 handles
     * replies under these same three numbers.
     */
    public void requestStatus() {

        // Queries power settings, auto close and screen auto close
        List<Integer> integerRange = Arrays.asList(29, 27, 34);
        DeviceProto.DeviceEnvelope statusRequest = new DeviceProto.DeviceEnvelope();
        statusRequest.kind = 2;
        for (int sequence : integerRange) {
            statusRequest.sequence = sequence;
            sendRequest(statusRequest, true);
        }
    }

    /**
     * A new dialog is built on each call; confirming sends RECOVERY and closes it.
     */
    void showRecoveryDialog(View v) {
        PowerStationChoiceDialog dialog = new PowerStationChoiceDialog(v.getContext());
        dialog.setTitle(getString(R.string.ps_recovery_title)).setContent(getString(R.string.ps_recovery_content));
        dialog.setConfirmListener(new PowerStationChoiceDialog.OnConfirmListener() {
            @Override
            public void onConfirm(int index) {
                sendSettingCommand(new DeviceEvent("RECOVERY"));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    void showScreenOffDialog(View v) {
        if (screenOffDialog == null) {
            screenOffDialog = new PowerStationChoiceDialog(v.getContext());
            screenOffDialog.setAutoConfirm(true);
        }
        // A negative index leaves the dialog's previous selection in place.
        if (screenOffIndex >= 0) {
            screenOffDialog.setSelectedIndex(screenOffIndex);
        }
        screenOffDialog.setTitle(getString(R.string.ps_setting_screen_auto_off_time))
                .setItems(screenOffOptions).setConfirmListener(new PowerStationChoiceDialog.OnConfirmListener() {
            @Override
            public void onConfirm(int index) {
                // The device uses 4 for "always on"
                int screenCloseTime = index == 0 ? 4 : index;
                // Example: picking 60s (position 2) sends 2, and picking always-on (position 0)
                // sends 4; screenOffIndex keeps the position, not the value sent.
                sendSettingCommand(new DeviceEvent("SCREEN_AUTO_CLOSE_TIME", screenCloseTime));
                screenOffDialog.dismiss();
                screenOffIndex = index;
                screenOffItem.setDesc(screenOffOptions.get(index));
            }
        });
        screenOffDialog.show();
    }

    void showWorkRateDialog(View v) {
        if (workRateDialog == null) {
            workRateDialog = new PowerStationChoiceDialog(v.getContext());
            workRateDialog.setAutoConfirm(true);
        }
        workRateDialog.setItemFormat(getString(R.string.ps_work_rate_unit));
        // Converts the 1-based value to a dialog position and refreshes the row text at the same
        // time.
        if (workRateIndex > 0) {
            workRateDialog.setSelectedIndex(workRateIndex - 1);
            workRateItem.setDesc(getString(R.string.ps_work_rate_unit, frequencyOptions.get(workRateIndex - 1)));
        }
        workRateDialog.setTitle(getString(R.string.ps_work_rate))
                .setItems(frequencyOptions)
                .setConfirmListener(index -> {
                    // The frequency is sent as index + 1, so picking 60 (position 1) sends 2 and
                    // stores workRateIndex 2. For WORK_RATE, sendSettingCommand reads only the
                    // second value.
                    sendSettingCommand(new DeviceEvent("WORK_RATE", toProtocolRate(workVoltageIndex - 1), index + 1));
                    workRateDialog.dismiss();
                    workRateIndex = index + 1;
                    workRateItem.setDesc(getString(R.string.ps_work_rate_unit, frequencyOptions.get(index)));
                });
        workRateDialog.show();
    }

    void showWorkVoltageDialog(View v) {
        if (workVoltageDialog == null) {
            workVoltageDialog = new PowerStationChoiceDialog(v.getContext());
            workVoltageDialog.setAutoConfirm(true);
        }
        workVoltageDialog.setItemFormat(getString(R.string.ps_work_voltage_unit));
        if (workVoltageIndex > 0) {
            workVoltageDialog.setSelectedIndex(workVoltageIndex - 1);
        }
        workVoltageDialog.setTitle(getString(R.string.ps_work_voltage))
                .setItems(voltageOptions)
                .setConfirmListener(index -> {
                    // toProtocolRate(index) equals index + 1 for positions 0 to 2, so picking 120
                    // (position 2) sends voltage 3 and stores workVoltageIndex 3.
                    sendSettingCommand(new DeviceEvent("WORK_VOLTAGE", toProtocolRate(index), workRateIndex));
                    workVoltageDialog.dismiss();
                    workVoltageIndex = index + 1;
                    workVoltageItem.setDesc(getString(R.string.ps_work_voltage_unit, voltageOptions.get(index)));
                });
        workVoltageDialog.show();
    }

    /**
     * Takes the device's screenCloseTime: 4 maps to position 0, the always-on option, and 1 to 3
     * stay as positions; 0 or below is ignored. Example: 4 shows always-on and 2 shows 60s.
     */
    void refreshScreenOff(int index) {
        if (index > 0) {
            screenOffIndex = mapScreenOffIndex(index);
            screenOffItem.setDesc(screenOffOptions.get(screenOffIndex));
        }
    }

    /**
     * Each row is updated only when its index is known, meaning above 0.
     */
    void refreshDescs() {
        if (workVoltageIndex > 0) {
            workVoltageItem.setDesc(getString(R.string.ps_work_voltage_unit, voltageOptions.get(workVoltageIndex - 1)));
        }
        if (workRateIndex > 0) {
            workRateItem.setDesc(getString(R.string.ps_work_rate_unit, frequencyOptions.get(workRateIndex - 1)));
        }
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        // Queries the device again after each connection so the rows match its current state.
        requestStatus();
    }

    @Override
    public void initViews(View view) {
        // Defaults: 0 leaves voltage and frequency unknown, auto close starts on, and screen-off
        // value 2 is shown as 60s by refreshScreenOff.
        workRateIndex = getIntent().getIntExtra(KEY_FREQUENCY, 0);
        workVoltageIndex = getIntent().getIntExtra(KEY_VOLTAGE, 0);
        autoClose = getIntent().getBooleanExtra(KEY_AUTO_CLOSE, true);
        screenOffIndex = getIntent().getIntExtra(KEY_SCREEN_AUTO_CLOSE,2);
        workRateItem = view.findViewById(R.id.ps_setting_tv_work_rate);
        workRateItem.setOnClickListener(this);
        view.findViewById(R.id.ps_setting_tv_recovery).setOnClickListener(this);
        workVoltageItem = view.findViewById(R.id.ps_setting_tv_work_voltage);
        screenOffItem = view.findViewById(R.id.ps_setting_tv_screen_auto_off_time);
        screenOffItem.setOnClickListener(this);
        workVoltageItem.setOnClickListener(this);

        autoShutdownSwitch = view.findViewById(R.id.ps_sc_auto_shutdown);
        autoShutdownSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click listener runs, the switch has already toggled, so
                // isChecked is the new state to send.
                sendSettingCommand(new DeviceEvent("AUTO_CLOSE", autoShutdownSwitch.isChecked()));
            }
        });
        // setChecked, here and in onResponse2, does not fire the click listener, so updates from
        // code send no command; jumpDrawablesToCurrentState skips the toggle animation.
        autoShutdownSwitch.setChecked(autoClose);
        autoShutdownSwitch.jumpDrawablesToCurrentState();
        refreshDescs();
        setTitleText(getString(R.string.ps_setting));
        hideStatusViews();
        // Built before refreshScreenOff, which reads positions from this list.
        screenOffOptions.add(0, getString(R.string.ps_screen_always_on));
        screenOffOptions.add("30s");
        screenOffOptions.add("60s");
        screenOffOptions.add("5min");
        refreshScreenOff(screenOffIndex);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ps_activity_setting;
    }

    @Override
    public void onClick(View v) {
        // Throttled clicks are dropped; each view id is then checked on its own.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.ps_setting_tv_work_rate) {
            showWorkRateDialog(v);
        }
        if (v.getId() == R.id.ps_setting_tv_recovery) {
            showRecoveryDialog(v);
        }
        if (v.getId() == R.id.ps_setting_tv_work_voltage) {
            showWorkVoltageDialog(v);
        }
        if (v.getId() == R.id.ps_setting_tv_screen_auto_off_time) {
            showScreenOffDialog(v);
        }
        if (v.getId() == R.id.retry) {
            checkLocationPermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status is queried here at creation and again in onDeviceConnected.
        requestStatus();
        registerCallback();
        View root = findViewById(R.id.container);
        root.setBackgroundColor(getResources().getColor(R.color.white));
        View titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onResponse2(DeviceProto.DeviceEnvelope response2) {
        // Envelopes without a status body are ignored.
        if (response2.getStatus() == null) {
            return;
        }
        switch (response2.sequence) {
            case 27:
                DeviceProto2.AutoCloseValue autoClose = response2.getStatus().getAutoClose();
                if (autoClose != null) {
                    this.autoClose = autoClose.enabled;
                    autoShutdownSwitch.setChecked(this.autoClose);
                }
                break;
            case 29:
                DeviceProto2.PowerSettings powerSettings = response2.getStatus().getPowerSettings();
                if (powerSettings != null) {
                    // Stored as reported, which matches the 1-based meaning of the index fields.
                    workRateIndex = powerSettings.frequency;
                    workVoltageIndex = powerSettings.voltage;
                    refreshDescs();

                }
                break;
            case 34:
                DeviceProto2.ScreenAutoCloseValue screenAutoCloseValue = response2.getStatus().getScreenAutoClose();
                if (screenAutoCloseValue != null) {
                    refreshScreenOff(screenAutoCloseValue.screenCloseTime);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps 1 to 2, 2 to 3, and anything else to 1, which is position + 1 for positions 0 to 2.
     * Example: -1, from an unknown workVoltageIndex of 0, gives 1.
     */
    private int toProtocolRate(int index) {
        return index == 2 ? 3 : index == 1 ? 2 : 1;
    }

    private void registerCallback() {
        // Listens under 2, the same kind value every request from this screen sets.
        bleClient.getConnection().getRequestManager().addListener(2, new ResponseCallback(this));
    }

    /**
     * The device uses 4 for always-on, which sits at list position 0; other values pass through
     * unchanged.
     */
    int mapScreenOffIndex(int index) {
        return index == 4 ? 0 : index;
    }

    public void back(View view) {
        // Same path as the system back press.
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
