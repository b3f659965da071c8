/*
 * Test screen that pushes a firmware file to a power station over BLE. The device MAC comes from
 * the intent or saved state. The connect button opens the link and then enables the start button.
 * Start asks for a file path, requesting storage permission first below API 34. The chosen path is
 * remembered in preferences, and the file is streamed through MassSender while a progress dialog
 * shows the percentage. onDestroy releases the connection and disconnects the MAC.
 */
package com.mibetro.powerstation;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import functions.ThrowingRunnable;
import com.mibetro.ble.mass.MassSender;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.InputDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.powerstation.ble.BleConfig;
import com.mibetro.powerstation.ble.PowerStationBleConnection;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;
import task.callback.ProgressListener;

import java.io.File;
import java.util.Arrays;

public class OtaTestActivity extends BaseProjectActivity {

    private static final String TAG = "OtaTestActivity";

    /**
     * Key used both for the intent extra and for saved state, so the MAC survives recreation.
     */
    public static final String EXTRA_BLE_MAC = "bledevicemac";

    private String bleMac;
    private PowerStationBleConnection bleDevice;
    private View connectButton;
    private View startButton;
    /**
     * Progress dialog of the current push, replaced on each push.
     */
    private HorizontalProgressDialog progressDialog3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_ota_test);
        // Saved state takes precedence over the intent when the activity is recreated.
        if (savedInstanceState != null) {
            bleMac = savedInstanceState.getString(EXTRA_BLE_MAC);
        } else {
            bleMac = getIntent().getStringExtra(EXTRA_BLE_MAC);
        }
        connectButton = findViewById(R.id.connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDevice();
            }
        });
        startButton = findViewById(R.id.start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 34 the path dialog opens directly; below that, READ_EXTERNAL_STORAGE is
                // requested first and the dialog opens from the runnable passed to
                // requestPermissions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    selectOtaFile();
                } else {
                    requestPermissions(new ThrowingRunnable() {
                        @Override
                        public void run() throws Exception {
                            selectOtaFile();
                        }
                    }, null, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        });
        // Start stays disabled until a connection succeeds.
        startButton.setEnabled(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_BLE_MAC, bleMac);
    }

    /**
     * Reuses the connection object only for the same MAC, ignoring case; a different MAC releases
     * the old one first.
     */
    private void connectDevice() {
        showDefaultProgressDialog();
        if (bleDevice != null && !bleDevice.getMac().equalsIgnoreCase(bleMac)) {
            bleDevice.release();
            bleDevice = null;
        }
        if (bleDevice == null) {
            bleDevice = new PowerStationBleConnection(bleMac);
        }
        BluetoothManager.get().connectBle(bleMac.toUpperCase(), false, BleConfig.CONNECT_OPTIONS, new BleResponse<BluetoothGatt>() {
            @Override
            public void onResponse(BluetoothGatt bluetoothGatt) {
                showSnack("connect success");
                dismissProgressDialog();
                // Connect is disabled after success, so it can't be pressed again on this screen,
                // and start becomes available.
                connectButton.setEnabled(false);
                startButton.setEnabled(true);
                bleDevice.onConnected();
            }

            @Override
            public void onFailed(int i) {
                showSnack("connect fail");
                dismissProgressDialog();
            }
        });
    }

    /**
     * Any position other than 0 opens the path dialog.
     */
    private void chooseFirmwareSource() {
        String[] returnList = new String[]{"强制刷入线上最新版本", "手动输入"};
        SelectDialog dialog = new SelectDialog(this);
        dialog.setTitle("请选择升级文件来源");
        dialog.setItemList(Arrays.asList(returnList));
        dialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        break;
                    default:
                    {
                        selectOtaFile();
                    }
                    break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Dismisses a still-showing dialog before replacing it. The new one is not cancelable and has
     * no close button, so it stays until the sender reports an error or completion.
     */
    private void pushFirmware(File firmwareFile) {
        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.dismiss();
        }
        progressDialog3 = new HorizontalProgressDialog(this);
        progressDialog3.setMessage("推送...");
        progressDialog3.setPercentAndProgress("", 0);
        progressDialog3.hideCloseButton();
        progressDialog3.setCancelable(false);
        progressDialog3.show();
        // MassSender is built over the connection, and the file is sent by absolute path with file
        // type 5.
        MassSender massSender = new MassSender(2 * 1024, 4, bleDevice);
        sendMassData(massSender, 5, firmwareFile.getAbsolutePath());
    }

    private void sendMassData(final MassSender massSender, int fileType, String filePath) {
        massSender.send(fileType, 0, filePath, new ProgressListener() {
            @Override
            public void onProgress(int currentSize, int totalSize) {
                Log.i(TAG, "sendMassData -- sentCount = " + currentSize + ", totalCount = " + totalSize);
                // Integer percent, truncated, e.g. 512 of 2048 gives 25.
                int percent = currentSize * 100 / totalSize;
                progressDialog3.setPercentAndProgress(percent + "%", percent);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(TAG, "sendMassData -- onFail: errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                showSnack("push fail");
                progressDialog3.dismiss();
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "sendMassData -- onComplete");
                showSnack("push success");
                progressDialog3.dismiss();
            }
        });
    }

    private void selectOtaFile() {
        String otaDefaultFile = (String) PreferenceUtils.getDefaultValue(OtaTestActivity.this, "sdcardOtaDefaultFile", "");
        if (TextUtils.isEmpty(otaDefaultFile)) {
            otaDefaultFile = "/sdcard/*.bin";
        }
        InputDialog dialog = new InputDialog(OtaTestActivity.this);
        dialog.setTitle("Please input OTA file");
        dialog.setDefaultText(otaDefaultFile);
        dialog.setOnInputListener(new InputDialog.OnInputListener() {
            @Override
            public void onInput(String input) {
                // Rejects an empty entry or a missing file; a valid path is saved as the next
                // default before the push starts.
                if (TextUtils.isEmpty(input) | !new File(input).exists()) {
                    showSnack("Invalid file");
                }
                else {
                    PreferenceUtils.putDefaultValue(OtaTestActivity.this, "sdcardOtaDefaultFile", input);
                    File file = new File(input);
                    pushFirmware(file);
                }
            }
        });
        dialog.show();
    }

    /**
     * Releases the connection object and asks BluetoothManager to disconnect the MAC; the empty
     * callbacks ignore the result.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bleDevice != null) {
            bleDevice.release();
        }
        BluetoothManager.get().disconnect(bleMac, new BleResponse<Void>() {
            @Override
            public void onResponse(Void unused) {

            }

            @Override
            public void onFailed(int i) {

            }
        });
    }
}
