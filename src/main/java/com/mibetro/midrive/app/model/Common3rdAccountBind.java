/*
 * Plain holder for a bind reply: the channel that was bound, the user id within that channel, and
 * the nickname the channel reports. All three are strings, are null until set, and are stored
 * exactly as given.
 */
package com.mibetro.midrive.app.model;

/**
 * Result of binding a third-party account (google, facebook, ...) to the current user.
 */
public class Common3rdAccountBind {

    private String channelType;
    private String channelUserId;
    private String nickName;

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
