/*
 * Fetches the device's GPS file list. loadFileList requests the URL from
 * ApiUrls.getGpsFileListUrl, and parseResponse reads the JSON reply's Result array into
 * HisiGpsFileNode items inside a HisiGpsFileNodeList.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.model.hisi.HisiGpsFileNode;
import com.mibetro.calverel.model.hisi.HisiGpsFileNodeList;
import callback.ResultCallback;

import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardGpsFileListRequest extends ApiRequest<HisiGpsFileNodeList> {

    public CardGpsFileListRequest(Context context, ResultCallback<HisiGpsFileNodeList> listener) {
        super(context, listener);
    }

    @Override
    public HisiGpsFileNodeList parseResponse(String response) {

        // Empty text returns null, so the listener receives null rather than an error.
        if (TextUtils.isEmpty(response))
            return null;
        try {
            JSONObject obj = new JSONObject(response);
            // If fastjson returns null here, for example when there is no Result key, the wrapper
            // is still returned, only without setList being called.
            List<HisiGpsFileNode> hisiGpsFileNodeList = JSON.parseArray(obj.optString("Result", null), HisiGpsFileNode.class);
            HisiGpsFileNodeList r = new HisiGpsFileNodeList();
            if (hisiGpsFileNodeList != null) {
                r.setList(hisiGpsFileNodeList);
            }
            return r;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void loadFileList() {
        URL uri = ApiUrls.getGpsFileListUrl(context);
        getService().getWithFlags(uri != null ? uri.toString() : "", this, false, false, false);
    }
}
