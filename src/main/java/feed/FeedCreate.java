/*
 * Builds and posts requests that publish a feed entry, with pictures or with a video, to the same
 * createFeed endpoint under the configured host. Each method fills a TokenRequestBody built from
 * the inherited context, serializes it to a string and hands it to the HTTP service with this
 * object as the response listener. parseResponse reads the resultBodyObject string from the reply
 * and maps it to a Feed with fastjson.
 */
package feed;

import android.content.Context;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import java.util.List;

import org.json.JSONObject;

public class FeedCreate extends JsonResponseListener<Feed> {

    /**
     * Tags are added only when the list is non-null and non-empty, so an empty list sends no tags
     * key at all. picIdList is always sent: a call with no picIds gives an empty array, and picIds
     * "p1", "p2" give ["p1","p2"].
     */
    public void createFeed(String lat, String lng, String poi, String text, List<String> tags, String ... picIds) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("open", true);
        tokenRequestBody.addParam("text", text);
        if (tags != null && tags.size() > 0) {
            JSONArray tagArray = new JSONArray();
            for (String tag : tags) {
                tagArray.add(tag);
            }
            tokenRequestBody.addParam("tags", tagArray);
        }
        JSONArray pics = new JSONArray();
        if (picIds != null) {
            for (String picId : picIds) {
                pics.add(picId);
            }
        }
        tokenRequestBody.addParam("picIdList", pics);
        tokenRequestBody.addParam("coordinatesLat", lat);
        tokenRequestBody.addParam("coordinatesLng", lng);
        tokenRequestBody.addParam("poi", poi);
        getHttpService().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/createFeed", tokenRequestBody.toString(), this);
    }

    /**
     * Same body as createFeed, except picIdList is replaced by videoId, videoKey and playbackRate,
     * with speed sent as the float it was given.
     */
    public void createVideoFeed(String lat, String lng, String poi, String text, List<String> tags, String videoId, String videoKey, float speed) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("open", true);
        tokenRequestBody.addParam("text", text);
        if (tags != null && tags.size() > 0) {
            JSONArray tagArray = new JSONArray();
            for (String tag : tags) {
                tagArray.add(tag);
            }
            tokenRequestBody.addParam("tags", tagArray);
        }
        tokenRequestBody.addParam("videoId", videoId);
        tokenRequestBody.addParam("videoKey", videoKey);
        tokenRequestBody.addParam("coordinatesLat", lat);
        tokenRequestBody.addParam("coordinatesLng", lng);
        tokenRequestBody.addParam("poi", poi);
        tokenRequestBody.addParam("playbackRate", speed);
        getHttpService().post(AppConfigManager.getInstance().getHost() + "/UserFeedApi/createFeed", tokenRequestBody.toString(), this);
    }

    public FeedCreate(Context context, ResultCallback<Feed> callback) {
        super(context, callback);
    }

    @Override
    public Feed parseResponse(JSONObject obj) {
        return JSON.parseObject(obj.optString("resultBodyObject"), Feed.class);
    }
}
