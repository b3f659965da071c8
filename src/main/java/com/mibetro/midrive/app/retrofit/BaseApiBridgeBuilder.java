/*
 * Builders of API bridges share this base. Construction keeps the application context and puts a
 * reporting interceptor first in the interceptor list. setErrorInterceptor appends further
 * interceptors after it. setErrorHandler swaps the handler that the reporting interceptor reads on
 * every request. Subclasses turn the collected context, interceptor lists and handler into a
 * bridge in build().
 */
package com.mibetro.midrive.app.retrofit;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.api.BaseApiBridge;
import com.mibetro.midrive.base.api.RequestErrorHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Collects what a bridge is built from: the application context, the OkHttp interceptors and the
 * handler that receives request diagnostics. Subclasses build the concrete bridge.
 */
public abstract class BaseApiBridgeBuilder {

    private static final String TAG = "ApiBridge";

    protected final Context context;
    protected final List<Interceptor> interceptors = new ArrayList<>();
    protected final List<Interceptor> networkInterceptors = new ArrayList<>();
    protected RequestErrorHandler requestErrorHandler = new LogErrorHandler();

    public BaseApiBridgeBuilder(@NonNull Context context) {
        // getApplicationContext can return null for some contexts; the given context is then kept
        // as it is.
        Context application = context.getApplicationContext();
        this.context = application != null ? application : context;
        // First caller interceptor: reports each request and its failures to the current handler.
        interceptors.add(new ReportInterceptor());
    }

    public abstract BaseApiBridge build();

    /**
     * ReportInterceptor reads this field on each request rather than at build time. A handler set
     * after build() therefore still receives the reports of later requests.
     */
    public BaseApiBridgeBuilder setErrorHandler(@NonNull RequestErrorHandler requestErrorHandler) {
        this.requestErrorHandler = requestErrorHandler;
        return this;
    }

    /**
     * Adds an application interceptor that inspects responses for API-level errors.
     */
    public BaseApiBridgeBuilder setErrorInterceptor(@NonNull Interceptor errorInterceptor) {
        // Each call appends one more interceptor, placed after ReportInterceptor. Its failures
        // therefore surface inside ReportInterceptor's try and are reported there too.
        interceptors.add(errorInterceptor);
        return this;
    }

    private class ReportInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Copied once, so the begin, error and warn reports of one request all go to the same
            // handler even if it is replaced meanwhile.
            RequestErrorHandler handler = requestErrorHandler;
            Request request = chain.request();
            String url = request.url().toString();
            handler.onRequestBegin(url);
            Response response;
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                handler.onError(request.method() + " " + url + " failed: " + e);
                throw e;
            }
            if (!response.isSuccessful()) {
                handler.onWarn(request.method() + " " + url + " returned " + response.code());
            }
            return response;
        }
    }

    /**
     * Used until setErrorHandler is called: writes everything to logcat.
     */
    private static class LogErrorHandler implements RequestErrorHandler {

        @Override
        public void onRequestBegin(String url) {
            Log.d(TAG, "request " + url);
        }

        @Override
        public void onWarn(String message) {
            Log.w(TAG, message);
        }

        @Override
        public void onInfo(String message) {
            Log.i(TAG, message);
        }

        @Override
        public void onError(String message) {
            Log.e(TAG, message);
        }
    }

}
