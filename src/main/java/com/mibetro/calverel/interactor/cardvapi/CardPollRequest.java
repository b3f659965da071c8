/*
 * Polls the URL from ApiUrls.getStatusUrl with argument "30" until a decisive reply arrives or 30
 * seconds pass. It uses the same retry scheme as CardParamRequest. startPolling records the start
 * time and posts the first attempt. Failures inside the window retry after 200 ms on the Handler.
 * A reply of 0 and OK gives true, and 709 gives false.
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

public class CardPollRequest extends ApiRequest<Boolean> {

    /**
     * The no-argument Handler binds to the constructing thread's Looper, and attempts and retries
     * run there.
     */
    private Handler handler = new Handler();
    private long lastRequestTime;
    /**
     * Each attempt has a 10 s timeout and Volley makes no retries, so repeats come only from
     * onError.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(10000,
            0, 1f);
    private String netErrorText;

    public CardPollRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
        try {
            this.netErrorText = context.getString(R.string.dc_net_error);
        } catch (Exception e) {
        }
    }

    @Override
    public Boolean parseResponse(String response) {
        // Never used, because onResponse is overridden and classifies replies directly.
        return null;
    }

    @Override
    public void onError(int code, String message) {
        if (isInvalid()) {
            return;
        }
        // Example: after startPolling at t=0, each failure reschedules another attempt until a
        // failure arrives at or after 30 s. That failure goes to the listener, with netErrorText
        // used if the message is empty.
        if (System.currentTimeMillis() < lastRequestTime + 30000){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestStatus();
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
            if (response.startsWith("701\n")) {
                // A 701 reply is routed through onError and so is retried while time remains;
                // unrecognised replies are retried the same way as code -4.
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

    public void startPolling() {
        // Each call restarts the 30 s window. Calling it again while polling is still running
        // starts a second chain of attempts.
        lastRequestTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestStatus();
            }
        });
    }

    private void requestStatus() {
        URL uri = ApiUrls.getStatusUrl(context, "30");
        getService().getWithOptions(uri != null ? uri.toString() : "", this, false, false, false,
                retryPolicy);
    }
}
