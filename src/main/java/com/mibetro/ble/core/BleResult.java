/*
 * Holds a request's outcome: a status code, where 0 means success and the manager uses 1 for a
 * timeout and 3 for cancelAll, plus optional parsed data.
 */
package com.mibetro.ble.core;

public class BleResult {
    private final int mCode;
    private final Object mData;

    BleResult(int code) {
        this(code, null);
    }

    BleResult(int code, Object data) {
        this.mCode = code;
        this.mData = data;
    }

    public int getCode() {
        return this.mCode;
    }

    public Object getData() {
        return this.mData;
    }

    public boolean isSuccess() {
        return this.mCode == 0;
    }
}
