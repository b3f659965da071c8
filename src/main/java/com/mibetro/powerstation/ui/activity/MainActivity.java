/*
 * Drives a power station detail screen over Bluetooth LE. User actions build DeviceEnvelope
 * requests with kind 2 and a sequence number per command, and replies come back through
 * packetListener into onResponse2, which dispatches on that sequence. When the connection is first
 * reported, one status request and a fixed batch of setting reads go out, and a one-second timer
 * keeps polling status while no fresh status has arrived. The status reply (sequence 1) rebuilds
 * almost every view, so each local command stamps lastCommandTime, and the reply's rebuild is
 * skipped for the next 1500 ms. Output states, the light mode and the values read at start-up are
 * kept in fields that the dialogs and the settings screen read later.
 */
package com.mibetro.powerstation.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;


import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.ble.core.BleRequestManager;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.ble.BleConfig;
import com.mibetro.powerstation.event.DeviceEvent;
import com.mibetro.powerstation.interactor.offlineDeviceApi.ReportOfflineDeviceStatistics;
import com.mibetro.powerstation.model.DBDeviceInfo;
import com.mibetro.powerstation.model.DeviceStatistics;
import com.mibetro.powerstation.protobuf.nano.DeviceProto.DeviceEnvelope;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.AutoCloseValue;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.BatteryLevel;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.ConfigItem;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.DeviceMessage;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.DeviceStatus;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.BatteryInfo;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.FirmwareInfo;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.PowerSettings;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.ScreenAutoCloseValue;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.SolarInfo;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2.TimePlan;
import com.mibetro.powerstation.ui.view.PowerStationChoiceDialog;
import com.mibetro.powerstation.utils.DeviceUtils;
import com.mibetro.powerstation.widget.OptionItemView;
import com.king.view.circleprogressview.CircleProgressView;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import functions.Consumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks for the views wired in initViews; onClick routes them by view id, while the other
 * handlers here take a View and are called directly.
 */
public class MainActivity extends BaseDeviceActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Launches the screen for one device, passing its id in the "deviceId" intent extra.
     */
    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    private TextView totalBatteryUnitText;
    private TextView totalBatteryText;
    private TextView batteryTimeText;
    private TextView lightText;
    private TextView dcNumText;
    private TextView acNumText;
    private TextView acPowerText;
    private TextView carPowerText;
    private TextView acPowerUnitText;
    private TextView carPowerUnitText;

    private TextView dcUnitText;
    private TextView acUnitText;
    private TextView acDisconnectText;
    private TextView carDisconnectText;
    private TextView acChargerText;
    private TextView carChargerText;
    private View changerView;
    private ImageView chargingImage;
    private ConstraintLayout contentLayout;
    private ConstraintLayout connectFailureLayout2;
    private SeekBar batterySeekBar;
    private TextView statusText2;
    private OptionItemView quickOption;
    private OptionItemView acOption;
    private OptionItemView dcOption;
    private CircleProgressView progressView;
    private View issueView;
    /**
     * Time of the latest status reply (sequence 1). It is set even when that reply's redraw is
     * then skipped, and the polling timer compares it with the current time so it does not request
     * status while replies keep arriving.
     */
    private long lastUpdateTime;

    @Override
    protected void onDeviceConnected() {
        // The initialized flag makes this body run once per activity instance, so a reconnect
        // neither starts a second polling timer nor repeats the start-up reads. The status request
        // goes out before the five setting reads.
        if (!initialized) {
            requestStatus();
            startRefreshTimer();
            requestInitialStatus();
            initialized = true;
        }
    }

    /**
     * The current polling subscription, kept so startRefreshTimer can replace it and onResponse2
     * can take it out of compositeDisposable when the screen is closing.
     */
    private Disposable refreshDisposable;

    void startRefreshTimer() {
        // Removing a subscription from a CompositeDisposable also disposes it, so calling this
        // method again still leaves only one polling timer running.
        if (null != refreshDisposable) {
            compositeDisposable.remove(refreshDisposable);
        }

        // Ticks come from the io scheduler, but the check and requestStatus run on the main
        // thread. A tick is skipped only when a status reply came within the last 500 ms: a reply
        // at 10,300 ms skips the tick at 10,600 ms but not the one at 11,600 ms, and no request is
        // sent unless the client state is 4.
        refreshDisposable = io.reactivex.Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // poll the status only while connected and no status arrived recently
                        if (System.currentTimeMillis() - lastUpdateTime > 500 && bleClient.getState() == 4) {
                            requestStatus();
                        }
                    }
                });

        compositeDisposable.add(refreshDisposable);
    }

    @Override
    public void initViews(View view) {
        // A left click on either output option switches it at once. Position 0 of hourOptions is
        // "0.0" hours, which the setters turn into zero minutes and so into mode 1 (open) or 2
        // (close). The option's selected state and its "unset" text change at once, without
        // waiting for the next status.
        dcOption = view.findViewById(R.id.ps_control_device_dc);
        acOption = view.findViewById(R.id.ps_control_device_ac);
        acOption.setLeftClick(new Consumer<View>() {
            @Override
            public void accept(View view) {
                // State 0 means the AC output is on, so isClose is true when this click should
                // turn it off, and setSelected(!isClose) shows it as off.
                boolean isClose = acState == 0;
                setAcCountDown(0, isClose);
                acOption.setSelected(!isClose);
                acOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
            }
        });
        dcOption.setLeftClick(new Consumer<View>() {
            @Override
            public void accept(View view) throws Exception {
                boolean isClose = dcState == 0;
                setDcCountDown(0, isClose);
                dcOption.setSelected(!isClose);
                dcOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
            }
        });

        lightText = view.findViewById(R.id.ps_control_device_light);
        quickOption = view.findViewById(R.id.ps_control_device_quick);
        statusText2 = view.findViewById(R.id.ps_control_device_status);
        dcNumText = view.findViewById(R.id.ps_tv_dc_num);
        dcUnitText = view.findViewById(R.id.ps_tv_dc_num_unit);
        acNumText = view.findViewById(R.id.ps_tv_ac_num);
        acUnitText = view.findViewById(R.id.ps_tv_ac_num_unit);
        acPowerText = view.findViewById(R.id.ps_tv_changer_ac_num);
        acPowerUnitText = view.findViewById(R.id.ps_tv_changer_ac_unit);
        acChargerText = view.findViewById(R.id.ps_tv_changer_ac_text);
        carPowerText = view.findViewById(R.id.ps_tv_changer_car_num);
        carPowerUnitText = view.findViewById(R.id.ps_tv_changer_car_unit);
        carChargerText = view.findViewById(R.id.ps_tv_changer_car_text);
        carDisconnectText = view.findViewById(R.id.ps_tv_changer_car_disconnect);
        acDisconnectText = view.findViewById(R.id.ps_tv_changer_ac_disconnect);
        changerView = view.findViewById(R.id.v_changer);
        totalBatteryText = view.findViewById(R.id.ps_tv_total_battery);
        totalBatteryUnitText = view.findViewById(R.id.ps_tv_total_battery_unit);
        batteryTimeText = view.findViewById(R.id.ps_tv_total_battery_time);
        chargingImage = view.findViewById(R.id.ps_image_total_battery_charging);
        batterySeekBar = view.findViewById(R.id.ps_pb_battery);
        connectFailureLayout2 = view.findViewById(R.id.cl_connect_failure);
        contentLayout = view.findViewById(R.id.cl_content);
        issueView = view.findViewById(R.id.ps_tv_device_issue);

        // Only these four views and moreButton are routed through onClick, where ClickThrottle
        // guards them.
        issueView.setOnClickListener(this);
        dcOption.setOnClickListener(this);
        acOption.setOnClickListener(this);
        quickOption.setOnClickListener(this);
        batterySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the thumb is held, status replies leave the seek bar alone (see the
                // userTracking check in onResponse2), so a push does not move the thumb under the
                // finger.
                userTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userTracking = false;
                // The target is sent once, on release, with the bar's final progress. No request
                // is sent for each progress change.
                sendBatteryTarget(seekBar.getProgress());
            }
        });

        progressView = view.findViewById(R.id.cpv);

        // The screen starts in the disabled placeholder state until a status reply says the device
        // is powered on.
        setControlsEnabled(false);

        // Paired with unregister in onDestroy. EventBus refuses to register a class without a
        // @Subscribe method, and onMessageEvent is that method.
        EventBus.getDefault().register(this);

        // setCompoundDrawables uses a drawable's existing bounds, so both icons get their minimum
        // size here before they are first used, at the end of this method and in the light
        // updates.
        lightSosIcon = getResources().getDrawable(R.mipmap.ps_ic_light_sos);
        lightIcon = getResources().getDrawable(R.drawable.ps_ic_light);
        lightIcon.setBounds(0, 0, lightIcon.getMinimumWidth(), lightIcon.getMinimumHeight());
        lightSosIcon.setBounds(0, 0, lightSosIcon.getMinimumWidth(), lightSosIcon.getMinimumHeight());

        setChargerViewsVisible(false);
        // Appends 25 half-hour choices from "0.0" to "12.0". The dialogs list them, and
        // setAcCountDown and setDcCountDown look up the same position in them.
        fillHourOptions();

        setTitleText(getDisplayName());

        moreButton.setOnClickListener(this);

        lightText.setCompoundDrawables(lightIcon, null, null, null);

    }

    /**
     * Sequence 24 carries the target percent taken from the seek bar. The timestamp keeps status
     * replies from the next 1500 ms from redrawing the screen while the device applies the change.
     */
    private void sendBatteryTarget(int progress) {
        DeviceEnvelope envelope = new DeviceEnvelope();
        envelope.kind = 2;
        envelope.sequence = 24;
        DeviceMessage deviceMessage = new DeviceMessage();
        BatteryLevel targetValue = new BatteryLevel();
        targetValue.percent = progress;
        deviceMessage.setBatteryLevel(targetValue);
        envelope.setStatus(deviceMessage);
        sendRequest(envelope, false);
        lastCommandTime = System.currentTimeMillis();
    }

    /**
     * position indexes hourOptions, and close says whether the AC output should end up off.
     * Example: position 3 is "1.5" hours, which gives 90 minutes and formatDuration(90) "01:30";
     * with close true the mode is 4, which status replies show as a close count-down. Position 0
     * gives 0 minutes, so the mode becomes 2 for close or 1 for open.
     */
    public void setAcCountDown(int position, boolean close) {
        DeviceEnvelope envelope = new DeviceEnvelope();
        int immediateClose = 2;
        envelope.kind = 2;
        envelope.sequence = 22;
        DeviceMessage deviceMessage = new DeviceMessage();
        TimePlan chargeTarget = new TimePlan();
        // Entries are halves such as "1.5", and a half times 60.0F is exact, so the cast to int
        // loses nothing: 1.5 gives 90.
        float hours = Float.parseFloat(hourOptions.get(position));
        chargeTarget.mode = close ? 4 : 3;
        // formatDuration is given minutes here, so its quotient is hours and its remainder is
        // minutes.
        String duration = formatDuration(chargeTarget.minutes = (int) (hours * 60.0F));
        String desc = close ? getString(R.string.ps_count_down_close, formatDuration(chargeTarget.minutes))
                : getString(R.string.ps_count_down_open, formatDuration(chargeTarget.minutes));
        // For zero minutes formatDuration returns an empty string, and the option's description is
        // left unchanged.
        if (!TextUtils.isEmpty(duration)) {
            acOption.setDDesc(desc);
        }
        // a zero delay switches the output at once
        if (chargeTarget.minutes == 0) {
            chargeTarget.mode = !close ? 1 : immediateClose;
        }
        deviceMessage.setTimePlan(chargeTarget);
        envelope.setStatus(deviceMessage);
        sendRequest(envelope, false);
        // acState is set to the expected result before the device confirms it (1 after a close, 0
        // after an open). The next tap therefore offers the opposite action, and status replies in
        // the next 1500 ms do not overwrite this value.
        this.acState = close ? 1 : 0;
        lastCommandTime = System.currentTimeMillis();
    }

    /**
     * Same steps as setAcCountDown, but with sequence 20, the DC option and dcState; the worked
     * example there applies here too.
     */
    public void setDcCountDown(int position, boolean close) {
        DeviceEnvelope envelope = new DeviceEnvelope();
        int immediateClose = 2;
        envelope.kind = 2;
        envelope.sequence = 20;
        DeviceMessage deviceMessage = new DeviceMessage();
        TimePlan chargeTarget = new TimePlan();
        chargeTarget.mode = close ? 4 : 3;
        String duration = formatDuration(chargeTarget.minutes = (int) (Float.parseFloat(hourOptions.get(position)) * 60.0F));
        String desc = close ? getString(R.string.ps_count_down_close, formatDuration(chargeTarget.minutes))
                : getString(R.string.ps_count_down_open, formatDuration(chargeTarget.minutes));
        if (!TextUtils.isEmpty(duration)) {
            dcOption.setDDesc(desc);
        }
        // a zero delay switches the output at once
        if (chargeTarget.minutes == 0) {
            chargeTarget.mode = !close ? 1 : immediateClose;
        }
        deviceMessage.setTimePlan(chargeTarget);
        envelope.setStatus(deviceMessage);
        sendRequest(envelope, false);
        this.dcState = close ? 1 : 0;
        lastCommandTime = System.currentTimeMillis();
    }


    /**
     * Wraps the given value and the current time in a DeviceStatistics, serializes it to JSON with
     * fastjson and reports it for this device. Both callbacks ignore the outcome.
     */
    public void reportStatistics(int kinds) {
        DeviceStatistics deviceStatistics = new DeviceStatistics(kinds, System.currentTimeMillis());
        String json = JSON.toJSONString(deviceStatistics);
        ReportOfflineDeviceStatistics task = new ReportOfflineDeviceStatistics(this, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean success) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
        task.requestReportStatistics(getPluginDeviceId(), json);
    }


    /**
     * The same envelope object is sent five times, its sequence changed between sends, each time
     * with true as for the status request. The replies are handled in onResponse2 under cases 29,
     * 27, 34, 32 and 2.
     */
    public void requestInitialStatus() {
        List<Integer> sequences = Arrays.asList(29, 27, 34, 32, 2);

        DeviceEnvelope envelope = new DeviceEnvelope();
        envelope.kind = 2;
        for (int sequence : sequences) {
            envelope.sequence = sequence;
            sendRequest(envelope, true);
        }
    }

    /**
     * Sequence 1 asks for the full status that case 1 of onResponse2 turns into the main display.
     * It is called once on connect and then by the polling timer.
     */
    void requestStatus() {
        DeviceEnvelope envelope = new DeviceEnvelope();
        envelope.kind = 2;
        envelope.sequence = 1;
        sendRequest(envelope, true);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickThrottle.isFastClick reports as too fast are dropped before any id is
        // checked.
        if (ClickThrottle.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.ps_control_device_dc) {
            openDcCountDown(v);
        }
        if (v.getId() == R.id.ps_control_device_ac) {
            openAcCountDown(v);
        }
        if (v.getId() == R.id.ps_control_device_quick) {
            openQuickAcCountDown(v);
        }

        if (v.getId() == R.id.btn_more) {
            openSetting(v);
        }

        if (v.getId() == R.id.retry) {
            checkLocationPermission();
        }

        if (v.getId() == R.id.ps_tv_device_issue) {
            FaultActivity.start(this, getPluginDeviceId(), faultCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyBarTheme(true, getResources().getColor(R.color.color_f5f5f5));
    }

    List<String> hourOptions = new ArrayList<>();

    /**
     * String.valueOf of a double always has a fraction part, so the entries read "0.0", "0.5",
     * "1.0" up to "12.0", and Float.parseFloat in the setters reads them back exactly.
     */
    void fillHourOptions() {
        for (int i = 0; i <= 24; i++) {
            hourOptions.add(String.valueOf(i * 0.5));
        }
    }

    private PowerStationChoiceDialog dcCountDownDialog;
    private PowerStationChoiceDialog acCountDownDialog;
    private Drawable lightSosIcon;
    private Drawable lightIcon;

    /**
     * Stamped by each method that changes a device setting. Case 1 of onResponse2 skips its
     * rebuild for 1500 ms after it, so the view changes the command made at once are not
     * overwritten within that window.
     */
    private long lastCommandTime;


    @Override
    protected void onDestroy() {
        // Undoes the EventBus registration from initViews and detaches the kind 2 packet listener
        // that onResume adds, so no further replies reach onResponse2 after the screen is gone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BluetoothManager mgr = BluetoothManager.get();
        mgr.removeNotificationResponse(getBtMac(), BleConfig.SERVICE_UUID, BleConfig.NOTIFY_CHARACTERISTIC_UUID, notificationResponse);
        bleClient.getConnection().getRequestManager().removeListener(2, packetListener);
    }


    @Override
    protected void onResume() {
        super.onResume();
        subscribeNotifications();
    }

    public void openAcCountDown(View view) {
        // isFullOutPut is true when AC is on (state 0). The dialog then offers a shutdown, and the
        // chosen position is sent with close true.
        boolean isFullOutPut = acState == 0;
        if (acCountDownDialog == null) {
            acCountDownDialog = new PowerStationChoiceDialog(this);
            // The dialog is built once and reused. Its title, first item and confirm listener are
            // set again on each opening, so the listener captures the state as it is now.
            acCountDownDialog.setItemFormat(getString(R.string.ps_count_down_format)).setAutoConfirm(true);
            acCountDownDialog.setItems(hourOptions);
        }
        acCountDownDialog.setTitle(getString(isFullOutPut ? R.string.ps_countdown_shutdown_ac_output : R.string.ps_countdown_open_ac_output));
        acCountDownDialog.setFirstItemText(getString(isFullOutPut ? R.string.ps_immediate_close : R.string.ps_immediate_open));
        acCountDownDialog.show();
        boolean setLock = isFullOutPut;
        acCountDownDialog.setConfirmListener(new PowerStationChoiceDialog.OnConfirmListener() {
            @Override
            public void onConfirm(int position) {
                MainActivity.this.setAcCountDown(position, setLock);
                acCountDownDialog.dismiss();
            }
        });
    }

    /**
     * Same HH:MM formatting as formatDuration, but the hour part is capped. With maxHours 99, 6000
     * gives hour 100 and returns "99:59", while 5999 gives "99:59" through the normal formatting.
     * Zero or negative input gives an empty string, so the time text then has an empty slot.
     */
    String formatDurationCapped(int seconds, int maxHours) {
        if (seconds <= 0) {
            return "";
        }

        int hour = seconds / 60;
        if (hour > maxHours) {
            return "99:59";
        }
        String res = "";
        if (hour >= 10) {
            res += hour;
        } else {
            res += ("0" + hour);
        }
        seconds = seconds % 60;
        if (seconds >= 10) {
            return res + ":" + seconds;
        } else {
            return res + ":0" + seconds;
        }
    }

    /**
     * Divides by 60 and zero-pads both parts; callers pass minutes. For example, 75 becomes
     * "01:15", 605 becomes "10:05", and 6000 becomes "100:00" because hours are not capped. Zero
     * or negative gives "", which callers test with TextUtils.isEmpty before falling back to the
     * unset text.
     */
    String formatDuration(int seconds) {
        if (seconds <= 0) {
            return "";
        }

        int hour = seconds / 60;
        String res = "";
        if (hour >= 10) {
            res += hour;
        } else {
            res += ("0" + hour);
        }
        seconds = seconds % 60;
        if (seconds >= 10) {
            return res + ":" + seconds;
        } else {
            return res + ":0" + seconds;
        }
    }

    public void openDcCountDown(View view) {
        // isOpen is true when the DC output is on (state 0). It is passed as close, so confirming
        // schedules a shutdown, and the titles chosen below follow the same flag.
        boolean isOpen = dcState == 0;
        if (dcCountDownDialog == null) {
            dcCountDownDialog = new PowerStationChoiceDialog(this);
            dcCountDownDialog.setItems(hourOptions).setAutoConfirm(true);
            dcCountDownDialog.setItemFormat(getString(R.string.ps_count_down_format));
        }
        dcCountDownDialog.setTitle(getString(isOpen ? R.string.ps_countdown_shutdown_dc_output : R.string.ps_countdown_open_dc_output));
        dcCountDownDialog.setFirstItemText(getString(isOpen ? R.string.ps_immediate_close : R.string.ps_immediate_open));
        dcCountDownDialog.show();
        boolean open = isOpen;
        dcCountDownDialog.setConfirmListener(new PowerStationChoiceDialog.OnConfirmListener() {
            @Override
            public void onConfirm(int position) {
                MainActivity.this.setDcCountDown(position, open);
                dcCountDownDialog.dismiss();
            }
        });
    }

    /**
     * Sequence 16 switches the whole device. Toggling the view also enables or disables all
     * controls through setControlsEnabled: turning off clears the readings at once, and turning on
     * clears the light selection. Real values come with the first status reply handled after 1500
     * ms.
     */
    public void openDevice(View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        DeviceEnvelope envelope = new DeviceEnvelope();
        envelope.kind = 2;
        envelope.sequence = 16;
        DeviceMessage deviceMessage = new DeviceMessage();
        AutoCloseValue targetValue = new AutoCloseValue();
        // The request carries the opposite of the current selection, and the view is toggled after
        // it is sent. Selected means the device is on, the same as power.enabled in status
        // pushes.
        targetValue.enabled = !v.isSelected();
        deviceMessage.setAutoClose(targetValue);
        envelope.setStatus(deviceMessage);
        sendRequest(envelope, false);
        v.setSelected(!v.isSelected());
        setControlsEnabled(v.isSelected());
        statusText2.setText(getString(v.isSelected() ? R.string.ps_close_device : R.string.ps_open_device));
        if (v.isSelected()) {
            lightText.setSelected(false);
        }
        lastCommandTime = System.currentTimeMillis();
    }

    /**
     * Enables or disables the user controls as a group. Disabling also restores placeholder
     * readings, hides units, time and charger views, and resets the light icon, so it wipes
     * anything drawn earlier in the same status pass.
     */
    void setControlsEnabled(boolean enabled) {
        acOption.setEnable(enabled);
        dcOption.setEnable(enabled);
        lightText.setEnabled(enabled);
        quickOption.setEnable(enabled);
        batterySeekBar.setEnabled(enabled);
        setMoreButtonEnabled(enabled);
        if (!enabled) {
            totalBatteryUnitText.setVisibility(View.GONE);
            totalBatteryText.setText(getString(R.string.ps_power_default));
            progressView.setProgress(0);
            chargingImage.setVisibility(View.GONE);
            batteryTimeText.setVisibility(View.GONE);
            dcOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
            acOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));

            resetPowerTexts();

            this.lightText.setCompoundDrawables(lightIcon, null, null, null);
            lightText.setEnabled(false);
            setChargerViewsVisible(false);
        }
    }

    /**
     * Shows or hides the charger readings as a group. The two disconnect labels are hidden either
     * way, and the charging branch of onResponse2 shows again whichever one applies after calling
     * this with true.
     */
    void setChargerViewsVisible(boolean visible) {
        acPowerText.setVisibility(visible ? View.VISIBLE : View.GONE);
        acPowerUnitText.setVisibility(visible ? View.VISIBLE : View.GONE);
        acChargerText.setVisibility(visible ? View.VISIBLE : View.GONE);
        carChargerText.setVisibility(visible ? View.VISIBLE : View.GONE);
        carPowerText.setVisibility(visible ? View.VISIBLE : View.GONE);
        carPowerUnitText.setVisibility(visible ? View.VISIBLE : View.GONE);
        acDisconnectText.setVisibility(View.GONE);
        carDisconnectText.setVisibility(View.GONE);
        changerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        chargingImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts both output wattage readings back to the placeholder and hides their units and the time
     * text; only setControlsEnabled(false) calls it.
     */
    void resetPowerTexts() {
        dcNumText.setText(getString(R.string.ps_power_default));
        acNumText.setText(getString(R.string.ps_power_default));
        dcUnitText.setVisibility(View.GONE);
        acUnitText.setVisibility(View.GONE);
        batteryTimeText.setVisibility(View.GONE);
    }


    /**
     * Set by onDeviceConnected after the first connection so that its start-up work is not
     * repeated.
     */
    boolean initialized;

    private boolean userTracking;

    /**
     * Filled by start-up replies 29 and 27 and only forwarded to SettingActivity by openSetting.
     * Until those replies arrive they hold 0 and false.
     */
    private int dcVoltage;
    private int dcCurrent;
    private boolean acLocked;

    private boolean firstRefresh = true;

    private BleResponse<byte[]> notificationResponse;

    /**
     * Last known light mode, 0, 1 or 2. clickLight advances it locally, and status replies
     * overwrite it while the device reports power on.
     */
    private int lightMode = 0;

    public void clickLight(View view) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        // Cycles 0, 1, 2 and back to 0. A stored value of 2 or above, including one from a status
        // reply, wraps to 0.
        if (lightMode >= 2) {
            lightMode = 0;
        } else {
            lightMode++;
        }

        DeviceEnvelope envelope = new DeviceEnvelope();
        envelope.kind = 2;
        envelope.sequence = 18;
        DeviceMessage deviceMessage = new DeviceMessage();
        SolarInfo solarInfo = new SolarInfo();
        solarInfo.mode = lightMode;
        deviceMessage.setSolarInfo(solarInfo);
        envelope.setStatus(deviceMessage);
        sendRequest(envelope, false);

        // Mode 2 swaps in the SOS icon but keeps the selected state left by mode 1. Modes 1 and 0
        // restore the normal icon and set or clear selection.
        if (lightMode == 2) {
            this.lightText.setCompoundDrawables(lightSosIcon, null, null, null);
        }

        if (lightMode == 1) {
            this.lightText.setCompoundDrawables(lightIcon, null, null, null);
            lightText.setSelected(true);
        }

        if (lightMode == 0) {
            this.lightText.setCompoundDrawables(lightIcon, null, null, null);
            lightText.setSelected(false);
        }
        lastCommandTime = System.currentTimeMillis();
    }

    /**
     * Sequence 30 toggles the quick option the way openDevice toggles power: the request carries
     * the opposite of the current selection and the view flips at once. Later status replies set
     * it from superCharge.
     */
    public void openQuickAcCountDown(View v) {
        DeviceEnvelope envelope = new DeviceEnvelope();
        envelope.kind = 2;
        envelope.sequence = 30;
        DeviceMessage deviceMessage = new DeviceMessage();
        AutoCloseValue targetValue = new AutoCloseValue();
        targetValue.enabled = !v.isSelected();
        deviceMessage.setAutoClose(targetValue);
        envelope.setStatus(deviceMessage);
        sendRequest(envelope, false);
        v.setSelected(!v.isSelected());
        lastCommandTime = System.currentTimeMillis();
    }

    /**
     * One listener for the screen: each resume adds it, as a disconnect drops every listener
     * (addListener keeps one copy), and onDestroy removes it.
     */
    private final BleRequestManager.PacketListener packetListener = new BleRequestManager.PacketListener() {
        @Override
        public void onPacket(int kind, byte[] data) {
            // A packet that fails to parse is logged and dropped, and the listener stays in place
            // for the next one.
            try {
                DeviceEnvelope envelope = DeviceEnvelope.parseFrom(data);
                onResponse2(envelope);
            } catch (Exception e) {
                LogUtils.i(TAG, "Parse pb error");
            }
        }
    };

    private void subscribeNotifications() {
        bleClient.getConnection().getRequestManager().addListener(2, packetListener);
    }

    private boolean isChargingMode(int state) {
        return (state == 1 || state == 3);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceEvent event) {
    }

    public void back(View view) {
        onBackPressed();
    }

    private void showIssueIcon() {
        issueView.setVisibility(View.VISIBLE);
    }

    void openSupport() {
        DeviceUtils.sendAutoRefreshEvent(this);
    }

    /**
     * Both outputs start as 1 (off) until the first status with BatteryInfo arrives.
     */
    private int dcState = 1;
    /**
     * 0 means the output is on, as isAcOutputOn and isDcOutputOn test. The dialogs and left clicks
     * read it to choose between close and open, the setters write the expected value, and each
     * status reply with BatteryInfo replaces it.
     */
    private int acState = 1;

    public void openFault(View view) {
        startActivity(new Intent(this, FaultActivity.class));
    }

    /**
     * Forwards the values gathered at start-up: dcCurrent and dcVoltage from reply 29, acLocked
     * from 27, and reportEnabled from 34.
     */
    public void openSetting(View view) {
        SettingActivity.start(this, dcCurrent, dcVoltage, acLocked, reportEnabled, getPluginDeviceId());
    }

    /**
     * Holds the last nonzero error code from a status reply; tapping the issue label passes it to
     * FaultActivity.
     */
    private int faultCode = 0;

    /**
     * Starts at 2 until reply 34 replaces it with screenCloseTime.
     */
    private int reportEnabled = 2;


    @Override
    public int getLayoutId() {
        return R.layout.ps_activity_device_detail;
    }

    @Override
    public void onResponse2(DeviceEnvelope envelope) {
        // When the screen is closing, the polling timer is detached so no more status requests go
        // out; the envelope is still handled below.
        if (isFinishing() || isDestroyed()) {
            if (compositeDisposable != null) {
                compositeDisposable.remove(refreshDisposable);
            }
        }

        // Replies without a status message carry nothing to show.
        if (null == envelope.getStatus()) {
            return;
        }
        int index;

        // Each case reads only the part of the status message its sequence carries and leaves the
        // views unchanged when that part is null.
        switch (envelope.sequence) {
            case 25:
                BatteryLevel batteryLevel = envelope.getStatus().getBatteryLevel();
                if (null != batteryLevel) {
                    batterySeekBar.setProgress(batteryLevel.percent);
                }
                break;
            case 29:
                PowerSettings powerSettings = envelope.getStatus().getPowerSettings();
                if (null != powerSettings) {
                    this.dcVoltage = powerSettings.voltage;
                    this.dcCurrent = powerSettings.frequency;
                }
                break;
            case 32:
                ConfigItem.ConfigItemList configInfoList = envelope.getStatus().getConfigItemList();
                if (null != configInfoList) {
                    // Only the first item with id 6 is reported; its value becomes the kinds
                    // passed to reportStatistics.
                    for (index = 0; index < configInfoList.items.length; index++) {
                        if (configInfoList.items[index].id == 6) {
                            reportStatistics(configInfoList.items[index].value);
                            break;
                        }
                    }
                }

                break;
            case 27:
                // The AC lock flag is only stored for the settings screen; the AC option view is
                // not changed here.
                AutoCloseValue autoCloseAcValue = envelope.getStatus().getAutoClose();
                if (autoCloseAcValue != null) {
                    acLocked = autoCloseAcValue.enabled;
                }
                break;

            // Reply 23 reacts only to an open count-down (mode 3): the option is selected and
            // shows the minutes as HH:MM. Any other mode leaves it unselected.
            case 23: {
                TimePlan chargeTarget = envelope.getStatus().getTimePlan();
                acOption.setSelected(false);
                if (null != chargeTarget && chargeTarget.mode == 3) {
                    acOption.setSelected(true);
                    acOption.setDDesc(formatDuration(chargeTarget.minutes));
                }
            }
            break;
            // Reply 21 handles DC the same way, but it puts the raw minutes into the plain
            // description through setDesc instead of the formatted one.
            case 21: {
                TimePlan chargeTarget = envelope.getStatus().getTimePlan();
                dcOption.setSelected(false);
                if (null != chargeTarget && chargeTarget.mode == 3) {
                    dcOption.setSelected(true);
                    dcOption.setDesc(String.valueOf(chargeTarget.minutes));
                }
            }
            break;
            case 34:
                ScreenAutoCloseValue screenAutoCloseValue = envelope.getStatus().getScreenAutoCloseValue();
                if (screenAutoCloseValue != null) {
                    reportEnabled = screenAutoCloseValue.screenCloseTime;
                }
                break;
            case 2:
                FirmwareInfo info = envelope.getStatus().getFirmwareInfo();
                if (info != null) {
                    // The firmware version goes into the local device record, and a new record
                    // keyed by this device's id is created when none exists yet.
                    DBDeviceInfo deviceInfo = deviceManager.getDeviceInfo(getPluginDeviceId());
                    if (null == deviceInfo) {
                        deviceInfo = new DBDeviceInfo();
                        deviceInfo.setDeviceId(getPluginDeviceId());
                    }
                    deviceInfo.setFWversion(info.version);
                    deviceManager.saveDeviceInfo(deviceInfo);
                }
                break;
            case 1: {

                // Stamped before the command check, so the timer backs off even for replies whose
                // redraw is skipped.
                lastUpdateTime = System.currentTimeMillis();

                // ignore status pushes that arrive right after a local command
                if (System.currentTimeMillis() - lastCommandTime <= 1500) {
                    break;
                }

                LogUtils.d("---------showAction:1");

                if (null == envelope.getStatus().getDeviceStatus()) {
                    break;
                }

                DeviceStatus deviceStatus = envelope.getStatus().getDeviceStatus();

                // A nonzero code shows the issue label and keeps the code; a zero code only hides
                // the label.
                if (deviceStatus.errorCode != 0) {
                    faultCode = deviceStatus.errorCode;
                    issueView.setVisibility(View.VISIBLE);
                } else {
                    issueView.setVisibility(View.GONE);
                }

                TimePlan acChargeTarget = deviceStatus.timePlanAc;
                // Both options are reset to unselected with the "unset" text before being rebuilt.
                // A missing charge target or BatteryInfo therefore leaves them blank instead of
                // stale.
                acOption.setSelected(false);
                acOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));

                TimePlan dcChargeTarget = deviceStatus.timePlanDc;
                dcOption.setSelected(false);
                dcOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));


                // The seek bar follows the device only while the user is not dragging it.
                BatteryLevel batteryLevelStatus = deviceStatus.batteryLevel;
                if (batteryLevelStatus != null && !userTracking) {
                    batterySeekBar.setProgress(batteryLevelStatus.percent);
                }

                AutoCloseValue quickChargeValue = deviceStatus.superCharge;
                if (null != quickChargeValue) {
                    quickOption.setSelected(quickChargeValue.enabled);
                }

                BatteryInfo acDcInfo = deviceStatus.battery;

                if (null != acDcInfo) {
                    // level drives the big number and the ring. acState and dcState take the
                    // device's values so that later taps choose the right action.
                    int batteryValue = acDcInfo.level;
                    totalBatteryText.setText(String.valueOf(batteryValue));
                    totalBatteryUnitText.setVisibility(View.VISIBLE);
                    progressView.setProgress(batteryValue);
                    this.acState = acDcInfo.acOutputState;
                    this.dcState = acDcInfo.dcOutputState;

                    // AC on: shows the AC wattage and the discharge time, plus a close count-down
                    // (mode 4) if one is set. The ring colour chosen here is provisional, because
                    // it is chosen again after both outputs.
                    if (isAcOutputOn(acDcInfo)) {
                        batteryTimeText.setText(getString(R.string.ps_available_time, formatDurationCapped(acDcInfo.discharge.minutes, 99)));
                        batteryTimeText.setVisibility(View.VISIBLE);
                        acNumText.setText(String.valueOf(acDcInfo.discharge.acWatt));
                        acUnitText.setVisibility(View.VISIBLE);
                        progressView.setProgressColor(ResourcesCompat.getColor(getResources(), R.color.pb_battery_normal, null));
                        if (batteryValue <= 20) {
                            progressView.setProgressColor(ResourcesCompat.getColor(getResources(), R.color.pb_battery_low, null));
                        }
                        if (acChargeTarget != null && acChargeTarget.mode == 4) {
                            String ds = formatDuration(acChargeTarget.minutes);
                            if (!TextUtils.isEmpty(ds)) {
                                acOption.setDDesc(getString(R.string.ps_count_down_close, ds));
                            } else {
                                acOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
                            }
                        }
                        acOption.setSelected(true);
                    } else {
                        // AC off: placeholder wattage, plus an open count-down (mode 3) if one is
                        // set; otherwise the unset text.
                        acNumText.setText(getString(R.string.ps_power_default));
                        acUnitText.setVisibility(View.GONE);
                        acOption.setSelected(false);
                        if (acChargeTarget != null && acChargeTarget.mode == 3) {
                            acOption.setDDesc(getString(R.string.ps_count_down_open, formatDuration(acChargeTarget.minutes)));
                        } else {
                            acOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
                        }
                    }

                    if (isDcOutputOn(acDcInfo)) {
                        // Same as the AC branch for DC. When both outputs are on, both write the
                        // same discharge time.
                        batteryTimeText.setText(getString(R.string.ps_available_time, formatDurationCapped(acDcInfo.discharge.minutes, 99)));
                        batteryTimeText.setVisibility(View.VISIBLE);
                        dcNumText.setText(String.valueOf(acDcInfo.discharge.dcWatt));
                        dcUnitText.setVisibility(View.VISIBLE);
                        progressView.setProgressColor(ResourcesCompat.getColor(getResources(), R.color.pb_battery_normal, null));
                        dcOption.setSelected(true);
                        if (dcChargeTarget != null && dcChargeTarget.mode == 4) {
                            String ds = formatDuration(dcChargeTarget.minutes);
                            if (!TextUtils.isEmpty(ds)) {
                                dcOption.setDDesc(getString(R.string.ps_count_down_close, ds));
                            } else {
                                dcOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
                            }
                        }
                    } else {
                        dcNumText.setText(getString(R.string.ps_power_default));
                        dcUnitText.setVisibility(View.GONE);
                        dcOption.setSelected(false);
                        if (dcChargeTarget != null && dcChargeTarget.mode == 3) {
                            dcOption.setDDesc(getString(R.string.ps_count_down_open, formatDuration(dcChargeTarget.minutes)));
                        } else {
                            dcOption.setDDesc(getString(R.string.ps_dis_charger_time_unset));
                        }
                    }

                    // Final colour by level: 20 or below is low, so 20 shows as low and 21 as
                    // normal. The charging branch below may still replace it.
                    if (batteryValue <= 20) {
                        progressView.setProgressColor(ResourcesCompat.getColor(getResources(), R.color.pb_battery_low, null));
                    } else {
                        progressView.setProgressColor(ResourcesCompat.getColor(getResources(), R.color.pb_battery_normal, null));
                    }


                    // Charging overrides both the colour and the time text. With any output on it
                    // shows the discharge time; otherwise it shows charge.minutes, so charging
                    // with both outputs off and 130 minutes shows "02:10".
                    if (isCharging(acDcInfo)) {
                        chargingImage.setVisibility(View.VISIBLE);

                        if (quickChargeValue != null && quickChargeValue.enabled) {
                            chargingImage.setImageResource(R.drawable.ps_ic_quick_charing);
                        } else {
                            chargingImage.setImageResource(R.drawable.ps_ic_normal_charging);
                        }

                        progressView.setProgressColor(ResourcesCompat.getColor(getResources(), R.color.pb_battery_changing, null));
                        setChargerViewsVisible(true);
                        acPowerText.setText(String.valueOf(acDcInfo.charge.acWatt));
                        carPowerText.setText(String.valueOf(acDcInfo.charge.dcWatt));
                        acDisconnectText.setVisibility(View.GONE);
                        carDisconnectText.setVisibility(View.GONE);
                        if (isDcOutputOn(acDcInfo) || isAcOutputOn(acDcInfo)) {
                            batteryTimeText.setText(getString(R.string.ps_available_time, formatDurationCapped(acDcInfo.discharge.minutes, 99)));
                        } else {
                            batteryTimeText.setText(getString(R.string.ps_left_time, formatDurationCapped(acDcInfo.charge.minutes, 99)));
                        }
                        batteryTimeText.setVisibility(View.VISIBLE);
                        // AC charger side: when acChargeState is not 1, the disconnect label
                        // replaces the wattage, and INVISIBLE keeps the wattage's space in the
                        // layout.
                        if (!isQuickChargeLinked(acDcInfo)) {
                            acDisconnectText.setVisibility(View.VISIBLE);
                            acPowerText.setVisibility(View.INVISIBLE);
                            acPowerUnitText.setVisibility(View.GONE);
                        }

                        // The car charger side follows dcChargeState the same way through
                        // isQuickCharging.
                        if (!isQuickCharging(acDcInfo)) {
                            carPowerUnitText.setVisibility(View.GONE);
                            carPowerText.setVisibility(View.INVISIBLE);
                            carDisconnectText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        setChargerViewsVisible(false);
                    }


                    // With both outputs off and no charging there is no time to show, so any
                    // earlier time text is hidden.
                    if (!isAcOutputOn(acDcInfo) && !isDcOutputOn(acDcInfo) && !isCharging(acDcInfo)) {
                        batteryTimeText.setVisibility(View.GONE);
                    }

                }

                // Power is handled last. When the device reports itself off,
                // setControlsEnabled(false) wipes everything drawn above, and the light is synced
                // from the solar field only while the device is on.
                AutoCloseValue autoCloseValue = deviceStatus.power;
                if (null != autoCloseValue) {
                    statusText2.setSelected(autoCloseValue.enabled);
                    statusText2.setText(getString(autoCloseValue.enabled ? R.string.ps_close_device : R.string.ps_open_device));
                    setControlsEnabled(autoCloseValue.enabled);

                    if (autoCloseValue.enabled) {
                        SolarInfo solarInfo = deviceStatus.solar;
                        if (solarInfo != null) {
                            if (solarInfo.mode == 2) {
                                this.lightText.setCompoundDrawables(lightSosIcon, null, null, null);
                            }
                            if (solarInfo.mode == 1) {
                                this.lightText.setCompoundDrawables(lightIcon, null, null, null);
                                lightText.setSelected(true);
                            }
                            if (solarInfo.mode == 0) {
                                this.lightText.setCompoundDrawables(lightIcon, null, null, null);
                                lightText.setSelected(false);
                            }
                            this.lightMode = solarInfo.mode;
                        } else {
                            // Without solar info the stored mode falls back to 0, so the next tap
                            // on the light sends mode 1.
                            this.lightMode = 0;
                        }
                    }
                }
            }
            break;
        }
    }


    /**
     * An output counts as on only when discharge is present and its state is 0. The callers then
     * read discharge without a further null check.
     */
    boolean isAcOutputOn(BatteryInfo acDcInfo) {
        return acDcInfo.discharge != null && acDcInfo.acOutputState == 0;
    }

    /**
     * True when charge is present and acChargeState is 1; onResponse2 uses it for the AC charger
     * side of the charging view.
     */
    boolean isQuickChargeLinked(BatteryInfo acDcInfo) {
        return acDcInfo.charge != null && acDcInfo.acChargeState == 1;
    }

    /**
     * Charging requires charge plus either acChargeState 1 or dcChargeState 1. The charging branch
     * relies on that non-null charge when it reads acWatt, dcWatt and minutes.
     */
    boolean isCharging(BatteryInfo acDcInfo) {
        return acDcInfo.charge != null && (acDcInfo.acChargeState == 1 || acDcInfo.dcChargeState == 1);
    }

    /**
     * True when charge is present and dcChargeState is 1; it drives the car charger side of the
     * charging view.
     */
    boolean isQuickCharging(BatteryInfo acDcInfo) {
        return acDcInfo.charge != null && (acDcInfo.dcChargeState == 1);
    }

    /**
     * DC counterpart of isAcOutputOn: true when discharge is present and dcOutputState is 0, so
     * callers can read discharge.dcWatt and minutes after it.
     */
    boolean isDcOutputOn(BatteryInfo acDcInfo) {
        return acDcInfo.discharge != null && acDcInfo.dcOutputState == 0;
    }

}
