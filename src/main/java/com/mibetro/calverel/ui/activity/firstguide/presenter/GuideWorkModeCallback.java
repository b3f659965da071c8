/*
 * Turns the guide work-mode request into a Single<Boolean> that always succeeds.
 */
package com.mibetro.calverel.ui.activity.firstguide.presenter;

import io.reactivex.SingleEmitter;

import callback.ResultCallback;

class GuideWorkModeCallback implements ResultCallback<Boolean> {
    final HisiGuidePresenter presenter;
    final SingleEmitter emitter;

    GuideWorkModeCallback(HisiGuidePresenter presenter, SingleEmitter emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int code, String msg) {
        // Errors are reported as false, so completeUserGuide reaches onSaveDone(false) rather than
        // onSaveError.
        emitter.onSuccess(Boolean.FALSE);
    }

    @Override
    public void onResponse(Boolean result) {
        emitter.onSuccess(result);
    }
}
