/*
 * Wraps RxJava streams for presenters: work moves to the io scheduler, results arrive on the
 * Android main thread, and the view's circle progress is shown and hidden around a request. Each
 * callback first checks isViewUnavailable, so nothing reaches a cleared or invalid view. The bind
 * methods return a wrapped Observable for the caller to subscribe. The subscribe methods subscribe
 * themselves, hand the disposable to the view and route events to a RequestCallback.
 */
package com.mibetro.midrive.base.ui.mvp;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public abstract class RxPresenter<V extends MvpView> extends BasePresenter<V> {

    /**
     * Nothing to release on detach, since disposables are held by the view; subclasses still
     * supply onViewAttached.
     */
    @Override
    protected void onViewDetached() {
    }

    /**
     * The presenter keeps no disposables of its own; each one goes to the view.
     */
    protected void addDisposable(Disposable disposable) {
        getView().addDisposable(disposable);
    }

    /**
     * Thread switching with no progress, the same as bindWithProgress(observable, false, 0).
     */
    public <T> Observable<T> bind(Observable<T> observable) {
        return bindWithProgressFlag(observable, false);
    }

    public <T> Observable<T> bindWithProgressFlag(Observable<T> observable, final boolean showProgress) {
        return bindWithProgress(observable, showProgress, 0);
    }

    /**
     * Unlike bindWithRetryAndProgress, this does not register the disposable with the view, so
     * disposing it is left to the subscriber. doOnSubscribe sits after subscribeOn and runs when
     * the caller subscribes; doFinally sits after observeOn, so after a terminal event it runs on
     * the main thread, and it also runs on dispose.
     */
    public <T> Observable<T> bindWithProgress(Observable<T> observable, final boolean showProgress, final int tipRes) {
        return observable.subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showProgressOnSubscribe(showProgress, tipRes, disposable))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> hideProgressOnFinally(showProgress));
    }

    /**
     * Shows progress only when asked and the view is usable; tipRes picks the spinner's message.
     */
    private void showProgressOnSubscribe(boolean showProgress, int tipRes, Disposable disposable) throws Exception {
        if (isViewUnavailable()) {
            return;
        }
        if (showProgress) {
            // 0 is "no tip text": getString(0) would throw.
            if (tipRes == 0) {
                getView().showCircleProgress();
            } else {
                getView().showCircleProgress(tipRes);
            }
        }
    }

    /**
     * Hides only what showProgressOnSubscribe may have shown; if the view became unusable in
     * between, the spinner is left alone.
     */
    private void hideProgressOnFinally(boolean showProgress) throws Exception {
        if (isViewUnavailable()) {
            return;
        }
        if (showProgress) {
            getView().hideCircleProgress();
        }
    }

    /**
     * Progress is shown before subscribing, and no subscribeOn is added here, so the source runs
     * on whatever scheduler it already has while events arrive on the main thread. A null
     * observable is reported to the callback as an IllegalArgumentException without touching
     * progress.
     */
    protected <T> void subscribeWithObserver(final boolean showProgress, Observable<T> observable, final RequestCallback<T> callback) {
        if (isViewUnavailable()) {
            return;
        }
        if (observable == null) {
            if (callback != null) {
                callback.onError(new IllegalArgumentException("observable is null"));
            }

            return;
        }

        if (showProgress) {
            getView().showCircleProgress();
        }

        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registered before the availability check, so the view can still dispose
                        // the subscription even when onStart is skipped.
                        addDisposable(disposable);
                        if (isViewUnavailable()) {
                            return;
                        }
                        if (callback != null)
                            callback.onStart();
                    }

                    @Override
                    public void onNext(T t) {
                        if (isViewUnavailable()) {
                            return;
                        }

                        if (callback != null)
                            callback.onSuccess(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewUnavailable()) {
                            return;
                        }

                        // Progress is hidden before the callback runs, so the callback sees no
                        // spinner.
                        if (showProgress) {
                            getView().hideCircleProgress();
                        }

                        if (callback != null)
                            callback.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        if (isViewUnavailable()) {
                            return;
                        }

                        if (showProgress) {
                            getView().hideCircleProgress();
                        }

                        if (callback != null)
                            callback.onComplete();
                    }
                });
    }

    /**
     * Flowable counterpart of subscribeWithObserver: the Disposable returned by subscribe goes
     * straight to the view, and events go through the dispatch methods below.
     */
    protected <T> void subscribeWithProgress(boolean showProgress, Flowable<T> flowable, RequestCallback<T> callback) {
        if (isViewUnavailable()) {
            return;
        }

        if (flowable == null) {
            if (callback != null) {
                callback.onError(new IllegalArgumentException("observable is null"));
            }

            return;
        }
        if (showProgress) {
            getView().showCircleProgress();
        }

        addDisposable(flowable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> dispatchNext(callback, t),
                        e -> dispatchError(callback, showProgress, e),
                        () -> dispatchComplete(showProgress, callback))
        );
    }

    private void dispatchComplete(boolean showProgress, RequestCallback callback) throws Exception {
        if (isViewUnavailable()) {
            return;
        }
        if (showProgress) {
            getView().hideCircleProgress();
        }
        if (callback != null)
            callback.onComplete();
    }

    /**
     * Here the callback runs before progress is hidden, the reverse of the order in
     * subscribeWithObserver's onError.
     */
    private void dispatchError(RequestCallback callback, boolean showProgress, Throwable e) throws Exception {
        if (isViewUnavailable()) {
            return;
        }

        if (callback != null)
            callback.onError(e);
        if (showProgress) {
            getView().hideCircleProgress();
        }
    }

    private void dispatchNext(RequestCallback callback, Object t) throws Exception {
        if (isViewUnavailable()) {
            return;
        }
        if (callback != null)
            callback.onSuccess(t);
    }

    /**
     * Retry with the default spinner text; bindWithRetry below also forces showProgress to true.
     */
    protected <T> Observable<T> bindWithRetryProgress(Observable<T> observable, boolean showProgress, int retry) {
        return bindWithRetryAndProgress(observable, showProgress, 0, retry);
    }

    protected <T> Observable<T> bindWithRetry(Observable<T> observable, int retry) {
        return bindWithRetryAndProgress(observable, true, 0, retry);
    }

    /**
     * doOnSubscribe and doFinally sit below retryWhen, so across all retries the spinner is shown
     * once and hidden once.
     */
    protected <T> Observable<T> bindWithRetryAndProgress(Observable<T> observable, final boolean showProgress, final int tipRes, final int retry) {
        // A one-element array lets the retry lambda change the count. A new one is made for
        // each subscription to the returned Observable.
        return observable.subscribeOn(Schedulers.io())
                // Resubscribe after 100 ms until the retry count is used up, then fail with a timeout
                .retryWhen(throwableObservable -> {
                    final int[] i = {0};
                    return throwableObservable
                        .flatMap((io.reactivex.functions.Function<Throwable, ObservableSource<?>>) throwable -> {
                            // Trace for retry = 1: on the first error i[0] is 0 <= 1, becomes 1,
                            // and the source is resubscribed after 100 ms; on the second error 1
                            // <= 1 holds, it becomes 2, and it resubscribes again; on the third
                            // error 2 <= 1 is false, so the stream fails with Throwable("request
                            // timeout") and the last real error is not passed on. So up to retry +
                            // 2 attempts are made in all.
                            if (i[0] <= retry) {
                                i[0]++;
                                return Observable.just(1).delay(100, TimeUnit.MILLISECONDS);
                            }

                            return Observable.error(new Throwable("request timeout"));
                        });
                })
                .doOnSubscribe(disposable -> {
                    // Registered with the view while it is available, so disposing through the
                    // view cancels the request.
                    if (isViewUnavailable()) {
                        return;
                    }
                    addDisposable(disposable);
                    showProgressOnSubscribe(showProgress, tipRes, disposable);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    if (isViewUnavailable()) {
                        return;
                    }
                    if (showProgress) {
                        getView().hideCircleProgress();
                    }
                });
    }

    // Returns true when the network is unavailable
    protected boolean checkNetwork() {
        // The snack is shown only on the offline path; when online it returns false with no UI.
        boolean hasInternetAccess = WifiNetworkUtils.hasInternetAccess();

        if (!hasInternetAccess) {
            getView().showSnack(R.string.common_hint_network_unavailable);

            return true;
        }

        return false;
    }

}
