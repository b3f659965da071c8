package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import com.android.volley.RetryPolicy;

import callback.ResultCallback;
import io.reactivex.Observable;

/**
 * A camera command with a JSON reply ("ResultCode", "Result"), sent once its URL is built.
 */
public abstract class HisiCardvRequest<T> extends HisiRequestBase<T> {

    public HisiCardvRequest(Context context, ResultCallback<T> listener) {
        super(context, listener);
    }

    /** Sends with the given Volley retry policy (timeout and retries). */
    public void executeWithRetry(Observable<String> url, RetryPolicy retryPolicy) {
        executeWithPolicy(url, retryPolicy);
    }
}
