/*
 * Static helpers for the TUTK tunnel code: byte formatting and slicing, a path under the app's
 * tutk directory, a loopback port probe used to pick local ports, and setting the SDK license key.
 */
package com.mibetro.p2pmanager;

import com.mibetro.midrive.base.utils.FileUtil;
import com.tutk.IOTC.TUTKGlobalAPIs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class TutkUtils {

    /**
     * Two uppercase hex digits per byte, e.g. {0x0A, 0xFF} gives "0AFF"; null or empty input gives
     * an empty string.
     */
    public static String toHexString(byte[] data) {
        StringBuilder rst = new StringBuilder();
        if (isEmptyBytes(data)) {
            return rst.toString();
        }
        for (int i = 0; i < data.length; i++) {
            rst.append(String.format("%02X", data[i]));
        }
        return rst.toString();
    }

    /**
     * Reads only the first four bytes, e.g. {01,02,03,04} gives 0x04030201 little-endian and
     * 0x01020304 big-endian; arrays shorter than four throw ArrayIndexOutOfBoundsException.
     */
    public static int bytesToInt(
            byte[] src,
            boolean useLittleEndian
    ) {
        if (useLittleEndian) {
            return (src[0] & 0xff) | (src[1] & 0xff) << 8 | (src[2] & 0xff) << 16 | (src[3] & 0xff) << 24;
        } else {
            return (src[3] & 0xff) | (src[2] & 0xff) << 8 | (src[1] & 0xff) << 16 | (src[0] & 0xff) << 24;
        }
    }

    /**
     * Both bounds are inclusive indexes, e.g. length 5, from 1, to 3 gives 3 bytes; null data, an
     * index outside the array or from greater than to gives null.
     */
    public static byte[] copyRange(
            byte[] data,
            int from,
            int to
    ) {
        if (data == null) {
            return null;
        }
        if (from < 0 || from >= data.length ||
                to < 0 || to >= data.length) {
            return null;
        }
        if (from > to) {
            return null;
        }
        byte[] rst = new byte[to - from + 1];
        for (int index = from; index <= to; index++) {
            rst[index - from] = data[index];
        }
        return rst;
    }

    public static String buildTutkPath(String fileName) {
        String pathTest = FileUtil.getAppSubDirPath("tutk");
        return pathTest + "/" + fileName;
    }

    /**
     * True only if a TCP connection opens; any IOException counts as not connectable, while an
     * unresolvable host propagates.
     */
    public static boolean canConnect(
            String host,
            int port
    ) throws UnknownHostException {
        InetAddress inetAddress = InetAddress.getByName(host);
        boolean connected = false;
        try {
            Socket socket = new Socket(inetAddress, port);
            connected = true;
            socket.close();
        } catch (IOException ignore) {
        }
        return connected;
    }

    public static boolean isEmptyBytes(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * Any failure, including the host lookup, leaves the default true, so a port that can't be
     * probed is treated as busy.
     */
    public static boolean isPortBusy(int port) {
        boolean isBusy = true;
        try {
            isBusy = TutkUtils.canConnect("127.0.0.1", port);
        } catch (Exception ignore) {
        }
        return isBusy;
    }

    public static final String LICENSE_KEY = "YOUR_TUTK_LICENSE_KEY";

    /**
     * Passes LICENSE_KEY to the SDK and returns its result code.
     */
    public static int setLicenseKey() {
        return TUTKGlobalAPIs.TUTK_SDK_Set_License_Key(LICENSE_KEY);
    }
}
