// Stand-in for the proprietary TUTK IOTC P2P SDK (com.tutk.IOTC): where the "device" of a UID is.
package com.tutk.IOTC;

/**
 * The real SDK reaches a camera by its UID through TUTK's relay servers. This stand-in reaches it
 * directly: every UID resolves to the host in the system property "tutk.standin.host" (default
 * 127.0.0.1), so a stand-in device listening on loopback answers the tunnel's port mappings. A
 * device service on another port than the real one is named by "tutk.standin.port.<remote port>".
 */
final class StandInDevice {

    static final String HOST_PROPERTY = "tutk.standin.host";

    private StandInDevice() {
    }

    static String host() {
        String host = System.getProperty(HOST_PROPERTY);
        return host == null || host.isEmpty() ? "127.0.0.1" : host;
    }

    static int port(int remotePort) {
        return Integer.getInteger(HOST_PROPERTY.replace("host", "port.") + remotePort, remotePort);
    }
}
