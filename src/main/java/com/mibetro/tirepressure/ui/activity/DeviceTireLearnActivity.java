/*
 * Reads the four tyre sensor IDs from the connected device over BLE, one after another, saves each
 * to the stored device record, and shows them per wheel. The reads are chained: each BLE callback
 * calls readSensor with the next index, and the step after index 3 fills the ID views. A wheel
 * button toggles learnMode and locks the other three buttons. The confirm action starts
 * DeviceTireLearningActivity with the chosen position (1 LF, 2 RF, 3 LR, 4 RR) and the current IDs
 * in LF, RF, LR, RR order. The learned ID comes back through onActivityResult and replaces that
 * wheel's ID in the view and in memory.
 */
package com.mibetro.tirepressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import app.tirepressure.device.BleCommandUtil;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleCallbacks;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.SensorID;

import java.util.ArrayList;

public class DeviceTireLearnActivity extends BaseDeviceConnectActivity implements View.OnClickListener {

    /**
     * Links startActivityForResult in learnClickListener to the check in onActivityResult.
     */
    private static final int REQUEST_CODE_LEARN = 1;
    /**
     * These are stored as view tags, but onClick dispatches on the view id instead; TAG_LF and
     * TAG_LR also serve as selection positions 1 and 3 in handleLearnSelection.
     */
    private static final int TAG_LF = 0x01;
    private static final int TAG_LR = 0x03;
    private static final int TAG_RF = 0x05;
    private static final int TAG_RR = 0x07;
    private View tireContentView;
    private TextView lfSensorIdView, lrSensorIdView, rfSensorIdView, rrSensorIdView;
    private TextView lfLearnView, lrLearnView, rfLearnView, rrLearnView;
    private View lfContainer, lrContainer, rfContainer, rrContainer;
    private ImageView carBodyImage;

    /**
     * Set by the readSensor callbacks; a wheel whose response does not parse is left null, which
     * also sets netError and keeps the content view hidden.
     */
    private SensorID lfSensorId, rfSensorId, lrSensorId, rrSensorId;
    /**
     * One flag covers all four buttons: while it is set the other three are disabled, so the next
     * click can only come from the selected button, and that click toggles it off.
     */
    private boolean learnMode = false;
    /**
     * Set by any failed or unparsable read; the next readSensor call then shows the error screen
     * instead of sending more reads, so the chain stops at the first failure.
     */
    private boolean netError;
    private DeviceManager deviceInfoManager;
    private DBDeviceInfo deviceInfo;
    /**
     * Reused for every confirm: cleared and refilled before it is passed to the learning screen.
     */
    private ArrayList<String> sensorIdList = new ArrayList<>();
    /**
     * Wheel chosen for learning (1 LF, 2 RF, 3 LR, 4 RR). It is not cleared when learning starts,
     * so onActivityResult still knows which wheel to update.
     */
    private int selectedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_tire_learn_mode);
        setTitle(R.string.tp_device_setting_learn_mode);
        deviceInfoManager = DeviceManager.getInstance(this);
        deviceInfo = deviceInfoManager.getDeviceInfo(getPluginDeviceId());
        // With no stored record, a new one carrying only the device id is made, so the
        // updateDeviceInfo calls in readSensor always have an object to write.
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getPluginDeviceId());
        }
        // Views must be bound before the read chain starts, because both its error branch and its
        // final step write to them.
        initViews();

        startSensorLoad();
    }

    private void startSensorLoad() {
        // Loading stays visible across all four asynchronous reads; only readSensor's error branch
        // or final branch hides it.
        showLoading();
        readSensor(0);
    }

    private void initViews() {
        tireContentView = findViewById(R.id.tp_tire_content);
        lfContainer = findViewById(R.id.car_left_front);
        lrContainer = findViewById(R.id.car_left_rear);
        rfContainer = findViewById(R.id.car_right_front);
        rrContainer = findViewById(R.id.car_right_rear);

        lfSensorIdView = lfContainer.findViewById(R.id.tp_lf_sensor_id);
        lfLearnView = lfContainer.findViewById(R.id.tp_lf_tire_learn);
        lfLearnView.setTag(TAG_LF);
        lfLearnView.setOnClickListener(this);

        lrSensorIdView = lrContainer.findViewById(R.id.tp_lr_sensor_id);
        lrLearnView = lrContainer.findViewById(R.id.tp_lr_tire_learn);
        lrLearnView.setTag(TAG_LR);
        lrLearnView.setOnClickListener(this);

        rfSensorIdView = rfContainer.findViewById(R.id.tp_rf_sensor_id);
        rfLearnView = rfContainer.findViewById(R.id.tp_rf_tire_learn);
        rfLearnView.setTag(TAG_RF);
        rfLearnView.setOnClickListener(this);

        rrSensorIdView = rrContainer.findViewById(R.id.tp_rr_sensor_id);
        rrLearnView = rrContainer.findViewById(R.id.tp_rr_tire_learn);
        rrLearnView.setTag(TAG_RR);
        rrLearnView.setOnClickListener(this);
        carBodyImage = findViewById(R.id.car_body_select);
    }

    /**
     * Counts as no sensor: a null ID, a byte array that is not exactly 4 bytes long, or bytes that
     * are all 0x00 or all 0xFF. For example 00 00 00 00 and FF FF FF FF both show the empty text,
     * while 00 00 00 01 is shown as its hex string.
     */
    private boolean isEmptySensorId(SensorID sensorID) {
        if (sensorID == null || sensorID.getID() == null || sensorID.getID().length != 4) {
            return true;
        }
        byte[] byteArray = sensorID.getID();
        if ((byteArray[0] & 0xff) == 0 && (byteArray[1] & 0xff) == 0 && (byteArray[2] & 0xff) == 0 && (byteArray[3] & 0xff) == 0) {
            return true;
        }
        if ((byteArray[0] & 0xff) == 0xff && (byteArray[1] & 0xff) == 0xff && (byteArray[2] & 0xff) == 0xff && (byteArray[3] & 0xff) == 0xff) {
            return true;
        }
        return false;
    }

    /**
     * Position 0 means the wheel was deselected and hides the confirm action; positions 1 to 4 are
     * recorded and show confirm wired to learnClickListener.
     */
    private void handleLearnSelection(int position) {
        if (position == 0) {
            hideActionButton();
            return;
        }
        selectedPosition = position;
        showActionButton(getString(R.string.confirm), learnClickListener);
    }

    /**
     * Sends the position under "select" and the IDs under "list" in LF, RF, LR, RR order; the
     * learning screen reads that list by index 0 to 3.
     */
    View.OnClickListener learnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = newIntentForDevice(DeviceTireLearningActivity.class);
            intent.putExtra("select", selectedPosition);
            sensorIdList.clear();
            sensorIdList.add(lfSensorId.getIDHexString());
            sensorIdList.add(rfSensorId.getIDHexString());
            sensorIdList.add(lrSensorId.getIDHexString());
            sensorIdList.add(rrSensorId.getIDHexString());
            intent.putStringArrayListExtra("list", sensorIdList);
            startActivityForResult(intent, REQUEST_CODE_LEARN);
            // After 100 ms it resets the selection UI: learnMode goes off, the chosen button's
            // label goes back to unselected, all buttons are enabled again, and the car image and
            // confirm action are hidden. selectedPosition is kept for onActivityResult.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    learnMode = false;
                    //重置按钮状态
                    if (selectedPosition == 1) {
                        lfLearnView.setText(getString(R.string.tp_device_learn_mode_unselect));
                    } else if (selectedPosition == 2) {
                        rfLearnView.setText(getString(R.string.tp_device_learn_mode_unselect));
                    } else if (selectedPosition == 3) {
                        lrLearnView.setText(getString(R.string.tp_device_learn_mode_unselect));
                    } else if (selectedPosition == 4) {
                        rrLearnView.setText(getString(R.string.tp_device_learn_mode_unselect));
                    }
                    lfLearnView.setEnabled(true);
                    rfLearnView.setEnabled(true);
                    lrLearnView.setEnabled(true);
                    rrLearnView.setEnabled(true);
                    carBodyImage.setVisibility(View.GONE);
                    hideActionButton();
                }
            }, 100);
        }
    };

    /**
     * Sends one read per call and calls itself again from that read's callback, so index runs from
     * 0 to 4 and reads never overlap. Indexes 0 to 3 ask for device codes 1, 4, 2 and 3, which are
     * left front, left rear, right front and right rear in the code table below.
     */
    public void readSensor(final int index) {
        // Checked first on every step: after a failure at index 1, the call with index 2 lands
        // here and no later read is sent.
        if (netError) {
            hideLoading();
            tireContentView.setVisibility(View.GONE);
            showFullscreenErrorMessage(ContextCompat.getDrawable(this, R.mipmap.ic_base_net_error), getString(R.string.tp_device_setting_net_fail));
            return;
        }
        // Index 4 is reached only when all four reads succeeded; each wheel shows its hex ID, or
        // the empty text when isEmptySensorId says so.
        if (index > 3) {
            hideLoading();
            tireContentView.setVisibility(View.VISIBLE);
            lfSensorIdView.setText(isEmptySensorId(lfSensorId) ? getString(R.string.tp_device_tire_id_empty) : lfSensorId.getIDHexString());
            lrSensorIdView.setText(isEmptySensorId(lrSensorId) ? getString(R.string.tp_device_tire_id_empty) : lrSensorId.getIDHexString());
            rfSensorIdView.setText(isEmptySensorId(rfSensorId) ? getString(R.string.tp_device_tire_id_empty) : rfSensorId.getIDHexString());
            rrSensorIdView.setText(isEmptySensorId(rrSensorId) ? getString(R.string.tp_device_tire_id_empty) : rrSensorId.getIDHexString());
            return;
        }

//        1	0x01	读左前轮
//        2	0x02	读右前轮
//        3	0x03	读右后轮
//        4	0x04	读左后轮

        switch (index) {
            case 0:
                //先读取 1号胎
                sendCommand(BleCommandUtil.buildReadSensorId((byte) 1), new BleCallbacks.BleResponseCallback<byte[]>() {
                    @Override
                    public void onFailure(int i, String message) {
                        // A transport failure still advances the index, so the next call reaches
                        // the netError branch and shows the error screen.
                        netError = true;
                        readSensor(index + 1);
                    }

                    @Override
                    public void onResponse(byte[] data) {
                        // A null parse result also counts as a failure. On success, the hex ID is
                        // written to the stored record before the next read is sent.
                        lfSensorId = BleCommandUtil.parseSensorId(data);
                        if (lfSensorId == null) {
                            netError = true;
                        } else {
                            deviceInfo.setLFSensorId(lfSensorId.getIDHexString());
                            deviceInfoManager.updateDeviceInfo(deviceInfo);
                        }

                        readSensor(index + 1);
                    }

                    @Override
                    public boolean isActive() {
                        // The callback reports itself active in every lifecycle state except
                        // DESTROYED, paused included.
                        return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                    }
                });
                break;
            case 1:
                // Index 1 asks for code 4, the left rear wheel in the table above.
                sendCommand(BleCommandUtil.buildReadSensorId((byte) 4), new BleCallbacks.BleResponseCallback<byte[]>() {
                    @Override
                    public void onFailure(int i, String message) {
                        netError = true;
                        readSensor(index + 1);
                    }

                    @Override
                    public void onResponse(byte[] data) {
                        lrSensorId = BleCommandUtil.parseSensorId(data);
                        if (lrSensorId == null) {
                            netError = true;
                        } else {
                            deviceInfo.setLRSensorId(lrSensorId.getIDHexString());
                            deviceInfoManager.updateDeviceInfo(deviceInfo);
                        }
                        readSensor(index + 1);
                    }

                    @Override
                    public boolean isActive() {
                        return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                    }
                });
                break;
            case 2:
                // Index 2 asks for code 2, the right front wheel.
                sendCommand(BleCommandUtil.buildReadSensorId((byte) 2), new BleCallbacks.BleResponseCallback<byte[]>() {
                    @Override
                    public void onFailure(int i, String message) {
                        netError = true;
                        readSensor(index + 1);
                    }

                    @Override
                    public void onResponse(byte[] data) {
                        rfSensorId = BleCommandUtil.parseSensorId(data);
                        if (rfSensorId == null) {
                            netError = true;
                        } else {
                            deviceInfo.setRFSensorId(rfSensorId.getIDHexString());
                            deviceInfoManager.updateDeviceInfo(deviceInfo);
                        }
                        readSensor(index + 1);
                    }

                    @Override
                    public boolean isActive() {
                        return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                    }
                });
                break;
            case 3:
                // Index 3 asks for code 3, the right rear wheel; its callbacks call readSensor
                // with index 4, which ends the chain.
                sendCommand(BleCommandUtil.buildReadSensorId((byte) 3), new BleCallbacks.BleResponseCallback<byte[]>() {
                    @Override
                    public void onFailure(int i, String message) {
                        netError = true;
                        readSensor(index + 1);
                    }

                    @Override
                    public void onResponse(byte[] data) {
                        rrSensorId = BleCommandUtil.parseSensorId(data);
                        if (rrSensorId == null) {
                            netError = true;
                        } else {
                            deviceInfo.setRRSensorId(rrSensorId.getIDHexString());
                            deviceInfoManager.updateDeviceInfo(deviceInfo);
                        }

                        readSensor(index + 1);
                    }

                    @Override
                    public boolean isActive() {
                        return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early when the learning screen finished without a result Intent, since there is
        // then no ID to apply.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_LEARN) {
            if (resultCode == RESULT_OK) {
                String id = data.getStringExtra("id");
                // Same 1 to 4 mapping as onClick: 3 is left rear and 4 is right rear. The wheel's
                // sensor takes the learned ID too, so the next learn sends it with the others.
                if (selectedPosition == 1) {
                    lfSensorIdView.setText(id);
                    lfSensorId.setID(ByteUtils.hexStringToBytes(id, false));
                } else if (selectedPosition == 2) {
                    rfSensorIdView.setText(id);
                    rfSensorId.setID(ByteUtils.hexStringToBytes(id, false));
                } else if (selectedPosition == 3) {
                    lrSensorIdView.setText(id);
                    lrSensorId.setID(ByteUtils.hexStringToBytes(id, false));
                } else if (selectedPosition == 4) {
                    rrSensorIdView.setText(id);
                    rrSensorId.setID(ByteUtils.hexStringToBytes(id, false));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The first click on a button selects its wheel and disables the others; a second click on
        // the same button deselects it and enables them again.
        learnMode = !learnMode;
        // The car image shows the chosen wheel only while a selection is active.
        carBodyImage.setVisibility(learnMode ? View.VISIBLE : View.GONE);
        if (view.getId() == R.id.tp_lf_tire_learn) {
            lfLearnView.setText(learnMode ? getString(R.string.tp_device_learn_mode_select) : getString(R.string.tp_device_learn_mode_unselect));
            carBodyImage.setImageResource(R.mipmap.tp_learn_mode_lf);
            rfLearnView.setEnabled(!learnMode);
            lrLearnView.setEnabled(!learnMode);
            rrLearnView.setEnabled(!learnMode);
            // TAG_LF equals 1, the left front position; passing 0 on deselect hides the confirm
            // action.
            handleLearnSelection(learnMode ? TAG_LF : 0);
        } else if (view.getId() == R.id.tp_rf_tire_learn) {
            rfLearnView.setText(learnMode ? getString(R.string.tp_device_learn_mode_select) : getString(R.string.tp_device_learn_mode_unselect));
            carBodyImage.setImageResource(R.mipmap.tp_learn_mode_rf);
            lfLearnView.setEnabled(!learnMode);
            lrLearnView.setEnabled(!learnMode);
            rrLearnView.setEnabled(!learnMode);
            // Right front is position 2, the order used by learnClickListener and
            // onActivityResult.
            handleLearnSelection(learnMode ? 2 : 0);
        } else if (view.getId() == R.id.tp_lr_tire_learn) {
            lrLearnView.setText(learnMode ? getString(R.string.tp_device_learn_mode_select) : getString(R.string.tp_device_learn_mode_unselect));
            carBodyImage.setImageResource(R.mipmap.tp_learn_mode_lr);
            rfLearnView.setEnabled(!learnMode);
            lfLearnView.setEnabled(!learnMode);
            rrLearnView.setEnabled(!learnMode);
            // TAG_LR equals 3, the left rear position.
            handleLearnSelection(learnMode ? TAG_LR : 0);
        } else if (view.getId() == R.id.tp_rr_tire_learn) {
            rrLearnView.setText(learnMode ? getString(R.string.tp_device_learn_mode_select) : getString(R.string.tp_device_learn_mode_unselect));
            carBodyImage.setImageResource(R.mipmap.tp_learn_mode_rr);
            lfLearnView.setEnabled(!learnMode);
            lrLearnView.setEnabled(!learnMode);
            rfLearnView.setEnabled(!learnMode);
            // Right rear is position 4.
            handleLearnSelection(learnMode ? 4 : 0);
        }
    }

}
