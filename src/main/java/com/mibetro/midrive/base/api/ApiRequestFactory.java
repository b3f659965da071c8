package com.mibetro.midrive.base.api;

/**
 * Starts a fresh request for every call, so one factory can back repeated subscriptions.
 */
public interface ApiRequestFactory<M> {

    ApiRequest<M> request(final ApiRequest.Callback<M> callback);

}
