/*
 * Shows a screen that blocks back navigation for a closed account, with its deletion date and two
 * ways out: undoing the closure or logging out. The deletion time comes from the launching intent,
 * from a later intent through onNewIntent, or from saved state after recreation, and initViews
 * redraws the texts each time. Each button shows a progress dialog and sends a request. The
 * cancel-close path resets the deleted flag, logs out and finishes; the logout path only calls
 * LoginManager2 logout.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.account.AccountCloseCanceller;
import account.service.LogoutRequest;
import callback.ResultCallback;

public class AccountClosedActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_DELETE_TIME = "delete_time";

    /**
     * Epoch milliseconds; when the intent carries no extra it falls back to the current time, so a
     * date is always shown.
     */
    private long deleteTime;
    private SimpleDateFormat dateFormat;
    private ActionDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_closed);

        setTitle(R.string.account_closed);
        hideTitleBarReturn();

        // The pattern comes from a string resource; Locale.ENGLISH keeps the digits and names the
        // same whatever the device locale is.
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd), Locale.ENGLISH);

        // Saved state wins over getIntent(), because getIntent() still returns the first intent
        // while deleteTime may have come from onNewIntent.
        if (savedInstanceState != null) {
            deleteTime = savedInstanceState.getLong(EXTRA_DELETE_TIME);
        } else {
            deleteTime = getIntent().getLongExtra(EXTRA_DELETE_TIME, System.currentTimeMillis());
        }
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        deleteTime = intent.getLongExtra(EXTRA_DELETE_TIME, System.currentTimeMillis());
        // Redraws with the new time; setting the click listeners again just replaces them.
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_DELETE_TIME, deleteTime);
    }

    // Back navigation is blocked on this screen.
    @Override
    public void onBackPressedSupport() {
    }

    private void initViews() {
        TextView title = findViewById(R.id.title);
        TextView message = findViewById(R.id.message);
        // SimpleDateFormat.format accepts the long as a Number; the same formatted string fills
        // both the title and message format resources.
        String timeStr = dateFormat.format(deleteTime);
        title.setText(getString(R.string.account_closed_title, timeStr));
        message.setText(getString(R.string.account_closed_message, timeStr));
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cancel button runs deleteAccount, which sends the cancel-close request; quit runs
        // the logout request.
        if (v.getId() == R.id.cancel) {
            deleteAccount();
        } else if (v.getId() == R.id.quit) {
            quitAccount();
        }
    }

    private void deleteAccount() {
        showDefaultProgressDialog();
        AccountCloseCanceller request = new AccountCloseCanceller(this,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String error) {
                        dismissProgressDialog();
                        // Error code 5003001 gets a blocking alert whose only button logs out; any
                        // other code shows the server's error text in a snackbar.
                        if (code == 5003001) {
                            showDoingAlert();
                        } else {
                            showSnack(error);
                        }
                    }

                    @Override
                    public void onResponse(Boolean res) {
                        dismissProgressDialog();
                        // After the closure is undone, the deleted flag is reset before logout and
                        // before this screen finishes.
                        LoginManager2.getInstance().setAccountDeleted(false);
                        LoginManager2.getInstance().logout();
                        finish();
                    }
                });
        request.cancelCloseAccount();
    }

    private void quitAccount() {
        showDefaultProgressDialog();
        LogoutRequest request = new LogoutRequest(this,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String error) {
                        dismissProgressDialog();
                        showSnack(error);
                    }

                    @Override
                    public void onResponse(Boolean res) {
                        dismissProgressDialog();
                        // Unlike the cancel path, this success path does not call finish itself.
                        LoginManager2.getInstance().logout();
                    }
                });
        request.logout();
    }

    private void showDoingAlert() {
        // Skips creating a new alert while one is already showing; a dismissed one is replaced by
        // a fresh dialog.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new ActionDialog(this);
            loadingDialog.setTitle(getString(R.string.account_closed_doing_alert_title));
            loadingDialog.setMessage(getString(R.string.account_closed_doing_alert_message), Gravity.START | Gravity.TOP);
            loadingDialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginManager2.getInstance().logout();
                }
            });
            // Non-cancelable, so the only way out is the button, which logs out.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }
}
