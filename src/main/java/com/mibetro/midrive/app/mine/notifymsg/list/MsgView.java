/*
 * Callbacks through which MsgPresenter delivers a first page, a further page, or a successful
 * mark-all-read to a screen.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.ui.mvp.MvpView;

import java.util.List;

public interface MsgView extends MvpView {
    void showFirstPage(List<NotifyMsg> messages);
    void showMorePage(List<NotifyMsg> messages);
    void onAllRead();
}
