// Stand-in for com.tencent.mm.opensdk.modelbase.BaseReq of the WeChat Open SDK (wechat-sdk-android), which no registry here serves.
package com.tencent.mm.opensdk.modelbase;

/** A request the app sends to WeChat. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
