/*
 * Stores typed values in Android SharedPreferences behind a lazily created singleton, so callers
 * read and write by file name and key. Every accessor goes through getPreferences, which maps a
 * null or empty file name to the "app_pref" file. The Default getters and setters always use that
 * file. Getters fall back to fixed defaults (false, -1 or an empty string) when a key is missing,
 * and writes are committed with apply, so listeners registered on the same file are notified of
 * changes.
 */
package com.mibetro.midrive.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mibetro.midrive.base.BaseApplication;

public class AppPreferences {
    /**
     * Name of the fallback preferences file, also chosen when getPreferences receives a null or
     * empty name.
     */
    private final String prefName = "app_pref";
    final static String PREF_START = "app_pref_start";

    /**
     * The listener attaches to the file resolved by getPreferences, so an empty name and
     * "app_pref" reach the same file; pass the same name to unregisterListener to detach it.
     */
    public void registerListener(String name, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        getPreferences(name).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    boolean getBoolean2(String name, String key, boolean defaultValue) {
        return getPreferences(name).getBoolean(key, defaultValue);
    }

    float getFloat2(String name, String key, float defaultValue) {
        return getPreferences(name).getFloat(key, defaultValue);
    }

    int getInt2(String name, String key, int defaultValue) {
        return getPreferences(name).getInt(key, defaultValue);
    }

    long getLong2(String name, String key, long defaultValue) {
        return getPreferences(name).getLong(key, defaultValue);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both select prefName; any other name opens or
     * creates a private file of that name through the application context.
     */
    SharedPreferences getPreferences(String name) {
        if (TextUtils.isEmpty(name)) {
            return BaseApplication.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return BaseApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    String getString2(String name, String key, String defaultValue) {
        return getPreferences(name).getString(key, defaultValue);
    }

    /**
     * Each put opens its own editor and calls apply, which updates the in-memory values at once
     * and writes to disk in the background, so several puts in a row make several separate edits.
     */
    void putBoolean(String name, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(name).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    void putFloat(String name, String key, float value) {
        SharedPreferences.Editor editor = getPreferences(name).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    void putInt(String name, String key, int value) {
        SharedPreferences.Editor editor = getPreferences(name).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    void putLong(String name, String key, long value) {
        SharedPreferences.Editor editor = getPreferences(name).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    void putString(String name, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(name).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void unregisterListener(String name, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        getPreferences(name).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final AppPreferences INSTANCE = new AppPreferences();
    }

    private AppPreferences() { }

    public static AppPreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean getDefaultBoolean(String key) {
        return getBoolean2(prefName, key, false);
    }

    boolean getBooleanFromPrefs(String name, String key) {
        return getBoolean2(name, key, false);
    }

    /**
     * A missing key returns -1 here and in the int and long getters, so a missing key cannot be
     * told apart from a stored -1.
     */
    public float getDefaultFloat(String key) {
        return getFloat2(prefName, key, (float)-1);
    }

    public int getDefaultInt(String key) {
        return getInt2(prefName, key, -1);
    }

    public long getDefaultLong(String key) {
        return getLong2(prefName, key, (long)-1);
    }

    /**
     * Missing keys give an empty string rather than null, as getStringFromPrefs does for named
     * files.
     */
    public String getDefaultString(String key) {
        return getString2(prefName, key, "");
    }

    String getStringFromPrefs(String name, String key) {
        return getString2(name, key, "");
    }

    public void setDefaultBoolean(String key, boolean value) {
        putBoolean(prefName, key, value);
    }

    public void setDefaultFloat(String key, float value) {
        putFloat(prefName, key, value);
    }

    public void setDefaultInt(String key, int value) {
        putInt(prefName, key, value);
    }

    public void setDefaultLong(String key, long value) {
        putLong(prefName, key, value);
    }

    public void setDefaultString(String key, String value) {
        putString(prefName, key, value);
    }
}
