package com.mibetro.midrive.base.model;

/**
 * Error part of a cloud reply, read by the Volley-based JsonResponseListener before the body is
 * parsed by the concrete request.
 */
public class MidriveHttpResponse {

    private boolean error;
    private int errorCode;
    private String errorMessage;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
