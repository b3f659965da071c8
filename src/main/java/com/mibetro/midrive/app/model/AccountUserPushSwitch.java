/*
 * Holds a user's push notification switches (the user id plus the reply, do-not-disturb and like
 * flags), each bound to a JSON key by its JsonFieldName annotation.
 */
package com.mibetro.midrive.app.model;

import json.JsonFieldName;

public class AccountUserPushSwitch {

    /**
     * Each annotation value equals its field name, so the JSON keys and the Java names stay the
     * same; renaming a field still leaves its key as written here.
     */
    @JsonFieldName("userId")
    private int userId;

    @JsonFieldName("replySwitch")
    private boolean replySwitch;

    @JsonFieldName("dontDisturbedSwitch")
    private boolean dontDisturbedSwitch;

    @JsonFieldName("likeSwitch")
    private boolean likeSwitch;

    public int getUserId() {
        return userId;
    }

    public boolean isDontDisturbedSwitch() {
        return dontDisturbedSwitch;
    }

    public boolean isLikeSwitch() {
        return likeSwitch;
    }

    public boolean isReplySwitch() {
        return replySwitch;
    }

    public void setDontDisturbedSwitch(boolean dontDisturbedSwitch) {
        this.dontDisturbedSwitch = dontDisturbedSwitch;
    }

    public void setLikeSwitch(boolean likeSwitch) {
        this.likeSwitch = likeSwitch;
    }

    public void setReplySwitch(boolean replySwitch) {
        this.replySwitch = replySwitch;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
