/*
 * Requests one page of feeds from getFeedForUserCreated and maps resultBodyObject to a FeedStream
 * with fastjson. Each call builds a fresh TokenRequestBody and posts it with this object as the
 * listener.
 */
package feed;

import android.content.Context;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.FeedStream;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class UserFeedList extends JsonResponseListener<FeedStream> {

    /**
     * Sent as size on every loadUserFeeds request.
     */
    public static final int PAGE_SIZE = 10;

    @Override
    public FeedStream parseResponse(JSONObject obj) {
        return JSON.parseObject(obj.optString("resultBodyObject"), FeedStream.class);
    }

    /**
     * The body carries no user or feed id, only size and, when given, lastCreateTs. A null
     * lastCreateTs omits that key instead of sending a null value.
     */
    public void loadUserFeeds(Long lastCreateTs) {
        // pager request
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        if (lastCreateTs != null) {
            tokenRequestBody.addParam("lastCreateTs", lastCreateTs);
        }
        tokenRequestBody.addParam("size", PAGE_SIZE);

        getHttpService().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/getFeedForUserCreated",
                tokenRequestBody.toString(), this);
    }

    public UserFeedList(Context context, ResultCallback<FeedStream> callback) {
        super(context, callback);
    }
}
