package com.mibetro.midrive.base.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One account notification as sent by the cloud (list APIs and push content). status 1 is unread,
 * 2 is read. body is a JSON string whose shape depends on type; the parsed form is kept in
 * notifyMsgHandler.
 */
public class NotifyMsg {

    private Long id;
    private Long userId;
    private int type;
    private String body;
    private int status;
    private Long createTimeStamp;
    private Integer deviceType;
    private Integer deviceModule;

    @JSONField(serialize = false, deserialize = false)
    private transient NotifyMsgHandler notifyMsgHandler;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getDeviceModule() {
        return deviceModule;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    @JSONField(serialize = false, deserialize = false)
    public NotifyMsgHandler getNotifyMsgHandler() {
        return notifyMsgHandler;
    }

    /**
     * Stores the parsed handler and hands this message to it.
     */
    @JSONField(serialize = false, deserialize = false)
    public void setNotifyMsgHandler(NotifyMsgHandler notifyMsgHandler) {
        this.notifyMsgHandler = notifyMsgHandler;
        if (notifyMsgHandler != null) {
            notifyMsgHandler.setNotifyMsg(this);
        }
    }
}
