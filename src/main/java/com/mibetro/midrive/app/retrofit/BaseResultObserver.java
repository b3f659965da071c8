/*
 * Adapts an RxJava Observer to the MaiCommonResult envelope: a successful result with a body goes
 * to onDataReceived, and every other outcome goes to showErrorMessage. When showProgress is set,
 * the activity's loading view is shown on subscribe and hidden on completion or error. Both
 * terminal paths also dispose the subscription and call onRequestFinished, so a subclass gets a
 * started and a finished hook around each request.
 */
package com.mibetro.midrive.app.retrofit;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.base.model.MaiCommonResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseResultObserver<T> implements Observer<MaiCommonResult<T>> {

    private BaseActivity activity;
    private Boolean showProgress;
    private Disposable disposable;

    public BaseResultObserver(BaseActivity activity) {
        this(activity, false);
    }

    public BaseResultObserver(BaseActivity activity, Boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    private void disposeSubscription() {
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
    }

    @Override
    public void onNext(@NonNull MaiCommonResult<T> tMaiCommonResult) {
        if (tMaiCommonResult.isSuccess() && tMaiCommonResult.resultBodyObject != null) {
            onDataReceived(tMaiCommonResult.resultBodyObject);
        } else {
            showErrorMessage(tMaiCommonResult.errorMessage);
        }

    }

    protected abstract void onDataReceived(T result);

    protected abstract void showErrorMessage(String errorMessage);

    @Override
    public void onComplete() {
        disposeSubscription();
        if (showProgress) {
            activity.hideLoading();
        }
        onRequestFinished();
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // e.getMessage() may be null.
        disposeSubscription();
        if (showProgress) {
            activity.hideLoading();
        }
        showErrorMessage(e.getMessage());
        onRequestFinished();
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        disposable = d;
        if (showProgress) {
            activity.showLoading();
        }
        onRequestStarted();
    }


    protected void onRequestStarted() {
    }

    protected void onRequestFinished() {

    }


}
