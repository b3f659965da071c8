/*
 * Reports that a video was played for a number of seconds. It posts the video id, the seconds and
 * three channel values from the application object to the videoPlayed endpoint.
 */
package feed;

import android.content.Context;

import callback.ResultCallback;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayedReport extends JsonResponseListener<Boolean> {
    public void reportVideoPlayed(String videoId, int sec) {
        // Uses a plain org.json object rather than a TokenRequestBody, so the body holds only the
        // five keys put here.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("videoId", videoId);
            requestBody.put("sec", sec);
            requestBody.put("deviceType", BaseApplication.fromContext(context).getChannelCategory());
            requestBody.put("deviceModule", BaseApplication.fromContext(context).getChannelSubcode());
            requestBody.put("deviceChannel", BaseApplication.fromContext(context).getChannelCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getHttpService().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/videoPlayed", requestBody.toString(), this);

    }

    public VideoPlayedReport(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject obj) {
        // Returns true for every reply object without reading it.
        return true;
    }
}
