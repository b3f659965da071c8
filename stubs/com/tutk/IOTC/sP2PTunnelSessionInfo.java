// Stand-in for the proprietary TUTK IOTC P2P SDK (com.tutk.IOTC): tunnel session report.
package com.tutk.IOTC;

public class sP2PTunnelSessionInfo {

    private final int sid;
    private final String remoteIP;
    private final int natType;

    sP2PTunnelSessionInfo(int sid, String remoteIP, int natType) {
        this.sid = sid;
        this.remoteIP = remoteIP;
        this.natType = natType;
    }

    public int getSID() {
        return sid;
    }

    public String getRemoteIP() {
        return remoteIP;
    }

    public int getNatType() {
        return natType;
    }
}
