/*
 * Handles the result of FeedbackDevicesFragment's first device-list request by writing straight
 * into that fragment's pager, pipelines and adapter. A response replaces both pipelines' data and
 * rebuilds the first page. An error falls back to collectDevices when the list is empty.
 */
package com.mibetro.midrive.app.mine.feedback;

import com.mibetro.midrive.app.model.AccountDeviceDataPage;

import callback.ResultCallback;

class DeviceLoadCallback implements ResultCallback<AccountDeviceDataPage> {
    final FeedbackDevicesFragment fragment;

    @Override
    public void onError(int errorCode, String msg) {
        fragment.hideCircleProgress();
        // Only an empty list gets the fallback; rows already shown are kept and the error is just
        // reported.
        if (fragment.devicePager.getCount() == 0) {
            fragment.devicePager.collectDevices();
            if (fragment.devicePager.getCount() > 0) {
                fragment.adapter.notifyDataSetChanged();
                fragment.setRefreshEnabled(false);
            }
        } else {
            fragment.activity.showSnack(msg);
        }
    }

    @Override
    public void onResponse(AccountDeviceDataPage response) {
        fragment.hideCircleProgress();
        fragment.cardPipeLine.setData(response.getCardeviceserviceCardeviceList());
        fragment.offlinePipeLine.setData(response.getOfflinedeviceserviceDeviceList());

        // Clearing before fillPage stops the first page being added after stale rows.
        fragment.devicePager.clear();
        fragment.devicePager.fillPage(30);
        if (fragment.devicePager.getCount() > 0) {
            if (fragment.devicePager.hasPendingData()) {
                fragment.setRefreshEnabled(true);
            }

            fragment.adapter.notifyDataSetChanged();
        }
    }

    DeviceLoadCallback(FeedbackDevicesFragment fragment) {
        this.fragment = fragment;
    }
}
