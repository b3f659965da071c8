/*
 * Drives the binding of a new device and reports each stage to BindActivity by sending numbered
 * messages to its handler. close() fetches a bind token for the current user and starts a login
 * task with it. connect() loads the device attributes, which fill device and deviceInfo and then
 * chain into the menu load. reconnect() completes the bind by saving the device and opening the
 * main or guide screen. Every network step first checks the cancelled flag and
 * activity.checkWifiAndBind(), so after cancel() no later step starts a request.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.CalveRel;

import android.text.TextUtils;
import android.view.View;

import app.constants.AppConfig;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.hisicardvapi.DeviceAttrQuery;
import com.mibetro.calverel.interactor.hisicardvapi.HisiBindQuery;
import com.mibetro.calverel.interactor.hisicardvapi.HisiMenuQuery;
import com.mibetro.calverel.interactor.hisicardvapi.NetworkRetryCommand;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.hisi.HisiBindResult;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.bind.BindActivity;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.calverel.ui.presenter.DeviceConnector;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;

import callback.ResultCallback;

public class DeviceBindPresenter implements DeviceConnector {

    private BindActivity activity;

    /**
     * Created up front, so getDeviceInfo() and the update helpers get a non-null object even
     * before any attribute or menu reply arrives.
     */
    private DBDeviceInfo deviceInfo = new DBDeviceInfo();
    private DBDevice device;

    private NetworkRetryCommand loginTask;
    private HisiMenu hisiMenu;
    private HisiDeviceAttr deviceAttr;
    private DeviceDatabase deviceDb;
    /**
     * Set by cancel() and never cleared, so a cancelled presenter cannot start another bind,
     * attribute or menu request.
     */
    private boolean cancelled;
    /**
     * Becomes true only when the plugin's guide work mode is 1 and the device reports guidemode
     * "1". It is never reset, and reconnect() reads it to choose between saving now and handing
     * off to the guide screen.
     */
    private boolean guideEnabled;

    public DeviceBindPresenter(BindActivity activity) {
        device = new DBDevice();
        this.activity = activity;

        deviceDb = DeviceDatabase.getInstance(activity);
    }

    @Override
    public void reconnect() {
        device.setUserId(BaseApplication.fromContext(activity).getUserToken().getUserID());
        // If device still has no channel, for example because the attribute reply carried no
        // devchannel, the first entry of the plugin's supported list supplies the type and module,
        // and the plugin's default channel is used.
        if (device.getChannel() == null) {
            CalveRel platformPlugin = CalveRelManager.getInstance(activity).findByPlugin(this.activity.getPlugin());
            DeviceType t = platformPlugin.supportList().get(0);
            device.setType(t.getType());
            device.setModule(t.getModule());
            device.setChannel(platformPlugin.getDefaultChannel());
        }
        // Bind time is corrected by the time offset and truncated to whole seconds
        device.setBindTime((System.currentTimeMillis() - AppConfig.timeOffset) / 1000 * 1000);
        device.setLocalData(true);

        CalveRel platformPlugin = CalveRelManager.getInstance(activity).findByPlugin(this.activity.getPlugin());
        // In guide work mode 1, the device is saved here only when no guide will run. With a
        // guide, the device, attributes and menu are instead handed to DeviceGuideActivity. In
        // both cases navigation waits for the user to tap enter.
        if (platformPlugin.getGuideWorkMode() == 1) {
            if (!guideEnabled) {
                deviceDb.saveDevice(device);
                deviceDb.saveDeviceInfo(deviceInfo);
                CalveRelUtils.postAutoRefresh(activity);
            }
            activity.setEnterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!guideEnabled) {
                        CalveRelUtils.startMainActivity(activity, device.getDeviceId());
                    } else {
                        DeviceGuideActivity.launchWithHisi(activity, device, deviceAttr, hisiMenu);
                    }

                    activity.exitGuide(false);
                }
            });
        } else {
            // In other modes the device is saved and the main screen opens at once, without
            // waiting for a tap.
            deviceDb.saveDevice(device);
            deviceDb.saveDeviceInfo(deviceInfo);
            CalveRelUtils.postAutoRefresh(activity);
            CalveRelUtils.startMainActivity(activity, device.getDeviceId());
            activity.exitGuide(false);
        }

    }

    @Override
    public void close() {
        if (cancelled) {
            return;
        }
        if (!activity.checkWifiAndBind()) {
            return;
        }
        HisiBindQuery bindQuery = new HisiBindQuery(
                activity, new ResultCallback<HisiBindResult>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                activity.handler.removeMessages(0);
                activity.handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(HisiBindResult obj) {
                // Both token and timestamp must be present, because the token becomes the connect
                // key and the timestamp starts the login. If either is missing, the reply is
                // handled like a failure, with message 1.
                if ((obj != null) && !TextUtils.isEmpty(obj.getToken() )&& !TextUtils.isEmpty(obj.getTimestamp())) {
                    device.setConnectKey(obj.getToken());
                    // The token is also stored in the static MainActivity.connectKey. The cached
                    // wifiPublicKey and HisiCommands.cachedKey are cleared so that nothing cached
                    // under an earlier key carries into this connection.
                    MainActivity.connectKey=obj.getToken();
                    MainActivity.wifiPublicKey = null;
                    HisiCommands.cachedKey = null;

                    // Kept in a field so that cancel() can release it while the login is still
                    // running.
                    loginTask = new NetworkRetryCommand(activity, new ResultCallback<Boolean>() {
                        @Override
                        public void onFailure(int errorCode, String msg) {
                            activity.handler.removeMessages(0);
                            activity.handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onResponse(Boolean obj) {
                            // Message 0 is removed on every outcome of bind and login before the
                            // result message is sent: 3 for a true login reply, 2 for false, and 1
                            // for any failure.
                            activity.handler.removeMessages(0);
                            if (obj.booleanValue()) {
                                activity.handler.sendEmptyMessage(3);
                            } else {
                                activity.handler.sendEmptyMessage(2);
                            }
                        }
                    });
                    loginTask.startQuery(obj.getTimestamp());

                } else {
                    activity.handler.removeMessages(0);
                    activity.handler.sendEmptyMessage(1);
                }
            }
        });

        // The bind query is keyed by the current user's ID, converted to a string.
        bindQuery.fetchBind(String.valueOf(BaseApplication.fromContext(activity).getUserToken().getUserID()));
    }

    @Override
    public void cancel() {
        cancelled = true;
        // loginTask stays null until a bind reply with both token and timestamp arrives, hence the
        // check.
        if (loginTask != null) {
            loginTask.release();
        }
    }

    public void loadMenu() {
        if (cancelled) {
            return;
        }
        if (!activity.checkWifiAndBind()) {
            return;
        }
        new HisiMenuQuery(activity, new ResultCallback<HisiMenu>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                activity.handler.removeMessages(3);
                activity.handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(HisiMenu result) {
                // A successful menu reply saves deviceInfo again, now with menu data, and sends
                // message 6 without removing message 3. A null reply or a failure removes message
                // 3 and sends 4 instead.
                if (result != null) {
                    hisiMenu = result;
                    CalveRelUtils.updateDeviceInfoFromMenu(deviceInfo, result);
                    deviceDb.saveDeviceInfo(deviceInfo);
                    activity.handler.sendEmptyMessage(6);
                } else {
                    activity.handler.removeMessages(3);
                    activity.handler.sendEmptyMessage(4);
                }
            }
        }).send();
    }

    public void loadDeviceAttr() {
        if (cancelled) {
            return;
        }
        if (!activity.checkWifiAndBind()) {
            return;
        }
        new DeviceAttrQuery(activity, new ResultCallback<HisiDeviceAttr>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                activity.handler.removeMessages(3);
                activity.handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(HisiDeviceAttr result) {
                if (result != null) {
                    deviceAttr = result;
                    // The channel fields are touched only when devchannel is present;
                    // updateDeviceInfoFromAttr below runs either way.
                    if (result.getDevchannel() != null) {
                        IPlatformPlugin plugin = BaseApplication.fromContext(activity).getPlatformPlugins().get(
                                activity.getPlugin());
                        // An unsupported channel sends message 5 and returns before the menu load,
                        // leaving the device's type, module and channel unchanged.
                        if (!CalveRelUtils.isDeviceSupported(result.getDevchannel(), plugin)) {
                            activity.handler.removeMessages(3);
                            activity.handler.sendEmptyMessage(5);
                            return;
                        }
                        // Type and module are derived from the channel by truncating division:
                        // channel 12345678 gives type 12 and module 12345.
                        device.setType((int) (result.getDevchannel() / 1000000));
                        device.setModule((int) (result.getDevchannel() / 1000));
                        device.setChannel(result.getDevchannel());
                        String did = result.getDid();
                        // An empty did keeps whatever device ID device and deviceInfo already
                        // hold.
                        if (!TextUtils.isEmpty(did)) {
                            device.setDeviceId(did);
                            deviceInfo.setDeviceId(did);
                        }
                    }
                    CalveRelUtils.updateDeviceInfoFromAttr(deviceInfo, result);
                    CalveRel platformPlugin = CalveRelManager.getInstance(activity).findByPlugin(activity.getPlugin());
                    if (platformPlugin.getGuideWorkMode() == 1 &&
                            "1".equalsIgnoreCase(result.getGuidemode())) {
                        guideEnabled = true;
                    }
                    // The menu load is chained here, so connect() fetches the attributes first and
                    // then the menu.
                    loadMenu();
                } else {
                    activity.handler.removeMessages(3);
                    activity.handler.sendEmptyMessage(4);
                }
            }
        }).send();
    }

    @Override
    public DBDevice getDevice() {
        // Returns the live instance that the load and reconnect steps keep changing, not a
        // snapshot.
        return device;
    }

    @Override
    public void connect() {
        loadDeviceAttr();
    }

    @Override
    public DBDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
