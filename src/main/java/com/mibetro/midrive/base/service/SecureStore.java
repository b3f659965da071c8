/*
 * Keeps small string values and an app UUID in a private SharedPreferences file, encrypting each
 * value with the CipherUtils key named by PASSWORD. One instance per process is built lazily from
 * the application context, and its constructor ensures the key exists before any read or write.
 * Stored values are ciphertext bytes turned into text by ByteUtil and reversed on read, with any
 * decode failure returned as null. The UUID is also cached in memory after the first lookup.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mibetro.midrive.base.utils.CipherUtils;
import com.xiaomi.common.util.ByteUtil;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

@Deprecated
public class SecureStore {
    /**
     * Names the CipherUtils key used by every encrypt and decrypt call here.
     */
    public static final String PASSWORD = "mibetro";

    public static String PREFS_NAME = "mibetro_secure_data";

    private String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private volatile String uuid;

    private volatile String cachedValue;

    private static volatile SecureStore instance;

    private Context context;

    private CipherUtils cipher;

    private SecureStore(Context context) {
        this.context = context.getApplicationContext();
        this.cipher = CipherUtils.getInstance(context);
        // The key is created only when absent, so values encrypted in earlier runs stay
        // decryptable.
        if (!cipher.hasKey(PASSWORD)) cipher.createKey(PASSWORD);
    }

    /**
     * Wipes the whole file, app_uuid included, but not the singleton's in-memory uuid, which
     * getOrCreateUuid keeps returning until the process restarts.
     */
    public static void clearAll(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().clear().apply();
    }

    public static SecureStore getInstance(Context context) {
        // Double-checked locking; because instance is volatile, other threads see the fully built
        // object.
        if (instance == null) {
            synchronized (SecureStore.class) {
                if (instance == null) {
                    instance = new SecureStore(context);
                }
            }
        }
        return instance;
    }

    @Deprecated
    public String getOrCreateUuid() {
        // Lock-free fast path once uuid is set; the same check is repeated under the lock so two
        // threads can't both generate a UUID.
        if (!TextUtils.isEmpty(uuid)) return uuid;
        synchronized (this) {
            if (!TextUtils.isEmpty(uuid)) return uuid;

            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            try {
                String uuid_encrypt = sharedPreferences.getString("app_uuid", null);
                // Any exception here is swallowed; if uuid is still empty afterwards, a new random
                // UUID is created, encrypted and saved under app_uuid.
                this.uuid = new String(cipher.decrypt(ByteUtil.stringToBytes(uuid_encrypt), PASSWORD));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(this.uuid)) return this.uuid;

            this.uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("app_uuid", ByteUtil.byteToString(cipher.encrypt(this.uuid.getBytes(StandardCharsets.UTF_8), PASSWORD)));
            editor.apply();
            return this.uuid;
        }
    }

    @Deprecated
    public String getValue(String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String value_encrypt = sp.getString(key, "");
        // A missing key gives null, not an empty string.
        if (TextUtils.isEmpty(value_encrypt)) return null;
        try {

            return new String(cipher.decrypt(ByteUtil.stringToBytes(value_encrypt), PASSWORD));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Deprecated
    public void putValue(String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // An empty or null value removes the key, so getValue then returns null; apply writes to
        // disk asynchronously.
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, ByteUtil.byteToString(cipher.encrypt(value.getBytes(StandardCharsets.UTF_8), PASSWORD)));
        }
        editor.apply();
    }
}
