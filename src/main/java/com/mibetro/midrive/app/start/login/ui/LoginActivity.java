/*
 * Runs the login screen, which offers account-and-password login, several third-party logins,
 * quick phone login and links to register or reset a password. onCreate either skips straight to
 * the main route for a user who is already logged in, or inflates the layout and wires every view
 * in initViews. Password logins go through doLogin and a PasswordLoginRequest callback.
 * Third-party logins come back through onPair and handleThirdPartyResult. Child screens report
 * back through onActivityResult. Every successful path saves the token in the shared
 * LoginManager2, sets RESULT_OK and ends in navigateAfterLogin, and launchExtras is the bundle
 * carried along to every screen this activity opens.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.start.ThirdPartyLoginHelper;
import com.mibetro.midrive.app.start.login.ThirdLoginFragment;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.hyperlink.HyperlinkText;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.StatusBarUtils;

import io.reactivex.Observable;

import callback.ResultCallback;

import account.service.PasswordLoginRequest;

import app.listener.PairCallback;

import io.reactivex.functions.Consumer;

@Route(path = "/app/login")
public class LoginActivity extends BaseActivity implements View.OnClickListener, PairCallback {

    private View closeButton;
    private EditText accountInput;
    private EditText passwordInput;
    private ImageView passwordVisibleButton;
    private View loginButton;
    private View loginByMiButton;
    private View loginByWechatButton;
    private View registAccountButton;
    private View forgetPasswordButton;
    private TextView agreementText;
    private ImageView agreementCheckbox;
    private View facebookLoginButton;
    private View googleLoginButton;
    /**
     * Bundle built in onCreate from the launch intent; it is reused for the main route and for the
     * register/reset screen.
     */
    private Bundle launchExtras;
    private LoginManager2 userSessionManager;
    private LoadingDialog2 loadingDialog;

    /**
     * Message code only; onHandleMessage treats a message with this what value as the signal to
     * drop the loading dialog.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_DONE = 2;

    private ThirdLoginFragment xiaomiLoginFragment;
    private ThirdLoginFragment wechatLoginFragment;
    private ThirdLoginFragment facebookLoginFragment;
    private ThirdLoginFragment googleLoginFragment;
    private TextView dataMigrationView;
    /**
     * Starts unchecked, so a login that checks it is refused until the user taps the checkbox;
     * this gate applies only when the layout has a checkbox.
     */
    private boolean agreementChecked;
    /**
     * Installed on the account field in initViews, where it replaces any filters the field already
     * had.
     */
    private final InputFilter spaceFilter = (source, start, end, dest, dstart, dend) -> filterSpaces(source, start, end, dest, dstart, dend);

    /**
     * With off-login enabled, the activity only closes, so the caller receives the RESULT_OK set
     * just before; otherwise it hands off to the "/app/main" route with launchExtras.
     */
    private void navigateAfterLogin() {
        if (MiDrive.getFromContext(this).isOffLoginEnabled()) {
            finish();
        } else {
            RouteNavigator.navigateToAndFinishWithBundle("/app/main", this, launchExtras);
        }
    }

    /**
     * Each view is looked up and wired only if the layout contains it, so layouts that leave out
     * some buttons still work; the null checks are what keep that safe.
     */
    private void initViews() {
        closeButton = findViewById(R.id.close);
        accountInput = findViewById(R.id.account);
        passwordInput = findViewById(R.id.password);
        passwordVisibleButton = findViewById(R.id.password_visible);
        loginButton = findViewById(R.id.login_button);
        loginByMiButton = findViewById(R.id.login_by_mi_button);
        loginByWechatButton = findViewById(R.id.login_by_wechat_button);
        registAccountButton = findViewById(R.id.regist_account);
        forgetPasswordButton = findViewById(R.id.forget_password);
        facebookLoginButton = findViewById(R.id.fb_login_button);
        googleLoginButton = findViewById(R.id.google_login_button);
        agreementText = findViewById(R.id.agreement_and_privacy);
        agreementCheckbox = findViewById(R.id.agreement_and_privacy_checkbox);
        dataMigrationView = findViewById(R.id.data_migration_v);

        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        if (accountInput != null) {
            accountInput.setFilters(new InputFilter[]{spaceFilter});
            // The account field is limited to 50 characters after trimming; longer input is wiped
            // rather than cut.
            accountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the text here fires this watcher again with an empty string, which
                    // passes the check and turns the login button off in afterTextChanged.
                    if (s.toString().trim().length() > 50) {
                        showToast(R.string.input_longer_tips);
                        accountInput.setText("");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Both watchers use the same rule, so the button follows whichever field
                    // changed last; for example, an account "a" with an empty password leaves it
                    // off.
                    loginButton.setEnabled(accountInput.length() != 0 && passwordInput.length() != 0);
                }
            });
        }
        if (passwordInput != null) {
            // Sets the font back to the default typeface so the password field looks like the
            // account field.
            passwordInput.setTypeface(Typeface.DEFAULT);
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    loginButton.setEnabled(accountInput.length() != 0 && passwordInput.length() != 0);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        if (passwordVisibleButton != null) {
            passwordVisibleButton.setOnClickListener(this::togglePasswordVisibility);
        }
        if (loginByMiButton != null) {
            loginByMiButton.setOnClickListener(this);
            // The button view is also the container the fragment is placed into, so the fragment's
            // own UI fills the button's area.
            xiaomiLoginFragment = ThirdPartyLoginHelper.createLoginFragment("xiaomi", R.mipmap.ic_quick_login_xiaomi);
            getSupportFragmentManager().beginTransaction().replace(loginByMiButton.getId(), xiaomiLoginFragment).commit();

        }
        if (loginByWechatButton != null) {
            loginByWechatButton.setOnClickListener(this);
            wechatLoginFragment = ThirdPartyLoginHelper.createLoginFragment("wechat", R.mipmap.ic_quick_login_weixin);
            getSupportFragmentManager().beginTransaction().replace(loginByWechatButton.getId(), wechatLoginFragment).commit();
        }
        if (registAccountButton != null) {
            registAccountButton.setOnClickListener(this);
        }
        if (forgetPasswordButton != null) {
            forgetPasswordButton.setOnClickListener(this);
        }

        if (facebookLoginButton != null) {
            facebookLoginFragment = ThirdPartyLoginHelper.createLoginFragment("facebook", R.drawable.ic_quick_login_facebook);
            getSupportFragmentManager().beginTransaction().replace(facebookLoginButton.getId(), facebookLoginFragment).commit();
        }
        if (googleLoginButton != null) {
            googleLoginFragment = ThirdPartyLoginHelper.createLoginFragment("google", R.drawable.ic_quick_login_google);
            getSupportFragmentManager().beginTransaction().replace(googleLoginButton.getId(), googleLoginFragment).commit();
        }
        if (agreementText != null) {
            AppConfigs appConfigs = AppConfigManager.getInstance().getAppConfigs();
            // Each pair holds a link target from the app configs and the label shown for it,
            // wrapped in 《》 brackets.
            Pair<String, String> userProtocol = new Pair<>(appConfigs.appParamList.h5protocol, "《" + getString(R.string.privacy_user_protocol) + "》");
            Pair<String, String> userPolicy = new Pair<>(appConfigs.appParamList.h5policy, "《" + getString(R.string.privacy_user_policy) + "》");
            String text = AppUtils.buildLinkedText(this, R.string.protocol_and_policy_agreen, userProtocol, userPolicy);
            agreementText.setText(HyperlinkText.linkifyWithColor(text, getResources().getColor(R.color.colorAccent)));
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            // A highlight color of 0 is fully transparent, so tapping a link shows no colored
            // flash.
            agreementText.setHighlightColor(0);

            if (agreementCheckbox != null) {
                updateAgreementCheckbox();
                agreementCheckbox.setOnClickListener(this::toggleAgreementChecked);
            }
        }
        // Shown only for the special-region build; taps reach dataMigration, which opens the
        // account transfer page.
        if (dataMigrationView != null && AppUtils.isSpecialRegionApp(this)) {
            dataMigrationView.setVisibility(View.VISIBLE);
            dataMigrationView.setText(getString(R.string.app_data_migration));
        }

    }

    // Drops a single typed space from the account input.
    private static CharSequence filterSpaces(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning an empty string discards the typed text, and null keeps the source as typed;
        // only a source that is exactly one space is removed, so pasted text with spaces inside is
        // kept.
        if (source.equals(" ")) {
            return "";
        }
        return null;
    }

    private void togglePasswordVisibility(View v) {
        AppUtils.togglePasswordVisible(passwordInput);
        // The selected state flips along with the field so the icon can show whether the password
        // is visible.
        v.setSelected(!v.isSelected());
    }

    private void toggleAgreementChecked(View v) {
        agreementChecked = !agreementChecked;
        updateAgreementCheckbox();
    }

    private void updateAgreementCheckbox() {
        agreementCheckbox.setImageResource(agreementChecked ? R.mipmap.ic_checkbox_small_checked : R.mipmap.ic_checkbox_small_unchecked);
    }

    /**
     * Checks run in a fixed order: agreement first, then password length, then account type, so
     * only the first failure is shown. A five-character password such as "abcde" stops at the
     * length check. A type of -1 means the account matched no known format.
     */
    private void doLogin(String account, String password, int type) {
        if (agreementCheckbox != null && !agreementChecked) {
            showToast(R.string.protocol_and_policy_alert);
            return;
        }
        if (password.length() < 6) {
            showSnack(getString(R.string.login_account_password_limit));
            return;
        }
        if (type == -1) {
            showSnack(getString(AppUtils.isStandardModel() ? R.string.login_account_cant_match_intl : R.string.login_account_cant_match));
            return;
        }
        // The dialog is shown only once every check has passed, and both callback branches hide it
        // before going on.
        showLoadingDialog();
        new PasswordLoginRequest(this, new ResultCallback<UserToken>() {

            @Override
            public void onError(int errorCode, String msg) {
                hideLoadingDialog();
                showSnack(msg);
            }

            @Override
            public void onResponse(UserToken response) {
                hideLoadingDialog();
                onLoginSuccess(response);
            }

        }).loginByPassword(account, type, password);
    }

    @Override
    public void onHandleMessage(Message msg) {
        if (msg.what == STATE_IDLE) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    public void dataMigration(View view) {
        AppConfigs appConfigs = AppConfigManager.getInstance().getAppConfigs();
        // Exits quietly when the configs or the transfer URL are missing, so the tap does nothing.
        if (appConfigs == null || appConfigs.appParamList == null || appConfigs.appParamList.h5AccountTransfer == null) {
            return;
        }
        ActivityNavigator.openUrl(LoginActivity.this,
                AppConfigManager.getInstance().getAppConfigs().appParamList.h5AccountTransfer, null);
    }

    /**
     * Token storage and the login notice come before setResult, and navigation waits 200 ms on the
     * handler.
     */
    public void onLoginSuccess(UserToken result) {
        userSessionManager.saveUserToken(result);
        userSessionManager.onLoginSuccess();

        setResult(RESULT_OK);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateAfterLogin();
            }
        }, 200);
    }


    @Override
    public void onPair(final String loginType, String code) {
        // A null observable means no request could be built for this login type; the method exits
        // before any dialog is shown, so nothing is left spinning.
        Observable<MaiCommonResult<ThirdPartyUserToken>> loginObservable = ThirdPartyLoginHelper.loginThirdParty(LoginActivity.this, loginType, code);
        if (loginObservable == null) {
            return;
        }

        showLoadingDialog();
        // The subscription is passed to addDisposable so it is tracked by the base activity.
        addDisposable(loginObservable.subscribe(new Consumer<MaiCommonResult<ThirdPartyUserToken>>() {
            @Override
            public void accept(MaiCommonResult<ThirdPartyUserToken> resultResultEntity) throws Exception {
                hideLoadingDialog();
                // When the request succeeds but the result reports a failure, the message comes
                // from the result's own error string resource, not from an exception.
                if (resultResultEntity.isSuccess()) {
                    handleThirdPartyResult(loginType, resultResultEntity.resultBodyObject);
                } else {
                    showToast(resultResultEntity.getDisplayErrorStringRes());
                }
            }
        }, new Consumer<Throwable>() {
            // A failed request hides the dialog and shows the error's message.
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideLoadingDialog();
                String errorMsg = throwable.getLocalizedMessage();
                // Falls back to the throwable's toString when it has no localized message, so the
                // snack is never blank.
                showSnack(TextUtils.isEmpty(errorMsg) ? throwable.toString() : errorMsg);
            }
        }));
    }

    /**
     * Only the field that has focus is asked to hide the keyboard; if neither field has focus,
     * nothing happens.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (accountInput != null && accountInput.hasFocus()) {
            imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
        if (passwordInput != null && passwordInput.hasFocus()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
    }

    public void login(View v) {
        hideKeyboard();
        String account = accountInput.getText().toString().trim();
        // The account is trimmed but the password is not, so spaces at either end of the password
        // count toward the six-character minimum.
        doLogin(account, passwordInput.getText().toString(), AppUtils.checkAccountType(account));
    }

    public void loginByEmail(View v) {
        hideKeyboard();
        String account = accountInput.getText().toString().trim();
        // Same flow as login, except the account is checked only as an email, so a phone number
        // gets -1 and is refused.
        doLogin(account, passwordInput.getText().toString(), AppUtils.checkEmailFormat(account));
    }

    public void quickLoginPhone(View v) {
        // Request code 1 is handled in onActivityResult, which finishes the login on RESULT_OK.
        startActivityForResult(new Intent(this, QuickLoginActivity.class), 1);
    }

    private void triggerXiaomiLogin() {
        xiaomiLoginFragment.loadThirdLogin();
    }

    public void quickLoginXiaomi(View v) {
        triggerXiaomiLogin();
    }

    public void quickLoginWeixin(View v) {
        wechatLoginFragment.loadThirdLogin();
    }

    public void quickLoginFacebook(View v) {
        // Checks whether the fragment exists before checking the agreement, so if the layout has
        // no such button the tap does nothing.
        if (facebookLoginFragment != null) {
            if (agreementCheckbox != null && !agreementChecked) {
                showToast(R.string.protocol_and_policy_alert);
                return;
            }
            facebookLoginFragment.loadThirdLogin();
        }
    }

    public void quickLoginGoogle(View v) {
        if (googleLoginFragment != null) {
            if (agreementCheckbox != null && !agreementChecked) {
                showToast(R.string.protocol_and_policy_alert);
                return;
            }
            googleLoginFragment.loadThirdLogin();
        }
    }

    public void handleThirdPartyResult(String type, ThirdPartyUserToken userToken) {

        // A non-empty registration token means the third-party account has no linked app account
        // yet, so the user is sent to bind one.
        String oauthRegistToken = userToken.oauthRegistToken;

        if (!TextUtils.isEmpty(oauthRegistToken)) {
            // Request code 2 brings the result back to onActivityResult.
            BindAccountActivity.startForResult(this, type, oauthRegistToken, 2);
        } else {
            // Unlike onLoginSuccess, this path navigates at once, without the 200 ms delay.
            userSessionManager.saveUserToken(userToken);
            userSessionManager.onLoginSuccess();
            setResult(RESULT_OK);
            navigateAfterLogin();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child flows report success the same way, and this activity passes RESULT_OK on to
        // its own caller before navigating; other result codes leave the user on this screen.
        if (requestCode == 2 || requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                navigateAfterLogin();
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // Runs after the base handling, so a user who backs out without logging in still triggers
        // an account-changed notice.
        if (!LoginManager2.getInstance().isLoggedIn()) {
            LoginManager2.getInstance().notifyAccountChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are ignored, so one tap cannot open a screen twice.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.regist_account:
                // Writes into the shared launchExtras, so the key stays set in the same bundle
                // after the register or reset screen opens.
                launchExtras.putInt("login_action", 1);
                ActivityNavigator.launch(this, RegisterOrResetActivity.class, launchExtras);
                break;
            case R.id.forget_password:
                launchExtras.putInt("login_action", 2);
                ActivityNavigator.launch(this, RegisterOrResetActivity.class, launchExtras);
                break;
            // These two buttons take this listener in initViews, in place of their onClick.
            case R.id.login_by_mi_button:
                triggerXiaomiLogin();
                break;
            case R.id.login_by_wechat_button:
                quickLoginWeixin(v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are set before super.onCreate and before any
        // content view, since Android requires window features to be requested before content is
        // added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarLightModeM(getWindow(), true);
            StatusBarUtils.setMiuiStatusBarDarkIcon(getWindow(), true);
            StatusBarUtils.setFlymeStatusBarDarkIcon(getWindow(), true);
        } else {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        super.onCreate(savedInstanceState);

        userSessionManager = LoginManager2.getInstance();
        launchExtras = MainActivity.buildMainIntentBundle(getIntent());

        // Skips the login UI only when off-login is disabled and a session already exists; with
        // off-login enabled the screen shows even for a logged-in user.
        if (!MiDrive.getFromContext(this).isOffLoginEnabled() && userSessionManager.isLoggedIn()) {
            RouteNavigator.navigateToAndFinishWithBundle("/app/main", this, launchExtras);
        } else {
            setBaseContentView(R.layout.activity_login);
            initViews();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("loginActivity", "onDestroy  ");
        // Dismisses a dialog still showing so it does not outlive the activity's window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadingDialog != null) {
            // When a loading dialog is still present on resume, STATE_IDLE is posted after 5000 ms
            // so onHandleMessage dismisses it.
            handler.sendEmptyMessageDelayed(STATE_IDLE, 5000);
        }
    }
}
