/*
 * Keeps string settings and the app uuid in one process-wide store. The store is
 * EncryptedSharedPreferences on API 23 and up, or plain preferences under a separate file name
 * when the API is older or creating the encrypted store throws. The first getInstance builds the
 * store, copies every non-null entry of SecureStore's preferences file into it (reading the values
 * through SecureStore), then empties that file. getAppUuid loads the uuid once and caches it,
 * creating and saving a random one when none is stored.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.mibetro.midrive.base.utils.LogUtils;

import java.util.Map;
import java.util.UUID;

public class DataCleaner {
    private static final String TAG = "SecureManager";

    private static String PREFS_NAME = "mibetro_secure_data_V1";
    /**
     * Differs from PREFS_NAME, so the plain store and the encrypted store are kept in separate
     * files.
     */
    private static String FALLBACK_PREFS_NAME = PREFS_NAME + "_";

    /**
     * Volatile so that the unlocked fast-path read in getAppUuid sees a value written under the
     * lock.
     */
    private volatile String appUuid;
    private Context context;
    private SharedPreferences prefs;
    private static volatile DataCleaner instance;

    /**
     * Empties both files by name without needing an instance; a live instance keeps its cached
     * appUuid and keeps returning it.
     */
    public static void clearAll(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
        context.getSharedPreferences(FALLBACK_PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    /**
     * Double-checked lazy singleton. The context is used only by the call that creates the
     * instance, and the context passed to any later call is ignored.
     */
    public static DataCleaner getInstance(Context context) {
        if (instance == null) {
            synchronized (DataCleaner.class) {
                if (instance == null) {
                    instance = new DataCleaner(context);
                }
            }
        }
        return instance;
    }

    private DataCleaner(Context context) {
        this.context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Any exception from creating the key or the store leaves prefs null, so the plain
                // file below is used instead.
                String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                prefs = EncryptedSharedPreferences.create(
                        PREFS_NAME,
                        masterKeyAlias,
                        context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
            } catch (Exception e) {
                LogUtils.error(TAG, "Create EncryptedSharedPreferences fail! Use SharedPreferences.", e);
            }
        }
        if (prefs == null) {
            prefs = context.getSharedPreferences(FALLBACK_PREFS_NAME, Context.MODE_PRIVATE);
        }
        // Move values from the old store into the current one, then clear the old store
        SharedPreferences myData = this.context.getSharedPreferences(SecureStore.PREFS_NAME, Context.MODE_PRIVATE);
        Map<String, ?> keyList = myData.getAll();
        String value;
        if (keyList != null && keyList.size() > 0) {
            for (Map.Entry<String, ?> entry : keyList.entrySet()) {
                String key = entry.getKey();
                if (entry.getValue() != null) {
                    value = null;
                    try {
                        // The app_uuid key goes through getOrCreateUuid and other keys through
                        // getValue. A value that fails to read or comes back null is skipped, and
                        // each copied value overwrites whatever the current store already holds
                        // under that key.
                        value = "app_uuid".equals(key)
                                ? SecureStore.getInstance(this.context).getOrCreateUuid()
                                : SecureStore.getInstance(this.context).getValue(key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (value != null) {
                        LogUtils.info(TAG, "Save " + key + " old value");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(key, value);
                        editor.apply();
                    }
                }
            }
        }
        // Cleared even when some entries failed to copy, so a skipped value is not retried on a
        // later start.
        myData.edit().clear().apply();
    }

    /**
     * Returns without locking once the uuid is cached. Otherwise the lock makes concurrent first
     * callers agree on one uuid instead of each saving its own. A read failure is treated like a
     * missing value, so a new uuid is generated and replaces it.
     */
    public String getAppUuid() {
        if (!TextUtils.isEmpty(appUuid)) {
            return appUuid;
        }
        synchronized (this) {
            if (!TextUtils.isEmpty(appUuid)) {
                return appUuid;
            }

            try {
                appUuid = prefs.getString("app_uuid", null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(appUuid)) {
                return appUuid;
            }

            appUuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("app_uuid", appUuid);
            editor.apply();
            return appUuid;
        }
    }

    /**
     * A null or empty value removes the key, so getValue then returns null rather than an empty
     * string.
     */
    public void setValue(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    public String getValue(String key) {
        return prefs.getString(key, null);
    }

    /** The app uuid sent as "uuid" in signed requests; same as getAppUuid. */
    public String getUuid() {
        return getAppUuid();
    }

    /** The device token the Retrofit bridge signs with: the app uuid. */
    public String getToken() {
        return getAppUuid();
    }

    public String getString(String key) {
        return getValue(key);
    }

    public void putString(String key, String value) {
        setValue(key, value);
    }

    /**
     * Run once at start-up off the main thread. Getting the instance has already moved and
     * cleared the old SecureStore entries; this loads or creates the app uuid so later reads
     * need no disk access.
     */
    public void clean() {
        getAppUuid();
    }
}
