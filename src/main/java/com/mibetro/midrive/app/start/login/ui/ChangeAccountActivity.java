/*
 * Runs the screen that changes the phone number or email bound to the account, in a mode set by an
 * int extra. The user asks for a verification code, which starts a 60-second countdown that locks
 * the send button, and then submits the account and code. onClick normalizes the account text and
 * hands it to sendVerifyCode or bindAccount. Each of these checks the detected kind of input
 * against the mode before calling a service. On success the screen sets RESULT_OK and finishes,
 * and the mode survives recreation through the saved state.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.ErrorUtils;
import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;

import functions.Consumer;

import account.service.EmailChangeService;
import account.service.MobileChangeService;
import account.service.SendVerifyCodeService;

public class ChangeAccountActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_EMAIL = 1;

    private TextView verificationButton;
    private TextView loginButton;
    private EditText accountInput;
    private EditText verificationCodeInput;
    private VerifyCodeTimer countDownTimer;
    private int accountType;
    private TextView verifyHelpView;
    private TextView titleView;

    /**
     * A true mobeDriver opens email mode and false opens phone mode. The caller gets RESULT_OK for
     * requestCode only when the bind succeeds.
     */
    public static void start(Activity context, boolean mobeDriver, int requestCode) {
        Intent intent = new Intent(context, ChangeAccountActivity.class);
        intent.putExtra(EXTRA_TYPE, mobeDriver ? TYPE_EMAIL : TYPE_PHONE);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // A restored state takes precedence over the intent. A missing extra falls back to phone
        // mode.
        if (savedInstanceState != null) {
            accountType = savedInstanceState.getInt(EXTRA_TYPE);
        } else {
            Intent intent = getIntent();
            accountType = intent.getIntExtra(EXTRA_TYPE, TYPE_PHONE);
        }
        // initViews reads accountType to pick hints and title, so the mode must be resolved before
        // this call and after setContentView.
        initBaseViews();
        initViews();
        // The timer counts 60 seconds with one tick per second. Its callbacks write to
        // verificationButton, so it is built here and cancelled in onDestroy to stop updates on a
        // destroyed screen.
        countDownTimer = new VerifyCodeTimer(60 * 1000, 1000);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TYPE, accountType);
    }

    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Email mode needs a detected type of 1 and phone mode needs 2. The code treats 1 as email
     * throughout. A mismatch shows a snack and sends no request.
     */
    private void bindAccount(final String account, final String code) {
        final int type = AppUtils.checkAccountType(account);
        if (accountType == TYPE_EMAIL && type != 1) {
            showSnack(getString(R.string.bind_email_illegal));
            return;
        } else if (accountType == TYPE_PHONE && type != 2) {
            showSnack(getString(R.string.bind_phone_or_email_illegal));
            return;
        }
        showLoading();
        ResultCallback callback = new ResultCallback<Boolean>() {

            @Override
            public void onError(int code, String message) {
                hideLoading();
                // The error code is mapped to a message. An empty mapping falls back to the
                // generic bind failure text, and the server message is not shown.
                String errorStr = ErrorUtils.getErrorMessage(code, ChangeAccountActivity.this);
                if (TextUtils.isEmpty(errorStr)) {
                    errorStr = getString(R.string.bind_fail);
                }
                showSnack(errorStr);
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                hideLoading();
                // A null response counts as failure just like false.
                if (aBoolean != null && aBoolean) {
                    setResult(RESULT_OK);
                    showToast(R.string.bind_success);
                    finish();
                } else {
                    showToast(R.string.bind_fail);
                }
            }
        };

        // The validation above makes the detected type match the mode, so the service follows the
        // screen's mode.
        if (type == 1) {
            new EmailChangeService(ChangeAccountActivity.this, callback).changeEmail(account, code);
        } else {
            new MobileChangeService(ChangeAccountActivity.this, callback).changeMobile(account, code);
        }
    }

    /**
     * In email mode an empty account gets its own message before the format check. Phone mode only
     * checks the format.
     */
    private void sendVerifyCode(final String account) {
        final int type = AppUtils.checkAccountType(account);
        if (accountType == TYPE_EMAIL) {
            if (TextUtils.isEmpty(account)) {
                showSnack(getString(R.string.bind_email_empty));
                return;
            } else if (type != 1) {
                showSnack(getString(R.string.bind_email_illegal));
                return;
            }
        } else if (accountType == TYPE_PHONE && type != 2) {
            showSnack(getString(R.string.bind_phone_illegal));
            return;
        }
        // The countdown starts before the request so the button locks at once. Both failure paths
        // cancel it and restore the button.
        countDownTimer.start();
        new SendVerifyCodeService(this, new ResultCallback<String>() {

            @Override
            public void onError(int code, String message) {
                countDownTimer.cancel();
                verificationButton.setEnabled(true);
                // The button turns accent-colored when the account field has text and tertiary
                // when it is empty, matching what afterTextChanged would show.
                verificationButton.setTextColor(accountInput.length() > 0
                        ? getResources().getColor(R.color.colorAccent)
                        : getResources().getColor(R.color.textColorTertiary));
                verificationButton.setText(R.string.account_send_verify);
                // account is already bound elsewhere
                if (code == 5002008) {
                    // The error may arrive after the user has left. A dialog needs a live window,
                    // so it is skipped once the activity is finishing or destroyed.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    showConflictDialog(getString(accountType == TYPE_EMAIL ? R.string.change_email_conflict_binded : R.string.change_phone_conflict_binded));
                } else {
                    showSnack(message);
                }
            }

            @Override
            public void onResponse(String dataDTO) {
                verificationCodeInput.requestFocus();
                LogUtils.d(dataDTO);
            }
        }, new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                countDownTimer.cancel();
                verificationButton.setEnabled(true);
                verificationButton.setTextColor(accountInput.length() > 0
                        ? getResources().getColor(R.color.colorAccent)
                        : getResources().getColor(R.color.textColorTertiary));
                verificationButton.setText(R.string.account_send_verify);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                AppUtils.showUnsubscribeDialog(ChangeAccountActivity.this, aLong, account, type, type == 1 ? 4 : 5);
            }
        }).sendVerifyCode(account, type, type == 1 ? 4 : 5);
    }

    private void showConflictDialog(String message) {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(message);
        dialog.setSingleButton(getString(R.string.know), null);
        dialog.show();
    }

    /**
     * onTick keeps the button disabled and shows whole remaining seconds. Integer division
     * truncates, so 59400 ms displays as 59.
     */
    class VerifyCodeTimer extends CountDownTimer {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is re-enabled only if an account is typed, which
            // is the same rule the account watcher applies.
            if (accountInput.length() != 0) {
                verificationButton.setEnabled(true);
                verificationButton.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                verificationButton.setEnabled(false);
                verificationButton.setTextColor(getResources().getColor(R.color.textColorTertiary));
            }
            verificationButton.setText(R.string.account_send_verify);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verificationButton.setEnabled(false);
            verificationButton.setTextColor(getResources().getColor(R.color.textColorTertiary));
            verificationButton.setText(getString(R.string.account_verify_timer, millisUntilFinished / 1000 + ""));
        }
    }

    /**
     * Only the focused field's window token is used. If neither field has focus, the keyboard is
     * left alone.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (accountInput.hasFocus()) {
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
        if (verificationCodeInput.hasFocus()) {
            imm.hideSoftInputFromWindow(verificationCodeInput.getWindowToken(), 0);
        }
    }

    private View subscribedContainer;
    private ImageView subscribedCheckbox;

    public void initViews() {
        View backupBtn = findViewById(R.id.backup);
        // The back control is null-checked because the layout may not contain it.
        if (backupBtn != null) {
            backupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        accountInput = findViewById(R.id.account);
        verificationCodeInput = findViewById(R.id.verification_code);
        verificationButton = findViewById(R.id.verification_button);
        loginButton = findViewById(R.id.login_button);
        verifyHelpView = findViewById(R.id.verify_help);
        titleView = findViewById(R.id.title);
        subscribedContainer = findViewById(R.id.subscribed_container);
        subscribedCheckbox = findViewById(R.id.subscribed_checkbox);
        // Both modes use the same submit label and differ only in hint and title.
        if (accountType == TYPE_EMAIL) {
            accountInput.setHint(R.string.bind_email_hint);
            loginButton.setText(R.string.submit);
            titleView.setText(R.string.bind_email_title);
        } else {
            accountInput.setHint(R.string.bind_phone_empty);
            loginButton.setText(R.string.submit);
            titleView.setText(R.string.bind_phone_title);
        }
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled only while both fields have text. Both watchers recompute this
                // same condition, so editing either field keeps it current.
                loginButton.setEnabled(accountInput.length() != 0
                        && verificationCodeInput.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The color updates only while the button is enabled, so typing during a countdown
                // does not overwrite its tertiary color.
                if (verificationButton.isEnabled()) {
                    verificationButton.setTextColor(accountInput.length() > 0
                            ? getResources().getColor(R.color.colorAccent)
                            : getResources().getColor(R.color.textColorTertiary));
                }
            }
        });

        verificationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginButton.setEnabled(accountInput.length() != 0
                        && verificationCodeInput.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loginButton.setOnClickListener(this);
        verificationButton.setOnClickListener(this);
        verifyHelpView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Spaces at the ends and, except in an email, every hyphen are removed, so " 123-456 "
        // becomes "123456". The code is used exactly as typed.
        String account = accountInput.getText().toString().trim();
        if (AppUtils.checkAccountType(account) != TYPE_EMAIL) {
            account = account.replaceAll("-", "");
        }
        // The code is read for every click, but only the submit branch uses it.
        String code = verificationCodeInput.getText().toString();
        switch (v.getId()) {
            case R.id.login_button:
                hideKeyboard();
                bindAccount(account, code);
                break;
            case R.id.verification_button:
                hideKeyboard();
                sendVerifyCode(account);
                break;
            case R.id.verify_help:
                // Opens the help screen with no extras, and the current input is not passed along.
                ActivityNavigator.startActivity(ChangeAccountActivity.this, VerifyHelpActivity.class, null);
                break;
        }
    }
}
