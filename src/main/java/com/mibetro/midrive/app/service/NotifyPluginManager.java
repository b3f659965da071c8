/*
 * Turns raw NotifyMsg objects into typed NotifyMsgHandler objects. convertMessage picks a path by
 * message type: system messages are parsed here by their "triggerType", SIM messages go to the
 * platform plugins and then to convertSimMessage, some types go only to the plugins, and community
 * messages are parsed directly. The plugin list is copied once from MiDrive when the instance is
 * built. A missing or unresolvable result becomes NotifyUnknowType and is also stored back on the
 * message.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.NotifyMedalBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityFeedDeleteBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityMsgBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityReplyDeleteBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityReportBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunitySelectionBody;
import com.mibetro.midrive.app.model.notify.NotifySystemMsgBody;
import com.mibetro.midrive.app.model.notify.NotifySystemMsgOldBody;
import com.mibetro.midrive.app.model.notify.NotifyUnknowType;
import com.mibetro.midrive.app.model.notify.sim.NotifyExpiring;
import com.mibetro.midrive.app.model.notify.sim.NotifyFirstIntoNet;
import com.mibetro.midrive.app.model.notify.sim.NotifyGotPay;
import com.mibetro.midrive.app.model.notify.sim.NotifyOver;
import com.mibetro.midrive.app.model.notify.sim.NotifyRestore;
import com.mibetro.midrive.app.model.notify.sim.NotifySIMMsgBody;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.service.IPlatformPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyPluginManager {

    private Context context;
    private static NotifyPluginManager sInstance;
    private final List<IPlatformPlugin> plugins = new ArrayList<>();

    public NotifyPluginManager(Context context) {
        // Only the application context is kept, because the instance is cached in a static field.
        this.context = context.getApplicationContext();
        Map<String, IPlatformPlugin> platformPluginMap = MiDrive.getFromContext(this.context).getPlatformPlugins();
        if (platformPluginMap != null && platformPluginMap.size() > 0) {
            // The map's value order becomes the order in which plugins are asked in
            // convertMessage, so the first plugin that returns a handler wins.
            plugins.addAll(platformPluginMap.values());
        }
    }

    /**
     * Built lazily on the first call; later calls ignore their context argument. There is no
     * synchronization.
     */
    public static NotifyPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotifyPluginManager(context);
        }
        return sInstance;
    }

    /**
     * Reads "triggerType" with org.json before choosing a class; if the body does not parse, type
     * stays -1 and the default class is used. For example, {"triggerType":6} is parsed as
     * NotifyCommunityReportBody, the same as 5.
     */
    public static NotifyMsgHandler parseSystemMsgBody(String body) {
        NotifySystemMsgBody systemMsgBody;
        int type = -1;
        try {
            JSONObject jsonObject = new JSONObject(body);
            type = jsonObject.optInt("triggerType", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (type) {
            case 1:
                systemMsgBody = JSON.parseObject(body, NotifyMedalBody.class);
                break;
            case 2:
                systemMsgBody = JSON.parseObject(body, NotifyCommunitySelectionBody.class);
                break;
            case 3:
                systemMsgBody = JSON.parseObject(body, NotifyCommunityReplyDeleteBody.class);
                break;
            case 4:
                systemMsgBody = JSON.parseObject(body, NotifyCommunityFeedDeleteBody.class);
                break;
            case 5:
            case 6:
                systemMsgBody = JSON.parseObject(body, NotifyCommunityReportBody.class);
                break;
            default:
                systemMsgBody = JSON.parseObject(body, NotifySystemMsgOldBody.class);
                break;
        }
        return systemMsgBody;
    }

    public NotifyMsgHandler convertMessage(NotifyMsg msg) {
        NotifyMsgHandler msgHandler = null;
        // Types 2 and 9 both use parseSystemMsgBody; any type not listed leaves the handler null,
        // so it ends as NotifyUnknowType.
        switch (msg.getType()) {
            case 2:
                msgHandler = parseSystemMsgBody(msg.getBody());
                break;
            case 1:
                for (IPlatformPlugin plugin : plugins) {
                    msgHandler = plugin.convertNotifyMessage(context, msg);
                    if (msgHandler != null) {
                        break;
                    }
                }
                // Type 1 falls back to the local SIM parser only when no plugin returned a
                // handler.
                if (msgHandler == null) {
                    msgHandler = convertSimMessage(msg);
                }
                break;
            case 4:
            case 5:
            case 6:
                for (IPlatformPlugin plugin : plugins) {
                    msgHandler = plugin.convertNotifyMessage(context, msg);
                    if (msgHandler != null) {
                        break;
                    }
                }
                break;
            case 7:
                msgHandler = JSON.parseObject(msg.getBody(), NotifyCommunityMsgBody.class);
                break;
            case 9:
                msgHandler = parseSystemMsgBody(msg.getBody());
                break;
        }

        // A handler that parsed but cannot resolve is also replaced, so callers always get a
        // non-null handler.
        if (msgHandler == null || !msgHandler.canResolve()) {
            msgHandler = new NotifyUnknowType();
        }
        msg.setNotifyMsgHandler(msgHandler);
        return msgHandler;
    }

    /**
     * Handles only messages whose device type is 43, choosing a class by the body's "type". Any
     * other device type, or a type outside 4, 8, 9, 10 and 11, returns null.
     */
    public NotifySIMMsgBody convertSimMessage(NotifyMsg msg) {
        NotifySIMMsgBody msgBody = null;
        String body = msg.getBody();
        int type = -1;
        try {
            JSONObject jsonObject = new JSONObject(body);
            type = jsonObject.optInt("type", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The null check comes first because comparing the boxed value with 43 unboxes it.
        if (null != msg.getDeviceType() && msg.getDeviceType() == 43) {
            switch (type) {
                case 10:
                    msgBody = JSON.parseObject(body, NotifyOver.class);
                    break;
                case 11:
                    msgBody = JSON.parseObject(body, NotifyExpiring.class);
                    break;
                case 4:
                    msgBody = JSON.parseObject(body, NotifyFirstIntoNet.class);
                    break;
                case 8:
                    msgBody = JSON.parseObject(body, NotifyRestore.class);
                    break;
                case 9:
                    msgBody = JSON.parseObject(body, NotifyGotPay.class);
                    break;
            }
            // The device is looked up from the offline device data's module and type, matched with
            // contains and so with DeviceType's equality.
            if (msgBody != null && msgBody.offlineDeviceDTO != null) {
                DeviceType deviceType = new DeviceType();
                deviceType.setModule(msgBody.offlineDeviceDTO.module);
                deviceType.setType(msgBody.offlineDeviceDTO.type);
                // Attach the device from the first plugin that supports this device type
                for (IPlatformPlugin plugin : plugins) {
                    List<DeviceType> supportDeviceTypes = plugin.supportList();
                    if (supportDeviceTypes.contains(deviceType)) {
                        // With an empty deviceId the first matching plugin still ends the loop,
                        // but no device is attached.
                        if (!TextUtils.isEmpty(msgBody.offlineDeviceDTO.deviceId)) {
                            msgBody.setDevice(plugin.getDevice(msgBody.offlineDeviceDTO.deviceId));
                        }
                        break;
                    }
                }
            }
        }

        return msgBody;
    }

}
