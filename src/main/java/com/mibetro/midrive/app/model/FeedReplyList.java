package com.mibetro.midrive.app.model;

import java.util.List;

/**
 * One page of a feed's comments plus the feed's total comment count.
 */
public class FeedReplyList {

    private List<FeedReply> replyList;
    private Long replyCount;

    public List<FeedReply> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<FeedReply> replyList) {
        this.replyList = replyList;
    }

    public Long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Long replyCount) {
        this.replyCount = replyCount;
    }
}
