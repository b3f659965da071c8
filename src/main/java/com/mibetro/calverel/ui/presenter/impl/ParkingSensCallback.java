/*
 * Applies the device's reply to a parking sensitivity change. Every outcome closes the progress
 * dialog. Only a true reply stores value via setParkingSens, refreshes the adapter items that
 * depend on menu and shows modify_success; a false reply or an error shows modify_fail and leaves
 * the stored setting unchanged.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SettingMenu;

import callback.ResultCallback;

class ParkingSensCallback implements ResultCallback<Boolean> {
    final DeviceSettingsPresenter presenter;
    final String value;
    final SettingMenu menu;

    @Override
    public void onError(int errno, String errmsg) {
        presenter.activity.dismissProgressDialog();
        presenter.activity.showSnack(presenter.activity.getString(R.string.modify_fail));
    }

    @Override
    public void onResponse(Boolean result) {
        presenter.activity.dismissProgressDialog();
        if (result) {
            presenter.menuSettings.setParkingSens(value);
            presenter.adapter.notifyItemsDependingOn(menu);
            presenter.activity.showSnack(presenter.activity.getString(R.string.modify_success));
        } else {
            presenter.activity.showSnack(presenter.activity.getString(R.string.modify_fail));
        }
    }

    ParkingSensCallback(DeviceSettingsPresenter presenter, String value, SettingMenu menu) {
        this.presenter = presenter;
        this.value = value;
        this.menu = menu;
    }
}
