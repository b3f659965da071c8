/*
 * Periodically refreshes one device's full detail from the backend as an AutoRunObservable run on
 * the given service. Each run requests the detail only if shouldRun allows it and more than five
 * seconds have passed since the last successful response. A response stores the device record
 * through DeviceManager, forwards the account car data to the application as JSON, and then
 * notifies observers with the whole result.
 */
package com.mibetro.tirepressure.ui.helper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.BaseService;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.helper.AutoRunObservable;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.GetDeviceDetailTask;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.DeviceWholeDetail;

import callback.ResultCallback;

public class DeviceDetailLoader extends AutoRunObservable {

    private Context context;

    private PlatformDevice device;

    /**
     * Set only when a response arrives, so failures do not delay the next request through the
     * five-second check.
     */
    private long lastLoadTime;

    public DeviceDetailLoader(Context context, BaseService backendTaskService, PlatformDevice device) {
        super(backendTaskService);
        this.context = context;
        this.device = device;
    }

    private void loadDetail() {
        GetDeviceDetailTask getDeviceDetailTask = new GetDeviceDetailTask(context, new ResultCallback<DeviceWholeDetail>() {
            @Override
            public void onFailure(int code, String msg) {
                // A failure calls onDelay with the current time instead of updating lastLoadTime,
                // then calls prepare as the success path does.
                onDelay(System.currentTimeMillis());
                prepare();
            }

            @Override
            public void onResponse(DeviceWholeDetail wholeInfo) {
                lastLoadTime = System.currentTimeMillis();
                if (wholeInfo != null) {
                    if (wholeInfo.getDbDevice() != null) {
                        DeviceManager.getInstance(context).saveDevice(wholeInfo.getDbDevice());
                    }

                    if (wholeInfo.getCarserviceAccountcar() != null) {
                        // The account car object is serialized with fastjson before being handed
                        // to the application.
                        BaseApplication.fromContext(context).onAccountChanged(JSON.toJSONString(wholeInfo.getCarserviceAccountcar()));
                    }

                    // Observers receive the result only after the device has been saved, so they
                    // can read it back from DeviceManager.
                    setChanged();
                    notifyObservers(wholeInfo);
                }
                prepare();
            }
        });

        getDeviceDetailTask.getDeviceDetail(device.getDeviceId());

    }

    @Override
    public void runSafely() {
        // After the base class runs, observers are notified with the PlatformDevice rather than a
        // DeviceWholeDetail, so they must handle both payload types.
        super.runSafely();

        setChanged();
        notifyObservers(device);
    }

    @Override
    public void run() throws Exception {

        prepare();

        // With lastLoadTime at 10,000 ms, a run at 14,000 ms skips the request, while one at
        // 15,001 ms issues it.
        if (shouldRun() && System.currentTimeMillis() - lastLoadTime > 5 * 1000) {
            loadDetail();
        } else {
            prepare();
        }
    }


}
