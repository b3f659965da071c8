package com.mibetro.midrive.base.ui.mvp;

/**
 * Receives the events of a request run by RxPresenter: onStart when subscribed, onSuccess for each
 * item, then onComplete or onError.
 */
public interface RequestCallback<T> {

    void onStart();

    void onSuccess(T t);

    void onComplete();

    void onError(Throwable throwable);
}
