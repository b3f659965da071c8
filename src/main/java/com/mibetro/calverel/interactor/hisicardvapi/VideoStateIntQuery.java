/*
 * Fetches the video state from the device and returns the numeric state field of the JSON reply.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.constants.HisiCommands;

import org.json.JSONObject;

public class VideoStateIntQuery extends HisiRequestBase<Integer> {
    public VideoStateIntQuery(Context context, ResultCallback<Integer> callback) {
        super(context, callback);
    }

    @Override
    public Integer parseResult(String s) {
        if(!TextUtils.isEmpty(s)){
            try {
                // optString turns both {"state":2} and {"state":"2"} into "2", which gives 2; a
                // missing key gives "", whose parse fails and is caught below.
                return Integer.parseInt(new JSONObject(s).optString("state"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // -1 stands for empty text, invalid JSON, or a missing or non-numeric state.
        return -1;
    }

    public void fetchVideoState(){
        request(HisiCommands.getVideoState(context));
    }
}
