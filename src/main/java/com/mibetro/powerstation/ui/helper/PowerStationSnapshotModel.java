package com.mibetro.powerstation.ui.helper;

import android.content.Context;

import com.mibetro.midrive.base.service.BaseService;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.helper.AutoRunObservable;
import com.mibetro.powerstation.interactor.offlineDeviceApi.GetDeviceDetail;
import com.mibetro.powerstation.model.DeviceWholeDetail;

import callback.ResultCallback;

/**
 * Feeds a power station's snapshot card: each run asks the cloud for the device's detail and
 * notifies observers with it when it arrives.
 */
public class PowerStationSnapshotModel extends AutoRunObservable {

    private final Context context;
    private final PlatformDevice device;

    public PowerStationSnapshotModel(Context context, BaseService service, PlatformDevice device) {
        super(service);
        this.context = context;
        this.device = device;
    }

    public PlatformDevice getDevice() {
        return device;
    }

    /** Each run first hands the card its device, so its taps know which unit they open. */
    @Override
    public void runSafely() {
        super.runSafely();
        setChanged();
        notifyObservers(device);
    }

    @Override
    public void run() throws Exception {
        GetDeviceDetail request = new GetDeviceDetail(context, new ResultCallback<DeviceWholeDetail>() {
            @Override
            public void onResponse(DeviceWholeDetail detail) {
                if (detail != null) {
                    setChanged();
                    notifyObservers(detail);
                }
            }
        });
        request.requestDeviceDetail(device.getDeviceId());
    }
}
