/*
 * Runs the learning step for one wheel. It puts the device into learn mode over BLE and waits for
 * a sensor-ID notification. After the user confirms, it writes all four sensor bindings to the
 * device and returns the learned ID to the caller. The caller passes the wheel under "select" (1
 * LF, 2 RF, 3 LR, 4 RR) and the current IDs under "list". learnReady is set only by a successful
 * learn-mode response, and it gates both notification handling and the exit confirmation. The
 * notify listener goes on the shared BleCallbacks instance in onCreate and is removed in
 * onDestroy.
 */
package com.mibetro.tirepressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import app.tirepressure.device.BleCommandUtil;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleCallbacks;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.SensorID;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceTireLearningActivity extends BaseDeviceConnectActivity {

    /**
     * IDs from the caller in LF, RF, LR, RR order; bindSensors reads indexes 0 to 3.
     */
    private ArrayList<String> sensorIdList;
    private int learnPosition;
    /**
     * Becomes true once the device answers the learn-mode request with 0x01. If that request fails
     * it stays false, so notifications are ignored and Back leaves without asking.
     */
    private boolean learnReady;
    private BleCallbacks bleManager;
    private TextView tipTextView;
    private SpannableString tipSpannable;
    private ActionDialog exitDialog, successDialog;
    private String learnedSensorId;
    private String learningText, positionName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        learnPosition = getIntent().getIntExtra("select", 0);
        sensorIdList = getIntent().getStringArrayListExtra("list");
        setContentView(R.layout.tp_activity_tire_learning);
        setTitle(R.string.tp_device_setting_learn_mode);
        if (learnPosition == 1) {
            positionName = getString(R.string.tp_device_learn_lf);
        } else if (learnPosition == 2) {
            positionName = getString(R.string.tp_device_learn_rf);
        } else if (learnPosition == 3) {
            positionName = getString(R.string.tp_device_learn_lr);
        } else if (learnPosition == 4) {
            positionName = getString(R.string.tp_device_learn_rr);
        }
        // positionName is inserted into the text here; initTipText searches for it again to colour
        // it.
        learningText = getString(R.string.tp_device_learnning, positionName);
        tipSpannable = new SpannableString(learningText);
        bleManager = BleCallbacks.getInstance(this, getPluginDeviceId(), getPluginDeviceId());
        bleManager.setNotifyListener(notifyListener);
        initTipText();
        requestLearnMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is a shared instance, so the listener is removed here to stop notifications
        // from reaching this destroyed screen.
        bleManager.setNotifyListener(null);
        notifyListener = null;
    }

    private void initTipText() {
        tipTextView = findViewById(R.id.text);
        // Colours the wheel name with the accent colour, and everything from the first line break
        // to the end in yellow. Both spans require learningText to contain positionName and a line
        // break.
        tipSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), learningText.indexOf(positionName), learningText.indexOf(positionName) + positionName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipSpannable.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(this, R.color.tp_text_color_yellow)), learningText.indexOf("\n"), learningText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipTextView.setText(tipSpannable);
        tipTextView.setKeepScreenOn(true);
    }

    @Override
    public void onBackPressedSupport() {
        // Once the device is in learn mode, Back asks for confirmation instead of leaving; a
        // dialog already on screen absorbs further presses.
        if (learnReady) {
            if (exitDialog != null && exitDialog.isShowing()) {
                return;
            }
            exitDialog = new ActionDialog(this);
            exitDialog.setMessage(getString(R.string.tp_device_learn_fail_msg));
            exitDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
            exitDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    finish();
                }
            });
            exitDialog.show();
        } else {
            super.onBackPressedSupport();
        }
    }

    private void requestLearnMode() {
        // Argument 1 requests learn mode. Failures are ignored, which leaves learnReady false.
        sendCommand(BleCommandUtil.buildLearnMode(1), new BleCallbacks.BleResponseCallback<byte[]>() {

            @Override
            public void onFailure(int i, String message) {
            }

            @Override
            public void onResponse(byte[] data) {
                BleNotifyResult result = new BleNotifyResult(data);
                // Only a data value of exactly 0x01 marks the device ready.
                if (result.getData() != null && (int) result.getData() == 0x01) {
                    learnReady = true;
                }
            }

            @Override
            public boolean isActive() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }
        });
    }

    private BleCallbacks.BleNotifyListener notifyListener = new BleCallbacks.BleNotifyListener() {
        @Override
        public void onNotify(byte[] data) {
            BleNotifyResult result = new BleNotifyResult(data);
            // Command 0x11 carries the learned sensor ID as a String; every other command is
            // ignored.
            if (result.getCmd() == 0x11) {
                String sensorId = (String) result.getData();
                if (!learnReady || sensorId == null) {
                    return;
                }
                // While the success dialog is up, further IDs are dropped, so learnedSensorId
                // stays the ID being shown.
                if (successDialog != null && successDialog.isShowing()) {
                    return;
                }
                learnedSensorId = sensorId;
                successDialog = new ActionDialog(DeviceTireLearningActivity.this);
                successDialog.setMessage(getString(R.string.tp_device_learn_success_msg, positionName, learnedSensorId));
                // Cancel only dismisses the dialog; a later notification can show it again with a
                // new ID.
                successDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        successDialog.dismiss();
                    }
                });
                successDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindSensors();
                        successDialog.dismiss();
                    }
                });
                // Not cancelable, so the user has to choose one of the two buttons.
                successDialog.setCancelable(false);
                successDialog.show();
            }
        }
    };

    /**
     * Builds the binding for all four wheels from the caller's IDs, swaps in the learned ID for
     * the chosen wheel, and sends everything in one command.
     */
    private void bindSensors() {
        showLoading();
        List<SensorID> sensorList = new ArrayList<>();
//        1	左前 0x01
//        2	右前 0x02
//        3	左后 0x04
//        4	右后 0x03
        SensorID front_left = new SensorID();
        front_left.setID(ByteUtils.hexStringToBytes(sensorIdList.get(0), false));
        front_left.setPosition((byte) 0x01);
        SensorID front_right = new SensorID();
        front_right.setID(ByteUtils.hexStringToBytes(sensorIdList.get(1), false));
        front_right.setPosition((byte) 0x02);
        SensorID back_left = new SensorID();
        back_left.setID(ByteUtils.hexStringToBytes(sensorIdList.get(2), false));
        back_left.setPosition((byte) 0x04);
        SensorID back_right = new SensorID();
        back_right.setID(ByteUtils.hexStringToBytes(sensorIdList.get(3), false));
        back_right.setPosition((byte) 0x03);

        // Example: learnPosition 3 replaces back_left, which was built from list index 2 with code
        // 0x04.
        if (learnPosition == 1) {
            front_left.setID(ByteUtils.hexStringToBytes(learnedSensorId, false));
        } else if (learnPosition == 2) {
            front_right.setID(ByteUtils.hexStringToBytes(learnedSensorId, false));
        } else if (learnPosition == 3) {
            back_left.setID(ByteUtils.hexStringToBytes(learnedSensorId, false));
        } else if (learnPosition == 4) {
            back_right.setID(ByteUtils.hexStringToBytes(learnedSensorId, false));
        }
        // Added in ascending code order 0x01, 0x02, 0x03, 0x04, which puts right rear before left
        // rear.
        sensorList.add(front_left);
        sensorList.add(front_right);
        sensorList.add(back_right);
        sensorList.add(back_left);

        sendCommand(BleCommandUtil.buildBindSensors(sensorList), new BleCallbacks.BleResponseCallback<byte[]>() {
            @Override
            public void onFailure(int i, String message) {
                hideLoading();
                showSnack(getString(R.string.tp_device_bind_fail));
            }

            @Override
            public void onResponse(byte[] data) {
                hideLoading();
                boolean success = BleCommandUtil.isResponseSuccess(data);
                // On a non-success response, loading is hidden and the screen stays open; a later
                // notification can bring the dialog back.
                if (success) {
                    showSnack(getString(R.string.tp_device_bind_success));
                    // The caller reads "id" in onActivityResult to update the chosen wheel.
                    setResult(RESULT_OK, new Intent().putExtra("id", learnedSensorId));
                    finish();
                }
            }

            @Override
            public boolean isActive() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen is kept on only while in the foreground; onResume turns it back on.
        tipTextView.setKeepScreenOn(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tipTextView.setKeepScreenOn(true);
    }
}
