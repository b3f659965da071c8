/*
 * Maps a third-party channel name (google, facebook, wechat or xiaomi) to the matching API call,
 * login fragment or label. Each method switches on the string; a name outside its cases yields
 * null, or an empty label, and a null name throws NullPointerException from the switch.
 */
package com.mibetro.midrive.app.start;

import android.content.Context;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Common3rdAccountBind;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.model.UserOauthList;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.start.login.ThirdLoginFragment;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.IPusher;

import io.reactivex.Observable;

public class ThirdPartyLoginHelper {

    public static Observable<MaiCommonResult<Common3rdAccountBind>> bindThirdParty(String loginType, String code) {
        switch (loginType) {
            case "google":
                return MiDriveApi.bindByIdToken(code);
            case "facebook":
                return MiDriveApi.facebookBind(code);
            case "wechat":
                return MiDriveApi.wechatBind(code);
            case "xiaomi":
                return MiDriveApi.xiaomiBind(code);
            // Callers get null for an unlisted type and need to check before subscribing.
            default:
                return null;
        }
    }

    public static Observable<MaiCommonResult<ThirdPartyUserToken>> loginThirdParty(Context context, String loginType, String code) {
        // The push device token is attached when a pusher exists, otherwise null is sent; the
        // wechat call is the one that takes no device token.
        IPusher pusher = MiDrive.getFromContext(context).getPusher();
        String deviceToken = null;
        if (pusher != null) {
            deviceToken = pusher.getDeviceToken();
        }

        switch (loginType) {
            case "google":
                return MiDriveApi.loginWithIdToken(code, deviceToken);
            case "facebook":
                return MiDriveApi.facebookLogin(code, deviceToken);
            case "wechat":
                return MiDriveApi.getThirdPartyToken(code);
            case "xiaomi":
                return MiDriveApi.getXiaomiToken(code, deviceToken);
        }
        return null;
    }

    public static Observable<MaiCommonResult<Boolean>> unbindThirdParty(UserOauthList.OauthListBean bean) {
        // Uses the channel type stored on the bound-account entry, so unbinding needs no separate
        // type argument; an unknown channel returns null.
        switch (bean.getChannelType()) {
            case "google":
                return MiDriveApi.googleUnbind(bean);
            case "facebook":
                return MiDriveApi.facebookUnbind(bean);
            case "wechat":
                return MiDriveApi.wechatUnbind(bean);
            case "xiaomi":
                return MiDriveApi.xiaomiUnbind(bean);
            default:
                return null;
        }
    }

    /**
     * Each factory stores the type and icon in the new fragment's arguments.
     */
    public static ThirdLoginFragment createLoginFragment(String loginType, int icon) {
        switch (loginType) {
            case "google":
                return GoogleLoginFragment.newInstance(loginType, icon);
            case "facebook":
                return FacebookLoginFragment.newInstance(loginType, icon);
            case "wechat":
                return WechatLoginFragment.newInstance(loginType, icon);
            case "xiaomi":
                return XiaomiLoginFragment.newInstance(loginType, icon);
        }
        return null;
    }

    /**
     * Only google and facebook have labels; wechat, xiaomi and unknown types get an empty string,
     * and a null type throws as in the other switches.
     */
    public static String getLoginLabel(String type, Context context) {
        switch (type) {
            case "google":
                return context.getString(R.string.quick_login_google);
            case "facebook":
                return context.getString(R.string.quick_login_facebook);
        }
        return "";
    }
}
