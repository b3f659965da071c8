/*
 * Completes a collision response strategy change on the settings presenter. It closes the progress
 * dialog, and on a true reply it stores the value in hisiMenu, refreshes the items depending on
 * menu and shows success. A false reply or a failure shows the failure snackbar and leaves
 * hisiMenu as it was.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SettingMenu;

import callback.ResultCallback;

class CollisionResponseStrategyCallback implements ResultCallback<Boolean> {
    final HisiSettingPresenter2 presenter;
    final String value;
    final SettingMenu menu;

    CollisionResponseStrategyCallback(HisiSettingPresenter2 presenter, String value, SettingMenu menu) {
        this.presenter = presenter;
        this.value = value;
        this.menu = menu;
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        presenter.activity.dismissProgressDialog();
        presenter.activity.showSnack((presenter.activity.getString(R.string.modify_fail)));
    }

    @Override
    public void onResponse(Boolean obj) {
        // The dialog is dismissed before the branch so that it closes for both true and false
        // replies.
        presenter.activity.dismissProgressDialog();
        if (obj) {
            // Devices without a collision response strategy store the value as parking delay time
            if (this.presenter.hisiMenu.getCollision_response_strategy() != null) {
                // Which setter runs depends on whether the current strategy is null, not on the
                // value being written.
                this.presenter.hisiMenu.setCollision_response_strategy(this.value);
            } else {
                this.presenter.hisiMenu.setParking_delaytime(this.value);
            }
            this.presenter.adapter.notifyItemsDependingOn(this.menu);
            presenter.activity.showSnack((presenter.activity .getString(R.string.modify_success)));
        } else {
            presenter.activity.showSnack((presenter.activity.getString(R.string.modify_fail)));
        }
    }
}
