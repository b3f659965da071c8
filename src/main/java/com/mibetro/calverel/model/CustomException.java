package com.mibetro.calverel.model;

/**
 * Failure with the error code of the device or cloud reply that caused it.
 */
public class CustomException extends Exception {

    private final int code;

    public CustomException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
