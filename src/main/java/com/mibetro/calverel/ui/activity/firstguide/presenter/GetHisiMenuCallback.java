/*
 * Turns the menu query into an RxJava Completable. A non-null result replaces the presenter's
 * cached hisiMenu, and then the Completable completes.
 */
package com.mibetro.calverel.ui.activity.firstguide.presenter;

import com.mibetro.calverel.model.hisi.HisiMenu;

import io.reactivex.CompletableEmitter;

import callback.ResultCallback;

class GetHisiMenuCallback implements ResultCallback<HisiMenu> {
    final HisiGuidePresenter presenter;
    final CompletableEmitter completer;

    GetHisiMenuCallback(HisiGuidePresenter presenter, CompletableEmitter completer) {
        this.presenter = presenter;
        this.completer = completer;
    }

    @Override
    public void onError(int code, String msg) {
        // Errors also complete, so the chain in fetchAllSettings still finishes, and callers read
        // whatever menu was cached before.
        completer.onComplete();
    }

    @Override
    public void onResponse(HisiMenu result) {
        if (result != null) {
            presenter.hisiMenu = result;
        }
        completer.onComplete();
    }
}
