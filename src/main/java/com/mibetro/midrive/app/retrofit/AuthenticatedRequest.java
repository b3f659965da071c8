package com.mibetro.midrive.app.retrofit;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.api.ApiCall;
import com.mibetro.midrive.base.api.ApiError;
import com.mibetro.midrive.base.api.ApiRequest;
import com.mibetro.midrive.base.api.ApiRequestFactory;

/**
 * Request factory that hands each API call to RetrofitBridge and forwards its callbacks.
 */

public class AuthenticatedRequest<M> implements ApiRequestFactory<M> {

    private final ApiCall<M, MidriveApiService> apiCall;

    /**
     * Package-private. The same apiCall goes to RetrofitBridge unchanged on every request() call.
     */
    AuthenticatedRequest(@NonNull ApiCall<M, MidriveApiService> apiCall) {
        this.apiCall = apiCall;
    }

    @Override
    public ApiRequest<M> request(final ApiRequest.Callback<M> callback) {

        // Reads the current token before the request; the value itself is not used here.
        if (RetrofitBridge.requireInstance().getUserToken() != null) {
            RetrofitBridge.requireInstance().getUserToken().getToken();
        }

        // The inner callback forwards errors and data to the caller's callback unchanged. The
        // returned ApiRequest is whatever RetrofitBridge builds. Each requireInstance() call reads
        // the bridge afresh.
        return RetrofitBridge.requireInstance().request(
                apiCall,
                new ApiRequest.Callback<M>() {
                    @Override
                    public void onError(ApiError error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onSuccess(M data) {
                        callback.onSuccess(data);
                    }
                });

    }
}
