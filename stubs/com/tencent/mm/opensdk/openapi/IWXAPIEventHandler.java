// Stand-in for com.tencent.mm.opensdk.openapi.IWXAPIEventHandler of the WeChat Open SDK (wechat-sdk-android), which no registry here serves.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Receives what IWXAPI.handleIntent finds in an intent from WeChat. */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
