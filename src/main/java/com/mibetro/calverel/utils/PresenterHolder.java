/*
 * Chooses an EnabledStateProvider implementation from a numeric model code and exposes its enabled
 * state as an Observable of Boolean. Code 2 selects DeviceStatusPresenter; 1 and every other value
 * select ObservableStatusPresenter.
 */
package com.mibetro.calverel.utils;

import android.content.Context;

import com.mibetro.calverel.ui.presenter.EnabledStateProvider;
import com.mibetro.calverel.ui.presenter.impl.DeviceStatusPresenter;
import com.mibetro.calverel.ui.presenter.impl.ObservableStatusPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class PresenterHolder {
    EnabledStateProvider presenter;

    public PresenterHolder(int model, Context context) {
        switch (model) {
            case 1:
                presenter = new ObservableStatusPresenter(context);
                break;
            case 2:
                presenter = new DeviceStatusPresenter(context);
                break;

            // Unknown codes fall back to the same presenter as code 1.
            default:
                presenter = new ObservableStatusPresenter(context);
        }

    }

    public Observable<Boolean> observeAvailable() {
        // Fallback for a missing presenter: an Observable that emits false once and never calls
        // onComplete.
        if (presenter == null) {
            return Observable.create(PresenterHolder::emitFalse);
        } else {
            return presenter.observeEnabled();
        }
    }

    private static void emitFalse(final ObservableEmitter emitter) throws Exception {
        emitter.onNext(false);
    }

}
