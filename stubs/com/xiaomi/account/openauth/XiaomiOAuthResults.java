// Stand-in for com.xiaomi.account.openauth.XiaomiOAuthResults of the Xiaomi account OAuth SDK (oauth-android), which no registry here serves.
package com.xiaomi.account.openauth;

/** Outcome of an authorization: an access token, or an error code and message. */
public class XiaomiOAuthResults {

    private final String accessToken;
    private final int errorCode;
    private final String errorMessage;

    XiaomiOAuthResults(String accessToken, int errorCode, String errorMessage) {
        this.accessToken = accessToken;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean hasError() {
        return errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
