/*
 * Holds an error code and message, with optional detail text and cause attached through setters
 * that return the same instance for chaining.
 */
package com.mibetro.midrive.base.api;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ApiError {

    private int code;
    private String detail;
    private String message;
    private Throwable cause;

    public ApiError(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    public ApiError setDetail(final String detail) {
        this.detail = detail;
        return this;
    }

    public ApiError setCause(final Throwable cause) {
        this.cause = cause;
        return this;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality and hash use only the code, so two errors with the same code but different
        // messages or details compare equal.
        return this == obj || obj instanceof ApiError && ((ApiError) obj).code == this.code;
    }

    @Override
    public int hashCode() {
        return code;
    }

}
