/*
 * First stage of a rearview change on HisiSettingPresenter2. A true reply sends val with
 * RearviewSetTask and passes this callback to a RearviewSaveCallback, which applies the change
 * locally. The progress dialog stays open between the two requests and is closed by the save
 * callback, a false reply or a failure.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.RearviewSetTask;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import callback.ResultCallback;

class RearviewToggleCallback implements ResultCallback<Boolean> {
    final HisiSettingPresenter2 presenter;
    final String val;
    final SettingMenu modifingMenu;

    /**
     * RearviewSaveCallback reads val and modifingMenu later, so they must describe the change
     * being made.
     */
    RearviewToggleCallback(HisiSettingPresenter2 presenter, String val, SettingMenu modifingMenu) {
        this.presenter = presenter;
        this.val = val;
        this.modifingMenu = modifingMenu;
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        presenter.activity.dismissProgressDialog();
        presenter.activity.showSnack( (presenter.activity.getString(R.string.modify_fail)));
    }

    @Override
    public void onResponse(Boolean result) {
        if (result) {
            RearviewSetTask task = new RearviewSetTask(presenter.activity, new RearviewSaveCallback(this));
            task.request(val);
        } else {
            // A false reply stops the change with a one-button notice dialog instead of a snackbar
            // and writes nothing to hisiMenu.
            presenter.activity.dismissProgressDialog();
            ActionDialog ad = new ActionDialog(presenter.activity);
            ad.setMessage( (presenter.activity.getString(R.string.dc_rearview_fail)));
            ad.setSingleButton( (presenter.activity.getString(R.string.know)), null);
            ad.show();
        }
    }
}
