/*
 * Drives the Wi-Fi key screen with two device interactors. load fetches the current Wi-Fi info
 * through WifiInfoQuery behind a progress dialog and hands a non-null key to onPwdVerified.
 * submitPassword sends the new key through SetFlagInteractorFifteen. Each method reads activityRef
 * once at its start, and the callbacks then hold that local strong reference without checking it
 * again.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorFifteen;
import com.mibetro.calverel.interactor.hisicardvapi.WifiInfoQuery;
import com.mibetro.calverel.model.hisi.HisiWifiInfo;
import com.mibetro.calverel.ui.activity.menusetting.redesign.ChangePwdActivity;

import callback.ResultCallback;

/**
 * Reads and changes the calverel Wi-Fi key. The activity is held through activityRef, and each call
 * is skipped once it is gone.
 */
public class ChangePwdPresenter extends BasePasswordPresenter {
    @Override
    public void load() {
        ChangePwdActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.showDefaultProgressDialog();
        new WifiInfoQuery(activity, new ResultCallback<HisiWifiInfo>() {
            @Override
            public void onResponse(HisiWifiInfo response) {
                activity.dismissProgressDialog();
                // A null response or a missing key only closes the dialog, and the activity gets
                // no verification call.
                if (response != null && response.getWifikey() != null) {
                    activity.onPwdVerified(Boolean.TRUE, response.getWifikey());
                }
            }

            @Override
            public void onError(int code, String msg) {
                activity.dismissProgressDialog();
            }
        }).fetchWifiInfo();
    }

    @Override
    public void submitPassword(final String password) {
        ChangePwdActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        new SetFlagInteractorFifteen(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // The Boolean is forwarded unchecked, so a false or null reply also reaches
                // onPwdModified, with the attempted password.
                activity.onPwdModified(response, password);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onModifyFailed();
            }
        }).sendFlag(password);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    /**
     * activityRef is inherited, not declared here, and the activity is handed to the superclass
     * constructor.
     */
    public ChangePwdPresenter(ChangePwdActivity activity) {
        super(activity);
    }
}
