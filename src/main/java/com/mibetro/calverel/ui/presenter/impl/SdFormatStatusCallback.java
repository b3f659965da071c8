/*
 * Handles one SD-card status reply: 'READY' ends polling with success, an error ends it with
 * failure, and any other reply, null included, has the presenter poll again with the attempt count
 * raised by one, which pollSdFormat caps.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.R;

import callback.ResultCallback;

class SdFormatStatusCallback implements ResultCallback<String> {
    final SdFormatRetry retry;

    SdFormatStatusCallback(SdFormatRetry retry) {
        this.retry = retry;
    }

    @Override
    public void onError(int code, String msg) {
        retry.presenter.restoreScreenAndHideProgress();
        retry.presenter.activity.showSnack(retry.presenter.activity.getString(R.string.dc_sd_format_fail));
    }

    @Override
    public void onResponse(String path) {
        if ("READY".equals(path)) {
            retry.presenter.restoreScreenAndHideProgress();
            retry.presenter.activity.showSnack(retry.presenter.activity.getString(R.string.dc_sd_format_success));
        } else {
            retry.presenter.pollSdFormat(retry.retryCount + 1);
        }
    }
}
