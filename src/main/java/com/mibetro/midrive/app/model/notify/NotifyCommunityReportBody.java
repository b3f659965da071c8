/*
 * Builds the outcome notice for a community report as a system notification that cannot be
 * clicked. When feedText is present, the message quotes a shortened form of it in a success or
 * failure template chosen by the inherited triggerType. Otherwise it falls back to the plain
 * message.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyCommunityReportBody extends NotifySystemMsgBody {
    public String message;
    public String feedId;
    public String feedText;

    @Override
    public boolean canClick() {
        return false;
    }

    @Override
    public String getActionName(Context context) {
        return "";
    }

    @Override
    public String getMessage(Context context) {
        String str = "";
        // With no feedText the raw message is used, or an empty string when that is also missing.
        if (TextUtils.isEmpty(feedText)) {
            str = TextUtils.isEmpty(message) ? "" : message;
        } else {
            String subFeedText;
            // Trims before measuring: a 20-character trimmed text becomes its first 12 characters
            // plus "...", and 12 or fewer characters stay whole.
            if (feedText.trim().length() > 12) {
                subFeedText = feedText.trim().substring(0, 12) + "...";
            } else {
                subFeedText = feedText.trim();
            }
            // Compares the Integer triggerType with 5 and 6 by unboxing it. Any other value with
            // feedText present ends in an empty string, and message is ignored in that case.
            if (triggerType == 5) {
                return context.getString(R.string.notify_community_report_success,subFeedText);
            } else if (triggerType == 6) {
                return context.getString(R.string.notify_community_report_fail,subFeedText);
            }
        }
        return str;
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
