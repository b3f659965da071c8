/*
 * Lifecycle observer for device screens that keeps the phone on the device's Wi-Fi and closes
 * screens on local back-to broadcasts. On the first resume it checks the connection directly, then
 * either opens the Wi-Fi connect screen or registers for Wi-Fi state changes. Later resumes and
 * each Wi-Fi broadcast post the shared WifiCheckTask after a delay, and the task repeats the
 * check. wifiConnectLaunched stops broadcast-triggered checks from opening the connect screen
 * again. A WifiConnectActivity skips the Wi-Fi checks. For model type code 2 it also watches the
 * menu settings and returns to the main screen when no TF card is reported.
 */
package com.mibetro.calverel.ui.activity.observer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.BackgroundCheckManager;
import com.mibetro.calverel.manager.CardvStateManager;
import com.mibetro.calverel.manager.ConnectionManager;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.SDSTATUS;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.WifiConnectActivity;
import com.mibetro.calverel.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import livedata.MenuSettingsLiveData;

/**
 * @Description 设备管理界面基础observer， 负责wifi连接状态监测，（重新）启动wifi连接界面等功能
 */
public class BaseDeviceObserver implements DefaultLifecycleObserver {

    private static final String TAG = "BaseDeviceObserver";
    private final String ssid;  //设备热点的ssid
    private final String deviceKey;
    private final Handler handler;
    private final Activity activity;
    private boolean firstResume = true; //首次onResume时直接判断wifi连接
    private boolean wifiConnectLaunched;    //wifi连接界面是否被拉起
    private LocalBroadcastManager localBroadcastManager;

    public BaseDeviceObserver(Handler handler, Activity activity, String ssid, String deviceKey) {
        this.localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        this.handler = handler;
        this.activity = activity;
        this.ssid = ssid;
        this.deviceKey = deviceKey;
    }

    /**
     * 停止检测，解除网络绑定并广播返回应用
     */
    public void restartApp() {
        BackgroundCheckManager.getInstance(activity).stop();
        // The && short-circuits, so endSession is called only if stopRecording returns true. If
        // both return true, the network is unbound at once; otherwise the unbind and the Wi-Fi
        // check run 300 ms later. Either way the broadcast below is sent right away.
        if (CardvStateManager.getInstance(activity).stopRecording() && ConnectionManager.getInstance(activity).endSession()) {
            WifiNetworkUtils.unbindProcessFromNetwork(activity);
            CalveRelUtils.checkWifiConnection(activity.getApplicationContext());
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WifiNetworkUtils.unbindProcessFromNetwork(activity);
                    CalveRelUtils.checkWifiConnection(activity.getApplicationContext());
                }
            }, 300);
        }
        // sendBroadcastSync delivers to the registered receivers before returning, so every screen
        // listening through this observer finishes, this one included.
        localBroadcastManager.sendBroadcastSync(new Intent("com.midr.cardvr.backto.app"));
    }

    /**
     * Finishes all listening screens like restartApp, but without stopping recording, ending the
     * session or unbinding the network.
     */
    public void quitToApp() {
        BackgroundCheckManager.getInstance(activity).stop();
        localBroadcastManager.sendBroadcastSync(new Intent("com.midr.cardvr.backto.app"));
    }


    private BroadcastReceiver backToReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // backto.main keeps MainActivity and WifiConnectActivity open and finishes the others;
            // backto.app finishes every listening screen.
            if ("com.midr.cardvr.backto.main".equals(intent.getAction())) {
                if (!(activity instanceof MainActivity) && !(activity instanceof WifiConnectActivity)) {
                    activity.finish();
                }
            } else if ("com.midr.cardvr.backto.app".equals(intent.getAction())) {
                activity.finish();
            }
        }
    };


    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcast-triggered checks use the non-resumed branch. Removing the pending task
            // first collapses a burst of Wi-Fi broadcasts into one check, run 500 ms after the
            // last one.
            wifiCheckTask.setResumed(false);
            handler.removeCallbacks(wifiCheckTask);
            handler.postDelayed(wifiCheckTask, 500);
        }
    };

    /**
     * resumed selects the branch: true when posted from onResume, false when posted from the Wi-Fi
     * receiver.
     */
    public class WifiCheckTask implements Runnable {

        private boolean resumed;

        @Override
        public void run() {
            /*do wifi check, if disconnect requires connect again*/
            LogUtils.e(TAG, "do wifi check ");
            // Repeats the first-resume check: while disconnected it opens the connect screen;
            // while connected it registers the Wi-Fi receiver and clears the launched flag.
            if (resumed) {
                if (!WifiNetworkUtils.isConnectedToBssid(activity, ssid)) {
                    WifiConnectActivity.startForDevice(activity, deviceKey);
                    wifiConnectLaunched = true;
                } else {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    activity.registerReceiver(wifiStateReceiver, filter);
                    wifiConnectLaunched = false;
                }
            } else {
                if (!WifiNetworkUtils.isConnectedToBssid(activity, ssid)) {
                    // Only the first disconnect after a connected resume check opens the connect
                    // screen; the flag then stays true until a resumed check finds the Wi-Fi
                    // connected again.
                    if (!wifiConnectLaunched) {
                        // The branch taken depends on CalveRelConstants.FLAG_FALSE; the first
                        // branch casts activity to BaseDeviceActivity to read its device key and
                        // id.
                        if (CalveRelConstants.FLAG_FALSE) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 3);
                            WifiConnectActivity.startWithoutAutoConnect(activity, 3, ((BaseDeviceActivity) activity).getDeviceKey(),
                                    ((BaseDeviceActivity) activity).deviceId, bundle);
                        } else {
                            WifiConnectActivity.startForDevice(activity, deviceKey);
                        }
                    }
                    wifiConnectLaunched = true;
                }
            }
        }


        public void setResumed(boolean resumed) {
            this.resumed = resumed;
        }
    }

    /**
     * One shared instance lets removeCallbacks cancel any pending check before a new one is
     * posted.
     */
    private WifiCheckTask wifiCheckTask = new WifiCheckTask();

    public void backToMain() {
        // A WifiConnectActivity finishes itself here because its own receiver ignores backto.main.
        // Unlike sendBroadcastSync, sendBroadcast delivers later, after this method returns.
        if (activity instanceof WifiConnectActivity) {
            activity.finish();
        }
        localBroadcastManager.sendBroadcast(new Intent("com.midr.cardvr.backto.main"));
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.midr.cardvr.backto.main");
        intentFilter.addAction("com.midr.cardvr.backto.app");
        // This local receiver lives from onCreate to onDestroy, while the Wi-Fi receiver is
        // registered only while connected and resumed.
        localBroadcastManager.registerReceiver(backToReceiver, intentFilter);
        observeTfStatus();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (!(activity instanceof WifiConnectActivity)) {
            try {
                // The Wi-Fi receiver may not be registered, either because the check found no
                // connection or because onPause already removed it, so the exception from
                // unregistering is ignored.
                activity.unregisterReceiver(wifiStateReceiver);
            } catch (Exception e) {
            }
        }
        localBroadcastManager.unregisterReceiver(backToReceiver);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if (!(activity instanceof WifiConnectActivity)) {
            // Cancels a pending check so it cannot open the connect screen while this screen is in
            // the background.
            handler.removeCallbacks(wifiCheckTask);
            try {
                activity.unregisterReceiver(wifiStateReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (!(activity instanceof WifiConnectActivity)) {
            LogUtils.e(TAG, "onResume  " + firstResume);
            if (firstResume) {
                /*在onPause中做了unregister receiver的处理，所以每次回到前台都需要register*/
                if (!WifiNetworkUtils.isConnectedToBssid(activity, ssid)) {
                    // While disconnected, the receiver is not registered, so the next check
                    // happens on the next resume.
                    WifiConnectActivity.startWifiConnect(activity, 0, ssid, deviceKey, null);
                    wifiConnectLaunched = true;
                } else {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    activity.registerReceiver(wifiStateReceiver, filter);
                    wifiConnectLaunched = false;
                }
            } else {
                // Later resumes defer the check by 300 ms through the shared task in resumed mode.
                wifiCheckTask.setResumed(true);
                handler.removeCallbacks(wifiCheckTask);
                handler.postDelayed(wifiCheckTask, 300);
            }
        }
        // Cleared for every activity, including a WifiConnectActivity, which never reads it.
        firstResume = false;
    }

    private void observeTfStatus() {
        // Only a BaseDeviceActivity with a non-empty device key and a CalveRel whose plugin maps
        // to model type code 2 watches the TF card.
        if (TextUtils.isEmpty(deviceKey) || !(activity instanceof BaseDeviceActivity) || ((BaseDeviceActivity) activity).getCalveRel() == null || 2 != CalveRelUtils.getModelTypeCode(((BaseDeviceActivity) activity).getCalveRel().getPlugin())) {
            return;
        }
        // With the activity as lifecycle owner, LiveData drops this observer when the activity is
        // destroyed, so onDestroy does not remove it.
        MenuSettingsLiveData.getInstance().observe((BaseDeviceActivity) activity, menuSettings -> handleTfStatus((BaseDeviceActivity) activity, menuSettings));
    }

    /**
     * 处理TF卡工作状态，物理无卡状态时返回主界面
     */
    private void handleTfStatus(BaseDeviceActivity activity, MenuSettings menuSettings) {
        if (menuSettings == null || TextUtils.isEmpty(menuSettings.getApkTFStatus())) {
            return;
        }
        String apkTFStatus = menuSettings.getApkTFStatus();
        // Any status that does not convert to NONO is ignored.
        if (!isNoTfCard(apkTFStatus)) {
            return;
        }
        //拔卡时关闭MainActivity和CommonRedesignSettingActivity之外的其他界面
        if (!(activity instanceof MainActivity) && !(activity instanceof CommonRedesignSettingActivity)) {
            backToMain();
        }
    }

    private boolean isNoTfCard(String apkTFStatus) {
        // Calling equals on NONO means a null result from toSdStatus counts as a card being
        // present.
        return SDSTATUS.NONO.equals(CalveRelUtils.toSdStatus(apkTFStatus));
    }
}
