// Stand-in for com.xiaomi.account.openauth.XiaomiOAuthorize of the Xiaomi account OAuth SDK (oauth-android), which no registry here serves.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;
import android.app.Activity;

/**
 * Starts a Xiaomi account authorization for an app id and redirect url. There is no Xiaomi
 * account here: the authorization yields the access token a test set with
 * setSignedInAccessToken, and with none set the user cancels it.
 */
public class XiaomiOAuthorize {

    private static String signedInAccessToken;

    private long appId;
    private String redirectUrl;
    private int[] scope;

    /** Test hook: the access token the next authorizations yield, or null to have them cancelled. */
    public static synchronized void setSignedInAccessToken(String accessToken) {
        signedInAccessToken = accessToken;
    }

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        this.scope = scope;
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
        final long id = appId;
        final String redirect = redirectUrl;
        return () -> {
            if (id <= 0 || redirect == null || redirect.isEmpty()) {
                return new XiaomiOAuthResults(null, -1, "invalid app id or redirect url");
            }
            String token;
            synchronized (XiaomiOAuthorize.class) {
                token = signedInAccessToken;
            }
            if (token == null) {
                throw new OperationCanceledException("authorization cancelled");
            }
            return new XiaomiOAuthResults(token, 0, null);
        };
    }
}
