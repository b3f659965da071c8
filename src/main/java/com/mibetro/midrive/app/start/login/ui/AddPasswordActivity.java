/*
 * Lets a user who arrived through a third-party sign-in set a password, then registers with the
 * oauth token and type. start launches it for a result with the token, type and a description.
 * onCreate reads them and measures the display height, then initViews wires the fields, a watcher
 * that enables submit once the confirm field has text, and a layout listener that tracks whether
 * the soft keyboard is open. submit checks the password locally and then sends an
 * OauthRegisterRequest. On success the returned token is saved, login success is signalled and the
 * activity finishes with RESULT_OK.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;

import account.service.OauthRegisterRequest;
import callback.ResultCallback;

public class AddPasswordActivity extends BaseActivity {
    private static final String EXTRA_OAUTH_TYPE = "oauthType";
    private static final String EXTRA_TOKEN_KEY = "keyToken";
    private static final String EXTRA_DESC = "desc";
    /**
     * The caller receives this code back with the result, which saveTokenAndFinish sets to
     * RESULT_OK on success.
     */
    public static final int REQUEST_CODE = 1;

    private TextView descView;
    private EditText passwordEdit, confirmEdit;
    private TextView submitButton;

    LoadingDialog2 progressDialog;

    private LoginManager2 loginManager;

    private String desc;
    private String token;
    /**
     * Set to -1 when the intent has no oauth type extra, and passed to the register request
     * unchanged.
     */
    private int oauthType;

    /**
     * Display height in pixels, the reference value for the keyboard check in the layout listener.
     */
    private int screenHeight;
    private boolean keyboardVisible;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public static void start(Activity activity, String desc, String token, int oauthType) {
        Intent intent = new Intent(activity, AddPasswordActivity.class);
        intent.putExtra(EXTRA_TOKEN_KEY, token);
        intent.putExtra(EXTRA_OAUTH_TYPE, oauthType);
        intent.putExtra(EXTRA_DESC, desc);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void initViews() {
        descView = (TextView) findViewById(R.id.tvDesc);
        passwordEdit = findViewById(R.id.password);
        confirmEdit = findViewById(R.id.passwordBottom);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        submitButton = (TextView) findViewById(R.id.submit);

        findViewById(R.id.backup).setOnClickListener(v -> onBackClick(v));

        confirmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabling depends only on the confirm field being non-empty; the password field
                // is checked only when submit runs.
                submitButton.setEnabled(hasConfirmInput());
            }
        });

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // The visible frame shrinks by the keyboard's height; e.g. with screenHeight 1920
                // and a frame of 1100, the difference 820 exceeds 640, so visible is true.
                int height = r.bottom - r.top;
                // The keyboard counts as shown when it hides more than a third of the screen.
                boolean visible = screenHeight - height > screenHeight / 3;
                // This condition holds exactly when the stored flag differs from the new reading,
                // so afterwards keyboardVisible always equals visible.
                if ((keyboardVisible && !visible) || (!keyboardVisible && visible)) {
                    keyboardVisible = visible;
                }
            }
        };
        // On the decor view, every layout pass, including the keyboard opening or closing, runs
        // the check; onDestroy removes the listener again.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
        // An empty or missing description leaves the layout's own text in place.
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        }
    }

    @Override
    public void showProgressDialog(String msg) {
        // Any earlier dialog is dismissed first, so at most one progress dialog is held at a time.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog2(this);
        // Cancelling the loading dialog, for example with the back key, finishes this screen
        // instead of only closing the dialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * setResult has to come before finish for the caller to receive RESULT_OK; the token is stored
     * before onLoginSuccess is called.
     */
    public void saveTokenAndFinish(UserToken res) {
        loginManager.saveUserToken(res);
        loginManager.onLoginSuccess();
        setResult(RESULT_OK);
        finish();
    }

    public void hideKeyboard() {
        final InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Only the field that has focus has its keyboard hidden; if neither field has focus,
        // nothing happens.
        if (passwordEdit.hasFocus()) {
            mgr.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        }
        if (confirmEdit.hasFocus()) {
            mgr.hideSoftInputFromWindow(confirmEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideTitleContainer();
        loginManager = LoginManager2.getInstance();

        setContentView(R.layout.activity_add_password);
        Intent intent = getIntent();
        if (intent != null) {
            token = intent.getStringExtra(EXTRA_TOKEN_KEY);
            desc = intent.getStringExtra(EXTRA_DESC);
            oauthType = intent.getIntExtra(EXTRA_OAUTH_TYPE, -1);
        }
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        // Measured once here, before initViews registers the listener that reads it.
        screenHeight = point.y;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initViews so the decor view's observer no longer holds
        // this activity after it is destroyed.
        getWindow().getDecorView().getViewTreeObserver()
                .removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    public void submit(View v) {
        String password = passwordEdit.getText().toString();
        String pwdConfirm = confirmEdit.getText().toString();
        hideKeyboard();
        // The checks run in order, and any failure returns before a request is sent; e.g. "abc12"
        // fails this length check and never reaches the comparison.
        if (password.length() < 6) {
            showSnack(getString(R.string.login_account_password_limit));
            return;
        }
        if (!password.equals(pwdConfirm)) {
            showToastById(R.string.account_password_not_equals);
            return;
        }
        showDefaultProgressDialog();
        OauthRegisterRequest request =
                new OauthRegisterRequest(this, new ResultCallback<UserToken>() {
                    @Override
                    public void onError(int code, String error) {
                        dismissProgressDialog();
                        // Error code 5002017 shows the expired message and sends a finish-activity
                        // broadcast naming this activity and BindAccountActivity; other codes show
                        // the server's error text.
                        if (code == 5002017) {
                            showToastById(R.string.login_expired);
                            BaseProjectActivity.sendFinishActivityBroadcast(AddPasswordActivity.this, true,
                                    AddPasswordActivity.class.getName(),
                                    BindAccountActivity.class.getName());
                        } else {
                            showSnack(error);
                        }
                    }

                    @Override
                    public void onResponse(UserToken res) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.account_register_success));
                        // Saves the token, reports login success and finishes with RESULT_OK.
                        saveTokenAndFinish(res);
                    }
                });
        // The token and type come straight from the launching intent; only the password is sent,
        // not the confirm text.
        request.oauthRegister(token, oauthType, password);
    }

    private boolean hasConfirmInput() {
        // EditText.length counts characters, so a confirm field holding only spaces still enables
        // submit.
        return confirmEdit.length() != 0;
    }


    /**
     * The custom back button takes the same path as the system back key.
     */
    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void showDefaultProgressDialog() {
        // Goes through the overridden showProgressDialog with no message, so this dialog also
        // finishes the screen when cancelled.
        showProgressDialog(null);
    }

    public interface KeyboardListener {
        void onKeyboardChange(boolean visible, int height);
    }
}
