/*
 * Finds a sensor ID from Bluetooth advertisements while a spinning icon shows progress. Each
 * resume checks the adapter. If it is off, a dialog offers Cancel, which finishes the screen, or a
 * button that opens system Bluetooth settings. If it is on, the animation starts along with a scan
 * filtered to the device name BHSENS, and onPause stops both. Scan callbacks reach a static
 * handler that holds the activity weakly. A matching advertisement posts the ID under "sensor_id"
 * on LiveDataBus and sends the finish broadcast naming QRCodeActivity and this class.
 */
package com.mibetro.calverel.ui.activity.tirepressure;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.BluetoothScanner;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.xiaomi.miot.ble.beacon.Beacon;
import com.xiaomi.miot.ble.beacon.BeaconItem;

import java.lang.ref.WeakReference;

import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class AutoIdentificationActivity extends BaseActivity {

    private ImageView statusIcon;
    /**
     * Set to null by onPause, so each resume builds a new animator.
     */
    private ObjectAnimator rotationAnimator;

    /**
     * Returning from settings runs onResume again, which checks the adapter a second time.
     */
    private void openBluetoothSettings(ActionDialog dialog, View v) {
        ActivityNavigator.openBluetoothSettings(this);
        dialog.dismiss();
    }

    private void startRotateAnimation() {
        if (rotationAnimator == null) {
            // Turns the status icon a full turn per 1000 ms and repeats until onPause cancels it.
            rotationAnimator = ObjectAnimator.ofFloat(statusIcon, "rotation", 0f, 360f);
            rotationAnimator.setDuration(1000);
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        rotationAnimator.start();
    }

    private void startScan() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        ScanFilter filter = builder.setDeviceName("BHSENS").build();
        // The handler holds only a weak reference, so the scanner singleton does not keep this
        // activity alive. The value 30000 is passed as the scan limit, and the handler treats
        // onStop as a timeout.
        BluetoothScanner.getInstance().startScan(filter, new ScanResultHandler(this), 30000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_auto_identification);
        setTitle(getString(R.string.dc_automatic_identification));
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        // Pairs with startScan in onResume, so a scan runs only while the screen is in the
        // foreground.
        BluetoothScanner.getInstance().stopScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            ActionDialog dialog = new ActionDialog(this);
            dialog.setMessage(getString(R.string.bluetooth_closed));
            dialog.setLeftButton(getString(R.string.cancel), this::onCancelClicked);
            dialog.setRightButton(getString(R.string.confirm), view -> openBluetoothSettings(dialog, view));
            dialog.show();
        } else {
            startRotateAnimation();
            startScan();
        }
    }

    private void initViews() {
        statusIcon = (ImageView) findViewById(R.id.ivStatus);
    }

    private void onCancelClicked(View v) {
        finish();
    }

    /**
     * Static so it holds no implicit reference to the activity. Each callback reads the weak
     * reference and skips UI work when the activity is gone.
     */
    private static final class ScanResultHandler implements BluetoothScanner.ScanListener {

        private final WeakReference<AutoIdentificationActivity> activityRef;

        public ScanResultHandler(AutoIdentificationActivity activityRef) {
            this.activityRef = new WeakReference<>(activityRef);
        }

        private void handleBeacon(ScanRecord record) {
            byte[] beaconBytes = record.getBytes();
            Beacon beacon = new Beacon(beaconBytes);
            for (BeaconItem item : beacon.mItems) {
                // 根据空中包判断
                if (item.len == 14 && item.type == 0xff){
                    // Formats byte 4 as two uppercase hex digits. For a negative byte %02X adds
                    // 256 first, so 0xA9 gives "A9", not a sign-extended value.
                    String dataString = String.format("%02X", item.bytes[4]);
                    if (item.bytes[0] == (byte) 0x03 && item.bytes[1] == (byte) 0x06 && ("A9".equals(dataString) || "93".equals(dataString))){
                        // Example: bytes 4 to 7 of 0xA9, 0x12, 0x34, 0x56 give "A9123456", so the
                        // ID starts with the prefix checked above.
                        String sensorId = String.format("%02X%02X%02X%02X", item.bytes[4], item.bytes[5], item.bytes[6], item.bytes[7]);
                        // Posted even when the activity has been collected. Only the finish
                        // broadcast needs the activity.
                        LiveDataBus.getInstance().with("sensor_id", String.class).postValue(sensorId);
                        AutoIdentificationActivity activity = activityRef.get();
                        if (activity != null) {
                            BaseProjectActivity.sendFinishActivityBroadcast(activity, true, QRCodeActivity.class.getName(), AutoIdentificationActivity.class.getName());
                        }
                    }
                }
            }
        }

        @Override
        public void onScanResult(int callbackType, @NonNull ScanResult result) {
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord == null) {
                return;
            }
            handleBeacon(scanRecord);
        }

        @Override
        public void onScanFailed(int errorCode) {
            CustomActivity activity = activityRef.get();
            if (activity != null) {
                activity.showSnackById(R.string.dc_make_sure_the_bluetooth_is_on);
            }
        }

        @Override
        public void onStop() {
            CustomActivity activity = activityRef.get();
            if (activity != null) {
                // Treated as a scan timeout: the user is told, and the same finish broadcast as on
                // success is sent.
                activity.showSnackById(R.string.dc_scan_timeout);
                BaseProjectActivity.sendFinishActivityBroadcast(activity, true, QRCodeActivity.class.getName(), AutoIdentificationActivity.class.getName());
            }
        }
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, AutoIdentificationActivity.class);
    }
}
