/*
 * Sends the cloud dog agreement value from SetCloudDogAgreementAct through a FlipSetter and
 * reports the outcome to that activity.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.FlipSetter;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetCloudDogAgreementAct;

public class CloudDogAgreementPresenter implements contract.CloudDogCallback {

    private SetCloudDogAgreementAct activity;

    public CloudDogAgreementPresenter(SetCloudDogAgreementAct activity) {
        this.activity = activity;
    }

    @Override
    public void saveCloudDogAgreement(final String value) {
        new  FlipSetter(activity, new callback.ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.dismissProgressDialog();
                // The progress dialog is closed on every response. Only a true Boolean reaches
                // onAgreeResult, which gets the original value. On failure only onRequestFailed is
                // called.
                if (response) {
                    activity.onAgreeResult(value);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                activity.onRequestFailed();
            }
        }).send(value);
    }
}
