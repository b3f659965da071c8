/*
 * Fetches a user's public info with a GET request and maps resultBodyObject to a Feed.FeedUserInfo
 * with fastjson.
 */
package feed;

import android.content.Context;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class UserInfo extends JsonResponseListener<Feed.FeedUserInfo> {
    @Override
    public Feed.FeedUserInfo parseResponse(JSONObject obj) {
        return JSON.parseObject(obj.optString("resultBodyObject"), Feed.FeedUserInfo.class);
    }

    public void loadUserInfo(Long userId) {
        // The id is concatenated into the path, so userId 42 gives .../getUserInfoPublic/42 and a
        // null userId gives a path ending in null.
        String requestUrl = AppConfigManager.getInstance().getHost() + "/UserFeedApi/getUserInfoPublic/" + userId;

        getHttpService().get(requestUrl, this, false, true);
    }

    public UserInfo(Context context, ResultCallback<Feed.FeedUserInfo> callback) {
        super(context, callback);
    }
}
