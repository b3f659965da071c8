/*
 * Holds a community interaction notification and turns it into display text and a click route. The
 * triggerType value (1, 2 or 3, per the field's doc) selects the wording in getDetailContent,
 * getDetailDes, getSimpleMsg and getPushText; each returns an empty string for null or any other
 * value, and canResolve accepts only 1 to 3. getMessage puts the sender's nickname in front of
 * getSimpleMsg. Both click handlers open the feed detail route for feedInfo.feedId, so feedInfo
 * has to be set before any click.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.RouteNavigator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotifyCommunityMsgBody implements NotifyMsgHandler {
    /**
     * 触发类型：1 到 3
     */
    private Short triggerType;

    private FeedInfo feedInfo;
    private UserInfo userInfo;
    private ReplyInfo replyInfo;

    private Long sendUserId;
    private long actionTime;

    /**
     * Type 1 gives the fixed like string. Types 2 and 3 give the reply text, or an empty string
     * when replyInfo is absent; replyDetail itself can still be null.
     */
    public String getDetailContent(Context context){
        String des = "";
        if (triggerType != null && triggerType.shortValue() == 1) {
            des = context.getString(R.string.notify_community_msg_like);
        } else if (triggerType != null && triggerType.shortValue() == 2) {
            if (replyInfo != null)
                des = replyInfo.replyDetail;
        } else if (triggerType != null && triggerType.shortValue() == 3) {
            if (replyInfo != null)
                des = replyInfo.replyDetail;
        }
        return des;
    }

    /**
     * Builds the secondary line. Type 1 is the formatted time alone, while types 2 and 3 put the
     * reply or comment label before the time, joined by one space.
     */
    public String getDetailDes(Context context){
        String des = "";
        if (triggerType != null && triggerType.shortValue() == 1) {
            des = getTimeDes(context);
        } else if (triggerType != null && triggerType.shortValue() == 2) {
            des = context.getString(R.string.notify_community_msg_reply)+" "+getTimeDes(context);
        } else if (triggerType != null && triggerType.shortValue() == 3) {
            des = context.getString(R.string.notify_community_msg_comment)+" "+getTimeDes(context);
        }
        return des;
    }

    /**
     * The space is appended even without a nickname, so a message with no nickname and type 1
     * reads " " followed by the like string.
     */
    @Override
    public String getMessage(Context context) {
        String msg = getSimpleMsg(context);
        StringBuilder sb = new StringBuilder();
        sb.append(userInfo != null && !TextUtils.isEmpty(userInfo.nickName) ? userInfo.nickName : "")
                .append(" ").append(msg);
        return sb.toString();
    }

    /**
     * Push wording, where types 2 and 3 share the same comment string, whereas getSimpleMsg tells
     * reply apart from comment.
     */
    public String getPushText(Context context){
        String des = "";
        if (triggerType != null && triggerType.shortValue() == 1) {
            des = context.getString(R.string.push_community_msg_like);
        } else if (triggerType != null && triggerType.shortValue() == 2) {
            des = context.getString(R.string.push_community_msg_comment);
        } else if (triggerType != null && triggerType.shortValue() == 3) {
            des = context.getString(R.string.push_community_msg_comment);
        }
        return des;
    }

    public String getSimpleMsg(Context context){
        String msg = "";
        if (triggerType != null && triggerType.shortValue() == 1) {
            msg = context.getString(R.string.notify_community_msg_like);
        } else if (triggerType != null && triggerType.shortValue() == 2) {
            msg = context.getString(R.string.notify_community_msg_reply);
        } else if (triggerType != null && triggerType.shortValue() == 3) {
            msg = context.getString(R.string.notify_community_msg_comment);
        }
        return msg;
    }

    /**
     * Treats actionTime as epoch milliseconds and formats it with a pattern read from resources in
     * the English locale; an actionTime that was never set stays 0 and formats as the epoch start.
     */
    public String getTimeDes(Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.my_zone_comment_month_format), Locale.ENGLISH);
        Date time = new Date(actionTime);
        return sdf.format(time);
    }

    @Override
    public void setNotifyMsg(NotifyMsg msg) {

    }

    @Override
    public boolean canResolve() {
        // The null test runs first, so a missing type returns false and the Short is only unboxed
        // for the 1..3 range check.
        return triggerType != null && triggerType >= 1 && triggerType <= 3;
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        // Reads feedInfo.feedId with no null check, then sends the feed id, a delete permission
        // flag and a zero playback position to the feed detail route.
        Bundle param = new Bundle();
        param.putString("feed_id", feedInfo.feedId);
        param.putBoolean("can_delete", true);
        param.putLong("feed_video_play_pos", 0);
        RouteNavigator.navigateToWithBundle("/app_second/feed/detail", activity, param);
    }

    @Override
    public void handleOnClick(Context context) {
        // Sends the same bundle as the activity overload, but navigates through a plain Context.
        Bundle param = new Bundle();
        param.putString("feed_id", feedInfo.feedId);
        param.putBoolean("can_delete", true);
        param.putLong("feed_video_play_pos", 0);
        RouteNavigator.navigateToWithContext("/app_second/feed/detail", context, param);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getActionName(Context context) {
        return null;
    }

    @Override
    public String getTitle(Context context) {
        return "";
    }

    public Short getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(Short triggerType) {
        this.triggerType = triggerType;
    }

    public FeedInfo getFeedInfo() {
        return feedInfo;
    }

    public void setFeedInfo(FeedInfo feedInfo) {
        this.feedInfo = feedInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public ReplyInfo getReplyInfo() {
        return replyInfo;
    }

    public void setReplyInfo(ReplyInfo replyInfo) {
        this.replyInfo = replyInfo;
    }

    public Long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(Long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public long getActionTime() {
        return actionTime;
    }

    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }

    /**
     * Payload types with public fields; of these, only nickName, feedId and replyDetail are read
     * in this class.
     */
    public static class UserInfo {
        public Long userId;
        public String faceImageUrl;
        public String nickName;
    }

    public static class FeedInfo {
        public Integer fileType;
        public String feedId;
        public String mediaId;
        public String compressedUrl;
    }

    public static class ReplyInfo {
        public Long userId;
        public String replyId;
        public String replyDetail;
    }

}
