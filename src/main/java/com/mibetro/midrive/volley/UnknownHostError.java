package com.mibetro.midrive.volley;

import com.android.volley.NoConnectionError;

/**
 * The request's host name could not be resolved. Raised by the app's BasicNetwork in place of
 * the plain NoConnectionError that Volley gives for an UnknownHostException.
 */
public class UnknownHostError extends NoConnectionError {

    public UnknownHostError() {
    }

    public UnknownHostError(Throwable reason) {
        super(reason);
    }
}
