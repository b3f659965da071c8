/*
 * Wraps an ApiError as a checked exception, taking the exception's message and cause from that
 * error.
 */
package com.mibetro.midrive.base.api;

public final class ApiException extends Exception {

    private final ApiError error;

    ApiException(final ApiError error) {
        super(error.getMessage(), error.getCause());
        this.error = error;
    }

    public ApiError getError() {
        return error;
    }
}
