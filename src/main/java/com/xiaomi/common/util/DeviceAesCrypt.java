/*
 * Both public paths build the key through keySpec, which decodes the hex text and throws
 * GeneralSecurityException for a null, empty, non-hex or wrongly sized key. Each call makes its
 * own Cipher; the shared SecureRandom is the only state kept between calls.
 */
package com.xiaomi.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the device's key. The key is the hex text the app stores and exchanges (ByteUtil's
 * form: 32 hex digits for a 128-bit key). Encryption is AES/CBC/PKCS5Padding with a fresh random
 * IV, which goes in front of the ciphertext; decrypt takes that IV back off.
 */
public final class DeviceAesCrypt {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private DeviceAesCrypt() {
    }

    public static byte[] encrypt(String hexKey, String text) throws GeneralSecurityException {
        return encrypt(hexKey, text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] encrypt(String hexKey, byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A new IV per call makes the same text under the same key encrypt differently each time.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(hexKey), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data);
        // Result length is 16 plus the padded body: 5 bytes of text pad to one 16-byte block,
        // giving 32.
        byte[] out = new byte[IV_LENGTH + body.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return out;
    }

    public static byte[] decrypt(String hexKey, byte[] data) throws GeneralSecurityException {
        // PKCS5 padding makes every ciphertext at least one 16-byte block, so IV plus body is
        // never under 32 bytes; shorter input is rejected before the cipher is touched.
        if (data == null || data.length < IV_LENGTH * 2) {
            throw new GeneralSecurityException("ciphertext too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(hexKey), new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        // Decryption starts after the IV; a wrong key or damaged bytes usually fail the padding
        // check, thrown as a GeneralSecurityException subclass.
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    private static SecretKeySpec keySpec(String hexKey) throws GeneralSecurityException {
        if (hexKey == null || hexKey.isEmpty()) {
            throw new GeneralSecurityException("no key");
        }
        byte[] key;
        try {
            // Odd-length text still parses, with its last digit as a byte of its own: 33 digits
            // give 17 bytes and fail the check below.
            key = ByteUtil.stringToBytes(hexKey);
        } catch (NumberFormatException e) {
            throw new GeneralSecurityException("key is not hex", e);
        }
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            throw new GeneralSecurityException("bad key length " + key.length);
        }
        return new SecretKeySpec(key, "AES");
    }
}
