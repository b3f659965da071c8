/*
 * Requests one page of comments for a feed from getReplyForFeed and parses the resultBodyObject
 * string as a JSON array of FeedComment with fastjson.
 */
package feed;

import android.content.Context;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.FeedComment;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import java.util.List;

import org.json.JSONObject;

public class FeedReplyList2 extends JsonResponseListener<List<FeedComment>> {

    /**
     * Sent as size on each loadReplies call, so changing it changes how many comments every
     * request asks for.
     */
    public static final int PAGE_SIZE = 5;

    @Override
    public List<FeedComment> parseResponse(JSONObject obj) {
        return JSON.parseArray(obj.optString("resultBodyObject"), FeedComment.class);
    }

    public void loadReplies(String feedId, Long lastCreateTs) {
        // pager request
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // A null lastCreateTs leaves the key out of the body entirely, so that request carries
        // only size and feedId.
        if (lastCreateTs != null) {
            tokenRequestBody.addParam("lastCreateTs", lastCreateTs);
        }
        tokenRequestBody.addParam("size", PAGE_SIZE);
        tokenRequestBody.addParam("feedId", feedId);

        getHttpService().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/getReplyForFeed",
                tokenRequestBody.toString(), this);
    }

    public FeedReplyList2(Context context, ResultCallback<List<FeedComment>> callback) {
        super(context, callback);
    }
}
