/*
 * Asks the device for the wakeup video and returns only its file path, taken from the reply parsed
 * as WakeupVideo with fastjson.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.WakeupVideo;

public class WakeupVideoPathInteractor extends HisiRequestBase<String> {
    public WakeupVideoPathInteractor(Context context, ResultCallback<String> resultCallback) {
        super(context, resultCallback);
    }

    public void requestWakeupVideo() {
        request(HisiCommands.getWakeupVideoPath(context));
    }


    @Override
    public String parseResult(String body) {
        // A null or empty body returns null without parsing. Otherwise fastjson binds the body to
        // WakeupVideo, and every field except the file path is dropped. For example, a reply
        // carrying a filepath field yields just that path string.
        String result = null;
        if (TextUtils.isEmpty(body))
            return result;
        WakeupVideo wakeupVideo = JSON.parseObject(body, WakeupVideo.class);
        result = wakeupVideo.getFilepath();
        return result;
    }
}
