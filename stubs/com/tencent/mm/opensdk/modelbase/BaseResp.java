// Stand-in for com.tencent.mm.opensdk.modelbase.BaseResp of the WeChat Open SDK (wechat-sdk-android), which no registry here serves.
package com.tencent.mm.opensdk.modelbase;

/** WeChat's answer to a request: errCode 0 on success. */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
