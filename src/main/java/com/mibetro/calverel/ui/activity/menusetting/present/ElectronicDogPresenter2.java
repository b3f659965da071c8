/*
 * Drives the electronic dog settings screen through interactor objects rather than raw BLE
 * packets. Each method creates one interactor with a ResultCallback, fires a single call and keeps
 * no reference to it. syncAuth and setAuth handle the data-collection authorization and dismiss
 * the progress dialog on both outcomes. The four switch setters all use HisiEdogSwitchInteractor
 * and pass the device's answer together with the chosen option to the activity. The activity is
 * the only field: it is the context for every interactor and the target of every result.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.DataCollectAuthQuery;
import com.mibetro.calverel.interactor.hisicardvapi.FlipSetter;
import com.mibetro.calverel.interactor.hisicardvapi.HisiEdogSwitchInteractor;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingCloudElectronicDogActivity;

import callback.ResultCallback;
import contract.DogPresenter;

public class ElectronicDogPresenter2 implements DogPresenter {

    private SettingCloudElectronicDogActivity activity;

    public ElectronicDogPresenter2(SettingCloudElectronicDogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void syncAuth(String type) {
        (new DataCollectAuthQuery(activity, new ResultCallback<String>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                activity.dismissProgressDialog();
            }

            @Override
            public void onResponse(String type) {
                activity.dismissProgressDialog();
                activity.onAuthResult(type);
            }
        })).queryDataCollectAuth();
    }

    @Override
    public void setAuth(final String type) {
        (new FlipSetter(activity, new ResultCallback<Boolean>() {

            @Override
            public void onFailure(int errorCode, String msg) {
                activity.dismissProgressDialog();
            }

            @Override
            public void onResponse(Boolean result) {
                activity.dismissProgressDialog();
                // The auth is updated only when the setter reports true; false just closes the
                // dialog, and a null Boolean would throw on unboxing.
                if (result) {
                    activity.updateAuth(type);
                }
            }
        })).send(type);
    }

    /**
     * The switch setters differ only in the apply method and the activity callback: road condition
     * uses applyOptionThree, photo applyOptionOne, edog on applyOption, rate limit applyOptionTwo.
     */
    @Override
    public void setRoadCondition(final String enableOption) {
        (new HisiEdogSwitchInteractor(activity, new ResultCallback<Boolean>() {

            @Override
            public void onFailure(int errorCode, String msg) {
                activity.onModifyFailed();
            }

            @Override
            public void onResponse(Boolean hisMenu) {
                // The Boolean is passed through as is, together with the option, so the activity
                // decides what true or false means.
                activity.onRoadConditionSetResult(hisMenu, enableOption);
            }
        })).applyOptionThree(enableOption);
    }

    @Override
    public void setPhoto(final String enableOption) {
        (new HisiEdogSwitchInteractor(activity, new ResultCallback<Boolean>() {

            @Override
            public void onFailure(int errorCode, String msg) {
                activity.onModifyFailed();
            }

            @Override
            public void onResponse(Boolean hisMenu) {
                activity.onPhotoSetResult(hisMenu, enableOption);
            }
        })).applyOptionOne(enableOption);
    }

    @Override
    public void setEdogOn(final String enableOption) {
        (new HisiEdogSwitchInteractor(activity, new ResultCallback<Boolean>() {

            @Override
            public void onFailure(int errorCode, String msg) {
                activity.onModifyFailed();
            }

            @Override
            public void onResponse(Boolean hisMenu) {
                activity.onEdogOnSetResult(hisMenu, enableOption);
            }
        })).applyOption(enableOption);

    }

    @Override
    public void setRateLimit(final String enableOption) {
        (new HisiEdogSwitchInteractor(activity, new ResultCallback<Boolean>() {

            @Override
            public void onFailure(int errorCode, String msg) {
                activity.onModifyFailed();
            }

            @Override
            public void onResponse(Boolean hisMenu) {
                activity.onRateLimitSetResult(hisMenu, enableOption);
            }
        })).applyOptionTwo(enableOption);
    }
}
