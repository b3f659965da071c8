/*
 * Finishes a parking monitor change begun by ParkingMonitorCallback. Once the settings are read
 * back from the device, it copies parking_on, parking_threshold and parking_entertime into the
 * presenter's hisiMenu, refreshes the items depending on the changed menu and shows success. A
 * failed read shows the failure snackbar.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.hisi.HisiParkingMonitorAttr;

import callback.ResultCallback;

class ParkingMonitorAttrCallback implements ResultCallback<HisiParkingMonitorAttr> {

    final ParkingMonitorCallback parkingCallback ;

    @Override
    public void onFailure(int errorCode, String msg) {
        parkingCallback.presenter.activity.dismissProgressDialog();
        parkingCallback.presenter.activity.showSnack((parkingCallback.presenter.activity.getString(R.string.modify_fail)));
    }

    @Override
    public void onResponse(HisiParkingMonitorAttr obj) {
        parkingCallback.presenter.activity.dismissProgressDialog();
        // hisiMenu takes the values that the device reports in this reply, not the ones that were
        // requested.
        parkingCallback.presenter.hisiMenu.setParking_on(obj.getParking_on());
        parkingCallback.presenter.hisiMenu.setParking_threshold(obj.getParking_threshold());
        parkingCallback.presenter.hisiMenu.setParking_entertime(obj.getParking_entertime());
        parkingCallback.presenter.adapter.notifyItemsDependingOn(parkingCallback.menu);
        parkingCallback.presenter.activity.showSnack( (parkingCallback.presenter.activity.getString(R.string.modify_success)));
    }

    ParkingMonitorAttrCallback(ParkingMonitorCallback parkingCallback) {
        this.parkingCallback = parkingCallback;
    }
}
