/*
 * Runs delayed checks on a dedicated background thread while the visibility listener reports an
 * activity shown, and cancels them when it reports one hidden. start() registers that listener
 * with ActivityManager, scheduleChecks queues the delayed messages, and BackgroundHandler acts on
 * them only while ActivityManager still reports the app in the foreground. Both actions send a
 * local broadcast, unbind the process from its network and re-check the Wi-Fi connection. The
 * return-to-main path first tries to end the session and stop recording.
 */
package com.mibetro.calverel.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import functions.ResultCallback;

public class BackgroundCheckManager {

    private static final String TAG = "b";

    private static BackgroundCheckManager instance;

    private Context context;
    private Handler handler;

    public class BackgroundHandler extends Handler {

        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive when this foreground check fails are dropped, not re-queued.
            if (ActivityManager.getInstance().isForeground()) {
                if (msg.what == MSG_BACK_TO_MAIN) {
                    LogUtils.e(TAG, "Processe background back to main!");
                    Intent intent = new Intent("com.midr.cardvr.backto.main");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    // The && short-circuits, so stopRecording runs only after endSession returns
                    // true; if either returns false, the unbind and Wi-Fi check are deferred 500
                    // ms on this same background thread instead of run at once.
                    if (context != null && ConnectionManager.getInstance(context).endSession()
                            && CardvStateManager.getInstance(context).stopRecording()) {
                        WifiNetworkUtils.unbindProcessFromNetwork(context);
                        CalveRelUtils.checkWifiConnection(context);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WifiNetworkUtils.unbindProcessFromNetwork(context);
                                CalveRelUtils.checkWifiConnection(context);
                            }
                        }, 500);
                    }
                } else if (msg.what == MSG_CLOSE_PLUGIN) {
                    LogUtils.e(TAG, "Processe background close plugin!");
                    Intent intent = new Intent("com.midr.cardvr.backto.app");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    // Unlike the back-to-main path, no session or recording is stopped here; the
                    // network is released at once.
                    WifiNetworkUtils.unbindProcessFromNetwork(context);
                    CalveRelUtils.checkWifiConnection(context);
                }
            }
        }
    }

    // Message ids handled by the background check handler
    private static int MSG_BACK_TO_MAIN = 1;
    private static int MSG_CHECK = 2;
    private static int MSG_CLOSE_PLUGIN = 3;

    private BackgroundCheckManager(Context context) {
        // The application context is kept so this long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
        if (handler == null) {
            HandlerThread checkThread = new HandlerThread("check-background");
            // The thread must be started before getLooper, which waits for the looper to exist and
            // returns null on an unstarted thread.
            checkThread.start();
            handler = new BackgroundHandler(checkThread.getLooper());
        }
    }

    public static BackgroundCheckManager getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundCheckManager(context);
        }
        return instance;
    }

    private ResultCallback<CustomActivity, Boolean> activityListener;

    private void onActivityChecked(CustomActivity activity, Boolean visible) throws Exception {
        if (visible) {
            scheduleChecks(activity);
        } else {
            cancelChecks();
        }
    }

    public void start() {
        if (activityListener == null) {
            // Registered once; the null check stops repeated start() calls from adding duplicate
            // listeners.
            activityListener = (activity, visible) -> onActivityChecked(activity, visible);
            ActivityManager.getInstance().addVisibilityListener(activityListener);
        }
    }

    public void stop() {
        // Clearing the field lets a later start() register again.
        ActivityManager.getInstance().removeVisibilityListener(activityListener);
        activityListener = null;
    }

    public void scheduleChecks(CustomActivity activity) {
        // Removing all three first means each visibility change restarts every timer from zero
        // instead of stacking duplicates.
        handler.removeMessages(MSG_BACK_TO_MAIN);
        handler.removeMessages(MSG_CHECK);
        handler.removeMessages(MSG_CLOSE_PLUGIN);
        // Delay for the back-to-main action: 180000 ms (3 min) when a MainActivity presenter is
        // pending, 60000 ms (1 min) when it is ready, otherwise 10000 ms (10 s).
        if (activity instanceof MainActivity && ((MainActivity) activity).hasPresenterPending()) {
            handler.sendEmptyMessageDelayed(MSG_BACK_TO_MAIN, 180000);
        } else if (activity instanceof MainActivity && ((MainActivity) activity).isPresenterReady()) {
            handler.sendEmptyMessageDelayed(MSG_BACK_TO_MAIN, 60000);
        } else {
            handler.sendEmptyMessageDelayed(MSG_BACK_TO_MAIN, 10000);
        }
        // Close-plugin fires after 600000 ms (10 min) whatever the activity; a hidden-activity
        // callback cancels it through cancelChecks.
        handler.sendEmptyMessageDelayed(MSG_CLOSE_PLUGIN, 600000);
        handler.sendEmptyMessageDelayed(MSG_CHECK, 1000);
    }

    public void cancelChecks() {
        handler.removeMessages(MSG_BACK_TO_MAIN);
        handler.removeMessages(MSG_CHECK);
        handler.removeMessages(MSG_CLOSE_PLUGIN);
    }

}
