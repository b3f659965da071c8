/*
 * Produces the Rx observable of a Retrofit response by calling a method on the given service.
 */
package com.mibetro.midrive.base.api;

import io.reactivex.Observable;

import retrofit2.Response;

public interface ApiCall<M, S> {

    Observable<Response<M>> createCall(final S service);

}
