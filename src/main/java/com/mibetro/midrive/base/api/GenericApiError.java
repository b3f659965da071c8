package com.mibetro.midrive.base.api;

/**
 * A request that failed without an HTTP response, for any reason other than a socket timeout.
 */
public class GenericApiError extends ApiError {

    public static final int CODE = -1;

    public GenericApiError() {
        super(CODE, "Generic Error");
    }

}
