/*
 * Callbacks through which the notification center view receives NotifyOverView lists, either as
 * the initial set or as further items, or receives a failure.
 */
package com.mibetro.midrive.app.mine.notifymsg.center;

import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.base.ui.mvp.MvpView;

import java.util.List;

public interface NotifyCenterView extends MvpView {
    void showOverviews(List<NotifyOverViewWrap.NotifyOverView> items);
    void showMoreOverviews(List<NotifyOverViewWrap.NotifyOverView> items);
    void showError(Throwable throwable);
}
