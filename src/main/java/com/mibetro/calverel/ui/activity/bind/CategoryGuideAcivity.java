/*
 * Runs the category step of the guide and, behind it, a repeating Bluetooth LE scan for devices in
 * the chosen category. onCreate collects the type and module pairs of the registered BLE dash cams
 * in that category, asks for Bluetooth permission and loads the step fragment. onResume then
 * schedules startSearch once permission has been granted and pairs exist. Each scan lasts up to 15
 * seconds. Supported devices not yet stored go to a result fragment, and when a scan stops or
 * fails the batch is handed over and a new scan is queued 500 ms later. onPause and stopSearch2
 * cancel the search and any queued restart.
 */
package com.mibetro.calverel.ui.activity.bind;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback;
import com.xiaomi.miot.core.bluetooth.ble.recognize.BeaconRecognizer;
import functions.ThrowingRunnable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/calverel/category/step/one")
public class CategoryGuideAcivity extends GuideBaseActivity {

    /**
     * Set by the permission callbacks. onResume only schedules a scan when this is true.
     */
    private boolean permissionGranted;
    /**
     * Type and module pairs given to the recognizer. The list stays empty if Bluetooth was off at
     * creation, and then onResume never schedules a scan.
     */
    private final List<Pair<Integer, Integer>> deviceTypes = new ArrayList<>();
    /**
     * Devices gathered during the current scan. It is emptied after each scan is copied into
     * pendingDevices.
     */
    private final List<BleDevice> foundDevices = new ArrayList<>();
    private boolean searching;
    /**
     * Devices the result fragment shows. It is declared as an ArrayList so it can go into the
     * fragment arguments as a parcelable list.
     */
    private final ArrayList<BleDevice> pendingDevices = new ArrayList<>();
    /**
     * While true, no new result fragment is opened, but an existing one still receives updated
     * lists.
     */
    public boolean suppressDialog = false;
    /**
     * Kept as a single instance so that removeCallbacks can cancel a queued scan.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            startSearch();
        }
    };

    /**
     * Only a category is passed and no plugin, so GuideBaseActivity.onCreate accepts the launch
     * only when category is zero or more.
     */
    public static void start(Context context, int category) {
        Bundle bundle = new Bundle();
        bundle.putInt(GuideBaseActivity.EXTRA_CATEGORY, category);
        RouteNavigator.navigateFromContext("/calverel/category/step/one", context, bundle, true);
    }

    /**
     * Replaces the shown list with the devices from the scan that just ended. For example, pending
     * A and C plus a scan that found A and B gives pending A and B. It then clears the scan buffer
     * and queues the next scan after 500 ms. Once the activity is finishing or destroyed, nothing
     * is rescheduled.
     */
    private void onSearchFinished() {
        searching = true;
        if (isDestroyed() || isFinishing()) {
            return;
        }
        pendingDevices.clear();
        pendingDevices.addAll(foundDevices);
        showDeviceDialog();
        foundDevices.clear();
        handler.postDelayed(searchRunnable, 500L);
    }

    /**
     * Drops devices that have no matching CalveRel, that CalveRelUtils reports as unsupported for
     * their channel, or whose Bluetooth address is already in the device database. contains relies
     * on BleDevice equality, so a device reported twice is kept once.
     */
    private void onDeviceFound(@NonNull BleDevice device) {
        CalveRel calveRel = CalveRelManager.getInstance(this).findByTypeAndModule(device.deviceType, device.deviceModel);
        if (calveRel == null || !CalveRelUtils.isDeviceSupported(device.deviceChannel, calveRel)) {
            return;
        }
        if ((DeviceDatabase.getInstance(this)).findDeviceByBtMac(device.getAddress()) != null) {
            return;
        }
        if (!foundDevices.contains(device)) {
            foundDevices.add(device);
        }

        // Only a device new to the list refreshes the dialog, so repeated reports of one device do
        // not redraw it.
        if (!pendingDevices.contains(device)) {
            pendingDevices.add(device);
            showDeviceDialog();
        }
    }

    /**
     * A fragment is created only when there is something to show and suppressDialog is off. An
     * existing fragment is handed pendingDevices even when that list is empty.
     */
    private void showDeviceDialog() {
        BleScanResultFragment result = findFragment(BleScanResultFragment.class);
        if (result == null) {
            if (pendingDevices.size() == 0) {
                return;
            }
            if (suppressDialog) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("key_param1", pendingDevices);
            result = new BleScanResultFragment();
            result.setArguments(bundle);
            startFragment(result);
        } else {
            result.setDevices(pendingDevices);
        }
    }

    /**
     * Clears the pairs so that a later onResume does not schedule a scan. It then stops any
     * running search and any queued restart.
     */
    public void stopSearch2() {
        if (deviceTypes != null) {
            deviceTypes.clear();
        }
        BluetoothManager.get().stopSearch();
        handler.removeCallbacks(searchRunnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_guide_step_two_title);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Pairs are collected only when Bluetooth is already on. Only plugins the application
        // agrees to register contribute their support lists.
        if (adapter.isEnabled()) {
            for (CalveRel dc : CalveRelManager.getInstance(this).getBleDashCams()) {
                if (dc.getCalveRelCategory() == getCategory()) {
                    if (!BaseApplication.fromContext(this).shouldRegisterPlugin(dc)) {
                        continue;
                    }
                    for (DeviceType type : dc.supportList()) {
                        deviceTypes.add(new Pair<>(type.getType(), type.getModule()));
                    }
                }
            }
        }
        // The first callback clears the flag and finishes the screen, and the second sets the flag
        // that onResume checks.
        ActivityNavigator.requestBluetoothPermission(this, new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                permissionGranted = false;
                finish();
            }
        }, new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                permissionGranted = true;
            }
        });
        // Category 3 gets the BLE step fragment, and every other category gets the generic
        // category fragment.
        if (getCategory() == 3)
            loadRootFragment(R.id.base_content, new BleStepOneFragment());
        else
            loadRootFragment(R.id.base_content, new CategoryStepOneFragment());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the scan and any queued restart. onResume queues a new scan 200 ms later if the
        // conditions still hold.
        if (searching) {
            BluetoothManager.get().stopSearch();
            handler.removeCallbacks(searchRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionGranted && deviceTypes != null && deviceTypes.size() > 0) {
            handler.postDelayed(searchRunnable, 200L);
        }
    }

    /**
     * Scans for up to 15000 ms. The callback holds the activity weakly so a scan that outlives the
     * screen does not keep it in memory.
     */
    private void startSearch() {
        searching = true;
        BluetoothManager.get().searchBleByRecognizer(
                new DeviceTypeRecognizer(deviceTypes),
                new WeakScanCallback(this), 15000);
    }

    private static class DeviceTypeRecognizer extends BeaconRecognizer {
        public DeviceTypeRecognizer(@Nullable List<Pair<Integer, Integer>> deviceTypes) {
            super((List) new WeakReference(deviceTypes).get());
        }
    }

    /**
     * Forwards scan events to the activity when it is still reachable. Failure and stop are both
     * treated as a finished scan, and that starts the next cycle.
     */
    private static class WeakScanCallback implements SearchCallback {

        private final WeakReference<CategoryGuideAcivity> activityRef;

        public WeakScanCallback(CategoryGuideAcivity activity) {
            super();
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void onFailed(int i) {
            CategoryGuideAcivity activity = activityRef.get();
            if (activity != null) {
                activity.onSearchFinished();
            }
        }

        @Override
        public void onFound(BleDevice bleDevice) {
            CategoryGuideAcivity activity = this.activityRef.get();
            if (activity != null) {
                activity.onDeviceFound(bleDevice);
            }
        }

        @Override
        public void onStop() {
            CategoryGuideAcivity activity = activityRef.get();
            if (activity != null) {
                activity.onSearchFinished();
            }
        }
    }
}
