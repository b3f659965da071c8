/*
 * Hosts one of two message fragments in R.id.container, chosen by the mode value that
 * RouteNavigator injects from the launching intent. Mode 1 shows the notification list, and any
 * other value shows the message center, which is given the count value. The activity also handles
 * clicks from a permission banner: the close control hides the banner, and the open control sends
 * the user to this app's page in the system settings. Fragments can show or hide the title bar's
 * right action through the public methods.
 */
package com.mibetro.midrive.app.mine.notifymsg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.center.MessageCenterFragment;
import com.mibetro.midrive.app.mine.notifymsg.list.NotifyMsgListFragment;
import com.mibetro.midrive.base.utils.RouteNavigator;

@Route(group = "app_second", path = "/app_second/message", extras = 1)
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Must match the key the generated injector reads. Callers put an int under it to pick the
     * fragment.
     */
    public static final String modeKey = "msg_mode";
    @Autowired(name = modeKey)
    public int mode;

    public static final String countKey = "msg_count";
    @Autowired(name = countKey)
    public int count;

    private ConstraintLayout permissionBanner;
    private ImageView iconView;
    private TextView hintView;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.iv_close_permission_root) {
            permissionBanner.setVisibility(View.GONE);
        } else if (id == R.id.tvOpen) {
            //设置
            Intent localIntent = new Intent();
            // Uses a new task because the settings screen belongs to another app.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // A package: URI with this app's own package name makes the settings screen show this
            // app's details page.
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(localIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Injection must run before the mode check below. If no msg_mode extra is passed, mode
        // stays 0 and the message center is shown.
        RouteNavigator.inject(this);
        if (mode == 1) {
            showFragment(R.id.container, NotifyMsgListFragment.newInstance());
        } else {
            showFragment(R.id.container, MessageCenterFragment.newInstance(count));
        }

        initLayout();
    }

    private void initLayout() {
    }

    /** Shows the title bar's right icon with the action; the message lists use it for mark-all-read. */
    public void setRightIconButton(@DrawableRes int icon, View.OnClickListener listener) {
        setTitleBarMoreAction(icon, listener);
    }

    public void hideRightButton() {
        hideTitleBarMore();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
