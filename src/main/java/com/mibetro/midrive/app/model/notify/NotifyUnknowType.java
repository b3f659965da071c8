/*
 * Handles notifications whose type the app cannot interpret. It shows fixed "unknown type" title
 * and content strings and an update-app action. Either click path opens a dialog that offers to
 * update the app, and confirming starts UpgradeActivity. Resolvability is delegated to
 * NotifyMsgResolver.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.upgrade.UpgradeActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.model.NotifyMsgResolver;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;

public class NotifyUnknowType implements NotifyMsgHandler {

    /**
     * Builds a new ActionDialog on every click. Cancel gets a null listener, and context is final
     * so the anonymous confirm listener can capture it.
     */
    private void showUpdateDialog(final Context context) {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessage(context.getString(R.string.notify_update_app));
        dialog.setLeftButton(context.getString(R.string.cancel), null);
        dialog.setRightButton(context.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.startActivity(context, UpgradeActivity.class, null);
            }
        });
        dialog.show();
    }

    @Override
    public void setNotifyMsg(NotifyMsg msg) {

    }

    @Override
    public boolean canResolve() {
        return NotifyMsgResolver.isResolvable(this);
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        // The activity is passed as the dialog's Context; the view argument is unused.
        showUpdateDialog(activity);
    }

    @Override
    public void handleOnClick(Context context) {
        // Uses the same dialog path as the activity overload, with the given Context as the
        // dialog's host.
        showUpdateDialog(context);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_unknow_type);
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_msg_action_update_app);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.notify_unknow_content);
    }
}
