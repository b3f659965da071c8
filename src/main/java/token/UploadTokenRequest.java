/*
 * Requests the storage name and upload token for one file of a post. Each request method starts
 * from deviceBody, adds the fields of its own kind of file, and posts the body to the configured
 * host plus its own path, with this object as the response listener. parseResponse turns the
 * reply's resultBodyObject into a QiniuUploadToken, which the base class passes on to the callback
 * given to the constructor. One instance can send any of the four requests.
 */
package token;

import android.content.Context;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.QiniuUploadToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

/**
 * Asks the cloud for the storage name and upload token of one file of a post: a picture, a video,
 * or the video's thumbnail or rs (GPS) file. The rs and thumbnail requests name the video file
 * (videoKey) they belong to. Codes 503002/503003 (resource limit) and 503005 (blacklist) come back
 * through the callback's onError.
 */
public class UploadTokenRequest extends JsonResponseListener<QiniuUploadToken> {

    /**
     * The callback gets the parsed token or the error code of each request sent through this
     * object.
     */
    public UploadTokenRequest(Context context, ResultCallback<QiniuUploadToken> callback) {
        super(context, callback);
    }

    /**
     * A picture is one moment, so it carries a single createTime where a video carries a start and
     * an end time.
     */
    public void requestPictureToken(Integer deviceType, Integer deviceModule, Long deviceChannel, String deviceId,
                                    String lat, String lng, String poi, Long createTime, String localName) {
        TokenRequestBody body = deviceBody(deviceType, deviceModule, deviceChannel, deviceId, lat, lng);
        body.addParam("poi", poi);
        body.addParam("createTime", createTime);
        body.addParam("localName", localName);
        post("/UserFeedApi/getPicUploadToken", body);
    }

    /**
     * hevc, width and height describe how the video is encoded; each value may be null like the
     * device and place fields.
     */
    public void requestVideoToken(Integer deviceType, Integer deviceModule, Long deviceChannel, String deviceId,
                                  String lat, String lng, String poi, Long startTime, Long endTime, String localName,
                                  Boolean hevc, Integer width, Integer height) {
        TokenRequestBody body = deviceBody(deviceType, deviceModule, deviceChannel, deviceId, lat, lng);
        body.addParam("poi", poi);
        body.addParam("startTime", startTime);
        body.addParam("endTime", endTime);
        body.addParam("localName", localName);
        body.addParam("hevc", hevc);
        body.addParam("width", width);
        body.addParam("height", height);
        post("/UserFeedApi/getVideoUploadToken", body);
    }

    /**
     * Sends the same fields as the rs request, the video's startTime, the file's localName and the
     * owning videoKey, to the thumbnail path.
     */
    public void requestThumbToken(Integer deviceType, Integer deviceModule, Long deviceChannel, String deviceId,
                                  String lat, String lng, Long startTime, String localName, String videoKey) {
        TokenRequestBody body = deviceBody(deviceType, deviceModule, deviceChannel, deviceId, lat, lng);
        body.addParam("startTime", startTime);
        body.addParam("localName", localName);
        body.addParam("videoKey", videoKey);
        post("/UserFeedApi/getVideoThumbUploadToken", body);
    }

    /**
     * Sends the same fields as the thumbnail request to the rs path.
     */
    public void requestRsToken(Integer deviceType, Integer deviceModule, Long deviceChannel, String deviceId,
                               String lat, String lng, Long startTime, String localName, String videoKey) {
        TokenRequestBody body = deviceBody(deviceType, deviceModule, deviceChannel, deviceId, lat, lng);
        body.addParam("startTime", startTime);
        body.addParam("localName", localName);
        body.addParam("videoKey", videoKey);
        post("/UserFeedApi/getVideoRsUploadToken", body);
    }

    /** The fields every request carries: the recording device and the place, either may be null. */
    private TokenRequestBody deviceBody(Integer deviceType, Integer deviceModule, Long deviceChannel, String deviceId,
                                        String lat, String lng) {
        // context comes from the base class, set by the constructor.
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("deviceType", deviceType);
        body.addParam("deviceModule", deviceModule);
        body.addParam("deviceChannel", deviceChannel);
        body.addParam("deviceId", deviceId);
        body.addParam("coordinatesLat", lat);
        body.addParam("coordinatesLng", lng);
        return body;
    }

    private void post(String path, TokenRequestBody body) {
        // The host is read on every call, so a host changed in AppConfigManager applies to the
        // next request; the body goes out as its string form.
        getHttpService().post(AppConfigManager.getInstance().getHost() + path, body.toString(), this);
    }

    @Override
    public QiniuUploadToken parseResponse(JSONObject obj) {
        // resultBodyObject holds objectId, fileName and uploadToken.
        return JSON.parseObject(obj.optString("resultBodyObject"), QiniuUploadToken.class);
    }
}
