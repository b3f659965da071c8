package com.mibetro.midrive.app.model;

import com.mibetro.midrive.base.model.NotifyMsg;
import java.util.List;

/**
 * One page of account notifications (V4 list APIs).
 */
public class NotifyMsgWrap {

    private List<NotifyMsg> list;

    public List<NotifyMsg> getList() {
        return list;
    }

    public void setList(List<NotifyMsg> list) {
        this.list = list;
    }
}
