/*
 * Drives the parking screen: each ParkController method builds a fresh interactor bound to
 * ParkActivity, sends one value and routes the ResultCallback to a matching activity handler.
 * openParkMonitor is a two-step chain: it first asks ParkingWireInteractor for the parking wire,
 * and only a true answer goes on to enable collision detection with "1", while a false answer
 * opens the fail dialog. The later setters share onModifyFail for errors, whereas the wire check
 * reports its own error as a snackbar.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.MuteSetter;
import com.mibetro.calverel.interactor.hisicardvapi.ParkDetectionSetter;
import com.mibetro.calverel.interactor.hisicardvapi.ParkingWireInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SwitchToggler;
import com.mibetro.calverel.ui.activity.menusetting.redesign.ParkActivity;

import callback.ResultCallback;
import contract.ParkController;

public class ParkPresenter2 implements ParkController {

    private ParkActivity activity;

    public ParkPresenter2(ParkActivity activity) {
        this.activity = activity;
    }


    @Override
    public void openParkMonitor() {
        new ParkingWireInteractor(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
                activity.dismissProgressDialog();
                // Closes the progress dialog itself and shows the modify_fail text instead of
                // going through onModifyFail.
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean response) {
                activity.dismissProgressDialog();
                if (response) {
                    // Chains into setCollisionDetectionEnable, whose own callback reports through
                    // onDetectionSwitchChanged with "1".
                    setCollisionDetectionEnable("1");
                } else {
                    activity.showFailDialog();
                }
            }
        }).requestParkingWire();

    }

    @Override
    public void setCollisionResponseStrategy(final String value) {
        // Unlike the other setters, SwitchToggler is started with turnOn(value) rather than
        // send(value).
        new SwitchToggler(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.dismissProgressDialog();
                activity.onStrategyChanged(response, value);
            }

            @Override
            public void onError(int errorCode, String message) {
                activity.onModifyFail();
            }
        }).turnOn(value);

    }

    @Override
    public void setCollisionDetectionEnable(final String value) {
        new ParkDetectionSetter(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.dismissProgressDialog();
                activity.onDetectionSwitchChanged(response, value);
            }

            @Override
            public void onError(int errorCode, String message) {
                activity.onModifyFail();
            }
        }).send(value);
    }

    @Override
    public void setCollisionDetectionSensitivity(final String value) {
        new MuteSetter(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.dismissProgressDialog();
                // The result comes from MuteSetter, yet it is reported through
                // onSensitivityChanged with the requested value.
                activity.onSensitivityChanged(response, value);
            }

            @Override
            public void onError(int errorCode, String message) {
                activity.onModifyFail();
            }
        }).send(value);

    }
}
