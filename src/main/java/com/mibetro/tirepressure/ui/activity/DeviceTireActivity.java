/*
 * Shows the sensor ID bound to each of a car's four tire positions, reads them from the device
 * over BLE, and lets the user learn a new ID for one wheel or exchange the sensors of two wheels.
 * At startup loadSensorIds chains four read commands and then fills the ID labels; each successful
 * read is also stored in deviceInfo through DeviceManager. The four SensorID fields are the shared
 * state that the read, learn and exchange flows all update and redraw from. Learning runs onClick,
 * then the help activity, then onActivityResult, the input dialog, showLearnConfirm and
 * learnSensor. Exchanging runs onClick, the list dialog, showExchangeConfirm and exchangeSensors.
 * selectedTag carries the chosen wheel and button across these steps.
 */
package com.mibetro.tirepressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.InputDialog;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleCallbacks;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.SensorID;
import com.mibetro.tirepressure.ui.view.ListSelectDialog;
import com.inuker.bluetooth.library.utils.ByteUtils;

import app.tirepressure.device.BleCommandUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceTireActivity extends BaseDeviceConnectActivity implements View.OnClickListener {
    /**
     * Button tags for the learn and exchange buttons of each wheel. initViews sets them on the
     * views, and onClick switches on them. The one last clicked is kept in selectedTag for the
     * steps that follow.
     */
    private static final int TAG_LF_LEARN = 1;
    private static final int TAG_LF_EXCHANGE = 2;
    private static final int TAG_LR_LEARN = 3;
    private static final int TAG_LR_EXCHANGE = 4;
    private static final int TAG_RF_LEARN = 5;
    private static final int TAG_RF_EXCHANGE = 6;
    private static final int TAG_RR_LEARN = 7;
    private static final int TAG_RR_EXCHANGE = 8;

    /**
     * Names the pair of wheel fields that exchangeSensors swaps once the device reports a
     * successful exchange. The six values cover every pair of the four wheels.
     */
    private static final int SWAP_LF_LR = 1;
    private static final int SWAP_LF_RF = 2;
    private static final int SWAP_LF_RR = 3;
    private static final int SWAP_LR_RF = 4;
    private static final int SWAP_LR_RR = 5;
    private static final int SWAP_RF_RR = 6;

    /**
     * Position code of the left front wheel, the same 1 that the LF read command and learnSensor
     * use.
     */
    private static final int POSITION_LEFT_FRONT = 1;

    /**
     * Set when a read step fails or its response cannot be parsed. The next loadSensorIds call
     * sees it, shows the full-screen error and ends the read chain.
     */
    private boolean netError;
    /**
     * Tag of the last clicked button. It is read again after the help activity returns, by
     * learnSensor and its callback, and by the exchange confirm listener. That is how those later
     * steps know which wheel was chosen.
     */
    private int selectedTag;
    /**
     * Sensor built by learnSensor for the chosen wheel. It is copied into that wheel's field only
     * after the device reports the learn succeeded.
     */
    private SensorID newSensor;
    /**
     * Swap type chosen in the exchange list's confirm listener and handed on to
     * showExchangeConfirm.
     */
    private int pendingSwapType;

    private View tireContentView;

    private View leftFrontView;
    private View leftRearView;
    private View rightFrontView;
    private View rightRearView;
    private TextView leftFrontIdView;
    private TextView leftFrontLearnButton;
    private TextView leftFrontExchangeButton;
    private TextView leftRearIdView;
    private TextView leftRearLearnButton;
    private TextView leftRearExchangeButton;
    private TextView rightFrontIdView;
    private TextView rightFrontLearnButton;
    private TextView rightFrontExchangeButton;
    private TextView rightRearIdView;
    private TextView rightRearLearnButton;
    private TextView rightRearExchangeButton;

    /**
     * Current sensor of each wheel. Each stays null until its read succeeds, because parseSensorId
     * can return null, and isSensorIdEmpty treats null as no sensor.
     */
    private SensorID leftFrontSensor;
    private SensorID leftRearSensor;
    private SensorID rightFrontSensor;
    private SensorID rightRearSensor;

    private DeviceManager deviceInfoManager;
    /**
     * Stored record for this device. It receives each wheel's hex ID and is saved after every
     * change.
     */
    private DBDeviceInfo deviceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_tire);
        setTitle(R.string.tp_device_setting_tire);

        // Uses the stored record if there is one; otherwise it starts a new record keyed by this
        // device's ID, so the later setters always have an object to write into.
        deviceInfoManager = DeviceManager.getInstance(this);
        deviceInfo = deviceInfoManager.getDeviceInfo(getPluginDeviceId());
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getPluginDeviceId());
        }
        // Must run before loadTireData, because the read chain writes into the ID views found
        // here.
        initViews();
        loadTireData();
    }

    private void loadTireData() {
        // The loading indicator is hidden by loadSensorIds when the chain ends, either at the
        // error branch or after the fourth step.
        showLoading();
        loadSensorIds(0);
    }

    private void initViews(){
        // Each wheel container uses the same child IDs, so every label and button is looked up
        // inside its own container rather than on the activity.
        tireContentView= findViewById(R.id.tp_tire_content);
        leftFrontView = findViewById(R.id.car_left_front);
        leftRearView = findViewById(R.id.car_left_rear);
        rightFrontView = findViewById(R.id.car_right_front);
        rightRearView = findViewById(R.id.car_right_rear);

        leftFrontIdView = leftFrontView.findViewById(R.id.tp_sensor_id);
        leftFrontLearnButton = leftFrontView.findViewById(R.id.tp_tire_learn);
        leftFrontExchangeButton = leftFrontView.findViewById(R.id.tp_tire_exchange);

        // The Integer tag is what onClick casts and switches on, so every view that registers this
        // listener must carry one of the TAG values.
        leftFrontLearnButton.setTag(TAG_LF_LEARN);
        leftFrontLearnButton.setOnClickListener(this);
        leftFrontExchangeButton.setTag(TAG_LF_EXCHANGE);
        leftFrontExchangeButton.setOnClickListener(this);

        leftRearIdView = leftRearView.findViewById(R.id.tp_sensor_id);
        leftRearLearnButton = leftRearView.findViewById(R.id.tp_tire_learn);
        leftRearExchangeButton = leftRearView.findViewById(R.id.tp_tire_exchange);

        leftRearLearnButton.setTag(TAG_LR_LEARN);
        leftRearLearnButton.setOnClickListener(this);
        leftRearExchangeButton.setTag(TAG_LR_EXCHANGE);
        leftRearExchangeButton.setOnClickListener(this);

        rightFrontIdView = rightFrontView.findViewById(R.id.tp_sensor_id);
        rightFrontLearnButton = rightFrontView.findViewById(R.id.tp_tire_learn);
        rightFrontExchangeButton = rightFrontView.findViewById(R.id.tp_tire_exchange);

        rightFrontLearnButton.setTag(TAG_RF_LEARN);
        rightFrontLearnButton.setOnClickListener(this);
        rightFrontExchangeButton.setTag(TAG_RF_EXCHANGE);
        rightFrontExchangeButton.setOnClickListener(this);

        rightRearIdView = rightRearView.findViewById(R.id.tp_sensor_id);
        rightRearLearnButton = rightRearView.findViewById(R.id.tp_tire_learn);
        rightRearExchangeButton = rightRearView.findViewById(R.id.tp_tire_exchange);

        rightRearLearnButton.setTag(TAG_RR_LEARN);
        rightRearLearnButton.setOnClickListener(this);
        rightRearExchangeButton.setTag(TAG_RR_EXCHANGE);
        rightRearExchangeButton.setOnClickListener(this);
    }

    // An ID that is missing, not 4 bytes long, all 0x00 or all 0xFF counts as no sensor bound.
    private boolean isSensorIdEmpty(SensorID sensor) {
        // A wrong length counts as empty too, so IDs of any other size are shown as unbound.
        if (sensor == null || sensor.getID() == null || sensor.getID().length != 4) {
            return true;
        }
        byte[] bytes = sensor.getID();
        // The & 0xFF turns each signed byte into the range 0..255 before comparing. For example,
        // byte 0xFF is -1 in Java, and -1 & 0xFF gives 255, which matches the check below.
        if ((bytes[0] & 0xFF) == 0 && (bytes[1] & 0xFF) == 0 && (bytes[2] & 0xFF) == 0 && (bytes[3] & 0xFF) == 0) {
            return true;
        }
        if ((bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFF && (bytes[2] & 0xFF) == 0xFF && (bytes[3] & 0xFF) == 0xFF) {
            return true;
        }
        return false;
    }

    // Reads the four sensor IDs one after another (LF, LR, RF, RR), then shows the result.
    public void loadSensorIds(final int step) {
        // The error check runs before the step check. After any failed step, the step+1 call lands
        // here and stops, so step 4 is only reached when all four reads succeeded.
        if(netError){
            hideLoading();
            tireContentView.setVisibility(View.GONE);
            showFullscreenErrorMessage(ContextCompat.getDrawable(this, R.mipmap.ic_base_net_error), getString(R.string.tp_device_setting_net_fail));
            return;
        }

        // Only reached after the fourth read succeeds. All four labels are filled at once, with
        // the empty-ID text for any sensor that isSensorIdEmpty rejects.
        if (step > 3) {
            hideLoading();
            tireContentView.setVisibility(View.VISIBLE);
            leftFrontIdView.setText(isSensorIdEmpty(leftFrontSensor)
                    ? getString(R.string.tp_device_tire_id_empty)
                    : leftFrontSensor.getIDHexString());

            leftRearIdView.setText(isSensorIdEmpty(leftRearSensor)
                    ? getString(R.string.tp_device_tire_id_empty)
                    : leftRearSensor.getIDHexString());

            rightFrontIdView.setText(isSensorIdEmpty(rightFrontSensor)
                    ? getString(R.string.tp_device_tire_id_empty)
                    : rightFrontSensor.getIDHexString());

            rightRearIdView.setText(isSensorIdEmpty(rightRearSensor)
                    ? getString(R.string.tp_device_tire_id_empty)
                    : rightRearSensor.getIDHexString());
            return;
        }
        // Each step sends one read and calls the next step only from inside its callback. So only
        // one read is outstanding at a time, and the order is always LF, LR, RF, RR.
        if (step == 0) {
            // Position code 1 reads the left front sensor. The later steps use 4 for left rear, 2
            // for right front and 3 for right rear, the same codes that learnSensor assigns.
            sendCommand(BleCommandUtil.buildReadSensorIdCommand((byte) 1), new BleCallbacks.BleResponseCallback<byte[]>() {
                @Override
                public void onError(int code, String msg) {
                    netError=true;
                    loadSensorIds(step + 1);
                }

                @Override
                public void onResponse(byte[] response) {
                    // A response that does not parse counts like a transport error. A good one is
                    // saved straight away, so wheels read before a later failure stay stored.
                    leftFrontSensor = BleCommandUtil.parseSensorId(response);
                    if (leftFrontSensor == null) {
                        netError=true;
                    } else {
                        deviceInfo.setLFSensorId(leftFrontSensor.getIDHexString());
                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                    }
                    loadSensorIds(step + 1);
                }

                @Override
                public boolean isAlive() {
                    // Reports whether the activity has not yet been destroyed, for whatever
                    // delivers this callback to check.
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }
            });
        } else if (step == 1) {
            sendCommand(BleCommandUtil.buildReadSensorIdCommand((byte) 4), new BleCallbacks.BleResponseCallback<byte[]>() {
                @Override
                public void onError(int code, String msg) {
                    netError=true;
                    loadSensorIds(step + 1);
                }

                @Override
                public void onResponse(byte[] response) {
                    leftRearSensor = BleCommandUtil.parseSensorId(response);
                    if (leftRearSensor == null) {
                        netError=true;
                    } else {
                        deviceInfo.setLRSensorId(leftRearSensor.getIDHexString());
                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                    }
                    loadSensorIds(step + 1);
                }

                @Override
                public boolean isAlive() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }
            });
        }else if (step == 2) {
            sendCommand(BleCommandUtil.buildReadSensorIdCommand((byte) 2), new BleCallbacks.BleResponseCallback<byte[]>() {
                @Override
                public void onError(int code, String msg) {
                    netError=true;
                    loadSensorIds(step + 1);
                }

                @Override
                public void onResponse(byte[] response) {
                    rightFrontSensor = BleCommandUtil.parseSensorId(response);
                    if (rightFrontSensor == null) {
                        netError=true;
                    } else {
                        deviceInfo.setRFSensorId(rightFrontSensor.getIDHexString());
                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                    }
                    loadSensorIds(step + 1);
                }

                @Override
                public boolean isAlive() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }
            });
        } else if (step == 3) {
            sendCommand(BleCommandUtil.buildReadSensorIdCommand((byte) 3), new BleCallbacks.BleResponseCallback<byte[]>() {
                @Override
                public void onError(int code, String msg) {
                    netError=true;
                    loadSensorIds(step + 1);
                }

                @Override
                public void onResponse(byte[] response) {
                    rightRearSensor = BleCommandUtil.parseSensorId(response);
                    if (rightRearSensor == null) {
                        netError=true;
                    } else {
                        deviceInfo.setRRSensorId(rightRearSensor.getIDHexString());
                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                    }
                    loadSensorIds(step + 1);
                }

                @Override
                public boolean isAlive() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Stored before the dialog or activity opens, because the result arrives in later
        // callbacks that no longer have the clicked view.
        selectedTag = (Integer) v.getTag();
        switch ((Integer) v.getTag()) {
            case TAG_LF_LEARN:
            case TAG_LR_LEARN:
            case TAG_RF_LEARN:
            case TAG_RR_LEARN:
                // Request code 1 is the one onActivityResult checks before opening the ID input
                // dialog.
                startActivityForResult(newIntentForDevice(DeviceEnterHelpActivity.class), 1);
                break;
            case TAG_LF_EXCHANGE:
            case TAG_LR_EXCHANGE:
            case TAG_RF_EXCHANGE:
            case TAG_RR_EXCHANGE:
                // carWheel holds the labels and sensorIDList holds the sensors, in the same order,
                // so the index selected in the dialog picks the matching sensor. Each list covers
                // the other three wheels; for LF the order is RF, LR, RR.
                List<String> carWheel = new ArrayList<>();
                final List<SensorID> sensorIDList = new ArrayList<>();
                if (selectedTag == TAG_LF_EXCHANGE) {
                    carWheel.add(getString(R.string.tp_device_tire_rf, isSensorIdEmpty(rightFrontSensor)
                            ? getString(R.string.tp_device_tire_id_unbind)
                            : rightFrontSensor.getIDHexString()));
                    sensorIDList.add(rightFrontSensor);
                    carWheel.add(getString(R.string.tp_device_tire_lr, isSensorIdEmpty(leftRearSensor)
                            ? getString(R.string.tp_device_tire_id_unbind)
                            : leftRearSensor.getIDHexString()));
                    sensorIDList.add(leftRearSensor);
                    carWheel.add(getString(R.string.tp_device_tire_rr, isSensorIdEmpty(rightRearSensor)
                            ? getString(R.string.tp_device_tire_id_unbind)
                            : rightRearSensor.getIDHexString()));
                    sensorIDList.add(rightRearSensor);
                } else if (selectedTag == TAG_LR_EXCHANGE) {
                    carWheel.add(getString(R.string.tp_device_tire_lf, isSensorIdEmpty(leftFrontSensor)
                            ? getString(R.string.tp_device_tire_id_unbind)
                            : leftFrontSensor.getIDHexString()));
                    sensorIDList.add(leftFrontSensor);
                    carWheel.add(getString(R.string.tp_device_tire_rf, isSensorIdEmpty(rightFrontSensor)
                            ? getString(R.string.tp_device_tire_id_unbind)
                            : rightFrontSensor.getIDHexString()));
                    sensorIDList.add(rightFrontSensor);
                    carWheel.add(getString(R.string.tp_device_tire_rr, isSensorIdEmpty(rightRearSensor)
                            ? getString(R.string.tp_device_tire_id_unbind)
                            : rightRearSensor.getIDHexString()));
                    sensorIDList.add(rightRearSensor);
                } else if (selectedTag == TAG_RF_EXCHANGE) {
                    carWheel.add(getString(R.string.tp_device_tire_lf, isSensorIdEmpty(leftFrontSensor)
                            ? getString(R.string.tp_device_tire_id_unbind)
                            : leftFrontSensor.getIDHexString()));
                    sensorIDList.add(leftFrontSensor);
                    carWheel.add(getString(R.string.tp_device_tire_lr, isSensorIdEmpty(leftRearSensor)
                            ? getString(R.string.tp_device_tire_id_unbind)
                            : leftRearSensor.getIDHexString()));
                    sensorIDList.add(leftRearSensor);
                    carWheel.add(getString(R.string.tp_device_tire_rr, isSensorIdEmpty(rightRearSensor)
                            ? getString(R.string.tp_device_tire_id_unbind)
                            : rightRearSensor.getIDHexString()));
                    sensorIDList.add(rightRearSensor);
                } else if (selectedTag == TAG_RR_EXCHANGE) {
                    carWheel.add(getString(R.string.tp_device_tire_lf, isSensorIdEmpty(leftFrontSensor)
                            ? getString(R.string.tp_device_tire_id_unbind)
                            : leftFrontSensor.getIDHexString()));
                    sensorIDList.add(leftFrontSensor);
                    carWheel.add(getString(R.string.tp_device_tire_rf, isSensorIdEmpty(rightFrontSensor)
                            ? getString(R.string.tp_device_tire_id_unbind)
                            : rightFrontSensor.getIDHexString()));
                    sensorIDList.add(rightFrontSensor);
                    carWheel.add(getString(R.string.tp_device_tire_lr, isSensorIdEmpty(leftRearSensor)
                            ? getString(R.string.tp_device_tire_id_unbind)
                            : leftRearSensor.getIDHexString()));
                    sensorIDList.add(leftRearSensor);
                }

                final ListSelectDialog dialog = new ListSelectDialog(this);
                dialog.setTitleText(getString(R.string.tp_device_tire_exchange_quest));
                dialog.setItems(carWheel, 1);
                dialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // Positions: 1 = LF, 2 = RF, 3 = RR, 4 = LR; the swap type tells which fields to exchange on success.
                            SensorID sensorID = sensorIDList.get(dialog.getSelectedIndex());
                            if (selectedTag == TAG_LF_EXCHANGE) {
                                if (sensorID.getPosition() == 2) {
                                    pendingSwapType = SWAP_LF_RF;
                                } else if (sensorID.getPosition() == 3) {
                                    pendingSwapType = SWAP_LF_RR;
                                } else if (sensorID.getPosition() == 4) {
                                    pendingSwapType = SWAP_LF_LR;
                                }
                                // The positions are swapped before the confirm dialog, so the
                                // exchange command sends each sensor with its new wheel. A cancel,
                                // a refusal from the device or an error swaps them back.
                                byte pos = leftFrontSensor.getPosition();
                                leftFrontSensor.setPosition(sensorID.getPosition());
                                sensorID.setPosition(pos);
                                showExchangeConfirm(leftFrontSensor, sensorID, pendingSwapType);
                            } else if (selectedTag == TAG_LR_EXCHANGE) {
                                // The left rear branch compares against the named constant, which
                                // holds the same value 1 that the other branches use for LF.
                                if (sensorID.getPosition() == POSITION_LEFT_FRONT) {
                                    pendingSwapType = SWAP_LF_LR;
                                } else if (sensorID.getPosition() == 2) {
                                    pendingSwapType = SWAP_LR_RF;
                                } else if (sensorID.getPosition() == 3) {
                                    pendingSwapType = SWAP_LR_RR;
                                }
                                byte pos = leftRearSensor.getPosition();
                                leftRearSensor.setPosition(sensorID.getPosition());
                                sensorID.setPosition(pos);
                                showExchangeConfirm(leftRearSensor, sensorID, pendingSwapType);
                            } else if (selectedTag == TAG_RF_EXCHANGE) {
                                if (sensorID.getPosition() == POSITION_LEFT_FRONT) {
                                    pendingSwapType = SWAP_LF_RF;
                                } else if (sensorID.getPosition() == 3) {
                                    pendingSwapType = SWAP_RF_RR;
                                } else if (sensorID.getPosition() == 4) {
                                    pendingSwapType = SWAP_LR_RF;
                                }
                                byte pos = rightFrontSensor.getPosition();
                                rightFrontSensor.setPosition(sensorID.getPosition());
                                sensorID.setPosition(pos);
                                showExchangeConfirm(rightFrontSensor, sensorID, pendingSwapType);
                            } else if (selectedTag == TAG_RR_EXCHANGE) {
                                if (sensorID.getPosition() == POSITION_LEFT_FRONT) {
                                    pendingSwapType = SWAP_LF_RR;
                                } else if (sensorID.getPosition() == 2) {
                                    pendingSwapType = SWAP_RF_RR;
                                } else if (sensorID.getPosition() == 4) {
                                    pendingSwapType = SWAP_LR_RR;
                                }
                                byte pos = rightRearSensor.getPosition();
                                rightRearSensor.setPosition(sensorID.getPosition());
                                sensorID.setPosition(pos);
                                showExchangeConfirm(rightRearSensor, sensorID, pendingSwapType);
                            }

                        // The list dialog closes once the confirmation dialog has been opened.
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    private void showExchangeConfirm(final SensorID sensor1, final SensorID sensor2, final int swapType) {
        // Both sensors arrive with their positions already swapped. Cancel undoes that, and
        // confirm sends them to the device unchanged.
        ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.tp_device_setting_tire_exchange_confirm));
        dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore the two position codes that were swapped before this dialog was shown.
                byte temp = sensor1.getPosition();
                sensor1.setPosition(sensor2.getPosition());
                sensor2.setPosition(temp);
            }
        });
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swap type decides which two fields exchangeSensors swaps once the device
                // reports success.
                exchangeSensors(sensor1, sensor2, swapType);
            }
        });
        dialog.show();
    }

    private void exchangeSensors(final SensorID sensorID1, final SensorID sensorID2, final int swapType) {
        // The exchange command carries just the two sensors being swapped, each holding its new
        // position code.
        List<SensorID> sensorIDList = new ArrayList<>();
        sensorIDList.add(sensorID1);
        sensorIDList.add(sensorID2);
        showLoading();
        sendCommand(BleCommandUtil.buildExchangeCommand(sensorIDList), new BleCallbacks.BleResponseCallback<byte[]>() {
            @Override
            public void onResponse(byte[] body) {
                hideLoading();
                if (BleCommandUtil.isExchangeSuccess(body)) {
                    // Swapping the fields makes each wheel field refer to the sensor now mounted
                    // there. For SWAP_LF_RR, leftFrontSensor becomes the former RR sensor, which
                    // already carries position 1 from the confirm step.
                    switch (swapType) {
                        case SWAP_LF_LR:
                            SensorID tempLF = leftFrontSensor;
                            leftFrontSensor = leftRearSensor;
                            leftRearSensor = tempLF;
                            break;
                        case SWAP_LF_RF:
                            SensorID tempLFRF = leftFrontSensor;
                            leftFrontSensor = rightFrontSensor;
                            rightFrontSensor = tempLFRF;
                            break;
                        case SWAP_LF_RR:
                            SensorID tempLFRR = leftFrontSensor;
                            leftFrontSensor = rightRearSensor;
                            rightRearSensor = tempLFRR;
                            break;
                        case SWAP_LR_RF:
                            SensorID tempLRRF = leftRearSensor;
                            leftRearSensor = rightFrontSensor;
                            rightFrontSensor = tempLRRF;
                            break;
                        case SWAP_LR_RR:
                            SensorID tempLRRR = leftRearSensor;
                            leftRearSensor = rightRearSensor;
                            rightRearSensor = tempLRRR;
                            break;
                        case SWAP_RF_RR:
                            SensorID tempRFRR = rightFrontSensor;
                            rightFrontSensor = rightRearSensor;
                            rightRearSensor = tempRFRR;
                            break;
                    }

                    // Every wheel is redrawn and stored. A wheel that is empty stores its empty
                    // ID, as the initial read does.
                    if (!isSensorIdEmpty(leftFrontSensor)) {
                        leftFrontIdView.setText(leftFrontSensor.getIDHexString());
                        deviceInfo.setLFSensorId(leftFrontSensor.getIDHexString());
                    } else {
                        leftFrontIdView.setText(getString(R.string.tp_device_tire_id_empty));
                        deviceInfo.setLFSensorId(leftFrontSensor.getIDHexString());
                    }

                    if (!isSensorIdEmpty(leftRearSensor)) {
                        leftRearIdView.setText(leftRearSensor.getIDHexString());
                        deviceInfo.setLRSensorId(leftRearSensor.getIDHexString());
                    } else {
                        leftRearIdView.setText(getString(R.string.tp_device_tire_id_empty));
                        deviceInfo.setLRSensorId(leftRearSensor.getIDHexString());
                    }

                    if (!isSensorIdEmpty(rightFrontSensor)) {
                        rightFrontIdView.setText(rightFrontSensor.getIDHexString());
                        deviceInfo.setRFSensorId(rightFrontSensor.getIDHexString());
                    } else {
                        rightFrontIdView.setText(getString(R.string.tp_device_tire_id_empty));
                        deviceInfo.setRFSensorId(rightFrontSensor.getIDHexString());
                    }

                    if (!isSensorIdEmpty(rightRearSensor)) {
                        rightRearIdView.setText(rightRearSensor.getIDHexString());
                        deviceInfo.setRRSensorId(rightRearSensor.getIDHexString());
                    } else {
                        rightRearIdView.setText(getString(R.string.tp_device_tire_id_empty));
                        deviceInfo.setRRSensorId(rightRearSensor.getIDHexString());
                    }

                    // One save stores all four IDs after every wheel has been written.
                    deviceInfoManager.saveDeviceInfo(deviceInfo);

                    showSnack(getString(R.string.tp_device_setting_tire_exchange_success));
                } else {
                    // Undo the position swap made before sending
                    byte temp = sensorID1.getPosition();
                    sensorID1.setPosition(sensorID2.getPosition());
                    sensorID2.setPosition(temp);
                    showSnack(getString(R.string.tp_device_setting_tire_exchange_fail));
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();
                // A transport error undoes the position swap the same way a refused exchange does.
                // This keeps each sensor object's position in step with the wheel field that holds
                // it.
                byte temp = sensorID1.getPosition();
                sensorID1.setPosition(sensorID2.getPosition());
                sensorID2.setPosition(temp);
                showSnack(getString(R.string.tp_device_setting_tire_exchange_fail));
            }

            @Override
            public boolean isAlive() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the learn flow uses request code 1, and the input dialog opens only when the help
        // activity returns RESULT_OK.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            InputDialog dialog = new InputDialog(this);
            dialog.setTitle(getResources().getString(R.string.tp_device_setting_tire_learn_edit_tip));
            // Minimum and maximum are both 8 characters, which is two hex digits for each of the
            // four ID bytes.
            dialog.setMaxLength(8);
            dialog.setMinLength(8);
            dialog.setHint(getResources().getString(R.string.tp_device_setting_tire_learn_edit_hint));
            dialog.setOnInputListener(new InputDialog.OnInputListener() {
                @Override
                public void onInput(String text) {
                    // These two values are the all-0x00 and all-0xFF patterns that isSensorIdEmpty
                    // treats as no sensor. The first check is exact; the second ignores case.
                    if (text.equals("00000000") || "FFFFFFFF".equalsIgnoreCase(text)) {
                        showSnack(getString(R.string.tp_device_setting_tire_learn_write_illegal));
                        return;
                    }
                    // Reject input that is not valid hex
                    int length = text.length();
                    // res is only filled to test parsing. For "1A2B3C4D" the loop parses "1A",
                    // "2B", "3C" and "4D" into res[0] to res[3], and the text itself is what goes
                    // on to showLearnConfirm.
                    byte[] res = new byte[(length + 1) / 2];
                    int i = 0;
                    while (i < length) {
                        int chunkLength = Math.min(2, length - i);
                        try {
                            String hex = text.substring(i, chunkLength + i);
                            res[i / 2] = (byte) Integer.parseInt(hex, 16);
                            i += 2;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            // The first chunk that fails to parse shows the illegal-input message,
                            // and the method returns without opening the confirm dialog.
                            showSnack(getString(R.string.tp_device_setting_tire_learn_write_illegal));
                            return;
                        }
                    }
                    showLearnConfirm(text);
                }
            });
            dialog.show();
        }
    }

    private void showLearnConfirm(final String text) {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.tp_device_setting_tire_learn_confirm));
        // Cancel has no listener, so it changes no state; the wheel fields stay as they are.
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                learnSensor(text);
            }
        });
        dialog.show();
    }

    private void learnSensor(String text) {
        // The learn command always lists the four wheels in the order LF, RF, RR, LR (codes 1, 2,
        // 3, 4), with the chosen wheel's entry replaced by the new sensor. For RR that gives LF,
        // RF, new sensor with code 3, LR.
        List<SensorID> sensorIDList = new ArrayList<>();
        if (selectedTag == TAG_LF_LEARN) {
            newSensor = new SensorID();
            newSensor.setPosition((byte) 1);
            // The typed hex text becomes the new ID bytes; the position code is set just above to
            // the chosen wheel's code.
            newSensor.setID(ByteUtils.hexStringToBytes(text, false));
            sensorIDList.add(newSensor);
            sensorIDList.add(rightFrontSensor);
            sensorIDList.add(rightRearSensor);
            sensorIDList.add(leftRearSensor);
        } else if (selectedTag == TAG_LR_LEARN) {
            newSensor = new SensorID();
            newSensor.setPosition((byte) 4);
            newSensor.setID(ByteUtils.hexStringToBytes(text, false));
            sensorIDList.add(leftFrontSensor);
            sensorIDList.add(rightFrontSensor);
            sensorIDList.add(rightRearSensor);
            sensorIDList.add(newSensor);
        } else if (selectedTag == TAG_RF_LEARN) {
            newSensor = new SensorID();
            newSensor.setPosition((byte) 2);
            newSensor.setID(ByteUtils.hexStringToBytes(text, false));
            sensorIDList.add(leftFrontSensor);
            sensorIDList.add(newSensor);
            sensorIDList.add(rightRearSensor);
            sensorIDList.add(leftRearSensor);
        } else if (selectedTag == TAG_RR_LEARN) {
            newSensor = new SensorID();
            newSensor.setPosition((byte) 3);
            newSensor.setID(ByteUtils.hexStringToBytes(text, false));
            sensorIDList.add(leftFrontSensor);
            sensorIDList.add(rightFrontSensor);
            sensorIDList.add(newSensor);
            sensorIDList.add(leftRearSensor);
        }

        showLoading();
        sendCommand(BleCommandUtil.buildLearnCommand(sensorIDList), new BleCallbacks.BleResponseCallback<byte[]>() {
            @Override
            public void onError(int code, String msg) {
                // On error or refusal, newSensor is never copied into a wheel field, so the old
                // sensor and its label stay as they were.
                hideLoading();
                showSnack(getString(R.string.tp_device_setting_tire_learn_fail));
            }

            @Override
            public void onResponse(byte[] body) {
                hideLoading();
                // On success the chosen wheel field takes the new sensor. Its exchange button is
                // enabled only when the ID is not empty, and only a non-empty ID is saved to the
                // stored record.
                if (BleCommandUtil.isLearnSuccess(body)) {
                    if (selectedTag == TAG_LF_LEARN) {
                        leftFrontSensor = newSensor;
                        if (isSensorIdEmpty(leftFrontSensor)) {
                            leftFrontIdView.setText(getString(R.string.tp_device_tire_id_empty));
                            leftFrontExchangeButton.setEnabled(false);
                        } else {
                            leftFrontIdView.setText(leftFrontSensor.getIDHexString());
                            leftFrontExchangeButton.setEnabled(true);
                            deviceInfo.setLFSensorId(leftFrontSensor.getIDHexString());
                            deviceInfoManager.saveDeviceInfo(deviceInfo);
                        }
                    } else if (selectedTag == TAG_LR_LEARN) {
                        leftRearSensor = newSensor;
                        if (isSensorIdEmpty(leftRearSensor)) {
                            leftRearIdView.setText(getString(R.string.tp_device_tire_id_empty));
                            leftRearExchangeButton.setEnabled(false);
                        } else {
                            leftRearIdView.setText(leftRearSensor.getIDHexString());
                            leftRearExchangeButton.setEnabled(true);
                            deviceInfo.setLRSensorId(leftRearSensor.getIDHexString());
                            deviceInfoManager.saveDeviceInfo(deviceInfo);
                        }
                    } else if (selectedTag == TAG_RF_LEARN) {
                        rightFrontSensor = newSensor;
                        if (isSensorIdEmpty(rightFrontSensor)) {
                            rightFrontIdView.setText(getString(R.string.tp_device_tire_id_empty));
                            rightFrontExchangeButton.setEnabled(false);
                        } else {
                            rightFrontIdView.setText(rightFrontSensor.getIDHexString());
                            rightFrontExchangeButton.setEnabled(true);
                            deviceInfo.setRFSensorId(rightFrontSensor.getIDHexString());
                            deviceInfoManager.saveDeviceInfo(deviceInfo);
                        }
                    } else if (selectedTag == TAG_RR_LEARN) {
                        rightRearSensor = newSensor;
                        if (isSensorIdEmpty(rightRearSensor)) {
                            rightRearIdView.setText(getString(R.string.tp_device_tire_id_empty));
                            rightRearExchangeButton.setEnabled(false);
                        } else {
                            rightRearIdView.setText(rightRearSensor.getIDHexString());
                            rightRearExchangeButton.setEnabled(true);
                            deviceInfo.setRRSensorId(rightRearSensor.getIDHexString());
                            deviceInfoManager.saveDeviceInfo(deviceInfo);
                        }
                    }
                    showSnack(getString(R.string.tp_device_setting_tire_learn_success));
                } else {
                    showSnack(getString(R.string.tp_device_setting_tire_learn_fail));
                }
            }

            @Override
            public boolean isAlive() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }
        });
    }

}
