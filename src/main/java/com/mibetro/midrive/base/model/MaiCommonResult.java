package com.mibetro.midrive.base.model;

import androidx.annotation.StringRes;

import com.mibetro.midrive.base.R;

/**
 * Envelope of every cloud API reply: {"error": bool, "errorCode": int, "errorMessage": "...",
 * "resultBodyObject": T}. Fields are public because callers read and copy them directly.
 */
public class MaiCommonResult<T> {

    public T resultBodyObject;
    public int errorCode;
    public String errorMessage;
    public boolean error;

    /**
     * A reply succeeds when the server did not flag an error.
     */
    public boolean isSuccess() {
        return !error;
    }

    /**
     * String resource to show the user for a failed reply. The server's own text stays in
     * errorMessage; this is the generic network/server failure message.
     */
    @StringRes
    public int getDisplayErrorStringRes() {
        return R.string.net_error;
    }

    public T getResultBodyObject() {
        return resultBodyObject;
    }

    public void setResultBodyObject(T resultBodyObject) {
        this.resultBodyObject = resultBodyObject;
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

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "MaiCommonResult{error=" + error + ", errorCode=" + errorCode
                + ", errorMessage='" + errorMessage + "', resultBodyObject=" + resultBodyObject + "}";
    }
}
