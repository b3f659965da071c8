/*
 * System notification that carries its own title, message and detail URL. The plain getters and
 * the Context overloads return the same fields unchanged, and either click path opens detailUrl in
 * WebViewActivity under the "url" extra.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifySystemMsgOldBody extends NotifySystemMsgBody {
    private String title;
    private String message;
    private String detailUrl;

    /**
     * The no-argument getters and the Context overloads below return the same fields; none of them
     * substitutes a default for null.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    /**
     * Overrides the resolver-based check in the base class, so this body resolves whatever its
     * triggerType is.
     */
    @Override
    public boolean canResolve() {
        return true;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_msg_action_browser);
    }

    @Override
    public String getMessage(Context context) {
        return message;
    }

    @Override
    public String getTitle(Context context) {
        return title;
    }

    @Override
    public void handleOnClick(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", detailUrl);
        // Required because the Context may not be an Activity; the activity overload leaves it out
        // and launches from the current task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", detailUrl);
        activity.startActivity(intent);
    }

    @Override
    public boolean canClick() {
        return true;
    }
}
