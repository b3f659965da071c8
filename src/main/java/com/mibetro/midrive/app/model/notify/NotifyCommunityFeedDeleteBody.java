/*
 * Shows a community feed deletion notice as a system notification that cannot be clicked. The
 * title is the shared system-notify string, the message is the server text or an empty string, and
 * both click handlers do nothing.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyCommunityFeedDeleteBody extends NotifySystemMsgBody {
    public String message;

    @Override
    public boolean canClick() {
        return false;
    }

    @Override
    public String getActionName(Context context) {
        return null;
    }

    @Override
    public String getMessage(Context context) {
        // Maps a null or empty message to an empty string, so this method never returns null.
        return TextUtils.isEmpty(message) ? "" : message;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.system_notify);
    }

    @Override
    public void handleOnClick(CustomActivity context, View view) {

    }

    @Override
    public void handleOnClick(Context context) {

    }
}
