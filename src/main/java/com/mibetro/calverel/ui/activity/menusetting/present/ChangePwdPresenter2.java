/*
 * Changes a password with two chained commands. submitPassword sends the new value through
 * ArgNonEmptyOkCommand, and only after that replies does verifyPassword send ApplyPasswordCommand,
 * whose Boolean goes to onPwdModified. The activity comes from activityRef, held by
 * BasePasswordPresenter, and is looked up again before each step.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.cardvapi.ApplyPasswordCommand;
import com.mibetro.calverel.interactor.cardvapi.ArgNonEmptyOkCommand;
import com.mibetro.calverel.ui.activity.menusetting.redesign.ChangePwdActivity;

public class ChangePwdPresenter2 extends BasePasswordPresenter {
    public ChangePwdPresenter2(ChangePwdActivity activity) {
        super(activity);
    }

    @Override
    public boolean isAvailable() {
        // Always true here, with no check.
        return true;
    }

    @Override
    public void submitPassword(final String newPwd) {
        final ChangePwdActivity activity = this.activityRef.get();
        // If the activity is no longer in activityRef, nothing is sent and no callback fires.
        if (activity == null) {
            return;
        }
        new ArgNonEmptyOkCommand(activity, new callback.ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // This runs on any response of the first command, whatever its Boolean. A failure
                // of either command ends in onModifyFailed.
                verifyPassword(newPwd);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                activity.onModifyFailed();
            }
        }).send(newPwd);
    }

    private void verifyPassword(final String newPwd) {
        final ChangePwdActivity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }

        new ApplyPasswordCommand(activity, new callback.ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.onPwdModified(response, newPwd);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                activity.onModifyFailed();
            }
        }).send();
    }


}
