/*
 * Fetches a single monitor video by its id with a token body and parses "resultBodyObject" with
 * fastjson into a ParkMonitorVideo.
 */
package account.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.ParkMonitorVideo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class MonitorVideoRequest extends JsonResponseListener<ParkMonitorVideo> {

    public MonitorVideoRequest(Context context, ResultCallback<ParkMonitorVideo> notify) {
        super(context, notify);
    }

    @Override
    public ParkMonitorVideo parseResponse(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), ParkMonitorVideo.class);
    }

    /**
     * 获取Monitor Video By Id
     * @param videoId 视频 ID
     */
    public void getMonitorVideoById(String videoId) {
        TokenRequestBody tokenBody = new TokenRequestBody(context);
        // The id is passed to addParam exactly as given, with no check for null or empty.
        tokenBody.addParam("videoId", videoId);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V3/getDeviceMonitorVideoByVideoId", tokenBody.toString(), this);
    }


}
