/*
 * Turns the device-attribute query into an RxJava Completable. A non-null result is cached in the
 * presenter's hisiAttr, and then the Completable completes.
 */
package com.mibetro.calverel.ui.activity.firstguide.presenter;

import com.mibetro.calverel.model.hisi.HisiDeviceAttr;

import io.reactivex.CompletableEmitter;

import callback.ResultCallback;

class GetHisiDeviceAttrCallback implements ResultCallback<HisiDeviceAttr> {
    final HisiGuidePresenter presenter;
    final CompletableEmitter completer;

    GetHisiDeviceAttrCallback(HisiGuidePresenter presenter, CompletableEmitter completer) {
        this.presenter = presenter;
        this.completer = completer;
    }

    @Override
    public void onError(int code, String msg) {
        // Errors also complete, with the code and message dropped. So fetchAllSettings goes on to
        // the menu query and keeps any earlier hisiAttr.
        completer.onComplete();
    }

    @Override
    public void onResponse(HisiDeviceAttr result) {
        if (result != null) {
            presenter.hisiAttr = result;
        }
        completer.onComplete();
    }
}
