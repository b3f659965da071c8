package com.mibetro.midrive.app.start;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.start.login.ThirdLoginFragment;
import com.mibetro.midrive.base.utils.LogUtils;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Xiaomi account login button: gets a Xiaomi access token and hands it to the host, which logs in
 * with it through accountApi/V2/xiaomiUserLogin.
 */
public class XiaomiLoginFragment extends ThirdLoginFragment {

    private static final String TAG = XiaomiLoginFragment.class.getSimpleName();
    /** Xiaomi OAuth scopes: 1 the user profile, 3 the open id. */
    private static final int[] SCOPES = {1, 3};

    private Disposable pendingLogin;

    public static ThirdLoginFragment newInstance(String loginType, int icon) {
        XiaomiLoginFragment fragment = new XiaomiLoginFragment();
        Bundle args = new Bundle();
        args.putString("thirdLoginType", loginType);
        args.putInt("third_icon", icon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadThirdLogin() {
        // One login at a time: a tap while the account page is open is ignored.
        if (pendingLogin != null && !pendingLogin.isDisposed()) {
            return;
        }
        XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                .setAppId(Long.parseLong(getString(R.string.xiaomi_app_id)))
                .setRedirectUrl(getString(R.string.xiaomi_redirect_url))
                .setScope(SCOPES)
                .startGetAccessToken(requireActivity());
        // getResult blocks until the user has answered, so it runs off the main thread.
        pendingLogin = Observable.fromCallable(future::getResult)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> {
                    if (!results.hasError() && !TextUtils.isEmpty(results.getAccessToken())) {
                        callHost(loginType, results.getAccessToken());
                    } else {
                        LogUtils.e(TAG, "xiaomi auth failed " + results.getErrorCode() + " " + results.getErrorMessage());
                        showError();
                    }
                }, throwable -> {
                    LogUtils.e(TAG, "xiaomi auth failed " + throwable);
                    showError();
                });
    }

    private void showError() {
        if (getContext() != null) {
            Toast.makeText(requireContext().getApplicationContext(), getString(R.string.thirdpart_oauth_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingLogin != null) {
            pendingLogin.dispose();
        }
    }
}
