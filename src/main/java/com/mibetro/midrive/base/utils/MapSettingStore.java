/*
 * Stores per-user map settings and loose typed values in one private SharedPreferences file.
 * getInstance lazily creates a shared store, and the constructor opens the file through the
 * application context. Map settings are kept as a JSON string under a key hashed from the current
 * user ID plus a fixed salt, so each user gets a separate entry. saveMapSetting writes an already
 * serialised string, and getMapSetting parses it back into a MapSetting. The typed get and put
 * pairs read and write raw keys in the same file.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.MapSetting;

public class MapSettingStore {

    private static final String prefsName = "mapSetting_shared";

    private static final String saltKey = "map_salt";

    /**
     * Volatile so that a thread that skips the lock in getInstance never sees a partly built
     * instance.
     */
    private static volatile MapSettingStore instance;

    private final SharedPreferences prefs;

    public static MapSettingStore getInstance() {
        // This is double-checked locking. The outer test avoids locking once the instance exists,
        // and the inner test stops two threads that both passed the first test from each creating
        // one.
        if (instance == null) {
            synchronized (MapSettingStore.class) {
                if (instance == null) {
                    instance = new MapSettingStore();
                }
            }
        }
        return instance;
    }

    public MapSettingStore(){
        prefs = BaseApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public MapSetting getMapSetting(){
        String userID = BaseApplication.fromContext(BaseApplication.getAppContext()).getUserToken().userID.toString();
        String key = HashUtils.hash(userID + saltKey);
        String value = prefs.getString(key, "");
        LogUtils.d("===> key::" + key + "  gson value::" + value);
        MapSetting mapSetting = null;
        // When there is no entry yet, the method returns a default MapSetting rather than null. A
        // stored value that fails to parse also gets the default, so the method never returns
        // null.
        if(value.isEmpty()){
            mapSetting = new MapSetting();
        }else{
            try {
                mapSetting = JsonUtils.fromJson(value, MapSetting.class);
            } catch (Exception e) {
                LogUtils.d("===> parse map setting error " + e.getMessage());
                mapSetting = new MapSetting();
            }
        }
        return mapSetting;
    }

    public void saveMapSetting(String value){
        String userID = BaseApplication.fromContext(BaseApplication.getAppContext()).getUserToken().userID.toString();
        String key = HashUtils.hash(userID + saltKey);
        LogUtils.d("===>putSetting key::" + key + " value::" + value);
        // The value is stored as given, with no check that it parses as a MapSetting. apply
        // updates the in-memory copy at once and writes to disk in the background.
        prefs.edit().putString(key, value).apply();
    }

    public void clear() {
        // Removes every key in the file, including the map settings of all users and any values
        // written through the typed setters.
        prefs.edit().clear().apply();
    }

    public boolean getBoolean(String key) {
        return this.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    public float getFloat(String key) {
        return this.getFloat(key, -1.0F);
    }

    public float getFloat(String key, float defaultValue) {
        return this.prefs.getFloat(key, defaultValue);
    }

    public int getInt(String key) {
        return this.getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return this.getLong(key, -1L);
    }

    public long getLong(String key, long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    public String getString(String key) {
        return this.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        this.prefs.edit().putBoolean(key, value).apply();
    }

    public void putFloat(String key, float value) {
        this.prefs.edit().putFloat(key, value).apply();
    }

    public void putInt(String key, int value) {
        this.prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        this.prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        this.prefs.edit().putString(key, value).apply();
    }

}
