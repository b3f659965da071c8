/*
 * Fetches picture lists for several feeds in one GET request and parses resultBodyObject as a JSON
 * array of FeedPic.
 */
package feed;

import android.content.Context;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.FeedPic;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.JsonResponseListener;

import java.util.List;

import org.json.JSONObject;

public class UserPicList extends JsonResponseListener<List<FeedPic>> {

    @Override
    public List<FeedPic> parseResponse(JSONObject obj) {
        return JSON.parseArray(obj.optString("resultBodyObject"), FeedPic.class);
    }

    public void loadUserPics(List<String> feedIds) {
        StringBuilder sb = new StringBuilder();

        // Joins the ids with & into one path segment, with no separator before the first: ids a,
        // b, c give .../getUserPicListPublic/a&b&c. An empty list leaves the URL ending in a
        // slash.
        for (int i = 0; i < feedIds.size(); i++) {
            sb.append(i == 0 ? "" : "&");
            sb.append(feedIds.get(i));
        }

        String feedPicUrl = AppConfigManager.getInstance().getHost() + "/UserFeedApi/getUserPicListPublic/" + sb.toString();

        getHttpService().get(feedPicUrl, this, false, true);
    }

    public UserPicList(Context context, ResultCallback<List<FeedPic>> callback) {
        super(context, callback);
    }
}
