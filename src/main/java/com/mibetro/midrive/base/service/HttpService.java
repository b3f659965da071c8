/*
 * Declares the HTTP operations the app calls through, with every reply going to an ApiCallback.
 * There are several GET variants, which differ by loading and error-toast flags, a
 * withServerException flag, a failImmediately flag and Volley retry policies. There are also JSON,
 * parameter and form POSTs, DELETE and file upload. It also covers queue control and shared
 * request state: cancelling by tag, enqueuing a prebuilt Volley Request, default headers, per-URL
 * cookies, a URL-block checker and a debug switch. post and request only forward to postJson, so
 * an implementation supplies postJson alone for all three.
 */
package com.mibetro.midrive.base.service;

import androidx.annotation.NonNull;

import callback.ApiCallback;
import callback.UrlBlockChecker;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;

import java.io.File;
import java.util.Map;

public interface HttpService {
    public void get(final String apiPath, ApiCallback callback, final boolean withLoading, final boolean withErrorToast);

    public void getWithFlags(final String apiPath, ApiCallback callback, final boolean withLoading, final boolean withErrorToast, boolean withServerException);

    public void getWithOptions(final String apiPath, ApiCallback callback, final boolean withLoading, final boolean withErrorToast, boolean failImmediately, RetryPolicy policy);

    public void getWithRetry(final String apiPath, ApiCallback callback, final boolean withLoading, final boolean withErrorToast, RetryPolicy policy);

    public void getString(final String apiPath, ApiCallback callback);

    public void postJson(final String apiPath, String body, ApiCallback callback);

    /** Same request as postJson; callers use both names. */
    default void post(final String apiPath, String body, ApiCallback callback) {
        postJson(apiPath, body, callback);
    }

    /** Same request as postJson; callers use both names. */
    default void request(final String apiPath, String body, ApiCallback callback) {
        postJson(apiPath, body, callback);
    }

    public void postParams(final String apiPath, Map<String, String> params, ApiCallback callback);

    public void postForm(final String apiPath, final Map<String, String> params, final ApiCallback callback);

    public void deleteRequest(final String apiPath, ApiCallback callback);

    public void getWithPolicy(final String apiPath, ApiCallback callback, RetryPolicy policy);

    public void cancel(Object tag);

    public void setErrorListener(UrlBlockChecker checker);

    public void setCookie(String url, String cookie);

    void uploadFile(String url, Map<String, String> headers, File file, ApiCallback midriveHttpResponseErrorListener);

    void addDefaultHeader(@NonNull String name, @NonNull String value);

    void addRequest(Request request);

    void setDebug(boolean isDebug);
}
