/*
 * Fetches the ADAS attribute data from the device and parses the reply into a HisiAdasAttr with
 * fastjson; fetchAdasAttr sends the command built by HisiCommands through the inherited request
 * method.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiAdasAttr;

public class AdasAttrQuery extends HisiRequestBase<HisiAdasAttr> {
    public AdasAttrQuery(Context context, ResultCallback<HisiAdasAttr> callback) {
        super(context, callback);
    }

    @Override
    public HisiAdasAttr parseResult(String s) {
        // An empty or null body gives null before fastjson is called; any other text is parsed as
        // it stands.
        if (TextUtils.isEmpty(s)){
            return null;
        }
        return JSON.parseObject(s, HisiAdasAttr.class);
    }
    public void fetchAdasAttr(){
        request(HisiCommands.getAdasAttr(context));
    }
}
