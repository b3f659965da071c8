package com.xiaomi.common.util;

import java.util.Arrays;

/**
 * Byte array helpers: upper-case hex conversion, little-endian ints and null-safe comparisons.
 */
public class ByteUtil {

    public static final byte[] EMPTY_BYTES = new byte[0];

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /** Hex text of the bytes, two upper-case digits each; "" for null. */
    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }

    /** Parses hex text written by byteToString; an odd last digit becomes its own byte. */
    public static byte[] stringToBytes(String text) {
        int len = text.length();
        byte[] bytes = new byte[(len + 1) / 2];
        for (int i = 0; i < len; i += 2) {
            int size = Math.min(2, len - i);
            bytes[i / 2] = (byte) Integer.parseInt(text.substring(i, i + size), 16);
        }
        return bytes;
    }

    /** The int as four bytes, least significant first. */
    public static byte[] fromInt(int n) {
        return new byte[]{(byte) n, (byte) (n >>> 8), (byte) (n >>> 16), (byte) (n >>> 24)};
    }

    /** True when both are null or both hold the same bytes. */
    public static boolean byteEquals(byte[] left, byte[] right) {
        if (left == null || right == null) {
            return left == right;
        }
        return Arrays.equals(left, right);
    }

    /** Drops the trailing run of {@code cut} bytes. */
    public static byte[] cutAfterBytes(byte[] bytes, byte cut) {
        if (isEmpty(bytes)) {
            return bytes;
        }
        for (int i = bytes.length - 1; i >= 0; i--) {
            if (bytes[i] != cut) {
                return Arrays.copyOfRange(bytes, 0, i + 1);
            }
        }
        return EMPTY_BYTES;
    }
}
