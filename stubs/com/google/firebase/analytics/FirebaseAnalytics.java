// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not on the class path here):
// events are written to the device log instead of being sent to Google.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("Logging event: ").append(name);
        if (params != null) {
            sb.append(" params: {");
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) sb.append(", ");
                sb.append(key).append('=').append(params.get(key));
                first = false;
            }
            sb.append('}');
        }
        Log.i(TAG, sb.toString());
    }
}
