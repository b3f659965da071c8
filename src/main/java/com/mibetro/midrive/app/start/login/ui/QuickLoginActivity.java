/*
 * A login screen that signs the user in with an account and a verification code. Requesting a code
 * starts a 60-second countdown that locks the request button. Logging in requires the agreement
 * checkbox to be ticked and an account whose type check returns 2. On success the token is saved
 * through LoginManager2, RESULT_OK is set and the activity finishes. onCreate must build the timer
 * and manager before initViews, because the click handler and the text watchers rely on them.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.hyperlink.HyperlinkText;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;

import account.service.MobileLoginRequest;
import account.service.VerifyCodeService;

/**
 * 快捷登录页
 *
 */
public class QuickLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate with a 60000 ms total and a 1000 ms interval. It is started when a code
     * is requested and cancelled on a request error and in onDestroy.
     */
    private VerifyCountDownTimer verifyCountDownTimer;

    private View titleContentView;
    private EditText accountInput;
    private EditText verificationCodeInput;
    private TextView verificationButton;
    private TextView loginButton;
    private TextView verifyHelpView;

    private TextView agreementText;
    private ImageView agreementCheckbox;

    /**
     * Starts false, so login is refused with an alert until the checkbox is tapped. Only
     * toggleAgreement flips it.
     */
    private boolean agreementChecked;

    /**
     * At most one dialog is held. showLoadingWithMessage dismisses any earlier one before creating
     * another, and hideLoading nulls it so repeated calls do nothing.
     */
    LoadingDialog2 loadingDialog;

    private LoginManager2 accountManager;

    /**
     * Must run after setContentView, because findViewById returns null before a layout is set. The
     * back, agreement text and checkbox views are null-checked so a layout may omit them, while
     * the other views are used unchecked.
     */
    private void initViews() {
        titleContentView = findViewById(R.id.title_content);
        accountInput = findViewById(R.id.account);
        verificationCodeInput = findViewById(R.id.verification_code);
        verificationButton = findViewById(R.id.verification_button);
        loginButton = findViewById(R.id.login_button);
        verifyHelpView = findViewById(R.id.verify_help);
        agreementText = findViewById(R.id.agreement_and_privacy);
        agreementCheckbox = findViewById(R.id.agreement_and_privacy_checkbox);

        View backupView = findViewById(R.id.backup);
        if (backupView != null) {
            backupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Login is enabled only when both fields hold at least one character. The same
                // check sits in the code field's watcher, so an edit to either field updates the
                // button.
                loginButton.setEnabled(accountInput.length() != 0 && verificationCodeInput.length() != 0);
                // During the countdown the button is disabled and keeps its grey tick colour. Only
                // an enabled button is recoloured: grey for an empty account, accent otherwise.
                if (verificationButton.isEnabled()) {
                    verificationButton.setTextColor(getResources().getColor(accountInput.length() <= 0 ? R.color.textColorTertiary : R.color.colorAccent));
                }
            }
        });
        verificationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loginButton.setEnabled(accountInput.length() != 0 && verificationCodeInput.length() != 0);
            }
        });
        loginButton.setOnClickListener(this);
        verificationButton.setOnClickListener(this);
        verifyHelpView.setOnClickListener(this);
        if (agreementText != null) {
            AppConfigs configs = AppConfigManager.getInstance().getAppConfigs();
            // Each Pair holds the configured link first and the bracketed label second, in the
            // order buildLinkedText receives them.
            Pair<String, String> protocolLink = new Pair(configs.appParamList.h5protocol, "《" + getString(R.string.privacy_user_protocol) + "》");
            Pair<String, String> policyLink = new Pair(configs.appParamList.h5policy, "《" + getString(R.string.privacy_user_policy) + "》");
            String text = AppUtils.buildLinkedText(this, R.string.protocol_and_policy_agreen, protocolLink, policyLink);

            agreementText.setText(HyperlinkText.linkifyWithColor(text, getResources().getColor(R.color.colorAccent)));
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            // Colour 0 is fully transparent, so tapping a link leaves no highlight behind it.
            agreementText.setHighlightColor(0);

            if (agreementCheckbox != null) {
                // Draws the unchecked image at start, since agreementChecked begins false.
                updateAgreementCheckbox();
                agreementCheckbox.setOnClickListener(v -> {
                    toggleAgreement(v);
                });
            }
        }
    }

    private void toggleAgreement(View v) {
        agreementChecked = !agreementChecked;
        updateAgreementCheckbox();
    }

    @Override
    public void showLoadingWithMessage(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog2(this);

        // Cancelling the dialog closes the whole screen, not just the dialog.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // A null or empty message leaves the dialog's default text; showLoading passes null.
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The token is saved before the manager is told of the login. RESULT_OK lets the launching
     * screen see that login succeeded.
     */
    public void onLoginSuccess(UserToken userToken) {
        accountManager.saveUserToken(userToken);
        accountManager.onLoginSuccess();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        // Each field's own window token is used only if that field has focus. When neither has
        // focus, nothing is hidden.
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (accountInput.hasFocus()) {
            manager.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
        if (verificationCodeInput.hasFocus()) {
            manager.hideSoftInputFromWindow(verificationCodeInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickThrottle reports as too fast are dropped before any input is read, so a
        // double tap sends one request.
        if (ClickThrottle.isFastClick()) {
            return;
        }

        // The account is trimmed but the code is not. Both are read on every click, including the
        // help link.
        String account = accountInput.getText().toString().trim();
        String verifyCode = verificationCodeInput.getText().toString();
        if (v.getId() == R.id.login_button) {
            hideKeyboard();
            // The agreement is checked before the account type, so an unticked box shows its alert
            // even for an invalid account.
            if (!agreementChecked) {
                showMessage(R.string.protocol_and_policy_alert);
                return;
            }
            int accountType = AppUtils.checkAccountType(account);
            // The login button enables on any non-empty text, so this type check is where an
            // account that does not return 2 is rejected.
            if (accountType != 2) {
                showSnack(getString(R.string.login_quick_account_not_match));
                return;
            }
            // Both callbacks call hideLoading, so the dialog closes whether the request fails or
            // succeeds.
            showLoading();
            new MobileLoginRequest(this, new ResultCallback<UserToken>() {
                @Override
                public void onError(int code, String msg) {
                    hideLoading();
                    showSnack(msg);
                }

                @Override
                public void onResponse(UserToken response) {
                    hideLoading();
                    onLoginSuccess(response);
                }
            }).loginByMobile(account, verifyCode);
        } else if (v.getId() == R.id.verification_button) {
            // An empty account gets its own message before the type check runs.
            if (TextUtils.isEmpty(account)) {
                showSnack(getString(R.string.login_quick_account_empty));
                return;
            }
            int accountType = AppUtils.checkAccountType(account);
            if (accountType != 2) {
                showSnack(getString(R.string.login_quick_account_not_match));
                return;
            }
            //发送验证码
            verifyCountDownTimer.start();
            new VerifyCodeService(this, new ResultCallback<String>() {
                @Override
                public void onError(int code, String msg) {
                    verifyCountDownTimer.cancel();
                    verificationButton.setEnabled(true);
                    verificationButton.setTextColor(getResources().getColor(accountInput.length() <= 0 ? R.color.textColorTertiary : R.color.colorAccent));
                    verificationButton.setText(R.string.account_send_verify);
                    showSnack(msg);
                }

                @Override
                public void onResponse(String response) {
                    // On success, focus moves to the code field; the response is only logged.
                    verificationCodeInput.requestFocus();
                    LogUtils.debug(response);
                }
            }).requestVerifyCode(account);
        } else if (v.getId() == R.id.verify_help) {
            ActivityNavigator.startActivity(this, VerifyHelpActivity.class, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // 60 * 1000 = 60000 ms in total with a tick every 1000 ms, so the label counts down
        // through whole seconds from about 59 or 60.
        verifyCountDownTimer = new VerifyCountDownTimer(60 * 1000, 1000);
        accountManager = LoginManager2.getInstance();
        setContentView(R.layout.activity_quick_login);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further ticks or onFinish from updating views of a destroyed
        // activity.
        verifyCountDownTimer.cancel();
    }


    private void updateAgreementCheckbox() {
        agreementCheckbox.setImageResource(agreementChecked ? R.mipmap.ic_checkbox_small_checked : R.mipmap.ic_checkbox_small_unchecked);
    }

    @Override
    public void showLoading() {
        showLoadingWithMessage(null);
    }

    /**
     * Declared as an inner, non-static class so its callbacks can reach the activity's views and
     * resources.
     */
    class VerifyCountDownTimer extends CountDownTimer {
        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            verificationButton.setEnabled(true);
            verificationButton.setTextColor(getResources().getColor(accountInput.length() <= 0 ? R.color.textColorTertiary : R.color.colorAccent));
            verificationButton.setText(R.string.account_send_verify);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Each tick re-disables and greys the button and shows the whole seconds left. For
            // example, 59400 ms becomes 59 by integer division, turned into a string for the
            // format argument.
            verificationButton.setEnabled(false);
            verificationButton.setTextColor(getResources().getColor(R.color.textColorTertiary));
            verificationButton.setText(getString(R.string.account_verify_timer, millisUntilFinished / 1000 + ""));
        }
    }
}
