/*
 * Runs one screen for either account registration or password reset, chosen by the action value
 * read from the launching intent or from the saved state. A single text watcher covers the
 * account, code and password fields, enabling the submit and verify buttons and clearing over-long
 * input. Requesting a code starts a 60-second countdown on the verify button, which is reset if
 * the request fails or reports an unsubscribe period. Submitting checks the agreement, password
 * length and account type, then sends a register or change-password request behind a loading
 * dialog. A global layout listener infers the soft keyboard from the visible frame height and
 * hides the title while it is shown.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.hyperlink.HyperlinkText;
import com.mibetro.midrive.base.model.UserToken;
import callback.ResultCallback;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import account.service.ChangePasswordRequest;
import account.service.RegisterRequest;
import account.service.SendVerifyCodeService;

import functions.Consumer;

public class RegisterOrResetActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Mode values for the action field; when neither the intent nor the saved state has one,
     * ACTION_REGISTER is used, so the screen registers by default.
     */
    public static final int ACTION_REGISTER = 1;
    public static final int ACTION_RESET = 2;
    /**
     * The same two keys are used for the intent extras and for the saved-instance bundle, so both
     * read paths in onCreate use one naming.
     */
    public static final String LOGIN_ACTION_KEY = "login_action";
    public static final String LOGIN_ACCOUNT_KEY = "login_account";

    /**
     * At most one dialog is held at a time: showLoading dismisses any earlier one first, and
     * hideLoading nulls it so repeated calls do nothing.
     */
    LoadingDialog2 loadingDialog;

    /**
     * 是否注册
     */
    private int action;
    /**
     * In reset mode a non-empty value pre-fills and locks the account field, and a non-null value
     * causes a logout after a successful reset.
     */
    private String account;

    private View titleContainer;
    private TextView titleView;
    private EditText accountEdit;
    private EditText verifyCodeEdit;
    private EditText passwordEdit;
    private TextView verifyButton;
    private TextView submitButton;
    private TextView verifyHelpView;

    private TextView agreementView;
    private ImageView agreementCheckbox;
    private View agreementContainer;
    private View subscribedContainer;
    private ImageView subscribedCheckbox;

    private CodeCountDownTimer codeTimer;

    /**
     * Starts false and is not written to the saved state, so a registration cannot be submitted
     * until the user taps the checkbox, and recreation clears it.
     */
    private boolean agreementChecked;

    private ImageView passwordVisibleView;

    private KeyboardListener keyboardListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Last visibility passed to keyboardListener; the layout listener compares against it so the
     * callback fires only on a change, not on every layout pass.
     */
    private boolean keyboardVisible;
    /**
     * Measured once in onCreate from the default display and used as the full height when
     * estimating the keyboard size.
     */
    private int screenHeight;
    /**
     * 过滤空格输入
     */
    private final InputFilter spaceFilter = (source, start, end, dest, dstart, dend) -> {
        // Returning an empty string drops the inserted text, and null keeps it; only an insertion
        // that is exactly one space matches, so pasted text containing spaces passes through.
        if (source.equals(" ")) return "";
        return null;
    };

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean visible, int keyboardHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleContainer();
        // A null bundle means a fresh launch, so values come from the intent; otherwise they come
        // from what onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            action = getIntent().getIntExtra(LOGIN_ACTION_KEY, ACTION_REGISTER);
            account = getIntent().getStringExtra(LOGIN_ACCOUNT_KEY);
        } else {
            action = savedInstanceState.getInt(LOGIN_ACTION_KEY, ACTION_REGISTER);
            account = savedInstanceState.getString(LOGIN_ACCOUNT_KEY);
        }
        setContentView(R.layout.activity_register);
        // 60 000 ms with 1 000 ms ticks; onTick shows whole seconds, so 59 999 ms left displays as
        // 59.
        codeTimer = new CodeCountDownTimer(60000, 1000);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        screenHeight = point.y;

        // initViews branches on action and account and looks up views, so it must run after both
        // are set and after setContentView.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the layout listener and cancelling the timer keeps callbacks from touching this
        // activity's views after it is destroyed.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        codeTimer.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LOGIN_ACTION_KEY, action);
        outState.putString(LOGIN_ACCOUNT_KEY, account);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt(LOGIN_ACTION_KEY, action);
        outState.putString(LOGIN_ACCOUNT_KEY, account);
    }

    /**
     * Drives the verify button: while ticking it is disabled and shows the seconds left, and when
     * finished it is re-enabled with the send label.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            verifyButton.setEnabled(true);
            // Accent color only when the account field has text, matching the colors used in
            // afterTextChanged.
            verifyButton.setTextColor(accountEdit.length() <= 0 ? getResources()
                    .getColor(R.color.textColorTertiary) : getResources().getColor(R.color.colorAccent));
            verifyButton.setText(R.string.account_send_verify);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LogUtils.log("ssss", "  " + millisUntilFinished);
            verifyButton.setEnabled(false);
            verifyButton.setTextColor(getResources().getColor(R.color.textColorTertiary));
            verifyButton.setText(getString(R.string.account_verify_timer, millisUntilFinished / 1000 + ""));
        }
    }

    private void initViews() {
        titleContainer = findViewById(R.id.title_content);
        titleView = findViewById(R.id.title);
        accountEdit = findViewById(R.id.account);
        verifyCodeEdit = findViewById(R.id.verification_code);
        verifyButton = findViewById(R.id.verification_button);
        passwordEdit = findViewById(R.id.password);
        passwordVisibleView = findViewById(R.id.password_visible);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        verifyHelpView = findViewById(R.id.verify_help);
        submitButton = findViewById(R.id.submit);
        agreementView = findViewById(R.id.agreement_and_privacy);
        agreementCheckbox = findViewById(R.id.agreement_and_privacy_checkbox);
        agreementContainer = findViewById(R.id.agreement_and_privacy_container);

        subscribedContainer = findViewById(R.id.subscribed_container);
        subscribedCheckbox = findViewById(R.id.subscribed_checkbox);

        View backup = findViewById(R.id.backup);
        // The back view is looked up with a null check, so layouts without it still work.
        if (backup != null) {
            backup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (action == ACTION_REGISTER) {
            titleView.setText(getString(R.string.account_regist_account));
            passwordEdit.setHint(getString(R.string.account_regist_password_hint_new));
            if (agreementView != null) {
                AppConfigs appConfigs = AppConfigManager.getInstance().getAppConfigs();
                // Builds the agreement sentence with two links whose targets come from the app
                // configuration's protocol and policy URLs, shown in the accent color and made
                // clickable.
                String protocolAndPolicy = AppUtils.buildLinkedText(this, R.string.protocol_and_policy_agreen,
                        new Pair<>(appConfigs.appParamList.h5protocol, "《" + getString(R.string.privacy_user_protocol) + "》"),
                        new Pair<>(appConfigs.appParamList.h5policy, "《" + getString(R.string.privacy_user_policy) + "》"));
                agreementView.setText(HyperlinkText.linkifyWithColor(protocolAndPolicy, getResources().getColor(R.color.colorAccent)));
                agreementView.setMovementMethod(LinkMovementMethod.getInstance());
                // A transparent highlight keeps tapped links from being drawn with a colored
                // background.
                agreementView.setHighlightColor(Color.TRANSPARENT);
                agreementView.setVisibility(View.VISIBLE);
                if (agreementCheckbox != null) {
                    updateAgreementCheckbox();
                    agreementCheckbox.setOnClickListener(this::onAgreementClick);
                }
            }
            // The subscription choice lives in the checkbox's selected state, which submitRequest
            // reads when registering.
            subscribedContainer.setVisibility(View.VISIBLE);
            subscribedCheckbox.setOnClickListener(this::onSubscribedClick);
        } else {
            titleView.setText(getString(R.string.account_reset_password));
            passwordEdit.setHint(getString(R.string.account_reset_password_hint));
            if (agreementContainer != null) {
                agreementContainer.setVisibility(View.GONE);
            }
            // Resetting from a known account locks the field to that value and colors the verify
            // button as enabled, since the field is already filled.
            if (!TextUtils.isEmpty(account)) {
                accountEdit.setText(account);
                accountEdit.setEnabled(false);
                verifyButton.setTextColor(accountEdit.length() <= 0 ? getResources()
                        .getColor(R.color.textColorTertiary) : getResources().getColor(R.color.colorAccent));
            }
        }
        accountEdit.addTextChangedListener(this);
        verifyCodeEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        verifyHelpView.setOnClickListener(this);
        // Only the account field filters spaces; the code and password fields accept them.
        accountEdit.setFilters(new InputFilter[]{spaceFilter});
        if (passwordVisibleView != null) {
            passwordVisibleView.setOnClickListener(this::onPasswordVisibleClick);
        }
        keyboardListener = new KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible, int keyboardHeight) {
                if (visible) {
                    titleContainer.setVisibility(View.GONE);
                } else {
                    titleContainer.setVisibility(View.VISIBLE);
                }
            }
        };
        // Treats the keyboard as shown when the visible frame is shorter than the screen by more
        // than a third, for example 2000 screen and 1100 visible gives 900, above 666, so visible.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                final int heightDiff = screenHeight - (r.bottom - r.top);
                boolean isVisible = heightDiff > screenHeight / 3;
                if ((keyboardVisible && !isVisible) || (!keyboardVisible && isVisible)) {
                    keyboardVisible = isVisible;
                    keyboardListener.onKeyboardVisibilityChanged(keyboardVisible, heightDiff);
                }
            }
        };
        // Registered on the decor view and removed in onDestroy.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void onAgreementClick(View view) {
        agreementChecked = !agreementChecked;
        updateAgreementCheckbox();
    }

    /**
     * Shows the checked icon when agreementChecked is true, so the icon and the flag read by
     * submitRequest stay in step.
     */
    private void updateAgreementCheckbox() {
        agreementCheckbox.setImageResource(agreementChecked ? R.mipmap.ic_checkbox_small_checked : R.mipmap.ic_checkbox_small_unchecked);
    }

    private void onSubscribedClick(View view) {
        // The selected state is flipped first and then read back to pick the icon.
        subscribedCheckbox.setSelected(!subscribedCheckbox.isSelected());
        subscribedCheckbox.setImageResource(subscribedCheckbox.isSelected() ? R.mipmap.ic_checkbox_small_checked : R.mipmap.ic_checkbox_small_unchecked);
    }

    private void onPasswordVisibleClick(View view) {
        AppUtils.togglePasswordVisible(passwordEdit);
        // The visibility toggle's selected state flips on each tap, mirroring the password's
        // current visibility.
        view.setSelected(!view.isSelected());
    }

    /**
     * Checks run in order and the first failure shows a message and returns without a request:
     * agreement (register only), password under 6 characters, then an account type of -1 meaning
     * unmatched.
     */
    private void submitRequest(String account, int accountType, String password, String verifyCode) {
        hideKeyboard();
        if (action == ACTION_REGISTER && !agreementChecked) {
            showSnackById(R.string.protocol_and_policy_alert);
            return;
        }
        if (password.length() < 6) {
            showSnack(getString(R.string.login_account_password_limit));
            return;
        }
        if (accountType == -1) {
            showSnack(getString(AppUtils.isStandardModel()
                    ? R.string.login_account_cant_match_intl : R.string.login_account_cant_match));
            return;
        }

        // The loading dialog is shown only after validation passes; each callback hides it before
        // reporting.
        showLoading();
        if (action == ACTION_REGISTER) {
            boolean subscribed = subscribedCheckbox.isSelected();
            RegisterRequest request = new RegisterRequest(this, new ResultCallback<UserToken>() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideLoading();
                    showSnack(errorMessage);
                }

                @Override
                public void onResponse(UserToken result) {
                    hideLoading();
                    showSnack(getString(R.string.account_register_success));
                    onRegisterSuccess(result);
                    // 关闭登陆页
                    BaseProjectActivity.sendFinishActivityBroadcast(RegisterOrResetActivity.this, true, LoginActivity.class.getName());
                }
            });
            request.register(account, accountType, password, verifyCode, subscribed);
        } else {
            ChangePasswordRequest request = new ChangePasswordRequest(this, new ResultCallback<String>() {

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideLoading();
                    showSnack(errorMessage);
                }

                @Override
                public void onResponse(String result) {
                    hideLoading();
                    showSnack(getString(R.string.account_reset_password_success));
                    // Logs out only when an account was handed in, that is, when resetting the
                    // password of a known account.
                    finish();
                    if (RegisterOrResetActivity.this.account != null) {
                        LoginManager2.getInstance().logout();
                    }
                }
            });
            request.changePassword(account, accountType, password, verifyCode);
        }
    }

    /**
     * Cancelling the dialog finishes the activity, but the pending request is not cancelled here.
     */
    @Override
    public void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        if (!TextUtils.isEmpty(message)) loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // All three fields share this watcher. More than 50 trimmed characters in any of them
        // shows the tip and clears that field.
        if (charSequence.toString().trim().length() > 50) {
            showSnackById(R.string.input_longer_tips);
            // Finds the field by comparing the changed text's identity with each field's Editable,
            // falling back to the account field; setText("") re-enters the watcher with empty
            // text.
            EditText target = charSequence == verifyCodeEdit.getText() ? verifyCodeEdit
                    : charSequence == passwordEdit.getText() ? passwordEdit : accountEdit;
            target.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The submit button needs all three fields non-empty, and the verify button needs only an
        // account.
        submitButton.setEnabled(isFormFilled());
        verifyButton.setEnabled(accountEdit.length() > 0);
        verifyButton.setTextColor(accountEdit.length() <= 0 ? getResources()
                .getColor(R.color.textColorTertiary) : getResources().getColor(R.color.colorAccent));
    }

    /**
     * Saves the token and marks the login done before navigating, so later screens see a logged-in
     * user.
     */
    public void onRegisterSuccess(UserToken userToken) {

        LoginManager2 loginManager = LoginManager2.getInstance();
        loginManager.saveUserToken(userToken);
        loginManager.onLoginSuccess();

        // Navigation is posted 200 ms later rather than run at once.
        handler.postDelayed(() -> navigateToMainOrFinish(), 200);
    }

    private void navigateToMainOrFinish() {
        // With offline login enabled this screen only closes; otherwise it routes to the main
        // screen with a bundle built from this intent and finishes.
        if (MiDrive.getFromContext(this).isOffLoginEnabled()) {
            finish();
        } else {
            RouteNavigator.navigateToAndFinishWithBundle("/app/main", this, MainActivity.buildMainIntentBundle(getIntent()));
        }
    }

    private boolean isFormFilled() {
        return accountEdit.length() != 0 && verifyCodeEdit.length() > 0 && passwordEdit.length() != 0;
    }

    /**
     * Hides the keyboard from whichever of the three fields has focus; with none focused nothing
     * is hidden.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (accountEdit.hasFocus()) {
            inputManager.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
        }
        if (verifyCodeEdit.hasFocus()) {
            inputManager.hideSoftInputFromWindow(verifyCodeEdit.getWindowToken(), 0);
        }
        if (passwordEdit.hasFocus()) {
            inputManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        }
    }

    public void sendVerify(View view) {
        // Trimmed account text is typed with checkAccountType, where -1 means no match.
        String account = accountEdit.getText().toString().trim();
        int accountType = AppUtils.checkAccountType(account);
        requestVerifyCode(account, accountType);
    }

    /**
     * Same as sendVerify, except the type comes from checkEmailFormat.
     */
    public void sendVerifyByEmail(View view){
        String account = accountEdit.getText().toString().trim();
        int accountType = AppUtils.checkEmailFormat(account);
        requestVerifyCode(account, accountType);
    }

    public void submit(View view) {
        String account = accountEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        int accountType = AppUtils.checkAccountType(account);
        submitRequest(account, accountType, password, verifyCode);
    }

    /**
     * Same as submit, but the account type comes from checkEmailFormat.
     */
    public void submitByEmail(View view){
        String account = accountEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        int accountType = AppUtils.checkEmailFormat(account);
        submitRequest(account, accountType, password, verifyCode);
    }

    public void requestVerifyCode(final String account, final int accountType) {
        // The first test always uses checkAccountType, whatever type was passed in, and the second
        // rejects a passed-in type of -1, so an account must pass both.
        if (TextUtils.isEmpty(account) || AppUtils.checkAccountType(account) == -1) {
            showSnack(getString(AppUtils.isStandardModel()
                    ? R.string.login_account_cant_match_intl : R.string.login_account_cant_match));
            return;
        } else if (accountType == -1) {
            showSnack(getString(AppUtils.isStandardModel()
                    ? R.string.login_account_cant_match_intl : R.string.login_account_cant_match));
            return;
        }
        // The countdown starts before the request so the button is disabled at once; the error and
        // unsubscribe callbacks cancel it and restore the button.
        codeTimer.start();
        SendVerifyCodeService request = new SendVerifyCodeService(this, new ResultCallback<String>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                codeTimer.cancel();
                verifyButton.setEnabled(true);
                verifyButton.setTextColor(accountEdit.length() <= 0 ? getResources()
                        .getColor(R.color.textColorTertiary) : getResources().getColor(R.color.colorAccent));
                verifyButton.setText(R.string.account_send_verify);
                showSnack(errorMessage);
            }

            @Override
            public void onResponse(String result) {
                verifyCodeEdit.requestFocus();
                LogUtils.log(result);
            }
        }, new Consumer<Long>() {
            @Override
            public void accept(Long unsubscribeStartMillis) throws Exception {
                codeTimer.cancel();
                verifyButton.setEnabled(true);
                verifyButton.setTextColor(accountEdit.length() <= 0 ? getResources()
                        .getColor(R.color.textColorTertiary) : getResources().getColor(R.color.colorAccent));
                verifyButton.setText(R.string.account_send_verify);
                if (isFinishing() || isDestroyed()) return;
                AppUtils.showUnsubscribeDialog(RegisterOrResetActivity.this, unsubscribeStartMillis, account, accountType, action);
            }
        });
        request.sendVerifyCode(account, accountType, action);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before dispatching on the view id.
        if (ClickThrottle.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.verify_help:
                ActivityNavigator.startActivity(this, VerifyHelpActivity.class, null);
                break;
            default:
                break;
        }
    }

}
