/*
 * Shows a notice that a community feed was selected, as a clickable system notification with a
 * "see" action. The title is the shared system-notify string and the message is the server text or
 * an empty string. Only the activity click path opens the feed detail route for feedId.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.RouteNavigator;

public class NotifyCommunitySelectionBody extends NotifySystemMsgBody {
    public String message;
    public String feedId;

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notification_see);
    }

    @Override
    public String getMessage(Context context) {
        // Maps a null or empty message to an empty string.
        return TextUtils.isEmpty(message) ? "" : message;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.system_notify);
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        Bundle param = new Bundle();
        param.putString("feed_id", feedId);
        param.putBoolean("can_delete", true);
        param.putLong("feed_video_play_pos", 0);
        RouteNavigator.navigateToWithBundle("/app_second/feed/detail", activity, param);
    }

    @Override
    public void handleOnClick(Context context) {

    }
}
