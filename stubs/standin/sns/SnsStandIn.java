// Stand-in for the app's share and pay manager (ISnsManager, named by the manifest's
// mibetro_sns_manager meta-data) over the WeChat, QQ, Weibo, Douyin and Alipay SDKs, which no
// registry here serves. Plain: no payment is ever made.
package standin.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;

import com.mibetro.midrive.base.service.ISnsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.ShareCallback;

/**
 * A channel counts as installed when its app's package is on the phone. A share to an installed
 * channel is what that app receives: it is listed in received() and the callback succeeds; to a
 * missing one the callback errs. Logins and mini programs do nothing; a payment is never made
 * (Alipay answers the app's handler with "6001", the user left unpaid).
 */
public final class SnsStandIn extends ISnsManager {

    public static final String WECHAT = "com.tencent.mm";
    public static final String QQ = "com.tencent.mobileqq";
    public static final String WEIBO = "com.sina.weibo";
    public static final String DOUYIN = "com.ss.android.ugc.aweme";

    private static SnsStandIn instance;
    private static final List<String> received = new ArrayList<>();
    private final Context context;

    private SnsStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SnsStandIn getInstance(Context context) {
        if (instance == null) {
            instance = new SnsStandIn(context);
        }
        return instance;
    }

    /** What the channels' apps received, oldest first: "package|title|text|link". */
    public static synchronized List<String> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    private boolean installed(String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Nothing is launched and no SDK is called, unlike a real share: the entry is only appended to
     * received() under the class lock, and the callback fires on the calling thread.
     */
    private void send(String pkg, String title, String text, String link, ShareCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        if (!installed(pkg)) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        synchronized (SnsStandIn.class) {
            received.add(pkg + "|" + title + "|" + text + "|" + link);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void weiXinLogin(Activity activity) {
    }

    @Override
    public void payToWeiXin(Activity activity, String appId, String partnerid, String prepayid, String noncestr,
                            String timestamp, String sign) {
    }

    @Override
    public boolean supportPayToWeiXin(Context context) {
        // This is fixed at false even when WeChat is installed, so callers always see WeChat pay
        // as unavailable here.
        return false;
    }

    @Override
    public void shareImgByWeiXin(Activity activity, int scene, Bitmap image, String title, String description,
                                 byte[] thumbData, ShareCallback callback) {
        // The image and thumbnail bytes are ignored; only the title and description reach
        // received(), with "null" as the link.
        send(WECHAT, title, description, null, callback);
    }

    @Override
    public boolean supportShareImgByWeiXin(Context context) {
        return isWXInstalled(context);
    }

    @Override
    public void shareWebByWeiXin(Activity activity, int scene, String webUrl, String title, String description,
                                 byte[] thumbData, ShareCallback callback) {
        send(WECHAT, title, description, webUrl, callback);
    }

    @Override
    public boolean supportShareWebByWeiXin(Context context) {
        return isWXInstalled(context);
    }

    @Override
    public void shareMiniProgramByWX(Activity activity, int scene, String webpageUrl, String userName, String path,
                                     String title, String description, byte[] thumbData, ShareCallback callback) {
        send(WECHAT, title, description, webpageUrl, callback);
    }

    @Override
    public void goWXMiniProgram(Activity activity, int type, String orgId) {
    }

    @Override
    public boolean isWXInstalled(Context context) {
        return installed(WECHAT);
    }

    @Override
    public void payToAlipay(Activity activity, Handler alipayHandler, int what, String orderInfo) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "unpaid");
        // The user-cancelled status is posted at once on the caller's handler, without opening
        // Alipay or reading orderInfo. The Alipay SDK's pay call, by contrast, returns the status
        // the payment actually ended with.
        alipayHandler.obtainMessage(what, result).sendToTarget();
    }

    @Override
    public boolean supportPayToAlipay(Context context) {
        return false;
    }

    @Override
    public void shareImgByQQ(Activity activity, Bitmap image, String title, String description, byte[] thumbData,
                             ShareCallback callback) {
        send(QQ, title, description, null, callback);
    }

    @Override
    public boolean supportShareImgByQQ(Context context) {
        return isQQInstalled(context);
    }

    @Override
    public void shareWebByQQ(Activity activity, String webUrl, String title, String description, byte[] thumbData,
                             ShareCallback callback) {
        send(QQ, title, description, webUrl, callback);
    }

    @Override
    public boolean supportShareWebByQQ(Context context) {
        return isQQInstalled(context);
    }

    @Override
    public boolean isQQInstalled(Context context) {
        return installed(QQ);
    }

    @Override
    public void shareImgByQQZone(Activity activity, Bitmap image, String title, String description,
                                 byte[] thumbData, ShareCallback callback) {
        send(QQ, title, description, null, callback);
    }

    @Override
    public boolean supportShareImgByQQZone(Context context) {
        return isQQInstalled(context);
    }

    @Override
    public void shareWebByQQZone(Activity activity, String webUrl, String title, String description,
                                 byte[] thumbData, ShareCallback callback) {
        send(QQ, title, description, webUrl, callback);
    }

    @Override
    public boolean supportShareWebByQQZone(Context context) {
        return isQQInstalled(context);
    }

    @Override
    public boolean isQQZoneInstalled(Context context) {
        return isQQInstalled(context);
    }

    @Override
    public void shareImgByWB(Activity activity, Bitmap image, String title, String description, byte[] thumbData,
                             ShareCallback callback) {
        send(WEIBO, title, description, null, callback);
    }

    @Override
    public boolean supportShareImgByWB(Context context) {
        return isWBInstalled(context);
    }

    @Override
    public void shareWebByWB(Activity activity, String webUrl, String title, String description, byte[] thumbData,
                             ShareCallback callback) {
        send(WEIBO, title, description, webUrl, callback);
    }

    @Override
    public boolean supportShareWebByWB(Context context) {
        return isWBInstalled(context);
    }

    @Override
    public void shareImgAndTxtByWB(Activity activity, Bitmap image, String text, byte[] thumbData,
                                   ShareCallback callback) {
        send(WEIBO, null, text, null, callback);
    }

    @Override
    public boolean isWBInstalled(Context context) {
        return installed(WEIBO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void douYinLogin(Activity activity) {
    }

    @Override
    public void douYinShare(Activity activity, int shareType, ArrayList<String> data, String tags, String caption) {
        // There is no callback, and shareType is ignored. The tags are recorded in the title slot
        // and the media list's String.valueOf in the link slot, so a null list is recorded as
        // "null".
        send(DOUYIN, tags, caption, String.valueOf(data), null);
    }

    @Override
    public boolean isDYInstalled(Activity activity) {
        return installed(DOUYIN);
    }

    @Override
    public boolean supportDYMixShare(Activity activity) {
        return isDYInstalled(activity);
    }
}
