/*
 * Clicking the right button runs the field checks in onClick. When currentPassport is empty, that
 * tap only requests a value to fill it and stops, and a later tap compares against it. With a
 * known value, onClick sends the new entry, saves it for deviceId and chains into
 * submitPassportChange, whose success shows a follow-up ActionDialog and closes this one. The
 * right button stays disabled from each request until that request's callback re-enables it.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.cardvapi.ArgNonEmptyOkCommand;
import com.mibetro.calverel.interactor.cardvapi.BoolCommandA;
import com.mibetro.calverel.interactor.cardvapi.ParamValueInteractorB;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import callback.ResultCallback;

/**
 * Dialog for changing the calverel Wi-Fi passport. It validates the three fields, checks the old
 * value, sends the new value, then runs a second command before reporting success.
 */
public class PassportDialog extends BaseDialog implements View.OnClickListener  {

    private EditText oldPassportEdit;
    private EditText newPassportEdit;
    private EditText newPassportConfirmEdit;
    private View rightButton;

    /**
     * The old-passport entry is compared with this value. When it is empty or null, the comparison
     * is skipped and a submit fetches a value into it instead.
     */
    private String currentPassport;

    private final String deviceId;
    private String title;


    public PassportDialog(Context context, String passport, String deviceId) {
        super(context);
        this.currentPassport = passport;
        this.deviceId = deviceId;
    }

    @Override
    public void setupWindow(Window window) {
        TextView titleText = window.findViewById(R.id.title);
        oldPassportEdit = window.findViewById(R.id.old_passport);
        newPassportEdit = window.findViewById(R.id.new_passport);
        newPassportConfirmEdit = window.findViewById(R.id.new_passport_confirm);
        View leftButton = window.findViewById(R.id.btn_left);
        rightButton = window.findViewById(R.id.btn_right);
        titleText.setText(title);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Sends BoolCommandA. An error re-enables the button and shows an error toast. A response
     * shows a single-button success dialog and dismisses this dialog at once, before the user taps
     * confirm.
     */
    public void submitPassportChange() {
        BoolCommandA boolCommandA = new BoolCommandA(getContext(), new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                rightButton.setEnabled(true);
                showToast(getContext().getString(R.string.dc_setting_passport_error));
            }

            @Override
            public void onResponse(Boolean result) {
                rightButton.setEnabled(true);
                ActionDialog dialog = new ActionDialog(getContext());
                dialog.setTitle(getContext().getString(R.string.modify_success));
                dialog.setMessage(getContext().getString(R.string.dc_setting_passport_success));
                dialog.setSingleButton(getContext().getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm first unbinds the process from its bound network, then runs
                        // CalveRelUtils.checkWifiConnection.
                        WifiNetworkUtils.unbindProcessFromNetwork(getContext());
                        CalveRelUtils.checkWifiConnection(getContext());
                    }
                });
                dialog.show();

                PassportDialog.this.dismiss();
            }
        });
        boolCommandA.send();
    }

    public void showToast(String msg) {
        ToastManager.getInstance().showToast(getContext(), msg);
    }

    /**
     * Accepts only ASCII letters and digits: "abc12345" passes, "abc-1234" fails at '-', and
     * accented letters also fail. An empty string returns true, so callers must check for
     * emptiness first.
     */
    public boolean isAlphanumeric(String str) {
        char[] charArray = str.toCharArray();
        for (char c : charArray) {
            if (('a' <= c && c <= 'z')|| ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9')) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            dismiss();
        } else if (v.getId() == R.id.btn_right) {

            // The checks run in this order and stop at the first failure with its own toast. The
            // new value must be exactly 8 characters, all ASCII letters or digits, and the
            // confirmation must match it exactly.
            if (TextUtils.isEmpty(oldPassportEdit.getText())) {
                showToast(getContext().getString(R.string.dc_setting_old_passpor_toast));
                return;
            } else if (!TextUtils.isEmpty(currentPassport) &&
                    !currentPassport.equals(oldPassportEdit.getText().toString())) {
                showToast(getContext().getString(R.string.dc_setting_old_passport_wrong));
                return;
            } else if (TextUtils.isEmpty(newPassportEdit.getText())) {
                showToast(getContext().getString(R.string.dc_setting_new_passport_toast));
                return;
            } else if (newPassportEdit.getText().length() != 8 ||
                    !isAlphanumeric(newPassportEdit.getText().toString())) {
                showToast(getContext().getString(R.string.dc_setting_new_passport_wrong));
                return;
            } else if (TextUtils.isEmpty(newPassportConfirmEdit.getText())) {
                showToast(getContext().getString(R.string.dc_setting_new_passport_confirm_empty));
                return;
            } else if (!newPassportEdit.getText().toString().equals(newPassportConfirmEdit.getText().toString())) {
                showToast(getContext().getString(R.string.dc_setting_passport_diff_error));
                return;
            }

            // oldPass is empty, fetch from calverel.
            if(TextUtils.isEmpty(currentPassport)) {
                // The button stays disabled until a callback re-enables it, which blocks repeat
                // taps while the request is pending.
                rightButton.setEnabled(false);
                ParamValueInteractorB paramValueInteractorB = new ParamValueInteractorB(getContext(), new ResultCallback<String>() {
                    @Override
                    public void onError(int code, String msg) {
                        rightButton.setEnabled(true);
                        showToast(getContext().getString(R.string.dc_setting_passport_error));
                    }

                    @Override
                    public void onResponse(String result) {
                        currentPassport = result;
                        rightButton.setEnabled(true);
                        showToast(getContext().getString(R.string.dc_setting_passport_error));
                    }
                });
                paramValueInteractorB.request();
            } else {
                rightButton.setEnabled(false);
                // Holds the text of the new-passport field and is final because the callback below
                // captures it.
                final String oldPass = newPassportEdit.getText().toString();
                ArgNonEmptyOkCommand coomand = new ArgNonEmptyOkCommand(getContext(), new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        // On failure, the saved Wi-Fi password for deviceId is set to null.
                        CalveRelUtils.saveWifiPassword(deviceId, null, getContext());

                        rightButton.setEnabled(true);
                        showToast(getContext().getString(R.string.dc_setting_passport_error));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        // The new value is saved for deviceId before the second command runs. The
                        // button stays disabled until the callbacks in submitPassportChange
                        // re-enable it.
                        CalveRelUtils.saveWifiPassword(deviceId, oldPass, getContext());
                        submitPassportChange();
                    }
                });
                coomand.send(oldPass);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_passport;
    }

    /**
     * The title is read only in setupWindow, so calling this after the window is set up has no
     * visible effect.
     */
    public void setDialogTitle(String title){
        this.title = title;
    }
}
