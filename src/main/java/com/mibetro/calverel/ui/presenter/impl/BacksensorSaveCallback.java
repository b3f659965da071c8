/*
 * Final step of a two-step backsensor change. BacksensorToggleCallback creates it after its check
 * passes, and it reaches the presenter, value and menu through that callback. On a response it
 * writes the value into hisiMenu, refreshes the dependent items and shows success; on failure it
 * only shows the failure snackbar.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.R;

import callback.ResultCallback;

class BacksensorSaveCallback implements ResultCallback<Boolean> {

    final BacksensorToggleCallback toggleCallback;

    @Override
    public void onFailure(int errorCode, String msg) {
        toggleCallback.presenter.activity.dismissProgressDialog();
        toggleCallback.presenter.activity.showSnack( (toggleCallback.presenter.activity.getString(R.string.modify_fail)));
    }

    @Override
    public void onResponse(Boolean result) {
        // The Boolean reply is not examined, so reaching onResponse counts as a successful save.
        toggleCallback.presenter.activity.dismissProgressDialog();
        toggleCallback.presenter.hisiMenu.setBacksensorrec(toggleCallback.val);
        toggleCallback.presenter.adapter.notifyItemsDependingOn(toggleCallback.modifingMenu);
        toggleCallback.presenter.activity.showSnack( (toggleCallback.presenter.activity.getString(R.string.modify_success)));
    }

    BacksensorSaveCallback(BacksensorToggleCallback toggleCallback) {
        this.toggleCallback = toggleCallback;
    }
}
