/*
 * Binds a dashcam to the signed-in user. connect() fetches the device timestamp and then always
 * the menu settings, which fill device and deviceInfo and may set firstRunFlag. close() runs the
 * bind exchange keyed by the user ID and starts either a polling or a key-based connection.
 * reconnect() saves the device and moves on to the main screen or the first-run guide. Outcomes
 * reach the activity as numbered empty handler messages, and each request step first checks the
 * cancelled flag and the activity's Wi-Fi check.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.CalveRel;

import android.text.TextUtils;
import android.view.View;

import com.mibetro.calverel.interactor.cardvapi.CardParamRequest;
import com.mibetro.calverel.interactor.cardvapi.CardPollRequest;
import com.mibetro.calverel.interactor.cardvapi.GetMenuSettingsInteractor;
import com.mibetro.calverel.interactor.cardvapi.StringResultCommandB;
import com.mibetro.calverel.interactor.cardvapi.TimestampInteractor;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.CarDVTimestamp;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.bind.BindActivity;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.calverel.ui.presenter.DeviceConnector;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import app.constants.AppConfig;
import callback.ResultCallback;

public class BindDevicePresenter implements DeviceConnector {

    /**
     * Built up step by step, returned by getDevice and saved by reconnect.
     */
    private DBDevice device = new DBDevice();
    private DBDeviceInfo deviceInfo = new DBDeviceInfo();
    private CarDVTimestamp timestamp;
    private MenuSettings menuSettings;
    private DeviceDatabase deviceManager;
    private BindActivity activity;
    /**
     * Set only by cancel; checked at the start of each request step and inside the bind response.
     */
    private boolean cancelled;
    private CardPollRequest connectTask;
    private CardParamRequest keyConnectTask;
    /**
     * True only when the plugin's guide work mode is 1 and the device reports its first-run flag
     * as "TRUE", compared ignoring case.
     */
    private boolean firstRunFlag;

    public BindDevicePresenter(BindActivity activity){
        this.activity = activity;
        deviceManager = DeviceDatabase.getInstance(activity);
    }

    @Override
    public void reconnect() {
        device.setUserId(BaseApplication.fromContext(activity).getUserToken().getUserID());
        // No channel means loadMenuSettings did not fill one from the branch ID, so the plugin's
        // first supported DeviceType and default channel are used.
        if(device.getChannel() == null) {
            CalveRel current = CalveRelManager.getInstance(activity).findByPlugin(activity.getPlugin());
            DeviceType type = current.supportList().get(0);
            device.setType(type.getType());
            device.setModule(type.getModule());
            device.setChannel(current.getDefaultChannel());
        }
        // Truncated to whole seconds
        long bindTime = (System.currentTimeMillis() - AppConfig.startTime) / 1000L * 1000L;
        // The time is measured from AppConfig.startTime, not from the epoch; 12,345 ms after it
        // gives 12 * 1000 = 12,000.
        device.setBindTime(bindTime);

        device.setLocalData(true);
        // These three plugins skip the enter button: the device is saved and the main activity
        // opened at once.
        if ("MJMirrorCalveRel".equals(activity.getPlugin()) || "MJCalveRel1s".equals(activity.getPlugin()) || "Mai2800MstarDashCam".equals(activity.getPlugin())) {
            deviceManager.saveDevice(device);
            deviceManager.saveDeviceInfo(deviceInfo);
            CalveRelUtils.postAutoRefresh(activity);
            CalveRelUtils.startMainActivity(activity, device.getDeviceId());
            activity.exitGuide(false);
        } else {
            // On a first run nothing is saved here; the guide is launched with the unsaved device
            // and menuSettings instead.
            if (!firstRunFlag) {
                deviceManager.saveDevice(device);
                deviceManager.saveDeviceInfo(deviceInfo);
                CalveRelUtils.postAutoRefresh(activity);
            }

            activity.setEnterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!firstRunFlag) {
                        CalveRelUtils.startMainActivity(activity, device.getDeviceId());
                    } else {
                        DeviceGuideActivity.launch(activity, device, menuSettings);
                    }
                    activity.exitGuide(false);
                }
            });
        }
    }


    @Override
    public void close() {
        if (cancelled) {
            return;
        }

        // Returns without posting any message when the activity's Wi-Fi check fails.
        if (!activity.checkWifiAndBind()) {
            return;
        }

        StringResultCommandB interactor = new StringResultCommandB(activity, new ResultCallback<String>() {
            @Override
            public void onResponse(String result) {
                // An empty or null reply posts message 1, and an error posts message 2.
                if (!TextUtils.isEmpty(result)) {
                    if (cancelled) {
                        return;
                    }

                    // Reply "703" clears the shared connect key and takes the polling path instead
                    // of the key path.
                    if ("703".equals(result)) {
                        MainActivity.connectKey = null;
                        connectTask = new CardPollRequest(activity, new ResultCallback<Boolean>() {
                            @Override
                            public void onResponse(Boolean success) {
                                // Each outcome first removes any pending message 0 so it is not
                                // delivered after this result; success posts 3, failure 2 and an
                                // error 1.
                                activity.handler.removeMessages(0);
                                if (success) {
                                    activity.handler.sendEmptyMessage(3);
                                } else {
                                    activity.handler.sendEmptyMessage(2);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                activity.handler.removeMessages(0);
                                activity.handler.sendEmptyMessage(1);
                            }
                        });

                        connectTask.startPolling();
                    } else {
                        // Response has the form "<first part>+<connect key>"
                        String[] params = result.split("\\+");
                        // With fewer than two parts no key can be taken, so this is reported like
                        // an empty reply.
                        if (params.length < 2) {
                            activity.handler.removeMessages(0);
                            activity.handler.sendEmptyMessage(1);
                            return;
                        }
                        // For a reply "abc+K9", "abc" goes to startRequest and "K9" becomes the
                        // key, stored on the device and in MainActivity.connectKey. Any parts
                        // after the second are ignored.
                        String killLoop = params[0];
                        String key = params[1];
                        device.setConnectKey(key);
                        MainActivity.connectKey = key;
                        keyConnectTask = new CardParamRequest(activity, new ResultCallback<Boolean>() {
                            @Override
                            public void onResponse(Boolean result) {
                                activity.handler.removeMessages(0);
                                if (result) {
                                    activity.handler.sendEmptyMessage(3);
                                } else {
                                    activity.handler.sendEmptyMessage(2);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                activity.handler.removeMessages(0);
                                activity.handler.sendEmptyMessage(1);
                            }
                        });

                        keyConnectTask.startRequest(killLoop);
                    }
                } else {
                    activity.handler.removeMessages(0);
                    activity.handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                activity.handler.removeMessages(0);
                activity.handler.sendEmptyMessage(2);
            }
        });

        // The bind request carries the signed-in user's ID as text.
        interactor.send(String.valueOf(BaseApplication.fromContext(activity).getUserToken().getUserID()));
    }

    @Override
    public void cancel() {
        // Only one task is cancelled: the polling one if it exists, otherwise the key one.
        cancelled = true;
        if (connectTask != null) {
            connectTask.cancel();
        } else if (keyConnectTask != null) {
            keyConnectTask.cancel();
        }
    }

    public void loadMenuSettings() {
        if (cancelled) {
            return;
        }

        if (!activity.checkWifiAndBind()) {
            return;
        }

        GetMenuSettingsInteractor interactor = new GetMenuSettingsInteractor(activity, new ResultCallback<MenuSettings>() {
            @Override
            public void onResponse(MenuSettings result) {
                if (result != null) {
                    menuSettings = result;
                    // A null branch ID skips the support check and leaves type, module and channel
                    // for the defaults in reconnect.
                    if (result.getApkBranchId() != null) {
                        if (CalveRelUtils.isDeviceSupported(result.getApkBranchId(), BaseApplication.fromContext(activity)
                                .getPlatformPlugins().get(activity.getPlugin()))) {
                            // Example: branch ID 123456789 gives type 123, module 123456 and
                            // channel 123456789.
                            device.setType((int) (result.getApkBranchId() / 1000000L));
                            device.setModule((int) (result.getApkBranchId() / 1000L));
                            device.setChannel(result.getApkBranchId());
                            String did = result.getDID();
                            // The DID is applied only when non-empty, so an absent one keeps any
                            // earlier value.
                            if(!TextUtils.isEmpty(did)) {
                                device.setDeviceId(did);
                                deviceInfo.setDeviceId(did);
                            }
                        } else {
                            // An unsupported device removes pending message 3, posts message 5 and
                            // stops before deviceInfo is updated.
                            activity.handler.removeMessages(3);
                            activity.handler.sendEmptyMessage(5);
                            return;
                        }
                    }
                    CalveRelUtils.updateDeviceInfo(deviceInfo, result);
                    // timestamp is set only if loadTimestamp received one, so deviceInfo may lack
                    // it.
                    if (timestamp != null) {
                        deviceInfo.setTimestamp(timestamp.getDate());
                    }
                    CalveRel plugin = CalveRelManager.getInstance(activity).findByPlugin(activity.getPlugin());
                    if (plugin.getGuideWorkMode() == 1) {
                        firstRunFlag = "TRUE".equalsIgnoreCase(result.getApkGetFirstRunFlag());
                    }
                    // Posted after a usable settings reply; a null reply or an error posts message
                    // 4 instead.
                    activity.handler.sendEmptyMessage(6);
                } else {
                    activity.handler.removeMessages(3);
                    activity.handler.sendEmptyMessage(4);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                activity.handler.removeMessages(3);
                activity.handler.sendEmptyMessage(4);
            }
        });
        interactor.request();
    }

    @Override
    public DBDevice getDevice() {
        return device;
    }

    /**
     * The timestamp is optional: menu settings are requested whether it arrives or fails, and only
     * a non-null one is kept.
     */
    public void loadTimestamp() {
        if (cancelled) {
            return;
        }

        if (!activity.checkWifiAndBind()) {
            return;
        }

        TimestampInteractor interactor = new TimestampInteractor(activity, new ResultCallback<CarDVTimestamp>() {
            @Override
            public void onResponse(CarDVTimestamp timestamp) {
                if (timestamp != null) {
                    BindDevicePresenter.this.timestamp = timestamp;
                }
                loadMenuSettings();
            }

            @Override
            public void onError(int errorCode, String message) {
                loadMenuSettings();
            }
        });
        interactor.request();
    }

    @Override
    public void connect() {
        // Starts the chain of timestamp, then menu settings.
        loadTimestamp();
    }

    @Override
    public DBDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
