/*
 * Polls the device's network status with a parameter and repeats the request on any failure until
 * a 30 second window from startQuery runs out. The Handler is created on the constructing thread,
 * so every send and every timing check runs there. onResponse reads ResultCode itself and maps two
 * codes to true or false. Any other answer goes through onFailure and is retried like a network
 * error, so the callback gets one Boolean or one final failure.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.midrive.base.utils.LogUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRetryCommand extends HisiRequestBase<Boolean> {
    private Handler handler = new Handler();
    /**
     * Volley policy with a 10 second timeout per attempt, zero Volley retries and backoff
     * multiplier 1, because retrying is done here by reposting.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, 1);
    private String requestParam;
    private long startTime;
    /**
     * Stays null if the string resource cannot be read in the constructor.
     */
    private String netErrorMessage;

    public NetworkRetryCommand(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
        try {
            netErrorMessage = context.getString(R.string.net_error);
        } catch (Exception e) {
            //ignore
        }
    }

    private void sendRequest() {
        // Each attempt gets a new policy because DefaultRetryPolicy keeps per-request retry count
        // and timeout state.
        retryPolicy = new DefaultRetryPolicy(10000, 0, 1);
        getRequestService().getWithOptions(HisiCommands.networkRetryQuery(context,requestParam), this, false, false, false,retryPolicy);
    }

    public void startQuery(String param) {
        requestParam = param;
        // Starts the retry window that onFailure checks; calling startQuery again restarts the
        // window and replaces the parameter.
        startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendRequest();
            }
        });
    }

    @Override
    public void onFailure(int i, String s) {
        // Returns with no retry and no callback when isUnavailable reports true.
        if (isUnavailable()) return;
        // keep retrying every 200 ms until 30 s have passed since startQuery
        if (System.currentTimeMillis() < startTime+30*1000){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRequest();
                }
            },200l);
        }else{
            if (callback != null) {
                // An empty message from the failed request is replaced by the net_error text
                // before it reaches the callback.
                if (TextUtils.isEmpty(s)) {
                    s = netErrorMessage;
                }
                callback.onFailure(i, s);
            }
        }
    }

    @Override
    public void onResponse(String response) {
        if (isUnavailable()) return;
        LogUtils.d(response);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String resultCode = jsonObject.optString("ResultCode");
                // "0" gives true and "-6675" gives false; in both cases the callback runs once and
                // no retry follows.
                if ("0".equals(resultCode)) {
                    if (callback != null){
                        callback.onResponse(Boolean.TRUE);
                    }
                    return;
                }else if ("-6675".equals(resultCode)){
                    if (callback != null){
                        callback.onResponse(Boolean.FALSE);
                    }
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for an empty body, a body that is not JSON, or any other ResultCode, which puts
        // these cases into the retry loop with code -4.
        onFailure(-4,netErrorMessage);
    }

    @Override
    public Boolean parseResult(String s) {
        // onResponse above handles the text without calling this method.
        return null;
    }
}
