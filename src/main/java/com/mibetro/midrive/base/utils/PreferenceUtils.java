/*
 * Typed reads and writes on SharedPreferences files opened in private mode. The accessor is chosen
 * from the simple class name of the default or stored object. Integer, Boolean, String, Float and
 * Long are handled. For any other type, getValue returns null and putValue commits an edit with
 * nothing in it. The Default variants fix the file name to one shared application file.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    public static Object getValue(Context context, String preferenceName, String key, Object defaultObject) {
        // defaultObject must not be null, because its class picks the getter. Passing 0L reads
        // with getLong. Passing 0 reads with getInt, which throws ClassCastException if the key
        // was stored as a long.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (sp == null) {
            return null;
        }
        if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    public static void putValue(Context context, String preferenceName, String key, Object o) {
        String type = o.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) o);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) o);
        } else if ("String".equals(type)) {
            editor.putString(key, (String) o);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) o);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) o);
        }
        // commit writes synchronously and blocks the calling thread; its success result is
        // ignored.
        editor.commit();
    }

    public static void clearPreferences(Context context, String preferenceName) {
        SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        // Removes every key in the named file and commits synchronously.
        sp.edit().clear().commit();
    }


    public static Object getDefaultValue(Context context, String key, Object defaultObject) {
        String preferenceName = "midriveapp_shared";
        return getValue(context, preferenceName, key, defaultObject);
    }

    public static void putDefaultValue(Context context, String key, Object o) {
        String preferenceName = "midriveapp_shared";
        putValue(context, preferenceName, key, o);
    }

    public static void clearDefaultPreferences(Context context) {
        String preferenceName = "midriveapp_shared";
        clearPreferences(context, preferenceName);
    }
}
