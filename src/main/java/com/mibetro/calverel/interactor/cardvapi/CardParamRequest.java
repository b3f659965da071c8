/*
 * Queries one device parameter and keeps retrying for up to 30 seconds. startRequest stores the
 * parameter, records the start time and posts the first attempt on the Handler. Any failure within
 * 30 s of that start reschedules requestParam after 200 ms; only a failure after the window
 * reaches the listener. onResponse classifies replies itself: 0 and OK give true, 709 gives false,
 * and 701 or anything else counts as a failure.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.midrive.base.utils.LogUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import callback.ResultCallback;

import java.net.URL;

public class CardParamRequest extends ApiRequest<Boolean> {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, and
     * every attempt and retry runs on that thread.
     */
    private Handler handler = new Handler();
    private String param;

    private long lastRequestTime;
    /**
     * Each attempt has a 10 s timeout and Volley makes no retries of its own, so all repeating is
     * driven by onError.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(10000,
            0, 1f);
    private String netErrorText;

    public CardParamRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
        try {
            this.netErrorText = context.getString(R.string.net_error);
        } catch (Exception e) {
        }
    }

    @Override
    public Boolean parseResponse(String response) {
        // Not used, because the overridden onResponse never calls it.
        return null;
    }

    @Override
    public void onError(int code, String message) {
        if (isInvalid()) {
            return;
        }
        // Example: with a start at t=0, a failure at 29.9 s schedules another attempt at 30.1 s.
        // If that attempt fails, it is outside the window and the error goes to the listener.
        // Because each attempt can take up to 10 s, the total can run past 30 s.
        if (System.currentTimeMillis() < lastRequestTime + 30000) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestParam();
                }
            }, 200);
        } else {
            if (listener != null) {
                String msg = TextUtils.isEmpty(message) ? netErrorText : message;
                listener.onError(code, msg);
            }
        }
    }

    @Override
    public void onResponse(String response) {
        if (isInvalid()) {
            return;
        }
        LogUtils.debug(response);
        if (response != null) {
            // A 701 reply goes through onError, so it is retried too while time remains.
            if (response.startsWith("701\n")) {
                onError(-3, netErrorText);
            } else if (response.startsWith("709\n")) {
                if (listener != null) {
                    listener.onResponse(false);
                }
            } else if (response.startsWith("0\nOK\n")) {
                if (listener != null) {
                    listener.onResponse(true);
                }
            } else {
                onError(-4, netErrorText);
            }
        } else {
            onError(-4, netErrorText);
        }
    }

    public void startRequest(String param) {
        this.param = param;
        // Calling startRequest again restarts the window and also changes param for any retry that
        // is already scheduled.
        lastRequestTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestParam();
            }
        });
    }

    private void requestParam() {
        URL uri = ApiUrls.getParamUrl(context, param);
        getService().getWithOptions(uri != null ? uri.toString() : "", this, false, false, false,
                retryPolicy);
    }
}
