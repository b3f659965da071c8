/*
 * Turns an Observable of request URLs into requests on the app's HttpService and delivers the
 * device's JSON reply to a ResultCallback. executeWithPolicy subscribes and hands each emitted URL
 * to sendRequest, which passes this object as the ApiCallback; errors from the observable go to
 * onRequestError instead. onResponse accepts only ResultCode "0", passes the "Result" member to
 * the subclass's parseResult and forwards the value, while every other outcome becomes onFailure
 * with a numeric code. After release, replies are dropped silently.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.CustomException;
import com.mibetro.midrive.base.service.HttpService;
import com.mibetro.midrive.base.service.ServiceProvider;
import com.mibetro.midrive.base.utils.LogUtils;
import com.android.volley.RetryPolicy;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONException;
import org.json.JSONObject;

// Base for calverel command requests: sends the command URL and hands the parsed "Result" to the callback.
public abstract class HisiRequestBase<T> implements ApiCallback<String> {

    /**
     * Also the source of the cancel tag in release; a null context makes isUnavailable drop every
     * reply.
     */
    public Context context;
    private boolean loading;
    /**
     * Raw type: onResponse hands it whatever parseResult returns, and when it is null no reply or
     * failure is reported to anyone.
     */
    protected ResultCallback callback;
    /**
     * Set by release and never cleared.
     */
    private boolean released;

    public boolean getShouldRetry() {
        return shouldRetry;
    }

    public void setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    private boolean shouldRetry = false;

    private String apiVersion;
    /**
     * Stays null if the constructor's getString throws; onFailure then passes a null message for
     * empty input.
     */
    private String netErrorMessage;
    /**
     * Collects every subscription made by executeWithPolicy so release can dispose them together.
     */
    private CompositeDisposable disposables;

    public HisiRequestBase(Context context, ResultCallback<T> callback) {
        apiVersion = "V1";
        disposables = new CompositeDisposable();
        this.context = context;
        this.callback = callback;
        try {
            netErrorMessage = context.getString(R.string.dc_net_error);
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives the "Result" member as text, or null when it is absent; a RuntimeException thrown
     * here is reported as onFailure(-4).
     */
    public abstract T parseResult(String result);

    public void execute(Observable<String> observable) {
        executeWithPolicy(observable, null);
    }

    public void request(Observable<String> observable) {
        execute(observable);
    }

    public void requestWithRetry(Observable<String> observable, RetryPolicy retryPolicy) {
        executeWithPolicy(observable, retryPolicy);
    }

    /**
     * No scheduler is applied here, so sendRequest runs on whatever thread the observable emits
     * on.
     */
    public void executeWithPolicy(Observable<String> observable, RetryPolicy retryPolicy) {
        disposables.add(observable
                .subscribe(s -> sendRequest(retryPolicy, s),
                        this::onRequestError));
    }


    /**
     * Passes this object as the ApiCallback, whose onResponse and onFailure handle the reply; a
     * non-null policy selects getWithOptions.
     */
    private void sendRequest(RetryPolicy retryPolicy, String s) throws Exception {
        if (retryPolicy != null) {
            getRequestService().getWithOptions(s, this, false, false,false, retryPolicy);
        } else {
            getRequestService().getWithFlags(s, this, false, false,false);
        }
    }

    /**
     * A CustomException keeps its own code and message; anything else becomes -7 with the network
     * error string.
     */
    private void onRequestError(Throwable t) throws Exception {
        if (t instanceof CustomException) {
            onFailure(((CustomException) t).getCode(), t.getMessage());
        } else {
            onFailure(-7, context.getString(R.string.dc_net_error));
        }
    }

    public Map<String, String> createHeaders() {
        return new HashMap<>();
    }

    /**
     * Empty or null messages are replaced by netErrorMessage before reaching the callback.
     */
    @Override
    public void onFailure(int error, String msg) {
        if (isUnavailable()) {
            return;
        }
        if (callback != null) {
            if (TextUtils.isEmpty(msg))
                msg = netErrorMessage;
            callback.onError(error, msg);
        }
    }

    public HttpService getRequestService() {
        return ServiceProvider.getService(context);
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    /**
     * Only an Activity context yields a name, so release cancels service requests only in that
     * case.
     */
    @Override
    public String getActivityName() {
        return context instanceof Activity ? ((Activity) context).getClass().getSimpleName() : null;
    }

    public void release() {
        // Set first so replies arriving while cancelling are already ignored.
        released = true;
        if (!TextUtils.isEmpty(getActivityName())) {
            ServiceProvider.getService(context).cancel(getActivityName());
        }
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public void handleError(Throwable throwable) {
        if (throwable instanceof CustomException) {
            onFailure(((CustomException) throwable).getCode(), throwable.getMessage());
        } else {
            onFailure(-7, netErrorMessage);
        }
    }

    /**
     * Example: {"ResultCode":"0","Result":{"path":"a"}} gives parseResult the text {"path":"a"},
     * since optString turns a nested object into its JSON text; {"ResultCode":"5"} gives
     * onFailure(5, netErrorMessage).
     */
    @Override
    public void onResponse(String result) {
        if (isUnavailable()) {
            return;
        }
        LogUtils.d(result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optString also turns a numeric 0 into "0", so both forms count as success.
                String resultCode = jsonObject.optString("ResultCode");
                if ("0".equals(resultCode)) {
                    result = jsonObject.optString("Result", null);
                    if (callback != null) {
                        T parsed;
                        // Only parseResult is guarded; an exception from callback.onResponse
                        // propagates out of this method.
                        try {
                            parsed = parseResult(result);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            onFailure(-4, netErrorMessage);
                            return;
                        }
                        callback.onResponse(parsed);
                    }
                    return;
                }

                // Default for a code that is not an integer, so "busy" stays -4, while "-6677"
                // becomes -3 and "12" becomes 12.
                int code = -4;
                if ("-6677".equals(resultCode)) {
                    code = -3;
                } else {
                    try {
                        code = Integer.valueOf(resultCode);
                    } catch (Exception ignored) {

                    }
                }
                onFailure(code, netErrorMessage);
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(-4, netErrorMessage);
            }
        } else {
            onFailure(-4, netErrorMessage);
        }
    }

    // True once released, or when the hosting activity is gone.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isUnavailable() {
        if (released) {
            return true;
        }
        // isDestroyed needs API 17, which the TargetApi annotation covers; non-activity contexts
        // stay available until release.
        if (context == null) {
            return true;
        } else if (context instanceof Activity) {
            return ((Activity) context).isDestroyed();
        }
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
