package com.mibetro.key;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request-signing helper. A signature is the lower-case MD5 hex (32 characters) of the channel
 * code, the timestamp and the content joined in that order; null parts are left out.
 * sign, b and generate are the names different callers use for the same computation.
 */
public class MibetroKeyUtils {

    private static volatile boolean initialized;

    /** Checks once at start-up that the digest is available. */
    public static void init() {
        if (initialized) {
            return;
        }
        try {
            MessageDigest.getInstance("MD5");
            initialized = true;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    public String sign(Long channel, Long timestamp, String content) {
        return digest(channel, timestamp, content);
    }

    public String b(Long channel, Long timestamp, String content) {
        return digest(channel, timestamp, content);
    }

    public String generate(Long channel, Long timestamp, String content) {
        return digest(channel, timestamp, content);
    }

    private static String digest(Long channel, Long timestamp, String content) {
        StringBuilder text = new StringBuilder();
        if (channel != null) {
            text.append(channel.longValue());
        }
        if (timestamp != null) {
            text.append(timestamp.longValue());
        }
        if (content != null) {
            text.append(content);
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] hash = md5.digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte value : hash) {
                hex.append(Character.forDigit((value >> 4) & 0xf, 16));
                hex.append(Character.forDigit(value & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }
}
