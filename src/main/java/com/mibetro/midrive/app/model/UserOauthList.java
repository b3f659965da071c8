/*
 * Holds the account's identities: two plain strings plus a list of OauthListBean entries. Each
 * entry names a channel type, the user id on that channel and a nickname. Nothing is validated or
 * derived; the class only stores what is set.
 */
package com.mibetro.midrive.app.model;

import java.util.List;

/**
 * The user's login identities: email, mobile and linked third-party accounts.
 */
public class UserOauthList {

    private String email;
    private String mobile;
    /**
     * Can be null when no list was set, so code that iterates it needs its own null check.
     */
    private List<OauthListBean> oauthList;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public List<OauthListBean> getOauthList() {
        return oauthList;
    }

    public void setOauthList(List<OauthListBean> oauthList) {
        this.oauthList = oauthList;
    }

    /**
     * One linked third-party account.
     */
    public static class OauthListBean {

        /**
         * Channel type is free text, not an enum, so unknown values pass through unchanged.
         */
        private String channelType;
        /**
         * channelUserId, not the nickname, is the value that identifies the account on its
         * channel.
         */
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

}
