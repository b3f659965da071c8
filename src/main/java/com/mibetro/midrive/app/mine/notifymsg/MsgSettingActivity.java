/*
 * Notification settings screen. It shows whether system notifications are enabled for this app and
 * links to the app's system settings page. It also holds two switches backed by the server, for
 * like notifications and for the do-not-disturb flag. On create it loads the switch states if the
 * user is logged in, shows the switch group and sets both switches. A press on a switch sends the
 * opposite of its current state to the server. The switch flips only when the reply succeeds and
 * its body is true.
 */
package com.mibetro.midrive.app.mine.notifymsg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AccountUserPushSwitch;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.view.SwitchButton;

@Route(group = "app_third", path = "/app_third/msg_setting", extras = 1)
public class MsgSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_msg_setting);
        setTitle(getString(R.string.notify_setting));
        initViews();
        loadPushSwitch();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked in onStart rather than onCreate, so the status updates when the user comes back
        // from the system settings page.
        boolean allow = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (allow) {
            statusText.setText(R.string.already_open);
        } else {
            // When notifications are off, the status is cleared rather than given a "closed" text.
            statusText.setText("");
        }
    }

    private void initViews() {
        notificationRow = (RelativeLayout) findViewById(R.id.rlMsgNotification);
        notificationRow.setOnClickListener(this);
        statusText = (TextView) findViewById(R.id.tvStatus);

        switchGroup = (Group) findViewById(R.id.groupSwitch);
        likeSwitch = (SwitchButton) findViewById(R.id.sb_LikeSwitch);
        messageSwitch = (SwitchButton) findViewById(R.id.sb_MessageSwitch);

        // The switches are flipped only after the server confirms the change
        likeSwitch.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                // Only ACTION_DOWN starts a request, so one press sends one update.
                case MotionEvent.ACTION_DOWN:
                    toggleLikeSwitch();
                    break;
                default:
                    break;
            }
            // Returning true consumes every touch event, so the SwitchButton never toggles itself
            // from touch. Only the update callback changes its state.
            return true;
        });

        messageSwitch.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    toggleMessageSwitch();
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    private void loadPushSwitch() {
        // When logged out, no request is made and switchGroup is never made visible here.
        if (LoginManager2.getInstance().isLoggedIn()) {
            this.showLoading();
            addDisposable(MiDriveApi.getPushSwitch().subscribe(
                this::onSwitchLoaded,
                this::onSwitchLoadError
            ));
        }
    }

    /**
     * Runs on the main flow of the subscription. The loading indicator is hidden before the
     * success check, so it clears even on an unsuccessful result.
     */
    private void onSwitchLoaded(final MaiCommonResult result) throws Exception {
        this.hideLoading();
        if (!result.isSuccess()) {
            return;
        }
        // Reached only on success. The body is cast to AccountUserPushSwitch.
        applySwitchState((AccountUserPushSwitch) result.resultBodyObject);
    }

    private void onSwitchLoadError(final Throwable throwable) throws Exception {
        this.hideLoading();
        this.showToast(R.string.common_hint_network_unavailable);
    }

    private void applySwitchState(final AccountUserPushSwitch data) {
        // The group is revealed only here, so the switches appear only after a successful load.
        switchGroup.setVisibility(View.VISIBLE);
        likeSwitch.setChecked(data.isLikeSwitch());
        // messageSwitch reflects the do-not-disturb flag, not a message-notification flag.
        messageSwitch.setChecked(data.isDontDisturbedSwitch());
    }

    private void onLikeUpdated(final MaiCommonResult result) throws Exception {
        if (!result.isSuccess()) {
            return;
        }
        Boolean success = (Boolean) result.resultBodyObject;
        // A true body means the server applied the sent value. Flipping the local state matches
        // it: for example, unchecked leads to true being sent, then a true reply makes the switch
        // checked.
        if (success) {
            likeSwitch.setChecked(!likeSwitch.isChecked());
        }
    }

    private void onLikeUpdateError(final Throwable throwable) throws Exception {
        this.showToast(R.string.common_hint_network_unavailable);
    }

    private void onMessageUpdated(final MaiCommonResult result) throws Exception {
        if (!result.isSuccess()) {
            return;
        }
        Boolean success = (Boolean) result.resultBodyObject;
        if (success) {
            messageSwitch.setChecked(!messageSwitch.isChecked());
        }
    }

    private void onMessageUpdateError(final Throwable throwable) throws Exception {
        this.showToast(R.string.common_hint_network_unavailable);
    }

    private void toggleLikeSwitch() {
        // Only the first of the three switch arguments is set here, to the opposite of the like
        // switch's shown state. The other two are null.
        addDisposable(MiDriveApi.updateNotifySwitches(!likeSwitch.isChecked(), null, null).subscribe(
            this::onLikeUpdated,
            this::onLikeUpdateError
        ));
    }

    private void toggleMessageSwitch() {
        // Sets only the third argument, to the opposite of messageSwitch's state. The first two
        // are null.
        addDisposable(MiDriveApi.updateNotifySwitches(null, null, !messageSwitch.isChecked()).subscribe(
            this::onMessageUpdated,
            this::onMessageUpdateError
        ));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Opens this app's system details page, where the user can change notification permission.
        if (id == R.id.rlMsgNotification) {
            //设置
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(localIntent);
        }
    }

    private RelativeLayout notificationRow;
    private TextView statusText;

    /**
     * Stays as the layout defines it until a successful load makes it visible.
     */
    private Group switchGroup;
    private SwitchButton likeSwitch;
    private SwitchButton messageSwitch;

}
