/*
 * Wraps the overview list of the notification center. Each NotifyOverView pairs a type code with
 * an unread count and the latest NotifyMsg of that type.
 */
package com.mibetro.midrive.app.model;

import com.mibetro.midrive.base.model.NotifyMsg;
import java.util.List;

/**
 * Notification center overview: one entry per notification type.
 */
public class NotifyOverViewWrap {

    private List<NotifyOverView> result;

    public List<NotifyOverView> getResult() {
        return result;
    }

    public void setResult(List<NotifyOverView> result) {
        this.result = result;
    }

    /**
     * One notification category: its type, unread count and latest message.
     */
    public static class NotifyOverView {

        /**
         * A primitive int, so an entry without a type reads as 0.
         */
        private int type;
        /**
         * Boxed and possibly null when no count is given; check it before comparing with 0.
         */
        private Integer unreadCount;
        /**
         * Latest message of this type; may be null when the type has none.
         */
        private NotifyMsg msg;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Integer getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(Integer unreadCount) {
            this.unreadCount = unreadCount;
        }

        public NotifyMsg getMsg() {
            return msg;
        }

        public void setMsg(NotifyMsg msg) {
            this.msg = msg;
        }
    }

}
