/*
 * Lets a user who signed in through a third-party login attach an email address or phone number by
 * sending a verification code and then submitting the account, the code and the registration token
 * from the launching intent. Whether email or phone is asked for is fixed in onCreate from
 * AppUtils.isStandardModel, and that choice drives the hints, the subscription checkbox and the
 * input checks. The authentication response decides the next step: an add-password screen, or a
 * conflict dialog whose confirmation registers through OauthRegisterRequest and stores the
 * returned token. A one-minute countdown, started before the send request, keeps the send button
 * disabled and is cancelled when the request fails or the screen is destroyed. Success reaches the
 * caller as RESULT_OK.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.app.Activity;
import android.content.Context;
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

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.start.ThirdPartyLoginHelper;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;

import functions.Consumer;

import account.service.EmailAuthenticationService;
import account.service.MobileAuthenticationService;
import account.service.SendVerifyCodeService;
import account.service.OauthRegisterRequest;

/**
 * 绑定手机号或者邮箱页面
 * 绑定前需要验证账号，再输入密码
 */
public class BindAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by startForResult and onCreate, so renaming one side breaks the
     * hand-off between them.
     */
    private static final String EXTRA_OAUTH_REGIST_TOKEN = "oauthRegistToken";
    private static final String EXTRA_LOGIN_TYPE = "login_type";

    private EditText accountInput, verificationCodeInput;
    private TextView loginButton, verificationButton, verifyHelpView, titleView;
    /**
     * Created in onCreate after the views are bound, because its callbacks read accountInput and
     * write to verificationButton.
     */
    private VerifyCountDownTimer verifyCountDownTimer;
    /**
     * Kept only so onDestroy can dismiss a dialog that is still showing and avoid a leaked window.
     */
    private ActionDialog conflictDialog;
    private View subscribedContainer;
    private ImageView subscribedCheckbox;
    private LoginManager2 userSession;

    // 0为手机号,1为邮箱
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_EMAIL = 1;
    /**
     * Which account kind this screen asks for; onCreate overwrites this default once and nothing
     * changes it afterwards.
     */
    private int accountType = TYPE_PHONE;
    /**
     * Registration token read from the intent; it stays null when the extra is missing and is
     * passed as is to the authentication services.
     */
    private String oauthRegistToken;
    /**
     * Third-party login type from the intent, used only to build the label shown in the conflict
     * dialog.
     */
    private String loginType;

    /**
     * Puts the login type and registration token into extras; the caller receives RESULT_OK under
     * the request code REQUEST_BIND once binding completes.
     */
    public static void startForResult(Activity context, String loginType, String oauthRegistToken, int REQUEST_BIND) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        intent.putExtra(EXTRA_LOGIN_TYPE, loginType);
        intent.putExtra(EXTRA_OAUTH_REGIST_TOKEN, oauthRegistToken);
        context.startActivityForResult(intent, REQUEST_BIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // The account type must be set before initViews, which reads it to switch the layout into
        // email mode.
        accountType = AppUtils.isStandardModel() ? TYPE_EMAIL : TYPE_PHONE;
        Intent intent = getIntent();
        if (intent != null) {
            oauthRegistToken = intent.getStringExtra(EXTRA_OAUTH_REGIST_TOKEN);
            loginType = intent.getStringExtra(EXTRA_LOGIN_TYPE);
        }
        initBaseViews();
        // The session is used only later, by finishWithToken, to store the token and report the
        // login.
        userSession = LoginManager2.getInstance();
        initViews();
        // 60 000 ms in total with a tick every 1 000 ms, so the button label counts down in whole
        // seconds for one minute.
        verifyCountDownTimer = new VerifyCountDownTimer(60 * 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        if (verifyCountDownTimer != null) {
            verifyCountDownTimer.cancel();
        }
        if (conflictDialog != null) {
            conflictDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initViews() {
        // The back view may be absent from the layout, hence the null check before attaching the
        // listener.
        View backButton = findViewById(R.id.backup);
        if (backButton != null) {
            backButton.setOnClickListener(this::onBackClick);
        }
        accountInput = findViewById(R.id.account);
        verificationCodeInput = findViewById(R.id.verification_code);
        verificationButton = findViewById(R.id.verification_button);
        loginButton = findViewById(R.id.login_button);
        verifyHelpView = findViewById(R.id.verify_help);
        titleView = findViewById(R.id.title);
        subscribedContainer = findViewById(R.id.subscribed_container);
        subscribedCheckbox = findViewById(R.id.subscribed_checkbox);

        // Only email mode shows the subscription checkbox and changes the texts; in phone mode the
        // layout's own hints and labels stay.
        if (accountType == TYPE_EMAIL) {
            accountInput.setHint(R.string.bind_email_hint);
            loginButton.setText(R.string.submit);
            titleView.setText(R.string.bind_email_title);
            subscribedContainer.setVisibility(View.VISIBLE);
            subscribedCheckbox.setOnClickListener(this::toggleSubscribed);
        }

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled only while both fields are non-empty; the code field's watcher
                // repeats the same rule, so an edit in either field updates it.
                loginButton.setEnabled(accountInput.length() != 0 && verificationCodeInput.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the countdown runs the button is disabled and its colour is left alone;
                // otherwise it turns accent when the account field has text and tertiary when it
                // is empty.
                if (verificationButton.isEnabled()) {
                    verificationButton.setTextColor(accountInput.length() > 0 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.textColorTertiary));
                }
            }
        });
        verificationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginButton.setEnabled(accountInput.length() != 0 && verificationCodeInput.length() != 0);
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returning RESULT_OK passes success on to this screen's caller and closes
        // this screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 获取验证码的计时器
     */
    class VerifyCountDownTimer extends CountDownTimer {

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick disables the button and shows the remaining whole seconds, so 42 500 ms
            // left is shown as 42.
            verificationButton.setEnabled(false);
            verificationButton.setTextColor(getResources().getColor(R.color.textColorTertiary));
            verificationButton.setText(getString(R.string.account_verify_timer, millisUntilFinished / 1000 + ""));
        }

        @Override
        public void onFinish() {
            // When time runs out, the button is re-enabled only if an account has been typed, and
            // the label goes back to the send text.
            if (accountInput.length() != 0) {
                verificationButton.setEnabled(true);
                verificationButton.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                verificationButton.setEnabled(false);
                verificationButton.setTextColor(getResources().getColor(R.color.textColorTertiary));
            }
            verificationButton.setText(R.string.account_send_verify);
        }
    }

    @Override
    public void onClick(View v) {
        //去掉手机号的分隔符
        String account = accountInput.getText().toString().trim();
        // Dashes are stripped from anything not recognised as an email, so 555-0100 becomes
        // 5550100 before it is validated or sent.
        if (AppUtils.checkAccountType(account) != TYPE_EMAIL) {
            account = account.replaceAll("-", "");
        }
        String verificationCode = verificationCodeInput.getText().toString();
        switch (v.getId()) {
            case R.id.login_button:
                hideKeyboard();
                bindAccount(account, verificationCode);
                break;
            case R.id.verification_button:
                hideKeyboard();
                sendVerifyCode(account);
                break;
            case R.id.verify_help:
                // The help screen needs neither the account nor the code computed above.
                ActivityNavigator.startActivity(this, VerifyHelpActivity.class, null);
                break;
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    public void hideKeyboard() {
        // Each field's own window token is used, so the keyboard is hidden whichever input holds
        // focus.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (accountInput.hasFocus()) {
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
        if (verificationCodeInput.hasFocus()) {
            imm.hideSoftInputFromWindow(verificationCodeInput.getWindowToken(), 0);
        }
    }

    /**
     * 绑定账号
     */
    private void bindAccount(final String account, String verificationCode) {
        // A type of -1 is rejected below, TYPE_EMAIL takes the email path, and any other accepted
        // value goes to mobile authentication.
        int type = AppUtils.checkAccountType(account);
        // In email mode only an email passes; in phone mode any recognised type, email included,
        // is let through.
        if (accountType == TYPE_EMAIL && type != TYPE_EMAIL) {
            showSnack(getString(R.string.bind_email_illegal));
            return;
        }
        if (accountType == TYPE_PHONE && type == -1) {
            showSnack(getString(R.string.bind_phone_or_email_illegal));
            return;
        }
        // Both callback methods hide the loading indicator again.
        showLoading();
        ResultCallback<ThirdPartyUserToken> callback = new ResultCallback<ThirdPartyUserToken>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                // Error 5002017 closes the screen after the toast; every other error is shown as a
                // snackbar and the user can try again.
                if (errorCode == 5002017) {
                    //token过期需要提示用户重新发起请求
                    showToast(R.string.login_expired);
                    finish();
                } else {
                    showSnack(errorMessage);
                }
            }

            @Override
            public void onResponse(ThirdPartyUserToken result) {
                hideLoading();
                // A null result, or an oauthRegistType other than 1, 2 or 3, leaves the screen as
                // it is, with loading hidden.
                if (result != null) {
                    switch (result.oauthRegistType) {
                        case 1: {
                            // The hint stays empty when the type is neither TYPE_EMAIL nor 2, and
                            // type 2 picks the phone-number text.
                            String accountHint = "";
                            if (type == TYPE_EMAIL) {
                                accountHint = getString(R.string.add_password_desc_email, account);
                            } else if (type == 2) {
                                accountHint = getString(R.string.add_password_desc_phone_number, account);
                            }
                            // The token and type passed on come from the response, not from the
                            // intent.
                            AddPasswordActivity.start(BindAccountActivity.this, accountHint, result.oauthRegistToken, result.oauthRegistType);
                        }
                        break;
                        case 2: {
                            // The conflict message follows the type of the entered account, not
                            // accountType.
                            int res;
                            if (type == TYPE_EMAIL) {
                                res = R.string.bind_email_conflict_existed;
                            } else {
                                res = R.string.bind_phone_conflict_existed;
                            }
                            showConflictDialog(res, result.oauthRegistToken, result.oauthRegistType);
                        }
                        break;
                        case 3: {
                            showConflictDialog(R.string.bind_phone_email_conflict_binded, result.oauthRegistToken, result.oauthRegistType);
                        }
                        break;
                    }
                }
            }
        };
        if (type == TYPE_EMAIL) {
            boolean bool = false;
            // The subscription flag is true only when the checkbox is selected in email mode, so
            // an email entered in phone mode is sent with the flag false.
            if (subscribedCheckbox.isSelected() && accountType == TYPE_EMAIL) {
                bool = true;
            }
            new EmailAuthenticationService(this, callback).emailAuthenticate(account, oauthRegistToken, verificationCode, bool);
        } else {
            new MobileAuthenticationService(this, callback).mobileAuthenticate(account, oauthRegistToken, verificationCode);
        }
    }

    private void toggleSubscribed(View view) {
        // The ImageView's selected state doubles as the checkbox value that bindAccount reads, and
        // the icon is swapped to match it.
        subscribedCheckbox.setSelected(!subscribedCheckbox.isSelected());
        subscribedCheckbox.setImageResource(subscribedCheckbox.isSelected() ? R.mipmap.ic_checkbox_small_checked : R.mipmap.ic_checkbox_small_unchecked);
    }

    private void showConflictDialog(int resId, final String oauthRegistToken, final int oauthRegistType) {
        // The login label fills the placeholder of the chosen message through String.format.
        String loginLabel = ThirdPartyLoginHelper.getLoginLabel(loginType, this);
        final ActionDialog dialog = new ActionDialog(this);
        // Storing the dialog lets onDestroy dismiss it; a later dialog replaces this reference.
        conflictDialog = dialog;
        dialog.setMessage(String.format(getString(resId), loginLabel));
        dialog.setLeftButton(getString(R.string.cancel), v -> onConflictCancel(dialog, v));
        // The dialog can't be cancelled, so the user must pick one of its two buttons.
        dialog.setCancelable(false);
        // Confirm doesn't dismiss the dialog itself; it only starts the registration request.
        dialog.setRightButton(getString(R.string.confirm), v -> onConflictConfirm(oauthRegistToken, oauthRegistType, v));
        dialog.show();
    }

    private void onConflictConfirm(String oauthRegistToken, int oauthRegistType, View v) {
        submitPasswordBind(oauthRegistToken, oauthRegistType);
    }

    private void onConflictCancel(ActionDialog dialog, View v) {
        dialog.dismiss();
        // Cancelling abandons the binding and closes the screen without setting a result.
        finish();
    }

    private void submitPasswordBind(String oauthRegistToken, int oauthRegistType) {
        showLoading();
        // Completes registration with the token and type carried by the conflict response, and on
        // success hands the returned token to finishWithToken.
        new OauthRegisterRequest(this, new ResultCallback<UserToken>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                if (errorCode == 5002017) {
                    //token过期需要提示用户重新发起请求
                    showToast(R.string.login_expired);
                    finish();
                } else {
                    showSnack(errorMessage);
                }
            }

            @Override
            public void onResponse(UserToken result) {
                hideLoading();
                finishWithToken(result);
            }
        }).oauthRegister(oauthRegistToken, oauthRegistType, "");
    }

    public void finishWithToken(UserToken response) {
        // The token is saved and login success reported before RESULT_OK is set, so the caller
        // finds a logged-in session when it handles the result.
        userSession.saveUserToken(response);
        userSession.onLoginSuccess();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 发送验证码
     *
     * @param account 账号
     */
    private void sendVerifyCode(final String account) {
        // The checks match bindAccount, except that email mode also gives its own message for an
        // empty field.
        final int type = AppUtils.checkAccountType(account);
        if (accountType == TYPE_EMAIL) {
            if (TextUtils.isEmpty(account)) {
                showSnack(getString(R.string.bind_email_empty));
                return;
            } else if (type != TYPE_EMAIL) {
                showSnack(getString(R.string.bind_email_illegal));
                return;
            }
        } else if (accountType == TYPE_PHONE && type == -1) {
            showSnack(getString(R.string.bind_phone_or_email_illegal));
            return;
        }
        //提前开启验证码等待
        verifyCountDownTimer.start();
        SendVerifyCodeService verifyCodeService = new SendVerifyCodeService(this, new ResultCallback<String>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // On failure the countdown is cancelled and the send button restored at once,
                // coloured by whether an account has been typed.
                verifyCountDownTimer.cancel();
                verificationButton.setEnabled(true);
                verificationButton.setTextColor(accountInput.length() > 0 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.textColorTertiary));
                verificationButton.setText(R.string.account_send_verify);
                showSnack(errorMessage);
            }

            @Override
            public void onResponse(String result) {
                // On success focus moves to the code field while the countdown keeps running.
                verificationCodeInput.requestFocus();
                LogUtils.d(result);
            }
        }, new Consumer<Long>() {
            @Override
            public void accept(Long result) throws Exception {
                // This second callback receives a Long, stops the countdown, restores the button
                // and hands the value, the account and the type to AppUtils.showUnsubscribeDialog.
                verifyCountDownTimer.cancel();
                verificationButton.setEnabled(true);
                verificationButton.setTextColor(accountInput.length() > 0 ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.textColorTertiary));
                verificationButton.setText(R.string.account_send_verify);
                // The check keeps the dialog from being shown on an activity that is finishing or
                // already destroyed, where it could not attach.
                if (!isFinishing() && !isDestroyed()) {
                    AppUtils.showUnsubscribeDialog(BindAccountActivity.this, result, account, type, type == TYPE_EMAIL ? 3 : 11);
                }
            }
        });
        // The last argument is 3 for an email and 11 otherwise, the same value given to the dialog
        // above.
        verifyCodeService.sendVerifyCode(account, type, type == TYPE_EMAIL ? 3 : 11);
    }

}
