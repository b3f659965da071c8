/*
 * Screen for choosing a device plugin to add. onCreate builds two item lists from the visible
 * plugin list, both opened by a header for each category. items lists every installed plugin.
 * categoryItems lists plugins without a named feature, plus one entry per distinct feature and a
 * scanner entry. When some plugin can recognize BLE scan results, a repeating BLE search feeds its
 * devices to a scanner view and a results fragment. Each search round ends by replacing the
 * displayed devices with that round's finds. Tapping a device passes it to the plugin that
 * supports its type.
 */
package com.mibetro.midrive.app.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.PluginList;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.BleScanner;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback;
import com.xiaomi.miot.core.bluetooth.ble.recognize.Recognizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

@Route(path = "/app_second/plugin/select", group = "app_second", extras = 1)
public class PluginSelecterActivity extends BaseActivity {

    public final static int TYPE_CATEGORY = 0;
    public final static int TYPE_PLUGIN = 1;
    public final static int TYPE_PLUGIN_CATEGORY = 2;
    public final static int TYPE_SCANNER = 3;
    private static final String TAG = "PluginSelecterActivity";
    private List<ListItem> items;
    private List<ListItem> categoryItems;
    private BleScanner bleScanner;
    /**
     * Plugins that supplied a scan-result recognizer. They are asked in this order for each scan
     * result, and a non-empty list is what enables the scanner entry and the search.
     */
    private final List<IPlatformPlugin> blePlugins = new ArrayList<>();
    /**
     * Devices seen during the current search round; copied into displayedDevices and cleared when
     * the round ends.
     */
    private final List<BleDevice> foundDevices = new ArrayList<>();
    /**
     * What the scanner view and result fragment show. Found devices are added to it, and at each
     * round's end it is replaced by that round's finds. Its ArrayList type is what
     * putParcelableArrayList accepts.
     */
    private final ArrayList<BleDevice> displayedDevices = new ArrayList<>();
    /**
     * Null before the permission request, false while it is pending or after a denial, true once
     * granted, so onResume asks only once.
     */
    private Boolean permissionGranted;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted after a round ends to start the next one, and removed in onPause so no search
     * restarts while the screen is paused.
     */
    private final Runnable searchRestartRunnable = new Runnable() {
        @Override
        public void run() {
            startBleSearch();
        }
    };

    private IPlatformPlugin findPluginForType(DeviceType deviceType) {
        Map<String, IPlatformPlugin> platformPluginMap = MiDrive.getFromContext(this).getPlatformPlugins();
        if (platformPluginMap != null && platformPluginMap.size() > 0) {
            for (IPlatformPlugin platformPlugin : platformPluginMap.values()) {
                if (platformPlugin.supportList().contains(deviceType)) {
                    return platformPlugin;
                }
            }
        }
        return null;
    }

    /**
     * A device whose scan type and model match no plugin is ignored.
     */
    private void bindDevice(BleDevice bleDevice) {
        DeviceType deviceType = new DeviceType(bleDevice.deviceType, bleDevice.deviceModel);
        IPlatformPlugin plugin = findPluginForType(deviceType);
        if (plugin != null) {
            plugin.bindBleDevice(this, bleDevice);
        }
    }

    private void showBleScannerResult() {
        Bundle bundle = new Bundle();
        // The fragment reads this list when it is created; later changes reach it through
        // notifyDeviceListChanged.
        bundle.putParcelableArrayList("key_param1", displayedDevices);
        BleScannerResultFragment bleScannerResultFragment = new BleScannerResultFragment();
        bleScannerResultFragment.setOnDeviceClickListener((bleDevice -> bindDevice(bleDevice)));
        bleScannerResultFragment.setArguments(bundle);
        startFragment(bleScannerResultFragment);
    }

    private void onAutoRefresh(String action) {
        // Only the value "auto_refresh" on that bus channel closes this screen.
        if (action.equals("auto_refresh")) {
            LogUtils.e(TAG, "AppBusKey.AUTOREFRESH ");
            finish();
        }
    }

    /** 通知扫描视图和结果页刷新设备列表 */
    private void notifyDeviceListChanged() {
        if (bleScanner != null) {
            bleScanner.setDevices(displayedDevices);
        }
        // 结果 fragment 可能还没创建，只更新已有实例
        BleScannerResultFragment fragment = findFragment(BleScannerResultFragment.class);
        if (fragment != null) {
            fragment.setDevices(displayedDevices);
        }
    }

    public static class CategoryHeader extends ListItem {

        private final String categoryName;

        CategoryHeader(String name) {
            super(TYPE_CATEGORY);
            this.categoryName = name;
        }

        public String getCategoryName() {
            return categoryName;
        }
    }

    public static class PluginItem extends ListItem {

        private final IPlatformPlugin plugin;

        PluginItem(IPlatformPlugin plugin) {
            super(TYPE_PLUGIN);
            this.plugin = plugin;
        }

        public IPlatformPlugin getPlugin() {
            return plugin;
        }
    }

    public static class PluginCategoryItem extends ListItem {

        private final com.mibetro.midrive.base.service.DeviceFeature category;

        PluginCategoryItem(com.mibetro.midrive.base.service.DeviceFeature category) {
            super(TYPE_PLUGIN_CATEGORY);
            this.category = category;
        }

        public com.mibetro.midrive.base.service.DeviceFeature getCategory() {
            return category;
        }
    }

    public static class ListItem {

        private final int type;

        ListItem(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * BLE 扫描结果识别器，用于在插件列表中查找匹配的扫描结果。
     */
    private static class ScanRecognizer implements Recognizer {
        /**
         * Held weakly so that a search still running in BluetoothManager does not keep a closed
         * activity alive; once the activity is gone, every result counts as unrecognized.
         */
        WeakReference<PluginSelecterActivity> activityRef;

        public ScanRecognizer(PluginSelecterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public com.xiaomi.miot.core.bluetooth.ble.BleDevice recognize(ScanResult scanResult) {
            if (activityRef.get() != null) {
                return activityRef.get().recognizeScanResult(scanResult);
            }
            return null;
        }
    }

    /**
     * BLE 搜索回调，监听设备发现、搜索停止和搜索失败事件。
     */
    private static class ScanCallback2 implements SearchCallback {
        /**
         * Also held weakly: events that arrive after the activity is collected are dropped.
         */
        WeakReference<PluginSelecterActivity> activityRef;

        public ScanCallback2(PluginSelecterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFailed(int i) {
            PluginSelecterActivity activity = activityRef.get();
            if (activity != null) {
                activity.onSearchFailed();
            }
        }

        @Override
        public void onFound(com.xiaomi.miot.core.bluetooth.ble.BleDevice bleDevice) {
            PluginSelecterActivity activity = activityRef.get();
            if (activity != null) {
                activity.onDeviceFound(bleDevice);
            }
        }

        @Override
        public void onStop() {
            PluginSelecterActivity activity = activityRef.get();
            if (activity != null) {
                activity.onSearchStopped();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LiveDataBus.getInstance()
                .with("auto_refresh", String.class)
                .observe(this, action -> onAutoRefresh(action));

        PluginList pluginList = AppUtils.getVisiblePluginList(this);

        items = new ArrayList<>();
        categoryItems = new ArrayList<>();
        // Known category keys map to localized header names; any other key is shown as is.
        for (String category : pluginList.getCategoryList()) {
            if ("smartmirror".equals(category)) {
                CategoryHeader header = new CategoryHeader(getString(R.string.plugin_select_device_type_smartmirror));
                items.add(header);
                categoryItems.add(header);
            } else if ("calverel".equals(category)) {
                CategoryHeader header = new CategoryHeader(getString(R.string.plugin_select_device_type_calverel));
                items.add(header);
                categoryItems.add(header);
            } else if ("electricscooter".equals(category)) {
                CategoryHeader header = new CategoryHeader(getString(R.string.plugin_select_device_type_electricscooter));
                items.add(header);
                categoryItems.add(header);
            } else if ("other".equals(category)) {
                CategoryHeader header = new CategoryHeader(getString(R.string.plugin_select_device_type_other));
                items.add(header);
                categoryItems.add(header);
            } else {
                CategoryHeader header = new CategoryHeader(category);
                items.add(header);
                categoryItems.add(header);
            }

            List<com.mibetro.midrive.base.service.DeviceFeature> pcs = new ArrayList<>();
            for (PluginList.Plugin plugin : pluginList.getPluginListByCategory(category)) {
                // Plugins listed but missing from the platform map are skipped and appear in
                // neither list.
                IPlatformPlugin platformPlugin = findPluginForType(plugin.getDeviceType());
                if (platformPlugin != null) {
                    if (platformPlugin.bleScanResultRecognizer() != null) {
                        blePlugins.add(platformPlugin);
                    }
                    // Every installed plugin gets a row in items, whether or not it has a feature.
                    PluginItem pluginItem = new PluginItem(findPluginForType(plugin.getDeviceType()));
                    items.add(pluginItem);
                    com.mibetro.midrive.base.service.DeviceFeature pc = platformPlugin.getPlatformPluginCategory();
                    // Plugins with a named feature are grouped: only the first feature object per
                    // name is kept in pcs, so several plugins sharing a name give one row. Plugins
                    // without one are listed individually in categoryItems.
                    if (pc != null && !TextUtils.isEmpty(pc.getName())) {
                        boolean contain = false;
                        for (com.mibetro.midrive.base.service.DeviceFeature cate : pcs) {
                            if (pc.getName().equals(cate.getName())) {
                                contain = true;
                                break;
                            }
                        }
                        if (!contain) {
                            pcs.add(pc);
                        }
                        // Each plugin stamps its device type on the feature object it returned,
                        // whether or not that object is the one kept in pcs.
                        pc.setDeviceType(plugin.getDeviceType());
                    } else {
                        PluginItem categoryItem = new PluginItem(findPluginForType(plugin.getDeviceType()));
                        categoryItems.add(categoryItem);
                    }
                }
            }
            if (pcs.size() > 0) {
                // Feature rows are ordered by ascending code and follow that category's individual
                // plugin rows; for example, codes 3 and 1 are listed as 1 then 3.
                Collections.sort(pcs, new Comparator<com.mibetro.midrive.base.service.DeviceFeature>() {
                    @Override
                    public int compare(com.mibetro.midrive.base.service.DeviceFeature o1, com.mibetro.midrive.base.service.DeviceFeature o2) {
                        return o1.getCode() - o2.getCode();
                    }
                });
                for (com.mibetro.midrive.base.service.DeviceFeature pc : pcs) {
                    PluginCategoryItem categoryItem = new PluginCategoryItem(pc);
                    categoryItems.add(categoryItem);
                }
            }
        }

        // Without a recognizing plugin, no scanner entry is added, bleScanner stays null and
        // onResume never searches.
        if (blePlugins.size() > 0) {
            categoryItems.add(0, new ListItem(TYPE_SCANNER));

            bleScanner = new BleScanner(this);
            bleScanner.setItemClick((v) -> onScannerItemClick(v));
            bleScanner.setBleDeviceClick((e) -> bindDevice(e));
        }

        loadRootFragment(R.id.base_content, new PluginGridFragment());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the running search and cancels a pending restart so nothing scans while the screen
        // is hidden; onResume starts the search again.
        BluetoothManager.get().stopSearch();
        mainHandler.removeCallbacks(searchRestartRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (blePlugins.size() > 0) {
            // The first resume asks for permission: a denial finishes the activity and a grant
            // starts the first search. Later resumes search only if permission was granted.
            if (permissionGranted == null) {
                permissionGranted = false;
                ActivityNavigator.requestBluetoothPermission(this, new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        finish();
                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        permissionGranted = true;
                        startBleSearch();
                    }
                });
            } else if (permissionGranted) {
                startBleSearch();
            }
        }
    }

    private void onScannerItemClick(View view) {
        showBleScannerResult();
    }

    /** 由 Recognizer 调用，识别到一个扫描结果 */
    public com.xiaomi.miot.core.bluetooth.ble.BleDevice recognizeScanResult(ScanResult scanResult) {
        // Returns the first BleDevice any plugin produces. A plugin that throws or returns
        // anything else is skipped, and null means no plugin recognized the result.
        if (blePlugins.size() > 0) {
            for (IPlatformPlugin plugin : blePlugins) {
                try {
                    Object result = plugin.bleScanResultRecognizer().apply(scanResult);
                    if (result instanceof com.xiaomi.miot.core.bluetooth.ble.BleDevice) {
                        return (com.xiaomi.miot.core.bluetooth.ble.BleDevice) result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /** 由 SearchCallback 调用，搜索失败 */
    public void onSearchFailed() {
        // Once the activity is finishing or destroyed, nothing is updated and no restart is
        // queued.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        displayedDevices.clear();
        displayedDevices.addAll(foundDevices);
        notifyDeviceListChanged();
        foundDevices.clear();
        mainHandler.postDelayed(searchRestartRunnable, 500);
    }

    /** 由 SearchCallback 调用，发现一个设备 */
    public void onDeviceFound(com.xiaomi.miot.core.bluetooth.ble.BleDevice bleDevice) {
        // Duplicates are detected with BleDevice.equals, and the views refresh only when a device
        // is new to the displayed list, so repeated sightings trigger no refresh.
        if (!foundDevices.contains(bleDevice)) {
            foundDevices.add(bleDevice);
        }
        if (!displayedDevices.contains(bleDevice)) {
            displayedDevices.add(bleDevice);
            notifyDeviceListChanged();
        }
    }

    /** 由 SearchCallback 调用，搜索停止 */
    public void onSearchStopped() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Same round end as a failure. For example, displayed {A,B} grows to {A,B,C} when C is
        // found, and a round that found {B,C} leaves {B,C}. Found is then cleared, and the next
        // search is queued 500 later.
        displayedDevices.clear();
        displayedDevices.addAll(foundDevices);
        notifyDeviceListChanged();
        foundDevices.clear();
        mainHandler.postDelayed(searchRestartRunnable, 500);
    }

    private void startBleSearch() {
        // Each search gets a new recognizer and callback pair; 15000 is the length passed for the
        // search.
        BluetoothManager.get().searchBleByRecognizer(new ScanRecognizer(this),
                new ScanCallback2(this), 15000);
    }

    public BleScanner getBleScanner() {
        return bleScanner;
    }

    public List<ListItem> getCategoryItems() {
        return categoryItems;
    }

    public List<ListItem> getItems() {
        return items;
    }
}
