/*
 * Turns a pushed NotifyMsg into a typed notification body. parseHandler accepts only messages of
 * type 6 and hands them to parseBody. parseBody reads the numeric triggerType from the JSON body
 * with org.json, then lets fastjson map the whole body onto the model class for that code. An
 * empty body, a body that fails that first parse, or an unknown code all give null. A recognized
 * body gets the API version as its plugin and a link back to the source message.
 */
package com.mibetro.calverel.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.notify.NotifyDetectPeopleStartMsg;
import com.mibetro.calverel.model.notify.NotifyDetectPeopleUploadMsg;
import com.mibetro.calverel.model.notify.NotifyFenceMsg;
import com.mibetro.calverel.model.notify.NotifyHighTemperatureMsg;
import com.mibetro.calverel.model.notify.NotifyLowPower;
import com.mibetro.calverel.model.notify.NotifyMsgBody;
import com.mibetro.calverel.model.notify.NotifyParkTimeoutMsg;
import com.mibetro.calverel.model.notify.NotifyParkVideoStartMsg;
import com.mibetro.calverel.model.notify.NotifyParkVideoUploadMsg;
import com.mibetro.calverel.model.notify.NotifyRemotePhotoUploadMsg;
import com.mibetro.calverel.model.notify.NotifyRemoteVideoUploadMsg;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMsgParser {

    private static final int DEFAULT_TYPE = 1;

    private static final int TYPE_TRIGGER = 6;

    /**
     * Returns null for any type other than TYPE_TRIGGER; a NotifyMsgBody result is returned in its
     * NotifyMsgHandler form.
     */
    public static NotifyMsgHandler parseHandler(NotifyMsg notifyMsg, String apiVersion) {
        int type = notifyMsg.getType();
        if (type != TYPE_TRIGGER){
            return null;
        }
        return parseBody(notifyMsg, apiVersion);
    }

    public static NotifyMsgBody parseBody(NotifyMsg notifyMsg, String apiVersion) {
        if (TextUtils.isEmpty(notifyMsg.getBody())) {
            return null;
        }
        String body = notifyMsg.getBody();

        // -1 matches no case, so a missing field or malformed JSON falls through to default and
        // the method returns null.
        int triggerType = -1;
        try {
            triggerType = new JSONObject(body).optInt("triggerType", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NotifyMsgBody returnVal = null;
        // Each code maps to exactly one model class; for example, a body with triggerType 2003 is
        // parsed into NotifyHighTemperatureMsg.
        switch (triggerType) {
            case 2001:
                // 停车录像启动
                returnVal = JSON.parseObject(body, NotifyParkVideoStartMsg.class);
                break;
            case 2002:
                // 围栏触发
                returnVal = JSON.parseObject(body, NotifyFenceMsg.class);
                break;
            case 2003:
                // 高温预警
                returnVal = JSON.parseObject(body, NotifyHighTemperatureMsg.class);
                break;
            case 2004:
                // 低压触发
                returnVal = JSON.parseObject(body, NotifyLowPower.class);
                break;
            case 2005:
                // 移动侦测触发事件
                returnVal = JSON.parseObject(body, NotifyDetectPeopleStartMsg.class);
                break;
            case 2006:
                returnVal = JSON.parseObject(body, NotifyParkTimeoutMsg.class);
                break;
            case 2901:
                // 停车录像文件上传信息
                returnVal = JSON.parseObject(body, NotifyParkVideoUploadMsg.class);
                break;
            case 2902:
                // 远程监控视频文件上传信息
                returnVal = JSON.parseObject(body, NotifyRemoteVideoUploadMsg.class);
                break;
            case 2903:
                // 远程监控图片文件上传信息
                returnVal = JSON.parseObject(body, NotifyRemotePhotoUploadMsg.class);
                break;
            case 2904:
                // 移动侦测文件上传信息
                returnVal = JSON.parseObject(body, NotifyDetectPeopleUploadMsg.class);
                break;
            default:
                break;
        }
        // The apiVersion passed in is stored as the body's plugin, and the original message is
        // attached, so whoever receives the body can reach both.
        if (null != returnVal) {
            returnVal.setPlugin(apiVersion);
            returnVal.setNotifyMsg(notifyMsg);
        }
        return returnVal;
    }
}
