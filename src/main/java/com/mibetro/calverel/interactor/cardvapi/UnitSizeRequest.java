/*
 * Queries a channel number and a unit size in one request and returns them as a Pair. Each field
 * is parsed on its own, so one bad field doesn't lose the other.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;
import android.util.Pair;

import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;

import java.net.URL;

public class UnitSizeRequest extends ApiRequest<Pair<Integer, Integer>> {
    public UnitSizeRequest(Context context, ResultCallback<Pair<Integer, Integer>> callback) {
        super(context, callback);
    }

    @Override
    public Pair<Integer, Integer> parseResponse(String json) {
        if (json != null && json.startsWith("0\nOK\n")) {
            // Either field stays null when its key is missing or its value isn't an integer.
            Integer channel = null, unitSize = null;
            try {
                // The text after ApiUrls.channelKey up to the next line separator is the channel.
                // For example, "K=2\n" gives 2.
                String[] results = json.split(ApiUrls.channelKey + "=" )[1].split(System.getProperty("line.separator"));
                LogUtils.warn("WW",  ApiUrls.channelKey + "= "+ results[0]);
                channel = Integer.parseInt(results[0]);
            } catch (Exception ex) {
            }
            try {
                // The same pattern with the literal key "unitsize", so "unitsize=512\n" gives 512.
                String[] results = json.split("unitsize=")[1].split(System.getProperty("line.separator"));
                LogUtils.warn("WW",  "unitsize= "+ results[0]);
                unitSize = Integer.parseInt(results[0]);
            } catch (Exception ex) {
            }
            // This is returned even if both fields are null, so the caller must check each
            // element.
            return new Pair<>(channel, unitSize);
        }

        // Only a null reply or one without the "0\nOK\n" status gives a null Pair.
        return null;
    }
    public void sendRequest(String keyFileName) {
        URL url = ApiUrls.unitSizeUrl(context, keyFileName);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
