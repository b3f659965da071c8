/*
 * Adapts one API request into an Observable that emits the response model once and then completes,
 * or fails with ApiException. The observable also serves as its own Disposable, so disposing it
 * cancels the request.
 */
package com.mibetro.midrive.base.api;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

public class ApiObservable<M> extends Observable<M> implements Disposable {

    private final ApiRequestFactory<M> requestFactory;
    private ApiRequest<M> request;
    private volatile boolean disposed;

    public ApiObservable(@NonNull final ApiRequestFactory<M> requestFactory) {
        this.requestFactory = requestFactory;
    }

    @Override
    protected void subscribeActual(final Observer<? super M> observer) {
        // Reset on each subscription, because the observer may dispose inside onSubscribe; in that
        // case no request is started.
        disposed = false;
        observer.onSubscribe(this);
        if (disposed) {
            return;
        }
        request = requestFactory.request(new ApiRequest.Callback<M>() {
            @Override
            public void onSuccess(M object) {
                if (!isDisposed()) {
                    observer.onNext(object);
                    observer.onComplete();
                }
            }

            @Override
            public void onError(ApiError error) {
                if (!isDisposed()) {
                    observer.onError(new ApiException(error));
                }
            }
        });
    }

    @Override
    public void dispose() {
        disposed = true;
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public boolean isDisposed() {
        // Also reports disposed once the request has been canceled, so callbacks arriving after a
        // cancel are dropped.
        return disposed || (request != null && request.isCanceled());
    }

}
