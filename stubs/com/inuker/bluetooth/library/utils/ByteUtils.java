// Stands in for com.inuker.bluetooth.library.utils.ByteUtils (BluetoothKit) with the helpers the app calls.
package com.inuker.bluetooth.library.utils;

public class ByteUtils {

    public static final byte[] EMPTY_BYTES = new byte[0];

    /** Hex text such as "0A1B" to bytes; reverse = true gives the bytes in reverse order. */
    public static byte[] hexStringToBytes(String text, boolean reverse) {
        if (text == null) {
            return EMPTY_BYTES;
        }
        String hex = text.replace(" ", "").replace(":", "");
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int b = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            out[reverse ? out.length - 1 - i : i] = (byte) b;
        }
        return out;
    }

    /** Upper-case hex text of the bytes, no separators. */
    public static String byteToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static String byteToString(byte[] bytes) {
        return byteToHexString(bytes);
    }

    /** The 4 bytes of value; littleEndian = true puts the low byte first. */
    public static byte[] fromInt(int value, boolean littleEndian) {
        byte[] out = new byte[4];
        for (int i = 0; i < 4; i++) {
            byte b = (byte) ((value >> (8 * i)) & 0xff);
            out[littleEndian ? i : 3 - i] = b;
        }
        return out;
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }
}
