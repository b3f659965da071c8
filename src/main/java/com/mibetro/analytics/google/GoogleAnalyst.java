/*
 * Forwards events from the EventTracker interface to Firebase Analytics, writing each one to the
 * log first. Parameters arrive either as a map of mixed objects, which mapToBundle converts type
 * by type, or as a string map plus an integer stored under "value". A synchronized getInstance
 * hands out one shared instance.
 */
package com.mibetro.analytics.google;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mibetro.midrive.base.service.EventTracker;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.Map;

public class GoogleAnalyst extends EventTracker {
    public static final String TAG = "GoogleAnalyst";
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;


    private static GoogleAnalyst sInstance;

    public static synchronized GoogleAnalyst getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalyst(context);
        }
        return sInstance;
    }

    public GoogleAnalyst(Context context) {
        mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Log.d(TAG, "===>GoogleAnalyst init success");
    }

    @Override
    public void onEvent(String event) {
        LogUtils.e(TAG, "onEvent:" + event);
        // A null bundle logs the event with no parameters.
        mFirebaseAnalytics.logEvent(event, null);
    }

    @Override
    public void onEvent(String event, Map<String, Object> map) {
        LogUtils.e(TAG, "onEvent:" + event + " map:" + (new Gson().toJson(map)));

        // Null values and values of unsupported types are dropped, so {speed=3, name="a", on=true}
        // becomes a bundle holding only the int speed and the string name.
        Bundle bundle = mapToBundle(map);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    @Override
    public void onEventValue(String event, Map<String, String> map, int value) {
        LogUtils.e(TAG, "onEventValue:" + event + " map:" + (new Gson().toJson(map)) + " value " + value);
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        // This is written after the map entries, so a map entry also named "value" is overwritten
        // by this integer.
        bundle.putInt("value", value);
        mFirebaseAnalytics.logEvent(event, bundle);
    }
    
    private Bundle mapToBundle(Map<String, Object> map) {
        // A null map yields an empty bundle rather than null, so the event still logs, just
        // without parameters.
        if(map==null) return new Bundle();

        Bundle bundle = new Bundle();
        for(Map.Entry<String, Object> entry: map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Boxed numbers keep their exact type: an Integer 3 is stored with putInt, while a
            // Long 3L is stored with putLong.
            if(value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else { // 其他类型（包括 boolean、char、byte、short）暂不支持，按需扩展
                LogUtils.e(TAG, "Unsupported type for Firebase Analytics event parameter: " + (value == null ? "null" : value.getClass().getSimpleName()) + " for key: " + key);
            }
        }
        return bundle;
    }
}
