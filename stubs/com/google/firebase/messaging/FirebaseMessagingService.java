// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging is not on the
// class path here): a started service that turns MESSAGING_EVENT intents into onMessageReceived and
// NEW_TOKEN intents into onNewToken, on the main thread or a worker as handleIntentOnMainThread says.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    /** Returning true means the intent was handled here and needs no worker thread. */
    public boolean handleIntentOnMainThread(Intent intent) {
        return false;
    }

    public void handleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (ACTION_NEW_TOKEN.equals(action)) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        } else if (ACTION_MESSAGING_EVENT.equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onDeletedMessages();
            } else {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (handleIntentOnMainThread(intent)) {
            stopSelf(startId);
        } else {
            new Thread(() -> {
                handleIntent(intent);
                stopSelf(startId);
            }, "Firebase-Messaging-Intent-Handle").start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
