/*
 * Base for system notifications. It holds the triggerType and createTime fields that subclasses
 * read, gives an empty setNotifyMsg, and leaves canResolve to NotifyMsgResolver.isResolvable.
 */
package com.mibetro.midrive.app.model.notify;

import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.model.NotifyMsgResolver;

public abstract class NotifySystemMsgBody implements NotifyMsgHandler{

    /**
     * Known triggerType values. The report body checks the literals 5 and 6, which match the two
     * report constants here.
     */
    public static final int MEDAL = 1;
    public static final int COMMUNITY_FEED_SELECTION = 2;
    public static final int COMMUNITY_REPLY_DELETE = 3;
    public static final int COMMUNITY_FEED_DELETE = 4;
    public static final int COMMUNITY_FEED_REPORT_SUCCESS = 5;
    public static final int COMMUNITY_FEED_REPORT_FAIL = 6;

    public Integer triggerType;
    public Long createTime;

    @Override
    public void setNotifyMsg(NotifyMsg msg) {

    }

    @Override
    public boolean canResolve() {
        // Passes this instance to NotifyMsgResolver, so the subclass type decides resolvability
        // there.
        return NotifyMsgResolver.isResolvable(this);
    }
}
