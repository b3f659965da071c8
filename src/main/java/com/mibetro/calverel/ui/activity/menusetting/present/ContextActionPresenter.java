/*
 * Runs one of two caller-supplied actions depending on the reply of a VerifyValueInteractor. The
 * Context given to scheduleAutoSync goes to the interactor, and the value is sent with sendFlag.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import android.content.Context;

import com.mibetro.calverel.interactor.hisicardvapi.VerifyValueInteractor;

public class ContextActionPresenter implements contract.ContextActionCallback {

    /**
     * Both actions are package-private and set only in the constructor.
     */
    functions.ThrowingRunnable onSuccessAction;
    functions.ThrowingRunnable onFailureAction;


    public ContextActionPresenter(functions.ThrowingRunnable onSuccessAction, functions.ThrowingRunnable onFailureAction) {
        this.onSuccessAction = onSuccessAction;
        this.onFailureAction = onFailureAction;
    }

    @Override
    public void scheduleAutoSync(Context context, final String value) {
        new VerifyValueInteractor(context, new callback.ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // onSuccessAction runs on any response, whatever its Boolean. An exception it
                // throws is printed and swallowed, so it does not propagate out of onResponse. The
                // failure path does the same.
                try {
                    onSuccessAction.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                try {
                    onFailureAction.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).sendFlag(value);
    }
}
