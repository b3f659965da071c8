/*
 * Holds one page of notifications as a list of NotifyMsg.
 */
package com.mibetro.midrive.app.model;

import com.mibetro.midrive.base.model.NotifyMsg;
import java.util.List;

/**
 * One page of account notifications (older list API).
 */
public class NotifyPage {

    /**
     * Null when the reply has no list.
     */
    private List<NotifyMsg> notifyMsgList;

    public List<NotifyMsg> getNotifyMsgList() {
        return notifyMsgList;
    }

    public void setNotifyMsgList(List<NotifyMsg> notifyMsgList) {
        this.notifyMsgList = notifyMsgList;
    }
}
