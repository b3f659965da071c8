/*
 * Handles the reply to one SD format status check. "READY" clears keep-screen-on and shows the
 * format success snack, and an error clears it and shows the format-fail message. Any other reply
 * asks the presenter to retry with the count raised by one, so a task built with 2 retries as 3.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.R;
import com.mibetro.calverel.utils.CalveRelUtils;

import callback.ResultCallback;

class SdFormatStatusCallback2 implements ResultCallback<String> {
    final SdFormatRetryTask retryTask;

    @Override
    public void onError(int errno, String errmsg) {
        retryTask.presenter.clearKeepScreenOn();
        retryTask.presenter.activity.showSnack(CalveRelUtils.getFormatFailMessage(retryTask.presenter.activity));
    }

    @Override
    public void onResponse(String result) {
        if ("READY".equals(result)) {
            retryTask.presenter.clearKeepScreenOn();
            retryTask.presenter.activity.showSnack(retryTask.presenter.activity.getString(R.string.dc_sd_format_success));
        } else {
            retryTask.presenter.retryFactoryReset(retryTask.retryCount + 1);
        }
    }

    SdFormatStatusCallback2(SdFormatRetryTask retryTask) {
        this.retryTask = retryTask;
    }
}
