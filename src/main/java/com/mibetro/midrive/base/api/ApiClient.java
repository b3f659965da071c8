/*
 * Starts a request against service type S with a result callback, and accepts the server's current
 * time.
 */
package com.mibetro.midrive.base.api;

import androidx.annotation.RestrictTo;

import java.util.Date;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface ApiClient<S> {
    <M> ApiRequest<M> request(final ApiCall<M, S> call, final ApiRequest.Callback<M> callback);
    void setServerTime(final Date date);
}
