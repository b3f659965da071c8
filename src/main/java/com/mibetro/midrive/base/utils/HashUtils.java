/*
 * Computes MD5 digests of strings or of file content and renders the 16 digest bytes through
 * toHex. Each call gets its own MessageDigest from md5(), so calls on different threads share no
 * digest state.
 */
package com.mibetro.midrive.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32-character lower-case hex strings.
 */
public class HashUtils {

    /** MD5 of the UTF-8 bytes of text; null gives null. */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        MessageDigest md5 = md5();
        return toHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String encode(String text) {
        return hash(text);
    }

    /** MD5 of a file's content, or null when the file cannot be read. */
    public static String getFileHash(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest md5 = md5();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            // The file is fed to the digest in 8 KB chunks, so large files are hashed without
            // being loaded into memory.
            while ((read = in.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
        } catch (IOException e) {
            LogUtils.error("HashUtils", e);
            return null;
        }
        return toHex(md5.digest());
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            // Each byte yields two digits, high nibble first; masking with 0xf drops the sign
            // extension, so byte -1 (0xff) gives "ff".
            hex.append(Character.forDigit((value >> 4) & 0xf, 16));
            hex.append(Character.forDigit(value & 0xf, 16));
        }
        return hex.toString();
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this is not expected; it turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException("MD5 not available", e);
        }
    }
}
