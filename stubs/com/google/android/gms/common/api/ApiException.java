// Stand-in for com.google.android.gms.common.api.ApiException of Google Play services (play-services-base), which no registry here serves.
package com.google.android.gms.common.api;

/**
 * A failed Google API call, carrying the status code (for sign-in: 12501 cancelled, 12500 failed).
 */
public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + (message == null ? "" : message));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
