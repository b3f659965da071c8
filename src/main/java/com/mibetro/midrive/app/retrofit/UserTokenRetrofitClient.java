/*
 * Specialises BaseApiClient for UserToken and MidriveApiService, passes every constructor argument
 * to the base class, and keeps the last time offset handed to onTimeOffset.
 */
package com.mibetro.midrive.app.retrofit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.api.BaseApiClient;
import com.mibetro.midrive.base.api.RequestErrorHandler;
import com.mibetro.midrive.base.model.UserToken;

import java.util.List;

import okhttp3.Interceptor;

public class UserTokenRetrofitClient extends BaseApiClient<UserToken, MidriveApiService> {

    /**
     * Holds the last value passed to onTimeOffset and reads 0 until the first call.
     */
    private long refreshTime = 0;

    public UserTokenRetrofitClient(@NonNull Context context, @NonNull String baseUrl, @NonNull List<Interceptor> interceptors, @NonNull List<Interceptor> networkInterceptors, @NonNull RequestErrorHandler errorHandler) {
        super(context, baseUrl, interceptors, networkInterceptors, errorHandler);
    }

    @Override
    protected void onTimeOffset(long timeOffset) {
        refreshTime = timeOffset;
    }

    public long getRefreshTime() {
        return refreshTime;
    }
}
