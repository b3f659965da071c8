/*
 * Handles the reply to a parking monitor change on HisiSettingPresenter2 by starting a
 * ParkingMonitorGetTask, whose ParkingMonitorAttrCallback then updates the local menu.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.ParkingMonitorGetTask;
import com.mibetro.calverel.model.SettingMenu;

import callback.ResultCallback;

class ParkingMonitorCallback implements ResultCallback<Boolean> {

    final HisiSettingPresenter2 presenter;
    final SettingMenu menu;

    ParkingMonitorCallback(HisiSettingPresenter2 presenter, SettingMenu menu) {
        this.presenter = presenter;
        this.menu = menu;
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        presenter.activity.dismissProgressDialog();
        presenter.activity.showSnack( (presenter.activity.getString(R.string.modify_fail)));
    }

    @Override
    public void onResponse(Boolean obj) {
        // Reload the parking monitor attributes regardless of the result
        ParkingMonitorGetTask task = new ParkingMonitorGetTask(presenter.activity, new ParkingMonitorAttrCallback(this));
        // The progress dialog stays up until ParkingMonitorAttrCallback answers; only onFailure of
        // the change itself closes it here.
        task.request();
    }
}
