/*
 * Holds the single process-wide API bridge, which builds a UserTokenRetrofitClient for the host
 * read from AppConfigManager, using the builder's interceptors, network interceptors and error
 * handler. The instance is set once through initialize, either with a configured BridgeBuilder or
 * lazily by getOrCreate with a bare one. Until then requireInstance throws, and a second
 * initialize throws too. Token lookups go through the TokenProvider given to the builder, and
 * server time reaches the client through setDate.
 */
package com.mibetro.midrive.app.retrofit;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.api.BaseApiBridge;
import com.mibetro.midrive.base.api.RequestErrorHandler;
import com.mibetro.midrive.base.model.UserToken;

import java.util.Date;
import java.util.List;

import okhttp3.Interceptor;

public class RetrofitBridge extends BaseApiBridge<UserToken, MidriveApiService> {

    /**
     * Volatile so the unlocked null check in getOrCreate sees a fully built bridge published by
     * another thread; the lint warning is suppressed because the bridge keeps a Context.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile RetrofitBridge instance;
    private TokenProvider tokenProvider;

    /**
     * Synchronized on the class like initialize, so it waits for a running initialize instead of
     * reading the field mid-way.
     */
    public static synchronized RetrofitBridge requireInstance() {
        if (instance == null)
            throw new IllegalStateException("bridge has not initialized");
        return instance;
    }

    /**
     * Rechecks under the class lock, so a race cannot reach initialize twice and hit its
     * already-exists exception. A bridge built here has no TokenProvider set, so its getToken and
     * getUserToken return null.
     */
    public static RetrofitBridge getOrCreate(@NonNull Context context){
        if(instance == null){
            synchronized (RetrofitBridge.class){
                if(instance == null){
                    initialize(new BridgeBuilder(context));
                }
            }
        }
        return instance;
    }

    public static synchronized void initialize(@NonNull BaseApiBridgeBuilder builder) {
        if (instance != null)
            throw new IllegalStateException("bridge singleton instance already exists");
        // The cast needs a builder whose build returns a RetrofitBridge, such as BridgeBuilder;
        // any other BaseApiBridgeBuilder fails here with ClassCastException and leaves instance
        // null.
        instance = (RetrofitBridge) builder.build();
    }

    private RetrofitBridge(Context application, TokenProvider tokenProvider, List<Interceptor> interceptors,
                           List<Interceptor> networkInterceptors, RequestErrorHandler requestErrorHandler){
        super(application, requestErrorHandler);
        this.tokenProvider = tokenProvider;
        // The host is read once here, and the error handler passed on is the field the superclass
        // constructor set from requestErrorHandler.
        client = new UserTokenRetrofitClient(application, AppConfigManager.getInstance().getHost(), interceptors, networkInterceptors, this.requestErrorHandler);
    }

    public void setDate(Date date) {
        client.setServerTime(date);
    }

    /**
     * May return null, as TokenProvider allows, and does without a TokenProvider.
     */
    public String getToken() {
        return tokenProvider != null ? tokenProvider.getToken(context) : null;
    }

    public long getTimeOffset() {
        // The cast holds because the constructor stores a UserTokenRetrofitClient in client.
        return ((UserTokenRetrofitClient)client).getRefreshTime();
    }

    public UserToken getUserToken(){
        return tokenProvider != null ? tokenProvider.getUserToken(context) : null;
    }

    public static class BridgeBuilder extends BaseApiBridgeBuilder {

        private TokenProvider tokenProvider;

        public BridgeBuilder(@NonNull Context context) {
            super(context);
        }

        @Override
        public RetrofitBridge build() {
            return new RetrofitBridge(context, tokenProvider, interceptors, networkInterceptors, requestErrorHandler);
        }

        /**
         * getToken and getUserToken call this provider; without one set before build they return
         * null.
         */
        public BridgeBuilder setTokenProvider(@NonNull TokenProvider tokenProvider){
            this.tokenProvider = tokenProvider;
            return this;
        }

    }

}
