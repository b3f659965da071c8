/*
 * A lifecycle callback for a splash activity that receives a system push payload and passes it on
 * to NotificationRouter.handleSystemPush. onActivityCreated sets up a full-screen splash layout
 * and creates a SplashHandler. The payload arrives as the "title" in onActivityTitleChanged and is
 * posted to that handler as message 1. It is delayed 2000 ms when no activities exist yet, or sent
 * immediately otherwise. The handler routes the payload and finishes the splash 100 ms later. A
 * finishing stop removes any message 1 still pending.
 */
package com.mibetro.midrive.app.push;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.service.ActivityLifecycleCallback;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.utils.LogUtils;

import java.lang.ref.WeakReference;

import androidx.annotation.NonNull;

public class SplashPushListener implements ActivityLifecycleCallback {
    private static final String TAG = SplashPushListener.class.getSimpleName();
    /**
     * Replaced on every onActivityCreated, so it always targets the most recently created splash
     * activity.
     */
    private SplashHandler handler;


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        handler = new SplashHandler(activity);
        LogUtils.e(TAG, " onCreate  " + activity.getComponentName().getShortClassName());
        // The window flag and title feature are set before setContentView, since
        // requestWindowFeature must be called before content is added.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.setContentView(R.layout.activity_splash);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtils.e(TAG, " onStart  " + activity.getComponentName().getShortClassName());
    }

    /**
     * The title argument carries the push JSON string. For example, with no activities alive the
     * message waits 2000 ms, and with activities present it is delivered on the next loop pass.
     */
    @Override
    public void onActivityTitleChanged(Activity activity, String title) {
        LogUtils.e(TAG, " onMessage  " + title);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = title;
        handler.sendMessageDelayed(msg, ActivityManager.getInstance().hasActivities() ? 0 : 2000);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtils.e(TAG, " onResume  " + activity.getComponentName().getShortClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only a finishing stop cancels the pending message, so a splash that is merely
        // backgrounded still routes its payload.
        if (activity.isFinishing()) {
            LogUtils.e(TAG, " onDestroy  " + activity.getComponentName().getShortClassName());
            handler.removeMessages(1);
        }
    }

    /**
     * Holds the activity weakly so that a delayed message does not keep a finished splash activity
     * alive.
     */
    private static class SplashHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        SplashHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull final Message msg) {
            LogUtils.e("SystemPushHandler ", " handleMessage  " + msg.what);

            final Activity activity = activityRef.get();
            // If the activity has already been collected, the payload is dropped.
            if (activity == null) {
                super.handleMessage(msg);
                return;
            }

            handleSplashMessage(activity, msg);
        }

        private void handleSplashMessage(Activity activity, Message msg) {
            if (msg.what == 1) {
                NotificationRouter.handleSystemPush(activity, (String) msg.obj);
                // Finishes the splash 100 ms after handleSystemPush has started MainActivity with
                // the parsed notification.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(activity != null) {
                            activity.finish();
                        }
                    }
                }, 100);
            }
        }
    }
}
