package com.mibetro.midrive.app.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.notify.NotifySystemMsgBody;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.RouteNavigator;

/**
 * System notice (triggerType 1) that the user earned a medal. url is the medal picture shown in
 * the medal dialog; the "see" action opens the user's medal list.
 */
public class NotifyMedalBody extends NotifySystemMsgBody {

    public Long medalId;
    public String message;
    public String url;

    public String getUrl() {
        return url;
    }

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
        return TextUtils.isEmpty(message) ? "" : message;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.system_notify);
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        handleOnClick(activity);
    }

    /**
     * Opens the logged-in user's medal list; does nothing when nobody is logged in.
     */
    @Override
    public void handleOnClick(Context context) {
        UserToken token = LoginManager2.getInstance().getUserToken();
        if (token == null || token.userID == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("userId", token.userID);
        RouteNavigator.navigateToWithContext("/app_second/medal", context, bundle);
    }
}
