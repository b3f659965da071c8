/*
 * Receives Firebase Cloud Messaging callbacks. An incoming message whose data map carries the
 * expected key has that value handed to the application's onPermissionRequested on the main
 * thread. A refreshed registration token is stored in PushFirebaseApplicationAgent and posted on
 * the LiveDataBus under the same key the agent uses, so observers see the token whichever path
 * delivers it.
 */
package com.mibetro.push.firebase;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

public class FirebaseMessageService extends FirebaseMessagingService {

    public static final String TAG = FirebaseMessageService.class.getSimpleName();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogUtils.e(TAG, "===> onMessageReceived " + new Gson().toJson(remoteMessage) + " " + Thread.currentThread());
        Map<String, String> map = remoteMessage.getData();
        // Messages without this key are only logged.
        if (map.containsKey("70maiData")) {
            String data  = map.get("70maiData");
            // Posting defers the call to a later main-loop turn instead of running it inside this
            // callback.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BaseApplication.fromContext(BaseApplication.getAppContext()).onPermissionRequested(BaseApplication.getAppContext(), "", data);
                }
            });

        }

    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Stored so FirebasePusher.getDeviceToken returns the new token.
        PushFirebaseApplicationAgent.getInstance(BaseApplication.getAppContext()).setToken(token);
        LiveDataBus.getInstance().with("app_push_token", String.class).postValue(token);
    }

    // Handles the intent directly on the main thread.
    @Override
    public boolean handleIntentOnMainThread(Intent intent) {
        handleIntent(intent);
        return true;
    }
}
