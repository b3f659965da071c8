package com.mibetro.midrive.base.model;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.base.ui.CustomActivity;

/**
 * Typed body of a NotifyMsg: gives the texts shown in lists, dialogs and pushes, and what a tap
 * does.
 */
public interface NotifyMsgHandler {

    /**
     * Gives the handler the message it was parsed from.
     */
    void setNotifyMsg(NotifyMsg msg);

    /**
     * Whether this app version can show the message; unresolvable ones are shown as "unknown".
     */
    default boolean canResolve() {
        return NotifyMsgResolver.isResolvable(this);
    }

    /**
     * Tap on the message inside a list or dialog.
     */
    void handleOnClick(CustomActivity activity, View view);

    /**
     * Tap coming from outside an activity view, e.g. a system notification.
     */
    void handleOnClick(Context context);

    boolean canClick();

    String getTitle(Context context);

    String getMessage(Context context);

    String getActionName(Context context);
}
