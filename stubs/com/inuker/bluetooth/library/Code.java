// Stands in for com.inuker.bluetooth.library.Code (BluetoothKit by dingjikerbo): request result codes.
package com.inuker.bluetooth.library;

/**
 * Result codes for request callbacks: zero is success, failures are negative.
 */
public class Code {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    public static final int REQUEST_CANCELED = -2;
    public static final int ILLEGAL_ARGUMENT = -3;
    public static final int BLE_NOT_SUPPORTED = -4;
    public static final int BLUETOOTH_DISABLED = -5;
    public static final int SERVICE_UNREADY = -6;
    public static final int REQUEST_TIMEDOUT = -7;
    public static final int REQUEST_OVERFLOW = -8;
    public static final int REQUEST_DENIED = -9;
    public static final int REQUEST_EXCEPTION = -10;
}
