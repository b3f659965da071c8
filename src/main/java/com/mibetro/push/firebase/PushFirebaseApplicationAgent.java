/*
 * Holds the Firebase registration token for the app and fetches it at application start. onCreate
 * asks FirebaseMessaging for the token, stores it on success and posts it on the LiveDataBus under
 * the key FirebaseMessageService also posts to. FirebaseMessageService updates the stored value
 * through setToken when Firebase issues a new one, and FirebasePusher reads it through getToken.
 * The other application lifecycle hooks do nothing.
 */
package com.mibetro.push.firebase;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.IApplicationAgent;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushFirebaseApplicationAgent extends IApplicationAgent {
    private static final String TAG = "PushFirebaseApplicationAgent";

    private Context mContext;

    /**
     * Written by the completion listener and by setToken, and read by getToken; null until one of
     * them runs.
     */
    private String mToken;

    private static PushFirebaseApplicationAgent sInstance;

    /**
     * Synchronized lazy singleton; it keeps the application context, so any context passed in
     * works.
     */
    public static synchronized PushFirebaseApplicationAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushFirebaseApplicationAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public PushFirebaseApplicationAgent(Context context) {
        this.mContext = context;
    }

    @Override
    public void onCreate(Application application) {
        // The token arrives asynchronously, so getToken can return null for a while after
        // onCreate.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure the stored token stays as it was and nothing is posted.
                if (!task.isSuccessful()) {
                    LogUtils.e(TAG, "===> firebase get token failure  " + task.getException());
                    return;
                }
                // Get new FCM registration token
                mToken = task.getResult();
                // postValue allows posting from any thread; observers get the value on the main
                // thread.
                LiveDataBus.getInstance().with("app_push_token", String.class).postValue(mToken);

                LogUtils.e(TAG, "===> firebase token " + mToken);
            }
        });
    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {

    }

    @Override
    public void onLowMemory(Application application) {

    }

    @Override
    public void onTrimMemory(Application application, int level) {

    }
}
