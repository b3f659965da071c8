/*
 * Last step of a rearview change. RearviewToggleCallback creates it after its check succeeds, and
 * it reaches the presenter, value and menu through that callback. It either writes val into
 * hisiMenu's rearview, refreshes the dependent items and shows success, or shows the failure
 * snackbar.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.R;

import callback.ResultCallback;

class RearviewSaveCallback implements ResultCallback<Boolean> {

    final RearviewToggleCallback toggleCallback;

    @Override
    public void onFailure(int errorCode, String msg) {
        toggleCallback.presenter.activity.dismissProgressDialog();
        toggleCallback.presenter.activity.showSnack( (toggleCallback.presenter.activity.getString(R.string.modify_fail)));
    }

    @Override
    public void onResponse(Boolean obj) {
        // The Boolean reply is not checked, so any response is treated as a successful save.
        toggleCallback.presenter.activity.dismissProgressDialog();
        toggleCallback.presenter.hisiMenu.setRearview(toggleCallback.val);
        toggleCallback.presenter.adapter.notifyItemsDependingOn(toggleCallback.modifingMenu);
        toggleCallback.presenter.activity.showSnack( (toggleCallback.presenter.activity.getString(R.string.modify_success)));
    }

    RearviewSaveCallback(RearviewToggleCallback toggleCallback) {
        this.toggleCallback = toggleCallback;
    }
}
