/*
 * Reads the device's RTSP preview channel value "Camera.Preview.RTSP.av" as an Integer, or null
 * when it can't be read.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.constants.ApiUrls;

import callback.ResultCallback;

import java.net.URL;

public class RtspAvRequest extends ApiRequest<Integer> {
    public RtspAvRequest(Context context, ResultCallback<Integer> callback) {
        super(context, callback);
    }

    @Override
    public Integer parseResponse(String json) {
        // TextUtils.isEmpty rejects both null and "".
        if (!TextUtils.isEmpty(json) && json.startsWith("0\nOK\n")) {
            try {
                // "0\nOK\nCamera.Preview.RTSP.av=3\n" yields 3. A missing key or a non-numeric
                // value throws, is caught and gives null, which UrlCallback treats as failure.
                String result = json.split("Camera.Preview.RTSP.av=")[1].split(System.getProperty("line.separator"))[0];
                return Integer.valueOf(result);
            } catch (Exception ex) {
            }
        }

        return null;
    }
    public void sendRequest() {
        URL url = ApiUrls.rtspAvUrl(context);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
