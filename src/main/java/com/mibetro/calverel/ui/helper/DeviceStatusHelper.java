/*
 * Polls a platform device's status and publishes each result to observers as an object of its own
 * type. run is throttled to once per 5 seconds after a fetch gets a response. It fetches a
 * DeviceSnapShot for 4G devices or a DeviceWholeDetail otherwise, and either may chain into the
 * SIM card list; when tire pressure is supported it also fetches sub-devices separately. Results
 * are cached in pairs where at most one member is non-null (simCard or emptySimList,
 * calverelStatus or none4G, hasTirePress or noneTirePress), and runSafely replays the cached set.
 * Every path of the main fetch chain ends with prepare().
 */
package com.mibetro.calverel.ui.helper;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.interactor.calverelApi.CalverelStatusRequest;
import com.mibetro.calverel.interactor.calverelApi.SubDeviceListInteractor;
import com.mibetro.calverel.interactor.offlineDeviceApi.DeviceDetail;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.CalverelStatus;
import com.mibetro.calverel.model.DeviceSnapShot;
import com.mibetro.calverel.model.DeviceWholeDetail;
import com.mibetro.calverel.model.EmptySimList;
import com.mibetro.calverel.model.HasTirePress;
import com.mibetro.calverel.model.Hide4G;
import com.mibetro.calverel.model.None4G;
import com.mibetro.calverel.model.NoneTirePress;
import com.mibetro.calverel.model.SimCardInfo;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.BaseService;
import com.mibetro.midrive.base.ui.helper.AutoRunObservable;

import callback.ResultCallback;
import com.mibetro.calverel.interactor.calverelApi.CameraNetwork;

import java.util.List;

/**
 * 设备状态轮询，涉及：
 * 1. DeviceSnapShot(4G)/ DeviceWholeDetail 2. SIM 卡信息 3. 胎压子设备
 */
public class DeviceStatusHelper extends AutoRunObservable {

    private final CalveRel calveRel;
    private final Context context;
    private final PlatformDevice device;
    /**
     * Set only when a detail or snapshot response arrives, so failures do not push back the next
     * poll.
     */
    private long lastUpdateTime;
    private DeviceWholeDetail detail;
    private SimCardInfo simCard;
    private CalverelStatus calverelStatus;
    private EmptySimList emptySimList;
    private None4G none4G;
    private HasTirePress hasTirePress;
    private NoneTirePress noneTirePress;
    private DeviceSnapShot snapShot;

    public DeviceStatusHelper(Context context, BaseService baseService, PlatformDevice device) {
        super(baseService);
        this.context = context;
        this.device = device;
        // The CalveRel that matches the device's plugin decides which fetches run.
        this.calveRel = CalveRelManager.getInstance(context).findByPlugin(device.getPlugin());
    }


    @Override
    public void runSafely() {
        // Replays every cached result, starting with the device, so an observer can rebuild its
        // view without waiting for the next poll; from each pair only the non-null member is sent.
        super.runSafely();
        setChanged();
        notifyObservers(device);

        if (detail != null) {
            setChanged();
            notifyObservers(detail);
        }

        if (simCard != null) {
            setChanged();
            notifyObservers(simCard);
        } else if (emptySimList != null) {
            setChanged();
            notifyObservers(emptySimList);
        }

        if (calverelStatus != null) {
            setChanged();
            notifyObservers(calverelStatus);
        } else if (none4G != null) {
            setChanged();
            notifyObservers(none4G);
        }

        if (hasTirePress != null) {
            setChanged();
            notifyObservers(hasTirePress);
        } else if (noneTirePress != null) {
            setChanged();
            notifyObservers(noneTirePress);
        }

        if (snapShot != null) {
            setChanged();
            notifyObservers(snapShot);
        }
    }

    @Override
    public void run() throws Exception {
        // Example: a snapshot arrives at time t. A run at t+3000 ms only calls prepare(), while a
        // run at t+6000 ms fetches again if shouldRun() agrees.
        if (shouldRun() && System.currentTimeMillis() - lastUpdateTime > 5000) {
            if (calveRel.support4G()) {
                fetchSnapShot();
            } else {
                // Devices without 4G get a Hide4G notice on every poll, and the detail request
                // replaces the snapshot request.
                setChanged();
                notifyObservers(new Hide4G());
                //请求设备信息
                fetchDeviceDetail();
            }

            // The sub-device request runs alongside the main fetch and never calls prepare()
            // itself.
            if (calveRel.supportTirePress()) {
                fetchSubDevices();
            }
        } else {
            prepare();
        }
    }

    /**
     * A null body or failure code 503403 switches the pair to None4G; any other failure keeps both
     * cached values.
     */
    private void fetchCalverelStatus() {
        new CalverelStatusRequest(context, new ResultCallback<CalverelStatus>() {
            @Override
            public void onResponse(CalverelStatus o) {
                setChanged();
                if (o != null) {
                    calverelStatus = o;
                    notifyObservers(calverelStatus);
                    none4G = null;
                }else {
                    none4G = new None4G();
                    notifyObservers(none4G);
                    calverelStatus = null;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (503403 == code) {
                    setChanged();
                    none4G = new None4G();
                    notifyObservers(none4G);
                    calverelStatus = null;
                }
            }
        }).getStatus(device.getDeviceId());
    }

    private void fetchDeviceDetail() {
        new DeviceDetail(context, new ResultCallback<DeviceWholeDetail>() {
            @Override
            public void onResponse(DeviceWholeDetail detail) {
                // Any response, even a null one, counts as an update for the 5-second throttle.
                lastUpdateTime = System.currentTimeMillis();
                if(detail != null) {
                    DeviceStatusHelper.this.detail = detail;
                    // Saves the embedded database record, passes the account-car object to the
                    // application as JSON, and syncs the stored sub-devices with the detail's list
                    // before observers are told.
                    if(detail.getDbDevice() != null){
                        DeviceDatabase.getInstance(context).saveDevice(detail.getDbDevice());
                    }
                    if(detail.getCarserviceAccountcar() != null){
                        BaseApplication.fromContext(context).onAccountChanged(JSON.toJSONString(detail.getCarserviceAccountcar()));
                    }
                    DeviceDatabase.getInstance(context).syncSubDevices(device.getDeviceId(), detail.getSubdeviceList());
                    setChanged();
                    notifyObservers(detail);
                    // When the device supports the official SIM and reports a plugin id,
                    // fetchSimCard takes over and calls prepare() when it finishes, so returning
                    // here avoids a second call.
                    if (calveRel.supportOfficialSim() && detail.getSimPlugin() != null && !TextUtils.isEmpty(detail.getSimPlugin().getPluginDeviceId())) {
                        fetchSimCard(detail.getSimPlugin().getPluginDeviceId());
                        return;
                    }
                }
                prepare();
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure reports its time to onDelay and still goes through prepare();
                // lastUpdateTime is left unchanged.
                onDelay(System.currentTimeMillis());
                prepare();
            }
        }).fetchDetail(device.getDeviceId());

    }

    /**
     * Same flow as fetchDeviceDetail, for 4G devices, using the snapshot's device record and
     * sub-device list.
     */
    private void fetchSnapShot() {
        new com.mibetro.calverel.interactor.offlineDeviceApi.CalverelDetail(context, new ResultCallback<DeviceSnapShot>() {
            @Override
            public void onResponse(DeviceSnapShot snapShot) {
                lastUpdateTime = System.currentTimeMillis();
                if (snapShot != null) {
                    DeviceStatusHelper.this.snapShot = snapShot;
                    if(snapShot.getDevice() != null){
                        DeviceDatabase.getInstance(context).saveDevice(snapShot.getDevice());
                    }
                    DeviceDatabase.getInstance(context).syncSubDevices(device.getDeviceId(), snapShot.getSubdeviceList());
                    setChanged();
                    notifyObservers(snapShot);
                    if (calveRel.supportOfficialSim() && snapShot.getSimPlugin() != null && !TextUtils.isEmpty(snapShot.getSimPlugin().getPluginDeviceId())) {
                        fetchSimCard(snapShot.getSimPlugin().getPluginDeviceId());
                        return;
                    }
                }
                prepare();
            }

            @Override
            public void onFailure(int code, String msg) {
                onDelay(System.currentTimeMillis());
                prepare();
            }
        }).fetchCalverelDetail(device.getDeviceId());
    }

    private void fetchSimCard(String pluginDeviceId) {
        new CameraNetwork(context, new ResultCallback<List<SimCardInfo>>() {
            @Override
            public void onResponse(List<SimCardInfo> simCardInfos) {
                setChanged();
                // Only the first card of a non-empty list is kept; an empty or null list is
                // published as EmptySimList.
                if (simCardInfos != null && simCardInfos.size() > 0) {
                    simCard = simCardInfos.get(0);
                    notifyObservers(simCard);
                    emptySimList = null;
                } else {
                    emptySimList = new EmptySimList();
                    notifyObservers(emptySimList);
                    simCard = null;
                }
                prepare();
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure keeps the previous card or empty marker.
                onDelay(System.currentTimeMillis());
                prepare();
            }
        }).fetchSimCards(pluginDeviceId);
    }


    /**
     * A sub-device of type 1 counts as tire pressure, and one match is enough to publish
     * HasTirePress; otherwise NoneTirePress is published. A failure changes nothing.
     */
    public void fetchSubDevices() {
        SubDeviceListInteractor interactor = new SubDeviceListInteractor(context, new ResultCallback<List<SubDevice>>() {
            @Override
            public void onResponse(List<SubDevice> subDevices) {
                boolean hasTirePress = false;
                if (subDevices != null && subDevices.size() > 0) {
                    for (SubDevice subDevice : subDevices) {
                        if (subDevice.getType() == 1) {
                            hasTirePress = true;
                            break;
                        }
                    }
                }

                setChanged();
                if (hasTirePress) {
                    DeviceStatusHelper.this.hasTirePress = new HasTirePress();
                    DeviceStatusHelper.this.noneTirePress = null;
                    notifyObservers(DeviceStatusHelper.this.hasTirePress);
                } else {
                    DeviceStatusHelper.this.hasTirePress = null;
                    DeviceStatusHelper.this.noneTirePress = new NoneTirePress();
                    notifyObservers(DeviceStatusHelper.this.noneTirePress);
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        interactor.requestSubdeviceList(device.getDeviceId());
    }

}
