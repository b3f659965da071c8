/*
 * Turns the JSON payload of a cloud push notification into navigation. The entry points are
 * onNotificationClick for a tapped notification, handleMainPagePush for a payload handed to
 * MainActivity, and handleSystemPush for a system-level payload wrapped in body.custom. Each entry
 * point parses the text into a CloudNotification, drops it silently if parsing fails, and then
 * either routes it through handleNotification or forwards it to MainActivity. handleNotification
 * dispatches on type. Type 1 opens the message detail screen for the logged-in owner only, and
 * type 3 opens an advertisement page in the in-app browser. Type 1 payloads also post on the
 * "notify_msg_count_increased" bus channel from two of the entry points.
 */
package com.mibetro.midrive.app.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.notifymsg.MsgDetailActivity;
import com.mibetro.midrive.app.model.CloudNotification;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;

public class NotificationRouter {

    public final static String TAG = NotificationRouter.class.getSimpleName();

    /**
     * Picks the dialog button label from the notification type. Types 1 and 3 get
     * notification_see, while type 2 and every other value get notification_know. For example,
     * type 3 yields the "see" string.
     */
    public static String getButtonText(Context context, Integer type) {
        if (type == 1) {
            return context.getString(R.string.notification_see);
        } else if (type == 2) {
            return context.getString(R.string.notification_know);
        } else if (type == 3) {
            return context.getString(R.string.notification_see);
        }
        return context.getString(R.string.notification_know);
    }

    /**
     * Builds the advertisement page URL from the configured host, the goAdvertisementPage path and
     * the text form of a TokenRequestBody. That body carries the advertisementId and a fixed
     * category of 1.
     */
    private static String buildAdvertisementUrl(Context context, String advertisementId) {
        TokenRequestBody params = new TokenRequestBody(context);
        params.addParam("advertisementId", advertisementId);
        params.addParam("category", 1);
        return AppConfigManager.getInstance().getHost() + "/advertisementApi/goAdvertisementPage/" + params;
    }

    /**
     * A payload that fails to parse or parses to null is dropped with no feedback. Otherwise the
     * notification goes to handleNotification, and a type 1 payload is announced on the bus first.
     */
    public static void onNotificationClick(Context context, String processName, String content) {
        LogUtils.e(TAG, "handler click notification bar " + content);
        CloudNotification notification = null;
        try {
            notification = JSON.parseObject(content, CloudNotification.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (notification == null) {
            return;
        }
        // The null check comes before intValue so that a payload without a type can still reach
        // handleNotification, which then ignores it.
        if (notification.getType() != null && notification.getType().intValue() == 1) {
            LiveDataBus.getInstance().with("notify_msg_count_increased", CloudNotification.class).postValue(notification);
        }
        handleNotification(context, notification);
    }

    /**
     * Serializes the message back to JSON under "notify_detail" for MsgDetailActivity.
     * FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity, as when
     * called from a notification click.
     */
    private static void openMsgDetail(Context context, NotifyMsg msg) {
        int msgType = msg.getType();

        Intent intent = new Intent();
        intent.setClass(context, MsgDetailActivity.class);
        intent.putExtra("notify_detail", JSON.toJSONString(msg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Type 1 parses the content as a NotifyMsg and opens its detail screen. Type 3 reads
     * advertisementId from the content and opens WebViewActivity on the built URL. Any other type,
     * or a null type, does nothing.
     */
    public static void handleNotification(Context context, CloudNotification notification) {
        if (notification == null || notification.getType() == null) {
            return;
        }

        UserToken token = LoginManager2.getInstance().getUserToken();
        switch (notification.getType()) {
            case 1:
                NotifyMsg msg = null;
                try {
                    msg = JSON.parseObject(notification.getContent(), NotifyMsg.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("Push", e.toString());
                }
                if (msg == null) {
                    return;
                }
                // Shows the expired toast if the message has no userId, nobody is logged in, or
                // the message belongs to a different account than the current token.
                if (msg.getUserId() == null || token == null || !msg.getUserId().equals(token.userID)) {
                    ToastManager.getInstance().showToast(context, context.getString(R.string.notification_expired));
                    return;
                }
                openMsgDetail(context, msg);
                break;
            case 3:
                // Starting empty means that a parse failure, or a missing "advertisementId" key,
                // reaches the isEmpty check and returns without opening anything.
                String advertisementId = "";
                try {
                    JSONObject contentJson = JSON.parseObject(notification.getContent());
                    advertisementId = contentJson.getString("advertisementId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(advertisementId)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("url", buildAdvertisementUrl(context, advertisementId));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            default:

                break;
        }
    }

    /**
     * Unlike onNotificationClick, this path does not post to the message-count bus before routing.
     */
    public static void handleMainPagePush(MainActivity mainActivity, String content) {
        if (content == null) {
            return;
        }
        LogUtils.e("handlerPushMsgOnMaiPage", " " + content);
        CloudNotification notification = null;
        try {
            notification = JSON.parseObject(content, CloudNotification.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (notification == null) {
            return;
        }

        handleNotification(mainActivity, notification);
    }


    /**
     * Expects an outer JSON object whose "body" object contains a "custom" object. That inner
     * object is re-serialized and parsed as the CloudNotification. The result is not routed here:
     * it is passed to MainActivity in a Bundle under "70maiData", which requires CloudNotification
     * to be Parcelable.
     */
    public static void handleSystemPush(Activity activity, String content) {
        LogUtils.e(TAG, "handlerSystemPush " + content);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        CloudNotification notification = null;
        try {
            JSONObject contentJson = JSON.parseObject(content);
            // If "body" or "custom" is missing, getJSONObject returns null and the chained call
            // throws. The exception is caught, notification stays null, and the method returns.
            String msgStr = contentJson.getJSONObject("body").getJSONObject("custom").toString();
            notification = JSON.parseObject(msgStr, CloudNotification.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (notification == null) {
            return;
        }
        if (notification.getType() != null && notification.getType().intValue() == 1) {
            LiveDataBus.getInstance().with("notify_msg_count_increased", CloudNotification.class).postValue(notification);
        }

        Bundle mianBunddle = new Bundle();
        mianBunddle.putParcelable("70maiData", notification);
        ActivityNavigator.startActivity(activity, MainActivity.class, mianBunddle);
    }


}
