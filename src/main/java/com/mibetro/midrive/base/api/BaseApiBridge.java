package com.mibetro.midrive.base.api;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Date;

/**
 * Entry point of the API layer. A subclass creates the client in its constructor; requests and
 * server times go through to that client.
 *
 * @param <T> the token type of the subclass
 * @param <S> the service interface the calls run against
 */
public abstract class BaseApiBridge<T, S> implements ApiClient<S> {

    protected final Context context;
    protected final RequestErrorHandler requestErrorHandler;
    protected ApiClient<S> client;

    protected BaseApiBridge(@NonNull Context context, @NonNull RequestErrorHandler requestErrorHandler) {
        this.context = context;
        this.requestErrorHandler = requestErrorHandler;
    }

    @Override
    public <M> ApiRequest<M> request(final ApiCall<M, S> call, final ApiRequest.Callback<M> callback) {
        return client.request(call, callback);
    }

    @Override
    public void setServerTime(final Date date) {
        client.setServerTime(date);
    }

    public Context getContext() {
        return context;
    }

    public RequestErrorHandler getRequestErrorHandler() {
        return requestErrorHandler;
    }

}
