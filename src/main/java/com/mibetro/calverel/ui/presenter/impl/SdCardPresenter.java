/*
 * Carries out the SD-card dialog's actions against the device: the second action formats the card
 * and the third polls its state. Each reports through the listener passed in, and the first action
 * does nothing. Every call builds a fresh task from the stored context and sends one request,
 * leaving any repeat polling to the listener's retry handling.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.Context;

import com.mibetro.calverel.interactor.hisicardvapi.FormatSdTask;
import com.mibetro.calverel.interactor.hisicardvapi.SdStateInteractor;
import com.mibetro.calverel.model.SDSTATUS;
import com.mibetro.calverel.model.hisi.HisiSDState;
import com.mibetro.calverel.ui.presenter.FilterPresenter;
import com.mibetro.calverel.ui.view.SdStatusDialog;
import com.mibetro.calverel.utils.CalveRelUtils;

import callback.ResultCallback;

public class SdCardPresenter implements FilterPresenter {

    private Context context;

    public SdCardPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void onFirstAction(SdStatusDialog.FormatPollListener job) {

    }

    @Override
    public void onSecondAction(SdStatusDialog.FormatListener job) {
        // A false result and a request failure both report onFormatFail; only true reports
        // success.
        FormatSdTask task = new FormatSdTask(context, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                if (aBoolean) {
                    job.onFormatSuccess();
                } else {
                    job.onFormatFail();
                }
            }

            @Override
            public void onFailure(int errno, String errmsg) {
                job.onFormatFail();
            }
        });
        task.request();
    }

    @Override
    public void onThirdAction(SdStatusDialog.OptimizeListener job) {
        SdStateInteractor tast = new SdStateInteractor(context, new ResultCallback<HisiSDState>() {
            @Override
            public void onResponse(HisiSDState hisiSDState) {
                if (hisiSDState != null) {
                    SDSTATUS sdstatus = CalveRelUtils.toSdStatus(hisiSDState.getSdstate());
                    // Still-checking or unrecognised states ask the listener to poll again, as do
                    // a null response and a failed request. Any other status is passed on as the
                    // final result.
                    if (SDSTATUS.CHECKING.equals(sdstatus) || SDSTATUS.UNKNOW.equals(sdstatus)) {
                        job.onPollRetry();
                    } else {
                        job.onOptimizeResult(sdstatus);
                    }
                } else {
                    job.onPollRetry();
                }
            }

            @Override
            public void onFailure(int errno, String errmsg) {
                job.onPollRetry();
            }
        });

        tast.requestSdState();
    }
}
