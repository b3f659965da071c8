package com.mibetro.midrive.app.model;

/**
 * A comment on a feed. toUserId and receiver are set when it answers another comment; replyUser
 * is its author. createTime is epoch milliseconds.
 */
public class FeedReply {

    public String id;
    public String feedId;
    public String mediaId;
    public Long userId;
    public Long toUserId;
    public String text;
    public Long createTime;
    public ReplyUser replyUser;
    public ReplyUser receiver;

    public String getText() {
        return text;
    }

    /**
     * Author or addressee of a reply.
     */
    public static class ReplyUser {

        private Long userId;
        private String nickName;
        private String faceImageUrl;

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getFaceImageUrl() {
            return faceImageUrl;
        }

        public void setFaceImageUrl(String faceImageUrl) {
            this.faceImageUrl = faceImageUrl;
        }
    }

}
