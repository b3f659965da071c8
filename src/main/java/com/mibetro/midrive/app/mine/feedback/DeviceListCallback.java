/*
 * Handles the reply to the account device-list request made by FeedBackPresenter. On success it
 * loads the card and offline device lists into the presenter's two pipelines, then clears the
 * device manager and refills it with a page of 30. On error it falls back to collecting devices
 * locally, but only when the manager holds none.
 */
package com.mibetro.midrive.app.mine.feedback;

import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;

class DeviceListCallback implements ResultCallback<AccountDeviceDataPage> {
    final FeedBackPresenter presenter;

    @Override
    public void onError(int code, String error) {
        if (presenter.deviceListManager.getCount() == 0) {
            presenter.deviceListManager.collectDevices();
        } else {
            LogUtils.info(FeedBackPresenter.getTag() + "888", "onErrorResponse: ");
        }
    }

    @Override
    public void onResponse(AccountDeviceDataPage result) {
        presenter.cardDevicePipeline.setData(result.getCardeviceserviceCardeviceList());
        presenter.offlineDevicePipeline.setData(result.getOfflinedeviceserviceDeviceList());
        presenter.deviceListManager.clear();
        presenter.deviceListManager.fillPage(30);
    }

    DeviceListCallback(FeedBackPresenter presenter) {
        this.presenter = presenter;
    }
}
