/*
 * Screen for changing a device password through one of three presenters, chosen by the connection
 * type. For two of the types the current password comes from the stored menu and is filled into
 * the old-password field; for the other, the presenter reports it back through onPwdVerified. Each
 * field accepts only alphanumeric text, and submit is enabled once all three hold exactly 8
 * characters. Submitting checks the old password against currentPwd and the new one against its
 * confirmation before handing it to the presenter. The presenter reports back through
 * onPwdVerified, onPwdModified and onModifyFailed; success updates the menu, saves the password,
 * sets the result and broadcasts an exit.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.ChangePwdPresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.ChangePwdPresenter2;
import com.mibetro.calverel.ui.activity.menusetting.present.ChangePwdPresenter3;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import contract.PwdPresenter;

public class ChangePwdActivity extends BleSettingActivity implements View.OnClickListener {
    private static final String PWD_KEY = "pwd";
    /**
     * The password the old-password input must match; it is updated on every onPwdVerified call.
     */
    private String currentPwd = "";
    public static void start(Activity context, String deviceId, String menuInfo, int conType) {
            Intent intent = new Intent(context, ChangePwdActivity.class);
            intent.putExtra("menu", menuInfo);
            intent.putExtra("con_type", conType);
            intent.putExtra("deviceId", deviceId);
            context.startActivity(intent);
    }

    private EditText oldPwdEt;
    private EditText newPwdEt;
    private EditText confirmPwdEt;
    private ImageView visibleIv1;
    private ImageView visibleIv2;
    private ImageView visibleIv3;
    private TextView submitBtn;
    private TextView errorText;

    PwdPresenter pwdPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);

        // Views must exist before initPresenter, which may call onPwdVerified and write into
        // oldPwdEt.
        initViews();

        initPresenter();
    }

    private void initPresenter() {
        // For OPTION_36 currentPwd is not set here; it arrives later through onPwdVerified.
        if (conType == CalveRelConstants.OPTION_36) {
            pwdPresenter = new ChangePwdPresenter(this);
        } else if (conType == CalveRelConstants.OPTION_37) {
            currentPwd = hisiMenu.getBleWifiPwd();
            onPwdVerified(true,currentPwd);
            pwdPresenter = new ChangePwdPresenter3(this, BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }
        else if (conType == CalveRelConstants.OPTION_38) {
            currentPwd = menuSettings.getPassWD();
            onPwdVerified(true,currentPwd);
            pwdPresenter = new ChangePwdPresenter2(this);
        }
        // load is requested only when the presenter reports it is not yet available.
        if (!pwdPresenter.isAvailable()) {
            pwdPresenter.load();
        }
    }

    /**
     * Each field needs exactly 8 characters, e.g. 8, 8 and 7 leaves submit disabled.
     */
    private boolean isAllInputFilled() {
        return oldPwdEt.length() == 8 && newPwdEt.length() == 8 && confirmPwdEt.length() == 8;
    }

    private void initViews() {
        setTitle(R.string.dc_change_password_title);
        oldPwdEt = findViewById(R.id.change_pwd_old_password_et);
        newPwdEt = findViewById(R.id.change_pwd_new_password_et);
        errorText = findViewById(R.id.change_pwd_errortext_tv);
        confirmPwdEt = findViewById(R.id.change_pwd_new_password_again_et);
        visibleIv1 = findViewById(R.id.change_pwd_password_visible1_iv);
        visibleIv2 = findViewById(R.id.change_pwd_password_visible2_iv);
        visibleIv3 = findViewById(R.id.change_pwd_password_visible3_iv);
        submitBtn = findViewById(R.id.submit);

        oldPwdEt.addTextChangedListener(new PasswordWatcher(oldPwdEt));
        newPwdEt.addTextChangedListener(new PasswordWatcher(newPwdEt));
        confirmPwdEt.addTextChangedListener(new PasswordWatcher(confirmPwdEt));

        visibleIv1.setOnClickListener(this);
        visibleIv2.setOnClickListener(this);
        visibleIv3.setOnClickListener(this);
    }

    /**
     * A masked field is unmasked and an unmasked one is masked; the saved selection end is
     * re-applied so the cursor stays where it was.
     */
    public static void togglePasswordVisible(EditText editText) {
        int start = editText.getSelectionEnd();
        boolean shown = editText.getTransformationMethod() instanceof PasswordTransformationMethod;
        editText.setTransformationMethod(shown ? null : PasswordTransformationMethod.getInstance());
        editText.setSelection(start);
    }
    
    private class PasswordWatcher implements TextWatcher {
        /**
         * Last accepted text for this field, restored when an edit brings in a disallowed
         * character.
         */
        private String lastValid = "";
        private final EditText editText;

        PasswordWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            
            // The watcher is detached while reverting because setText would call afterTextChanged
            // again; e.g. typing "ab!" after "ab" puts back "ab" with the cursor at the end.
            if (!CalveRelUtils.isAlphanumeric(value)) {
                editText.removeTextChangedListener(this);
                editText.setText(lastValid);
                editText.setSelection(lastValid.length());
                editText.addTextChangedListener(this);
            } else {
                lastValid = value;
            }
            // Runs after every change, including reverts, so the submit state always reflects the
            // current lengths.
            submitBtn.setEnabled(isAllInputFilled());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving too close together are dropped.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.change_pwd_password_visible1_iv) {
            togglePasswordVisible(oldPwdEt);
            // The icon's selected state is flipped with each toggle so it tracks whether the text
            // is shown.
            v.setSelected(!v.isSelected());
        } else if (v.getId() == R.id.change_pwd_password_visible2_iv) {
            togglePasswordVisible(newPwdEt);
            v.setSelected(!v.isSelected());
        } else if (v.getId() == R.id.change_pwd_password_visible3_iv) {
            togglePasswordVisible(confirmPwdEt);
            v.setSelected(!v.isSelected());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Keeps the current password under PWD_KEY in the saved state.
        outState.putString(PWD_KEY, currentPwd);
    }

    /**
     * Only a field that holds focus has its keyboard hidden.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (oldPwdEt.hasFocus()) {
            imm.hideSoftInputFromWindow(oldPwdEt.getWindowToken(), 0);
        }
        if(newPwdEt.hasFocus()) {
            imm.hideSoftInputFromWindow(newPwdEt.getWindowToken(), 0);
        }
        if(confirmPwdEt.hasFocus()) {
            imm.hideSoftInputFromWindow(confirmPwdEt.getWindowToken(), 0);
        }
    }

    public void submit(View view) {
        // All three inputs are trimmed before they are compared.
        String oldPwdStr = oldPwdEt.getText().toString().trim();
        String newPwdStr = newPwdEt.getText().toString().trim();
        String newPwdAgainStr = confirmPwdEt.getText().toString().trim();
        validateAndSubmit(oldPwdStr, newPwdStr, newPwdAgainStr);
    }

    private void validateAndSubmit(String oldPwd, String newPwd, String confirmPwd) {
        hideKeyboard();
        // The current-password check runs first, so a wrong old password is reported even when the
        // new ones also differ.
        if (!oldPwd.equals(currentPwd)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.dc_setting_changepwd_error_text_curpwd_error);
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.dc_setting_changepwd_error_text_not_match);
            return;
        }
        errorText.setVisibility(View.GONE);
        // The progress dialog is dismissed by whichever presenter callback follows.
        showDefaultProgressDialog();
        pwdPresenter.submitPassword(newPwd);
    }

    public void onModifyFailed() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
        // Passing null as the password clears the stored Wi-Fi password for this device.
        CalveRelUtils.saveWifiPassword(deviceId, null, this);
    }

    /**
     * currentPwd is replaced even when flag is false; only on true is the field filled and the
     * menu result set.
     */
    public void onPwdVerified(Boolean flag, String pwd) {
        dismissProgressDialog();
        this.currentPwd = pwd;
        if (flag) {
            oldPwdEt.setText(pwd);
            oldPwdEt.setSelection(pwd.length());
            setMenuResult();
        }
    }

    public void onPwdModified(Boolean flag, String pwd) {
        dismissProgressDialog();
        if (flag) {
            // Only one menu is updated, with hisiMenu taking precedence when both exist.
            if(hisiMenu!=null){
                hisiMenu.setBleWifiPwd(pwd);
            }else if(menuSettings!=null) {
                menuSettings.setPassWD(pwd);
            }
            CalveRelUtils.saveWifiPassword(deviceId, pwd, this);
            showSnack(getString(R.string.dc_setting_passport_success2));
            setMenuResult();
            // Only OPTION_36 releases the process network binding and checks the Wi-Fi connection
            // again.
            if (conType == CalveRelConstants.OPTION_36) {
                resetBleState();
            }
            exitBle();
        } else {
            showSnack(getString(R.string.dc_setting_passport_error));
        }
    }

    private void resetBleState() {
        WifiNetworkUtils.unbindProcessFromNetwork(this);
        CalveRelUtils.checkWifiConnection(this);
    }

    private void exitBle() {
        // Local broadcast under this action; it reaches only receivers registered for it within
        // this app.
        Intent intent = new Intent("DeviceBleSettingActivity.exitBle");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void setMenuResult() {
        Intent response = new Intent();
        // The result always carries hisiMenu as JSON, even when menuSettings was the one updated.
        response.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, response);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * No scheduler is applied, so the lookup and save run on the thread that calls this method,
     * and the Completable finishes even when no record is found for the device.
     */
    private void saveWifiPwd(String pwd) {
        addDisposable(
                io.reactivex.Completable.create(new io.reactivex.CompletableOnSubscribe() {
                    @Override
                    public void subscribe(io.reactivex.CompletableEmitter emitter) throws Exception {

                        DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(ChangePwdActivity.this).findDeviceInfo(getDeviceIdOfDevice());
                        if (deviceInfo != null) {
                            deviceInfo.setWifiPwd(pwd);
                            DeviceDatabase.getInstance(ChangePwdActivity.this).saveDeviceInfo(deviceInfo);
                        }

                        emitter.onComplete();
                    }
                }).subscribe());
    }
}
