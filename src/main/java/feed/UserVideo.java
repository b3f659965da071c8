/*
 * Fetches a video's public details with a GET request and maps resultBodyObject to a FeedVideo
 * with fastjson.
 */
package feed;

import android.content.Context;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.FeedVideo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class UserVideo extends JsonResponseListener<FeedVideo> {

    @Override
    public FeedVideo parseResponse(JSONObject obj) {
        return JSON.parseObject(obj.optString("resultBodyObject"), FeedVideo.class);
    }

    public void loadUserVideo(String videoId) {
        AppConfigs.Interfaces interfaces = AppConfigManager.getInstance().getAppConfigs().interfaces;
        // videoId is concatenated into the path, so v1 gives .../getUserVideoPublic/v1 and null
        // gives a path ending in null.
        String url = AppConfigManager.getInstance().getHost() + "/UserFeedApi/getUserVideoPublic/" + videoId;

        getHttpService().get(url, this, false, true);
    }

    public UserVideo(Context context, ResultCallback<FeedVideo> callback) {
        super(context, callback);
    }
}
