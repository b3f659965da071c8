// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging is not on the class
// path here, and there is no messaging server): the registration token is made once on this device
// and kept in the app's preferences.
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        Context context = applicationContext();
        if (context == null) {
            return Task.forException(new IllegalStateException("No application to keep the token in"));
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // The token is a random UUID made on the device with no server, unlike Firebase, which
            // obtains it from its messaging backend; it is kept until deleteToken removes it.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return Task.forResult(token);
    }

    public Task<Void> deleteToken() {
        Context context = applicationContext();
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).apply();
        }
        return Task.forResult(null);
    }

    private static Context applicationContext() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
