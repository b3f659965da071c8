/*
 * Completes a collision detection sensitivity change. The progress dialog closes on every path,
 * and only a true reply copies value into hisiMenu's collision_detection_sens, refreshes the items
 * depending on menu and reports success.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SettingMenu;

import callback.ResultCallback;

class CollisionSensitivityCallback implements ResultCallback<Boolean> {
    final HisiSettingPresenter2 presenter;
    final String value;
    final SettingMenu menu;

    CollisionSensitivityCallback(HisiSettingPresenter2 presenter, String value, SettingMenu menu) {
        this.presenter = presenter;
        this.value = value;
        this.menu = menu;
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        presenter.activity.dismissProgressDialog();
        presenter.activity.showSnack( (presenter.activity.getString(R.string.modify_fail)));
    }

    @Override
    public void onResponse(Boolean obj) {
        presenter.activity.dismissProgressDialog();
        if (obj) {
            this.presenter.hisiMenu.setCollision_detection_sens(this.value);
            this.presenter.adapter.notifyItemsDependingOn(this.menu);
            presenter.activity.showSnack( (presenter.activity.getString(R.string.modify_success)));
        } else {
            // A false reply is handled like a failure: it shows the same snackbar, makes no local
            // change and sends no adapter refresh, so hisiMenu keeps the old sensitivity.
            presenter.activity.showSnack( (presenter.activity.getString(R.string.modify_fail)));
        }
    }
}
