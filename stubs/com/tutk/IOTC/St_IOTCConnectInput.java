// Stand-in for the proprietary TUTK IOTC P2P SDK (com.tutk.IOTC): IOTC_Connect_ByUIDEx options.
package com.tutk.IOTC;

public class St_IOTCConnectInput {
    public int cb = 0;
    public int authenticationType;
    public String authKey;
    /** Seconds. */
    public int timeout;
}
