// Stand-in for the proprietary TUTK IOTC P2P SDK (com.tutk.IOTC): avClientStartEx output.
package com.tutk.IOTC;

public class St_AVClientStartOutConfig {
    public int cb = 0;
    public int server_type;
    public int resend;
    public int two_way_streaming;
    public int sync_recv_data;
    public int security_mode;
}
