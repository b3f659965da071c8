// Stand-in for the proprietary TUTK IOTC P2P SDK (com.tutk.IOTC): global licence and region setup.
package com.tutk.IOTC;

public class TUTKGlobalAPIs {

    public static final int TUTK_ER_NoERROR = 0;
    public static final int TUTK_ER_INVALID_ARG = -1000;

    private static volatile String licenseKey;
    private static volatile String regionCode;

    /** Stores the key; an empty key is rejected as the SDK does. */
    public static synchronized int TUTK_SDK_Set_License_Key(String key) {
        if (key == null || key.isEmpty()) {
            return TUTK_ER_INVALID_ARG;
        }
        licenseKey = key;
        return TUTK_ER_NoERROR;
    }

    public static synchronized int TUTK_SDK_Set_Region_Code(String code) {
        if (code == null || code.isEmpty()) {
            return TUTK_ER_INVALID_ARG;
        }
        regionCode = code;
        return TUTK_ER_NoERROR;
    }

    static boolean hasLicense() {
        return licenseKey != null;
    }
}
