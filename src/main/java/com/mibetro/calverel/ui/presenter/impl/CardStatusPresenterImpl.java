/*
 * Connects three device commands to the SD status dialog's listeners. Each method builds one
 * command with a callback and sends it. The callback then maps the reply string or boolean onto a
 * listener call. Request errors become a failure for the first two actions and a retry for the
 * third. The Context is the only state shared by the three methods.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.Context;

import com.mibetro.calverel.interactor.cardvapi.RetryBoolCommand;
import com.mibetro.calverel.interactor.cardvapi.StringResultCommandA;
import com.mibetro.calverel.interactor.cardvapi.StringResultCommandC;
import com.mibetro.calverel.ui.presenter.FilterPresenter;
import com.mibetro.calverel.ui.view.SdStatusDialog;
import com.mibetro.calverel.utils.CalveRelUtils;

import callback.ResultCallback;

public class CardStatusPresenterImpl implements FilterPresenter {
    private Context context;

    public CardStatusPresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onFirstAction(final SdStatusDialog.FormatPollListener listener) {
        new StringResultCommandC(context, new ResultCallback<String>() {
            @Override
            public void onResponse(String result) {
                // "READY" means success and "ERROR" means failure; any other reply, including
                // null, is reported as still in progress, and the constant-first equals keeps a
                // null reply from throwing.
                if ("READY".equals(result)) {
                    listener.onPollSuccess();
                } else if ("ERROR".equals(result)) {
                    listener.onPollFail();
                } else {
                    listener.onPollStart();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // A failed request is reported to the listener exactly like an "ERROR" reply.
                listener.onPollFail();
            }
        }).send();
    }

    @Override
    public void onSecondAction(final SdStatusDialog.FormatListener listener) {
        new RetryBoolCommand(context, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                // A true reply starts the format flow and false reports a failed format.
                if (result) {
                    listener.onFormatStart();
                } else {
                    listener.onFormatFail();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // A failed request is handled the same way as a false reply.
                listener.onFormatFail();
            }
        }).send();
    }

    @Override
    public void onThirdAction(final SdStatusDialog.OptimizeListener listener) {
        new StringResultCommandA(context, new ResultCallback<String>()  {
            @Override
            public void onResponse(String result) {
                // "Optimizing" and request errors both ask the dialog to poll again; any other
                // reply is mapped through CalveRelUtils.toSdStatus.
                if ("Optimizing".equals(result)) {
                    listener.onPollRetry();
                } else {
                    listener.onOptimizeResult(CalveRelUtils.toSdStatus(result));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                listener.onPollRetry();
            }
        }).send();
    }
}
