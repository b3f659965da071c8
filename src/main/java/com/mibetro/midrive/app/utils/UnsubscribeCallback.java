/*
 * Reports the outcome of an unsubscribe mail request to the activity that made it: the loading
 * indicator is hidden and a snack message is shown. Nothing happens once the activity is finishing
 * or destroyed.
 */
package com.mibetro.midrive.app.utils;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import callback.ResultCallback;

class UnsubscribeCallback implements ResultCallback<Boolean> {
    final BaseActivity activity;

    UnsubscribeCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code, String failMsg) {
        if (activity.isDestroyed() || activity.isFinishing()) return;
        activity.hideLoading();
        // Code 5002021 gets its own message; other errors are split by whether the network is
        // reachable.
        if (code == 5002021) {
            activity.showSnack(activity.getString(R.string.email_unsubscribe_send_too_more));
        } else if (WifiNetworkUtils.hasInternetAccess()) {
            activity.showSnack(activity.getString(R.string.email_unsubscribe_send_error));
        } else {
            activity.showSnack(activity.getString(R.string.common_hint_network_unavailable));
        }
    }

    @Override
    public void onResponse(Boolean result) {
        if (activity.isDestroyed() || activity.isFinishing()) return;
        activity.hideLoading();
        activity.showSnack(activity.getString(R.string.email_unsubscribe_sended));
    }
}
