// Stand-in for com.tencent.mm.opensdk.openapi.WXAPIFactory of the WeChat Open SDK (wechat-sdk-android), which no registry here serves.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Makes the IWXAPI. There is no WeChat app here: the stand-in plays it. A login request is
 * answered, on the main thread, with the intent WeChat would start the app's WXEntryActivity with,
 * sent instead as a local broadcast with action ACTION_RESP; the receiver passes it to
 * IWXAPI.handleIntent. The answer carries the code a test set with setSignedInCode; with none set
 * the user cancelled.
 */
public final class WXAPIFactory {

    /** Action of the local broadcast that stands in for WeChat starting WXEntryActivity. */
    public static final String ACTION_RESP = "com.tencent.mm.opensdk.ACTION_RESP";

    static final String EXTRA_COMMAND = "_wxapi_command_type";
    static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    private static String signedInCode;

    private WXAPIFactory() {
    }

    /** Test hook: the code the next logins answer with, or null to have them cancelled. */
    public static synchronized void setSignedInCode(String code) {
        signedInCode = code;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext(), appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String registeredAppId;

        Api(Context context, String appId) {
            this.context = context;
            this.registeredAppId = null;
        }

        @Override
        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return appId != null && !appId.isEmpty();
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (registeredAppId == null || registeredAppId.isEmpty() || !(req instanceof SendAuth.Req)) {
                return false;
            }
            SendAuth.Req auth = (SendAuth.Req) req;
            String code;
            synchronized (WXAPIFactory.class) {
                code = signedInCode;
            }
            Intent answer = new Intent(ACTION_RESP);
            answer.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_SENDAUTH);
            answer.putExtra(EXTRA_TRANSACTION, auth.transaction);
            answer.putExtra(EXTRA_STATE, auth.state);
            if (code == null) {
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                answer.putExtra(EXTRA_CODE, code);
            }
            new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(context).sendBroadcast(answer));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null
                    || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_SENDAUTH) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
