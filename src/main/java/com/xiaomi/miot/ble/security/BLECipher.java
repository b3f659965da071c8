package com.xiaomi.miot.ble.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the token handshake. encrypt is AES in counter mode with a zero counter block, so it
 * is its own inverse: the connectors "decrypt" by calling encrypt again with the same key, and the
 * output is as long as the input. A key that is not 16, 24 or 32 bytes long (a token with a mixed
 * tick, the mac/product mixes) is first stretched to 16 bytes with SHA-256.
 */
public final class BLECipher {

    private static final int TOKEN_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    private BLECipher() {
    }

    public static byte[] encrypt(byte[] key, byte[] data) {
        if (key == null || data == null) {
            return new byte[0];
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey(key), "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES/CTR unavailable", e);
        }
    }

    /** A fresh random session token. */
    public static byte[] generateToken() {
        byte[] token = new byte[TOKEN_LENGTH];
        RANDOM.nextBytes(token);
        return token;
    }

    /** First key of the token exchange: the device's mac mixed with its product id. */
    public static byte[] mixA(String mac, int productId) {
        return mix("A", mac, productId);
    }

    /** Second key of the token exchange, different from mixA for the same device. */
    public static byte[] mixB(String mac, int productId) {
        return mix("B", mac, productId);
    }

    private static byte[] mix(String label, String mac, int productId) {
        byte[] macBytes = macBytes(mac);
        byte[] out = new byte[macBytes.length + 3];
        out[0] = (byte) label.charAt(0);
        System.arraycopy(macBytes, 0, out, 1, macBytes.length);
        out[out.length - 2] = (byte) productId;
        out[out.length - 1] = (byte) (productId >> 8);
        return out;
    }

    /** "AA:BB:CC:DD:EE:FF" as its six bytes, last byte first (the order the air carries them). */
    private static byte[] macBytes(String mac) {
        String[] parts = mac == null ? new String[0] : mac.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[parts.length - 1 - i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    private static byte[] aesKey(byte[] key) throws GeneralSecurityException {
        if (key.length == 16 || key.length == 24 || key.length == 32) {
            return key;
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
        return Arrays.copyOf(digest, 16);
    }
}
