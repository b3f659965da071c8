/*
 * Receives push payloads and shows them on whichever activity is resumed, through a process-wide
 * singleton. onPushMessage parses the payload, checks that a type 1 message belongs to the
 * logged-in user, and then either shows it at once through sendNow or enqueues it through
 * sendWait. Queued notifications are drained strictly one at a time: handleNext pops the head,
 * waits for a RESUMED activity through ActivityManager, and shows a medal dialog or a
 * NotificationDialog. The dismissal of that dialog calls handleNext again. pushTaskRunning marks
 * whether that chain is active, so sendWait only starts it when it is idle. Button taps and
 * snackbar actions hand the notification to NotificationRouter.handleNotification.
 */
package com.mibetro.midrive.app.push;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.medal.GetMedalDialog;
import com.mibetro.midrive.app.model.CloudNotification;
import com.mibetro.midrive.app.model.NotifyMedalBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityMsgBody;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.service.NotifyPluginManager;
import com.mibetro.midrive.app.view.NotificationDialog;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import functions.ResultCallback;

/**
 * Queues incoming push notifications and shows them one by one on the resumed activity.
 */

public class PushNotificationHandler {
    /**
     * FIFO queue of pending notifications. sendWait appends to the tail and handleNext removes
     * from index 0.
     */
    private final List<CloudNotification> notifications = new ArrayList<>();
    public final static String TAG = PushNotificationHandler.class.getSimpleName();

    /**
     * Set by sendWait when it starts a drain and cleared by handleNext once the queue is empty.
     * While it is set, new arrivals only join the queue and wait for the current dialog's
     * dismissal.
     */
    private boolean pushTaskRunning = false;

    /**
     * Hash code of the activity that last received a queued notification. It stays 0 until the
     * first one is shown, which is why sendWait checks that it is greater than 0.
     */
    private int lastActivityCode;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization guarantees it is built only once.
     */
    private static class SingletonHolder {
        private static final PushNotificationHandler INSTANCE = new PushNotificationHandler();
    }

    private PushNotificationHandler() {
    }

    public static PushNotificationHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Each call consumes one notification and registers a one-shot RESUMED listener to display it.
     * Every exit path of that listener leads back here: dialog dismissal, an unparseable message,
     * or a medal activity that died while its image loaded. This keeps the queue moving until it
     * is empty.
     */
    private void handleNext() {
        LogUtils.e(TAG, "handlerNext  list " + notifications.size() + " hasPushTaskRunning " + pushTaskRunning);
        if (notifications.size() > 0) {
            CloudNotification notification = notifications.remove(0);
            ResultCallback<CustomActivity, Lifecycle.State> resultCallback = new ResultCallback<CustomActivity, Lifecycle.State>() {
                @Override
                public void onResult(CustomActivity activity, Lifecycle.State state) throws Exception {
                    // The listener unregisters itself first, so later resumes of other activities
                    // do not show the same notification again.
                    ActivityManager.getInstance().removeStateListener(Lifecycle.State.RESUMED, this);
                    lastActivityCode = activity.hashCode();
                    if (notification.getType() == 1) {
                        NotifyMsg msg = null;
                        try {
                            msg = new Gson().fromJson(notification.getContent(), NotifyMsg.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (msg == null) {
                            LogUtils.e(TAG, " handlerNext  msg is null");
                            handleNext();
                            return;
                        }

                        // Only a NotifyMedalBody gets the medal dialog path. Every other type 1
                        // handler falls through to the generic NotificationDialog below.
                        NotifyMsgHandler handler = NotifyPluginManager.getInstance(activity).convertMessage(msg);
                        if (handler instanceof NotifyMedalBody) {
                            ImageLoader2.loadUrlToBitmap(activity, ((NotifyMedalBody) handler).getUrl(), 0, 0, new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) {
                                    // The bitmap loads asynchronously, so the activity may be gone
                                    // by now. In that case the item is skipped rather than shown
                                    // on a dead window.
                                    if (activity.isDestroyed() || activity.isFinishing()) {
                                        handleNext();
                                        return;
                                    }

                                    GetMedalDialog medalDialog = new GetMedalDialog();
                                    medalDialog.setDesc(notification.getTitle());
                                    medalDialog.setDate(notification.getText());
                                    medalDialog.setMedalBitmap(bitmap);
                                    // Tapping the medal dialog's check button lets the converted
                                    // handler perform its own click action on this activity.
                                    medalDialog.setCheckListener((v) -> onMedalButtonClick(handler, activity, v));
                                    medalDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            LogUtils.e(TAG, " handlerNext GetMedalDialog  onDismiss handle next");
                                            handleNext();
                                        }
                                    });

                                    medalDialog.showDialog(activity.getSupportFragmentManager());
                                    LogUtils.e(TAG, " handlerNext GetMedalDialog  show");
                                }

                                private static void onMedalButtonClick(NotifyMsgHandler handler, CustomActivity activity, View view) {
                                    handler.handleOnClick(activity);
                                }
                            });
                            // Returning here keeps the generic dialog from also appearing. The
                            // chain continues from the medal dialog's dismiss listener or from the
                            // destroyed-activity check.
                            return;
                        }
                    }

                    NotificationDialog notificationDialog = new NotificationDialog(activity);
                    notificationDialog.setTitleText(notification.getTitle());
                    notificationDialog.setMessageText(notification.getText());
                    notificationDialog.setButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button routes the notification, for example by opening message
                            // details or an ad page. Advancing the queue is left to the dismiss
                            // listener.
                            NotificationRouter.handleNotification(activity, notification);
                        }
                    }, NotificationRouter.getButtonText(activity, notification.getType()));
                    notificationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogUtils.e(TAG, "handlerNext NotificationDialog onDismiss handle next");
                            handleNext();
                        }
                    });

                    notificationDialog.show();
                    activity.setCurrentDialog(notificationDialog);
                    LogUtils.e(TAG, "handlerNext NotificationDialog show");

                }
            };
            ActivityManager.getInstance().addStateListener(Lifecycle.State.RESUMED, resultCallback);
        } else {
            // Clearing the flag lets the next sendWait restart the drain. For example, three
            // notifications arriving while a dialog is open are shown one after another, each
            // after the previous one is dismissed, and then the flag resets.
            pushTaskRunning = false;
            LogUtils.e(TAG, " handlerNext  no push task");

        }
    }


    /**
     * Always enqueues first. A drain is started only when none is running, so concurrent arrivals
     * never open overlapping dialogs.
     */
    private void sendWait(final Context ctx, final CloudNotification notification) {
        notifications.add(notification);
        WeakReference<CustomActivity> topActivity = ActivityManager.getInstance().getCurrentActivity();
        LogUtils.e(TAG, "sendWait  list " + notifications.size() + " has run " + pushTaskRunning + "last top act code " + lastActivityCode + " current top" + ((topActivity != null && topActivity.get() != null) ? (" :: " + topActivity.get().hashCode()) : " "));
        if (!pushTaskRunning) {
            pushTaskRunning = true;
            handleNext();
        } else {
            // While a drain is running, the only effect of the foreground activity changing is
            // that lastActivityCode is updated to the new top activity's hash.
            if (topActivity != null && topActivity.get() != null && lastActivityCode > 0 && lastActivityCode != topActivity.get().hashCode()) {
                LogUtils.e(TAG, "sendWait running not a same activity need re handle");
                lastActivityCode = topActivity.get().hashCode();
            }
        }
    }


    /**
     * The notification's text becomes the snackbar message, and notify_check becomes the action
     * label. The action routes the notification like a dialog button does.
     */
    private void showSnackbar(CustomActivity activity, CloudNotification notification) {
        String buttonText = notification.getText();
        String content = activity.getString(R.string.notify_check);
        //设置Coordinator要反馈的页面 一般都是加载页面最顶层，也就是根布局了
        final View coordinator = activity.findViewById(android.R.id.content);
        // Without a content root there is nothing to anchor the snackbar to, so nothing is shown.
        if (coordinator == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(coordinator,
                buttonText,
                Snackbar.LENGTH_LONG)
                .setTextColor(ContextCompat.getColor(activity, R.color.white))
                .setActionTextColor(ContextCompat.getColor(activity, R.color.colorAccent));

        snackbar.setAction(content, new View.OnClickListener() {
            @Override
            public void onClick(View vie) {
                NotificationRouter.handleNotification(activity, notification);
            }
        });
        // Limits the message to two lines, ending with an ellipsis.
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        if (tv != null) {
            tv.setMaxLines(2);
            tv.setEllipsize(TextUtils.TruncateAt.END);
        }
        snackbar.getView().setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_dascam_enent_toast));

        snackbar.show();

    }

    /**
     * Payloads that are unparseable or have no type are dropped. Non-type-1 notifications always
     * go to the queue. Type 1 must pass the owner check, and then isImmediateType decides between
     * sendNow and the queue.
     */
    public void onPushMessage(final Context context, String processName, String content) {
        LogUtils.e(TAG, "handlerPushMsg " + content);
        CloudNotification notification = null;
        try {
            notification = JSON.parseObject(content, CloudNotification.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (notification == null || notification.getType() == null) {
            return;
        }

        if (notification.getType() == 1) {
            UserToken token = LoginManager2.getInstance().getUserToken();
            NotifyMsg msg = new Gson().fromJson(notification.getContent(), NotifyMsg.class);
            if (msg == null) {
                return;
            }
            // Same ownership rule as NotificationRouter.handleNotification. The expired toast is
            // shown and nothing is queued or counted.
            if (msg.getUserId() == null || token == null || !msg.getUserId().equals(token.userID)) {
                ToastManager.getInstance().showToast(context, context.getString(R.string.notification_expired));
                return;
            }

            NotifyMsgHandler handler = NotifyPluginManager.getInstance(context).convertMessage(msg);
            if (isImmediateType(msg.getType(), handler)) {
                sendNow(context, notification, msg.getType(), handler);
            } else {
                sendWait(context, notification);
            }

            // The count is posted only after the owner check passes, whether the message was shown
            // immediately or queued.
            LiveDataBus.getInstance().with("notify_msg_count_increased", CloudNotification.class).postValue(notification);
        } else {
            sendWait(context, notification);
        }
    }

    // types 6 and 7 are shown right away instead of being queued
    private boolean isImmediateType(int type, NotifyMsgHandler handler) {
        if (type == 6) {
            return true;
        } else if (type == 7) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The callback sends a community message handler to handleCommunityMsg, and type 6 otherwise
     * to a snackbar. A type 7 message with any other handler shows nothing. Because the listener
     * is removed right after being added, it never waits for a later resume, so it can act only if
     * ActivityManager invokes it during addStateListener.
     */
    public void sendNow(Context ctx, final CloudNotification notification, int type, NotifyMsgHandler handler) {
        ResultCallback<CustomActivity, Lifecycle.State> resultCallback = new ResultCallback<CustomActivity, Lifecycle.State>() {
            @Override
            public void onResult(CustomActivity ctx, Lifecycle.State state) throws Exception {
                LogUtils.e(TAG, "sendNow " + (notification != null ? notification.getContent() : ""));

                if (handler instanceof NotifyCommunityMsgBody) {
                    handleCommunityMsg(ctx, (NotifyCommunityMsgBody) handler);
                } else if (type == 6) {
                    showSnackbar(ctx, notification);
                }
            }
        };
        ActivityManager.getInstance().addStateListener(Lifecycle.State.RESUMED, resultCallback);
        ActivityManager.getInstance().removeStateListener(Lifecycle.State.RESUMED, resultCallback);
    }


    /**
     * Reads the push text and, when the sender has a non-empty face image URL, that URL.
     */
    public void handleCommunityMsg(final CustomActivity activity, NotifyCommunityMsgBody msgBody) {
        String content = msgBody.getPushText(activity);
        if (msgBody.getUserInfo() != null && !TextUtils.isEmpty(msgBody.getUserInfo().faceImageUrl)) {
            String url = msgBody.getUserInfo().faceImageUrl;
        }
    }

}
