/*
 * Handles the parking event detection screen. setSensitivity sends the sensitivity level.
 * setEventDetectEnable saves a disable directly, but for any other value it first asks
 * ObservableStatusPresenter whether enabling is possible and shows a wire confirmation before
 * saving. Both save paths hand the activity a Boolean and a deferred action through
 * onConfirmResult, and that action writes the value into activity.hisiMenu. The status
 * subscription is registered with the activity through addDisposable.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import android.util.Pair;

import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.interactor.hisicardvapi.ParkingWireInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetEventDetectionRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkingActivitySensitivityRequest;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingEventDetectionActivity;
import com.mibetro.calverel.ui.presenter.impl.ObservableStatusPresenter;
import com.mibetro.calverel.utils.AlertDialogs;

import callback.ResultCallback;
import contract.EventDetectionCallback;
import io.reactivex.functions.Consumer;

public class EventDetectionPresenter2 implements EventDetectionCallback {

    private SettingEventDetectionActivity activity;

    public EventDetectionPresenter2(SettingEventDetectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setSensitivity(final String enableOption) {
        // The progress dialog is shown before the request is sent.
        activity.showDefaultProgressDialog();
        (new SetParkingActivitySensitivityRequest(activity, new ResultCallback<Boolean>() {
            // Runs only if onConfirmResult invokes the deferred action; the value "4" also shows
            // the high temperature tip after the menu is updated.
            private void applySensitivity(String s) throws Exception {
                activity.hisiMenu.setParking_activity_sens(s);
                if ("4".equals(s)) {
                    AlertDialogs.showOverHighTempTip(activity);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                activity.onUpdateFailed();
            }

            @Override
            public void onResponse(final Boolean success) {
                activity.dismissProgressDialog();
                // The local update is passed as a deferred action rather than run here, so whether
                // it runs is up to onConfirmResult.
                activity.onConfirmResult(success, () -> applySensitivity(enableOption));
            }
        })).request(enableOption);
    }

    @Override
    public void setEventDetectEnable(String enableOption) {
        // Only the exact string STRING_ZERO takes the direct path; every other value, null
        // included, goes through the status check.
        if (CalveRelConstants.STRING_ZERO.equals(enableOption)) {
            saveEnable(enableOption);
        } else {
            // enabling is saved only after the status check and the user's confirmation
            activity.addDisposable(new ObservableStatusPresenter(activity).observeEnabled()
                    .subscribe(aBoolean -> handleEnableResult(enableOption, aBoolean), throwable -> onEnableError(throwable))
            );
        }
    }

    private void onEnableError(Throwable throwable) throws Exception {
        activity.onUpdateFailed();
    }


    /**
     * A true status opens the wire alert, whose confirm action saves the value; false shows the
     * park monitor failure and saves nothing.
     */
    private void handleEnableResult(String enableOption, Boolean aBoolean) throws Exception {
        activity.dismissProgressDialog();
        if (aBoolean) {
            AlertDialogs.showWireOpenAlert(activity, null, () -> {
                afterEnable(enableOption);

            }, activity.getPluginName());
        } else {
            AlertDialogs.showParkMonitorFail(activity);
        }
    }


    private void afterEnable(String enableOption) throws Exception {
        activity.showDefaultProgressDialog();
        saveEnable(enableOption);
    }

    /**
     * Shared by the direct disable path and the confirmed enable path.
     */
    private void saveEnable(String enableOption) {
        activity.showDefaultProgressDialog();
        (new SetEventDetectionRequest(activity, new ResultCallback<Boolean>() {

            private void applyEnable(String s) throws Exception {
                activity.hisiMenu.setParking_activity_enable(s);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                activity.onUpdateFailed();
            }

            @Override
            public void onResponse(final Boolean success) {
                activity.onConfirmResult(success, () -> applyEnable(enableOption));
            }
        })).request(enableOption);
    }

    // the pair holds whether the query succeeded and the value it returned
    private void loadEventStatus(final Consumer<Pair<Boolean, Boolean>> callback) {
        // Both callbacks dismiss the dialog before calling back, and exceptions from the consumer
        // are caught and printed so they do not leave the interactor's callback.
        final ParkingWireInteractor interactor = new ParkingWireInteractor(activity, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                activity.dismissProgressDialog();
                try {
                    // Failure is reported as (false, false), so the second value carries no
                    // meaning when the first is false.
                    callback.accept(Pair.create(false, false));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean result) {
                activity.dismissProgressDialog();
                try {
                    callback.accept(Pair.create(true, result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        interactor.requestParkingWire();
    }

}
