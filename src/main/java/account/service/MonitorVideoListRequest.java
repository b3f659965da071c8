/*
 * Loads the device monitor video list in pages of PAGE_SIZE, from the start or after a given
 * timestamp, and parses "resultBodyObject" with fastjson into ParkMonitorVideo objects. The two
 * load methods differ only in the "lastTs" parameter.
 */
package account.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.ParkMonitorVideo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.util.List;

import org.json.JSONObject;

public class MonitorVideoListRequest extends JsonResponseListener<List<ParkMonitorVideo>> {

    public  static final int PAGE_SIZE = 10;

    public MonitorVideoListRequest(Context context, ResultCallback<List<ParkMonitorVideo>> notify) {
        super(context, notify);
    }

    @Override
    public List<ParkMonitorVideo> parseResponse(JSONObject response) {
        // The list from parseArray is returned as is, with no empty-list substitution.
        return JSON.parseArray(response.optString("resultBodyObject"), ParkMonitorVideo.class);
    }

    /**
     * 获取Monitor Videos
     */
    public void loadMonitorVideos() {
        TokenRequestBody tokenBody = new TokenRequestBody(context);
        tokenBody.addParam("pageCount", PAGE_SIZE);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V3/getDeviceMonitorVideoList", tokenBody.toString(), this);
    }

    /**
     * 获取Monitor Videos
     */
    public void loadMonitorVideosAfter(long ts) {
        TokenRequestBody tokenBody = new TokenRequestBody(context);
        tokenBody.addParam("pageCount", PAGE_SIZE);
        // The caller passes the timestamp that marks where the previous page ended; leaving it
        // out, as loadMonitorVideos does, asks for the first page.
        tokenBody.addParam("lastTs", ts);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V3/getDeviceMonitorVideoList", tokenBody.toString(), this);
    }


}
