/*
 * Runs the WeChat OAuth step of third-party login. onCreate creates and registers the WeChat API
 * and registers a local broadcast receiver. loadThirdLogin sends an auth request tagged with a
 * fresh random state. The receiver passes WeChat's answer back through handleIntent to onResp,
 * which accepts it only if the state matches. It then passes the auth code to callHost, or shows a
 * toast on any failure. The receiver is unregistered in onDestroy.
 */
package com.mibetro.midrive.app.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.start.login.ThirdLoginFragment;
import com.mibetro.midrive.base.utils.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * WeChat login button: asks WeChat for an OAuth code and hands it to the host, which exchanges it
 * through accountApi/channel/wechatLogin.
 */
public class WechatLoginFragment extends ThirdLoginFragment implements IWXAPIEventHandler {

    private static final String TAG = WechatLoginFragment.class.getSimpleName();
    /**
     * Scope asked of WeChat in every auth request.
     */
    private static final String SCOPE_USER_INFO = "snsapi_userinfo";

    private IWXAPI wxApi;
    /** State of the login in progress; an answer with another state is not ours. */
    private String pendingState;

    /**
     * Registered in onCreate and removed in onDestroy. It lets the SDK decode each delivered
     * intent and call back onReq or onResp here.
     */
    private final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wxApi != null) {
                wxApi.handleIntent(intent, WechatLoginFragment.this);
            }
        }
    };

    /**
     * Stores the login type and icon in the fragment arguments under "thirdLoginType" and
     * "third_icon".
     */
    public static ThirdLoginFragment newInstance(String loginType, int icon) {
        WechatLoginFragment fragment = new WechatLoginFragment();
        Bundle args = new Bundle();
        args.putString("thirdLoginType", loginType);
        args.putInt("third_icon", icon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getString(R.string.wechat_app_id);
        // The true argument asks the SDK to check the app signature.
        wxApi = WXAPIFactory.createWXAPI(requireContext(), appId, true);
        wxApi.registerApp(appId);
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(responseReceiver, new IntentFilter(WXAPIFactory.ACTION_RESP));
    }

    @Override
    public void loadThirdLogin() {
        // Without WeChat installed, only the error toast is shown and no state is kept.
        if (!wxApi.isWXAppInstalled()) {
            showError();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE_USER_INFO;
        // A new random state for each attempt replaces any earlier one, so an answer to an older
        // request no longer matches.
        pendingState = UUID.randomUUID().toString();
        req.state = pendingState;
        // If sending fails, the state is cleared so that no late answer can be taken for this
        // attempt.
        if (!wxApi.sendReq(req)) {
            pendingState = null;
            showError();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            return;
        }
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        // An answer with another state, or with none pending, is dropped and leaves the pending
        // state as it is.
        if (pendingState == null || !pendingState.equals(authResp.state)) {
            return;
        }
        // Cleared before acting, so a repeated delivery of the same answer is ignored.
        pendingState = null;
        // Both a success code and a non-empty auth code are needed. A cancel, a denial or an empty
        // code shows the toast instead.
        if (authResp.errCode == BaseResp.ErrCode.ERR_OK && !TextUtils.isEmpty(authResp.code)) {
            callHost(loginType, authResp.code);
        } else {
            LogUtils.e(TAG, "wechat auth failed " + authResp.errCode + " " + authResp.errStr);
            showError();
        }
    }

    private void showError() {
        // A fragment that is no longer attached has no context, so nothing is shown.
        if (getContext() != null) {
            Toast.makeText(requireContext().getApplicationContext(), getString(R.string.thirdpart_oauth_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(responseReceiver);
    }
}
