/*
 * Builds custom centered toasts and throttles repeated text toasts. The static factories inflate
 * an icon layout or a text-only layout with the application context, and the loading icon spins
 * endlessly. showToast keeps one current message under a lock. If none is live it shows at once;
 * otherwise it replaces any pending request with the newest text. That request is posted on the
 * main-thread handler for when the current message expires, and the handler then retries
 * showToast, so a burst collapses to its last text.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;

public class ToastManager {

    private static ToastManager instance;
    private Object lock = new Object();
    private static int MSG_SHOW;
    private ToastMessage currentMessage;
    /**
     * Bound to the main looper, so delayed toasts are shown on the UI thread whatever thread
     * called showToast.
     */
    private Handler handler = new ToastHandler(Looper.getMainLooper());

    private ToastManager() {
    }

    public static synchronized ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }


    /**
     * resId 0 selects the text-only layout; any other id uses the icon layout, and only the
     * progress circle icon gets an endless two-second rotation about its center.
     */
    private static View createToastView(Context context, @DrawableRes int resId,
                                        CharSequence text) {
        View layout;
        TextView tv;
        if (resId != 0) {
            layout = LayoutInflater.from(context).inflate(R.layout.base_dark_toast, null);
            tv = (TextView) layout.findViewById(R.id.tv_message);
            ImageView iconView = layout.findViewById(R.id.image_icon);
            iconView.setImageResource(resId);
            if (resId == R.mipmap.base_ic_progress_circle) {
                RotateAnimation animation = new RotateAnimation(0f, 360f,
                        RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
                animation.setDuration(2000);
                animation.setRepeatCount(Animation.INFINITE);
                iconView.startAnimation(animation);
            }
        } else {
            layout = LayoutInflater.from(context).inflate(R.layout.toast_xml, null);
            tv = (TextView) layout.findViewById(R.id.tv_message);
        }
        tv.setText(text);

        return layout;
    }

    public static Toast makeToast(Context context, CharSequence text,
                                  @DrawableRes int resId) {
        // Both the toast and its view use the application context, not the context argument.
        Toast toast = new Toast(BaseApplication.getAppContext());
        toast.setView(createToastView(BaseApplication.getAppContext(), resId, text));
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static Toast makeErrorToast(Context context, CharSequence text) {
        return makeToast(context, text, R.drawable.base_ic_error);
    }

    public static Toast makeLoadingToast(Context context, CharSequence text) {
        return makeToast(context, text, R.mipmap.base_ic_progress_circle);
    }

    public static Toast makeSuccessToast(Context context, CharSequence text) {
        return makeToast(context, text, R.drawable.base_ic_success);
    }

    public static Toast makePlainToast(Context context, CharSequence text) {
        return makeToast(context, text, 0);
    }

    public static Toast makeIconToast(Context context, CharSequence text, @DrawableRes int resId) {
        return makeToast(context, text, resId);
    }

    public static Toast makeWarningToast(Context context, CharSequence text) {
        return makeToast(context, text, R.drawable.base_ic_waring);
    }

    public static Toast makeLongToast(Context context, CharSequence text,
                                      @DrawableRes int resId) {
        Toast toast = ToastManager.makeToast(context, text, resId);
        toast.setDuration(Toast.LENGTH_LONG);

        return toast;
    }

    /**
     * Only forgets the current message so the next showToast shows at once; a toast on screen and
     * any pending delayed request are left as they are.
     */
    public void dismissCurrent() {
        currentMessage = null;
    }

    /**
     * Holds the last shown text and its start time for the throttle window: 3000 ms for
     * LENGTH_LONG, 1000 ms otherwise. The constructor always uses LENGTH_LONG.
     */
    public class ToastMessage {
        String text;
        int duration;
        long startTime;

        public ToastMessage(String text) {
            this.text = text;
            this.duration = Toast.LENGTH_LONG;
            this.startTime = System.currentTimeMillis();
        }

        private boolean isExpired() {
            return duration == Toast.LENGTH_LONG ?
                    System.currentTimeMillis() - startTime > 3000 :
                    System.currentTimeMillis() - startTime > 1000;
        }

        /**
         * Never negative; a clock set back before startTime counts as no time elapsed. Example: a
         * LONG message shown 1200 ms ago leaves 1800 ms.
         */
        private long getRemainingTime() {
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed < 0) {
                elapsed = 0;
            }
            return duration == Toast.LENGTH_LONG ?
                    (elapsed < 3000 ? 3000 - elapsed : 0) :
                    (elapsed < 1000 ? 1000 - elapsed : 0);
        }
    }

    /**
     * Always uses the text-only layout and the message's duration; the context is only used to
     * reach the window manager.
     */
    private void showMessage(Context context, ToastMessage message) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        View customView = createToastView(getAppContext(), 0, message.text);
        Toast toast = new Toast(getAppContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(message.duration);
        toast.setView(customView);
        toast.show();
    }

    public void showToast(Context context, String text) {
        ToastMessage  message;
        synchronized (lock) {
            // Once the current message has expired or been dismissed, the new text becomes current
            // and is shown after the lock is released.
            if (currentMessage == null || currentMessage.isExpired()) {
                currentMessage = new ToastMessage(text);
                message = currentMessage;
            } else {
                // Only the newest pending text survives, and its delay is the time left on the
                // current message, e.g. 1800 ms on a LONG one.
                handler.removeMessages(MSG_SHOW);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW, text), currentMessage.getRemainingTime());
                return;
            }
        }
        showMessage(context, message);
    }

    private Context getAppContext() {
        return BaseApplication.getAppContext();
    }

    private class ToastHandler extends Handler {
        public ToastHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW) {
                // Goes back through showToast, so if another message became current in the
                // meantime the text is rescheduled again.
                ToastManager.this.showToast(getAppContext(), (String) msg.obj);
            }
        }
    }

}
