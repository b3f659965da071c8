// Stand-in for the proprietary TUTK IOTC P2P SDK (com.tutk.IOTC): tunnel connection options.
package com.tutk.IOTC;

public class P2PTunnelConnectionType {
    public static final int TUNNEL_CONNECT_AUTO = 0;
    public static final int TUNNEL_CONNECT_MANUAL = 1;
}
