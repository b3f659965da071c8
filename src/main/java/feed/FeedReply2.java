/*
 * Posts comments to the replyFeed endpoint, either on the feed itself or addressed to a user, and
 * reads a Boolean outcome from resultBodyObject. Both methods build a TokenRequestBody from the
 * inherited context and pass this object as the response listener.
 */
package feed;

import android.content.Context;

import callback.ResultCallback;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class FeedReply2 extends JsonResponseListener<Boolean> {

    @Override
    public Boolean parseResponse(JSONObject obj) {
        // A null reply gives false, as does a missing or non-boolean resultBodyObject.
        if (obj != null) {
            return obj.optBoolean("resultBodyObject");
        }
        return false;
    }

    public void replyFeed(String feedId, String text) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("text", text);
        tokenRequestBody.addParam("feedId", feedId);

        getHttpService().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/replyFeed",
                tokenRequestBody.toString(), this);
    }

    /**
     * Same request as replyFeed plus toUserId, and that key is the only difference between the
     * two.
     */
    public void replyToUser(String feedId, String text, Long userId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("text", text);
        tokenRequestBody.addParam("feedId", feedId);
        tokenRequestBody.addParam("toUserId", userId);

        getHttpService().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/replyFeed",
                tokenRequestBody.toString(), this);
    }

    public FeedReply2(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }
}
