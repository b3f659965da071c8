/*
 * Runs one API call and turns its outcome into success or error callbacks. The client creates the
 * request, sets its observable once, then calls execute, which subscribes on the io scheduler and
 * delivers on the Android main thread. Unsuccessful HTTP responses become ApiError values graded
 * by status code, and thrown failures become timeout or generic errors. cancel may arrive from any
 * thread; the canceled flag, read under the same lock, suppresses later callbacks.
 */
package com.mibetro.midrive.base.api;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.Response;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

public class ApiRequest<M> {

    public interface Callback<M> {

        void onSuccess(final M object);

        void onError(final ApiError error);

    }

    private final ApiClient service;
    private Callback<M> callback;
    private Observable<Response<M>> observable;
    private Disposable subscription;
    private volatile boolean canceled;

    ApiRequest(final ApiClient service, Callback<M> callback) {
        this.service = service;
        this.callback = callback;
    }

    /**
     * Idempotent: only the first call disposes the subscription, and the flag also makes both
     * consumers return early.
     */
    public synchronized void cancel() {
        if (!canceled) {
            canceled = true;
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
                subscription = null;
            }
        }
    }

    void setObservable(final Observable<Response<M>> observable) {
        // An observable can be set only once, so a request cannot be reused for a second call.
        if (this.observable != null) throw new IllegalStateException("ApiRequest already has an observable.");
        this.observable = observable;
    }

    synchronized void execute() {
        if (observable == null) throw new IllegalStateException("ApiRequest has not an observable.");
        // If canceled before execution, nothing is subscribed and no callback ever fires.
        if (canceled) return;
        subscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<M>>() {
                    @Override
                    public void accept(Response<M> resp) throws Exception {
                        // Checked under the request lock so the check is ordered against cancel
                        // running on another thread.
                        synchronized (ApiRequest.this) {
                            if (canceled) return;
                        }
                        if (callback != null) {
                            if (resp.isSuccessful()) {
                                callback.onSuccess(resp.body());
                            } else {
                                String detail = null;
                                int code = resp.code();
                                ApiError error = null;
                                ResponseBody responseBody = resp.errorBody();
                                if (responseBody != null) detail = responseBody.string();
                                // Status grading example: 404 gives "Bad Request", 503 gives
                                // "Internal Server Error", and an unsuccessful 302 falls through
                                // to "Other Http Error Code"; the error body text, if there is
                                // any, goes into detail.
                                if (code >= 400 && code < 500) {
                                    error = new ApiError(code, "Bad Request");
                                } else if (code >= 500) {
                                    error = new ApiError(code, "Internal Server Error");
                                } else {
                                    error = new ApiError(code, "Other Http Error Code");
                                }
                                if (callback != null) callback.onError(error.setDetail(detail));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        synchronized (ApiRequest.this) {
                            if (canceled) return;
                        }
                        ApiError error = null;
                        // A SocketTimeoutException maps to TimeoutApiError and any other throwable
                        // to GenericApiError, with the throwable kept as the cause.
                        if (throwable != null && throwable instanceof SocketTimeoutException) {
                            error = new TimeoutApiError();
                        } else {
                            error = new GenericApiError();
                        }
                        if (callback != null) callback.onError(error.setCause(throwable));
                    }
                });
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

}
