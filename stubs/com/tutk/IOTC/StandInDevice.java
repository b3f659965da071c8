// Stand-in for the proprietary TUTK IOTC P2P SDK (com.tutk.IOTC): where the "device" of a UID is.
package com.tutk.IOTC;

/**
 * The real SDK reaches a camera by its UID through TUTK's relay servers. This stand-in reaches it
 * directly: every UID resolves to the host in the system property "tutk.standin.host" (default
 * 127.0.0.1), so a stand-in device listening on loopback answers the tunnel's port mappings. A
 * device service on another port than the real one is named by "tutk.standin.port.<remote port>".
 * The device's AV server sends the live stream it serves over HTTP at the path "tutk.standin.av".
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

    /** The device's live stream (H.264, Annex B) on its port 80; null when it has no AV server. */
    static String avStreamUrl() {
        String path = System.getProperty("tutk.standin.av");
        return path == null || path.isEmpty() ? null : "http://" + host() + ":" + port(80) + path;
    }
}
