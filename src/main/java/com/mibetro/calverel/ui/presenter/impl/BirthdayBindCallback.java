/*
 * Receives the result of the birthday pairing request that the PTZ presenter starts; both outcomes
 * are only logged, and no presenter state is read or changed.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;

class BirthdayBindCallback implements ResultCallback<Boolean> {

    private final HisiMainLoadPTZPresenterImpl presenter;

    BirthdayBindCallback(HisiMainLoadPTZPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(int errorCode, String msg) {
        LogUtils.i("888", "===> : setUserInfo  bind birthday error " + msg);
    }

    @Override
    public void onResponse(Boolean result) {
        LogUtils.i("888", "===> : setUserInfo  bind birthday success ");
    }

}
