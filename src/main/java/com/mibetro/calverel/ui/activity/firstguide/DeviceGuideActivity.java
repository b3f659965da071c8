/*
 * Hosts the device setup guide. onCreate reads the plugin and device JSON from saved state or from
 * the Intent that buildArguments filled, picks a presenter by model type code and gets the ordered
 * GuideItem list from GuideItemsProvider. The first step chosen is loaded as the root fragment and
 * later ones are pushed; fragments move on through showGuideWithTag or showGuideWithFlag, which
 * find the next item and ask it checkReady, skipping steps that are not ready. While resumed,
 * Wi-Fi broadcasts trigger a delayed connection check that sends the user to ConectErrorActivity.
 * Leaving the guide goes through a local exit broadcast, and finishSetup stores the device before
 * the presenter completes the guide.
 */
package com.mibetro.calverel.ui.activity.firstguide;

import com.mibetro.calverel.constants.ApiUrls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.BackgroundCheckManager;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.WifiConnectParam;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.bind.ConectErrorActivity;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.LanguageGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.presenter.BaseDeviceGuidePresenter;
import com.mibetro.calverel.ui.activity.firstguide.presenter.HisiGuidePresenter;
import com.mibetro.calverel.ui.activity.firstguide.presenter.MstarGuidePresenter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import java.util.List;

public class DeviceGuideActivity extends BaseActivity {
    private static final String TAG = "DeviceGuideActivity";
    public static final String PLUGIN_KEY = "plugin";
    public static final String DEVICE_KEY = "device";
    public static final String MSTAR_MENU_KEY = "mstar_menu";
    public static final String HISI_ATTR_KEY = "hisi_attr";
    public static final String HISI_MENU_KEY = "hisi_menu";

    private LocalBroadcastManager localBroadcastManager;
    private String plugin;
    private DeviceDatabase deviceManager;
    private CalveRel calveRel;
    private String deviceId;
    private DBDevice device;
    private List<BaseGuideFragment.GuideItem> guideItems;
    private BaseDeviceGuidePresenter presenter;

    /**
     * Finishing on a local broadcast, and not only through finish(), lets exitGuide close every
     * registered guide instance at once.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.midr.cardvr.exit.guide".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarHorizontalPadding(DensityUtils.dpToPx(25));
        // After recreation the saved state is used instead of the launch Intent; menu extras are
        // not copied here, since the presenter gets the same savedInstanceState itself.
        if (savedInstanceState != null) {
            plugin = savedInstanceState.getString(PLUGIN_KEY);
            if (!TextUtils.isEmpty(savedInstanceState.getString(DEVICE_KEY)))
                device = JSON.parseObject(savedInstanceState.getString(DEVICE_KEY), DBDevice.class);
        } else {
            plugin = getIntent().getStringExtra(PLUGIN_KEY);
            if (!TextUtils.isEmpty(getIntent().getStringExtra(DEVICE_KEY)))
                device = JSON.parseObject(getIntent().getStringExtra(DEVICE_KEY), DBDevice.class);
        }

        deviceManager = DeviceDatabase.getInstance(this);
        calveRel = CalveRelManager.getInstance(this).findByPlugin(plugin);
        // Device data must be present by now, from the Intent or from saved state, because the id
        // is read from it without a check.
        deviceId = device.getDeviceId();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.midr.cardvr.exit.guide");
        localBroadcastManager.registerReceiver(exitReceiver, filter);

        // Model type code 2 picks the Mstar presenter; every other code falls back to the Hisi
        // one, which matches getPresenterType in the fragments.
        if (2 == CalveRelUtils.getModelTypeCode(getPlugin()))
            presenter = new MstarGuidePresenter(this, savedInstanceState);
        else
            presenter = new HisiGuidePresenter(this, savedInstanceState);

        guideItems = GuideItemsProvider.getGuideItems(this, plugin);
        // No current step and isAdd true, so the item found is loaded as the root fragment and not
        // pushed onto the stack.
        if (guideItems.size() > 0)
            showGuide(null, true, false);

        // Runs after the first step has been requested, and it runs even when the list is empty.
        startGuide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(exitReceiver);
        // A null token clears every pending message and runnable on the presenter's handler, so
        // none of them runs against the destroyed activity.
        getPresenter().handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Wi-Fi broadcasts are only watched while the activity is resumed; onPause drops the
        // receiver again.
        registerReceiver(wifiReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so that case is caught and ignored.
        try {
            unregisterReceiver(wifiReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PLUGIN_KEY, plugin);

        if (device != null)
            outState.putString(DEVICE_KEY, JSON.toJSONString(device));
        // The presenter writes its own state into the same bundle, and onCreate hands that bundle
        // back to the new presenter.
        presenter.saveState(outState);
    }

    private void startGuide() {
        getPresenter().onRefresh();
    }

    public static void launch(Context context, DBDevice device, MenuSettings menu) {
        startWithArgs(context, buildArguments(context, device, menu, null, null));
    }

    public static void launchWithHisi(Context context, DBDevice device, HisiDeviceAttr attr, HisiMenu menu) {
        startWithArgs(context, buildArguments(context, device, null, attr, menu));
    }

    public static void startWithArgs(Context context, Bundle args) {
        Intent intent = new Intent(context, DeviceGuideActivity.class);
        intent.putExtras(args);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; setFlags
        // also replaces any flags set before.
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * launch passes only the MStar menu and launchWithHisi only the Hisi attr and menu; null
     * values are left out, so their keys are absent from the extras.
     */
    public static Bundle buildArguments(Context context, DBDevice device, MenuSettings menu, HisiDeviceAttr attr, HisiMenu hisiMenu) {
        Bundle bundle = new Bundle();
        bundle.putString(PLUGIN_KEY, CalveRelUtils.getPluginForDevice(context, device).getPlugin());
        bundle.putString(DEVICE_KEY, JSON.toJSONString(device));

        if (menu != null)
            bundle.putString(MSTAR_MENU_KEY, JSON.toJSONString(menu));
        if (attr != null)
            bundle.putString(HISI_ATTR_KEY, JSON.toJSONString(attr));
        if (hisiMenu != null)
            bundle.putString(HISI_MENU_KEY, JSON.toJSONString(hisiMenu));

        return bundle;
    }

    public DeviceDatabase getDeviceManager() {
        return deviceManager;
    }

    public CalveRel getCalveRel() {
        return calveRel;
    }

    public DBDevice getDevice() {
        return device;
    }

    public String getPluginDeviceId() {
        return deviceId;
    }

    /** The device's address on its Wi-Fi, as BaseDeviceActivity gives it. */
    public String getHostname() {
        return ApiUrls.getDeviceHost(this);
    }

    /**
     * Uses the same device key that connectCheck compares against the current Wi-Fi BSSID, and it
     * is stored in new device info records.
     */
    public String getBssid() {
        return CalveRelUtils.getDeviceKey(device);
    }

    public BaseDeviceGuidePresenter getPresenter() {
        return presenter;
    }

    public String getPlugin() {
        return plugin;
    }

    /**
     * An empty override, so a back press does not run the inherited back handling during the
     * guide.
     */
    @Override
    public void onBackPressedSupport() {
    }

    // Finds the next guide step after the given (class, tag) pair and shows it once it reports ready.
    private void showGuide(Pair<Class, Integer> pair, final boolean isAdd, boolean backToLast) {
        final BaseGuideFragment.GuideItem guideItem = GuideItemsProvider.findGuideItemAfter(guideItems, pair, backToLast);
        if (guideItem == null)
            return;

        // The cast picks the androidx Consumer overload; showGuideItem may run later, when the
        // item finishes its own check.
        guideItem.checkReady(presenter, (Consumer<Boolean>) ready -> showGuideItem(guideItem, isAdd, ready));
    }

    private void showGuideItem(BaseGuideFragment.GuideItem guideItem, final boolean isAdd, Boolean ready) {
        // When the item is not ready, the search goes on from that item itself. For [A, B(tag 3),
        // C], a not-ready B leads to a search after (B's class, 3) and shows C. The same isAdd is
        // kept, so a skipped first step still leaves the next one as the root. The loop ends when
        // the provider finds no item.
        if (ready) {
            BaseFragment fragment = guideItem.createView();
            if (isAdd) {
                loadRootFragment(R.id.base_content, fragment);
            } else {
                startFragment(fragment);
            }
        } else {
            showGuide(new Pair<>(guideItem.getClass(), guideItem.tag), isAdd, false);
        }
    }

    public void showGuideWithTag(Class clz, Integer tag) {
        showGuide(new Pair<>(clz, tag), false, false);
    }

    public void showGuideWithFlag(Class clz, boolean backToLast) {
        showGuide(new Pair<>(clz, null), false, backToLast);
    }

    /**
     * The device is saved first; its info record is then looked up by id or created with the BSSID
     * and id. The presenter applies its data to that record before the auto refresh is posted and
     * the guide is completed.
     */
    public void finishSetup(boolean needcheck) {
        deviceManager.saveDevice(device);

        DBDeviceInfo deviceInfo = deviceManager.findDeviceInfo(device.getDeviceId());
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setBssid(getBssid());
            deviceInfo.setDeviceId(device.getDeviceId());
        }
        presenter.applyDeviceInfo(deviceInfo);

        CalveRelUtils.postAutoRefresh(this);
        presenter.completeUserGuide(needcheck);
    }

    /**
     * Opens the main screen for this device, then exits without unbinding the process from the
     * Wi-Fi network.
     */
    public void bindAndExit() {
        CalveRelUtils.startMainActivityWithGuide(this, getDevice().getDeviceId(), true);
        exitGuide(false);
    }

    public void exitGuide(boolean unbindProcess) {
        // Only with unbindProcess are background checks stopped, the process unbound from the
        // device network and the Wi-Fi connection checked again with the application context.
        if (unbindProcess) {
            BackgroundCheckManager.getInstance(this).stop();
            WifiNetworkUtils.unbindProcessFromNetwork(this);
            CalveRelUtils.checkWifiConnection(getApplicationContext());
        }
        localBroadcastManager.sendBroadcast(new Intent("com.midr.cardvr.exit.guide"));
    }

    /**
     * Debounces the checks: each broadcast cancels any pending check and posts a new one, so a
     * burst of Wi-Fi events leads to a single check 500 ms after the last event.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            handler.removeCallbacks(connectCheck);
            handler.postDelayed(connectCheck, 500);
        }
    };

    // Leaves the guide when the phone is no longer connected to the device's Wi-Fi.
    private Runnable connectCheck = new Runnable() {
        @Override
        public void run() {

            // With no device nothing is checked. When the BSSID no longer matches, the plugin and
            // a WifiConnectParam carrying the device key, the device id and the presenter's next
            // bundle go to ConectErrorActivity, and then the exit broadcast is sent.
            if (device != null) {
                String bssid = CalveRelUtils.getDeviceKey(device);
                if (!WifiNetworkUtils.isConnectedToBssid(DeviceGuideActivity.this, bssid)) {
                    // The static MainActivity.connectKey is cleared only for plugins that support
                    // BLE.
                    if (calveRel.supportBLE()) {
                        MainActivity.connectKey = null;
                    }
                    Intent intent = new Intent(DeviceGuideActivity.this, ConectErrorActivity.class);
                    intent.putExtra(PLUGIN_KEY, getPlugin());
                    intent.putExtra("wifi_connect_param", new WifiConnectParam(1, bssid, device.getDeviceId(), presenter.buildNextBundle()));
                    startActivity(intent);
                    exitGuide(false);
                }
            }
        }
    };

    /**
     * Inserts the language step right after the first item, and only when the list has more than
     * two items: [A, B, C] becomes [A, Lang, B, C]. When index 1 already holds a
     * LanguageGuideBuilder nothing is added, so repeated calls do not add it twice.
     */
    public void addVoiceLanguage(List<String> countryList, @Nullable String category) {
        if (guideItems.size() > 2 && !(guideItems.get(1) instanceof LanguageGuideFragment.LanguageGuideBuilder)) {
            guideItems.add(1, new LanguageGuideFragment.LanguageGuideBuilder()
                            .setTitle(getString(R.string.dc_voice_language_title))
                            .setArgs(countryList, category)
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and data restores the presenter from the returned
        // "menu" string extra.
        if (1 == requestCode && resultCode == RESULT_OK && data != null) {
            getPresenter().restoreState(data.getStringExtra("menu"));
        }
    }

    /**
     * Replaces the device that finishSetup, connectCheck and onSaveInstanceState use; deviceId is
     * not recomputed, so getPluginDeviceId still returns the id read in onCreate.
     */
    public void setDevice(DBDevice device) {
        this.device = device;
    }
}
