/*
 * Abstract contract for login, payment and sharing through several social and payment apps,
 * grouped by app. Most actions come with a support or installed query that callers can check
 * before offering the action. Shares report through a ShareCallback, the Alipay payment takes a
 * Handler and message code instead, and the login and payment calls return nothing. No state or
 * behavior is defined here.
 */
package com.mibetro.midrive.base.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;

import callback.ShareCallback;

public abstract class ISnsManager {

    /**
     * Share-type codes. There is no code 2, so these cannot be treated as a contiguous range or an
     * array index.
     */
    public static final int SHARE_TYPE_IMAGE = 0;
    public static final int SHARE_TYPE_VIDEO = 1;
    public static final int SHARE_TYPE_MIX = 3;

    // weixin related
    /**
     * 微信登录
     */
    public abstract void weiXinLogin(Activity activity);

    /**
     * 微信支付
     */
    public abstract void payToWeiXin(Activity activity, String appId, String partnerid, String prepayid, String noncestr,
                               String timestamp, String sign);

    public abstract boolean supportPayToWeiXin(Context context);

    /**
     * 分享图片到微信
     */
    public abstract void shareImgByWeiXin(Activity activity, int scene, Bitmap image, String title, String description,
                          byte[] thumbData, ShareCallback callback);

    /**
     * Only the WeiXin share methods take a scene argument, and the QQ, QQ Zone and Weibo shares do
     * not.
     */
    public abstract boolean supportShareImgByWeiXin(Context context);

    /**
     * 分享网页到微信
     */
    public abstract void shareWebByWeiXin(Activity activity, int scene, String webUrl, String title, String description,
                        byte[] thumbData, ShareCallback callback);

    public abstract boolean supportShareWebByWeiXin(Context context);

    /**
     * 分享小程序到微信
     */
    public abstract void shareMiniProgramByWX(Activity activity, int scene, String webpageUrl,
                        String userName, String path, String title, String description,
                        byte[] thumbData, ShareCallback callback);

    /**
     * Unlike the share methods, opening a mini program takes no callback and reports nothing back.
     */
    public abstract void goWXMiniProgram(Activity activity, int type, String orgId);

    public abstract boolean isWXInstalled(Context context);

    // alipay related
    public abstract void payToAlipay(Activity activity, Handler alipayHandler, int what,
                               String orderInfo);

    public abstract boolean supportPayToAlipay(Context context);

    // qq related
    public abstract void shareImgByQQ(Activity activity, Bitmap image, String title, String description,
                          byte[] thumbData, ShareCallback callback);

    public abstract boolean supportShareImgByQQ(Context context);

    public abstract void shareWebByQQ(Activity activity, String webUrl, String title, String description,
                        byte[] thumbData, ShareCallback callback);

    public abstract boolean supportShareWebByQQ(Context context);

    public abstract boolean isQQInstalled(Context context);

    // qqzone related
    public abstract void shareImgByQQZone(Activity activity, Bitmap image, String title, String description,
                          byte[] thumbData, ShareCallback callback);

    public abstract boolean supportShareImgByQQZone(Context context);

    public abstract void shareWebByQQZone(Activity activity, String webUrl, String title, String description,
                        byte[] thumbData, ShareCallback callback);

    public abstract boolean supportShareWebByQQZone(Context context);

    public abstract boolean isQQZoneInstalled(Context context);

    // weibo related
    public abstract void shareImgByWB(Activity activity, Bitmap image, String title, String description,
                          byte[] thumbData, ShareCallback callback);

    public abstract boolean supportShareImgByWB(Context context);

    public abstract void shareWebByWB(Activity activity, String webUrl, String title, String description,
                        byte[] thumbData, ShareCallback callback);

    public abstract boolean supportShareWebByWB(Context context);

    /**
     * Weibo alone has a combined image-and-text share, which takes plain text instead of a title
     * and description.
     */
    public abstract void shareImgAndTxtByWB(Activity activity, Bitmap image, String text,
                              byte[] thumbData, ShareCallback callback);

    public abstract boolean isWBInstalled(Context context);

    /**
     * Has the shape of Activity.onActivityResult, taking the request code, result code and data
     * Intent.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    // douyin sns

    public abstract void douYinLogin(Activity activity);

    /**
     * The share type is an int like the constants above, the media come as a list of strings, and
     * no callback is taken.
     */
    public abstract void douYinShare(Activity activity, int shareType, ArrayList<String> data, String tags, String caption);

    /**
     * The DouYin checks take an Activity, while the other apps' checks take a Context.
     */
    public abstract boolean isDYInstalled(Activity activity);

    public abstract boolean supportDYMixShare(Activity activity);

}
