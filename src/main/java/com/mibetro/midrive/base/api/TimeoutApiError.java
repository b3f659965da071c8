package com.mibetro.midrive.base.api;

/**
 * A request that failed with a socket timeout.
 */
public class TimeoutApiError extends ApiError {

    public static final int CODE = -2;

    public TimeoutApiError() {
        super(CODE, "Timeout");
    }

}
