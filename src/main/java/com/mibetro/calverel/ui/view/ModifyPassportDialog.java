/*
 * Collects an old, new and confirmed Wi-Fi password, validates them in a fixed order, and then
 * either fetches the device's current key or sends the new one. When the caller passes no current
 * password, the first valid confirm press only loads the device key into currentPassport and stays
 * open, so a later press can compare against it and send. A successful send stores the new
 * password under deviceId and swaps this dialog for a success dialog.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorFifteen;
import com.mibetro.calverel.interactor.hisicardvapi.WifiInfoQuery;
import com.mibetro.calverel.model.hisi.HisiWifiInfo;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import callback.ResultCallback;

public class ModifyPassportDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Reference for the old-password check; empty means unknown, and it is filled from the
     * device's Wi-Fi info on the first confirm press.
     */
    private String currentPassport;
    /**
     * Read only once, in setupWindow, so setTitle must be called before the window is set up for
     * the title to show.
     */
    private String title;
    private EditText oldPassportEdit;
    private EditText newPassportEdit;
    private EditText confirmPassportEdit;
    /**
     * Disabled while a device request is in flight and re-enabled by each callback path except
     * send success, where the dialog is dismissed instead.
     */
    private View confirmButton;

    private final String deviceId;

    /**
     * 修改密码
     *
     * @param currentPassport 当前密码，如不为空则优先以此为基准对照输入值，否则走网络查询
     * @param deviceId 设备id，用于修改成功后重新保存密码
     */
    public ModifyPassportDialog(Context context, String currentPassport, String deviceId) {
        super(context);
        this.currentPassport = currentPassport;
        this.deviceId = deviceId;
    }

    @Override
    public void setupWindow(Window window) {
        TextView  mTitle = window.findViewById(R.id.title);
        oldPassportEdit = window.findViewById(R.id.old_passport);
        newPassportEdit = window.findViewById(R.id.new_passport);
        confirmPassportEdit = window.findViewById(R.id.new_passport_confirm);
        View left = window.findViewById(R.id.btn_left);
        confirmButton = window.findViewById(R.id.btn_right);
        mTitle.setText(title);
        left.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Shows the success dialog first and then dismisses this one; its single button unbinds the
     * process from its network and runs the Wi-Fi connection check.
     */
    public void showSuccessAndDismiss() {
        ActionDialog mActionDialog = new ActionDialog(getContext());
        mActionDialog.setTitle(getContext().getString(R.string.modify_success));
        mActionDialog.setMessage(getContext().getString(R.string.dc_setting_passport_success));
        mActionDialog.setSingleButton(getContext().getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiNetworkUtils.unbindProcessFromNetwork(getContext());
                CalveRelUtils.checkWifiConnection(getContext());
            }
        });
        mActionDialog.show();
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_passport;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showToast(String toast) {
        ToastManager.getInstance().showToast(getContext(), toast);
    }

    /**
     * Accepts only ASCII letters and digits; "abc12345" passes and "abc-1234" fails at '-'. An
     * empty string returns true, so callers check emptiness and length separately.
     */
    public boolean isValidPassport(String p) {
        char c;
        for (int i = 0; i < p.length(); i++) {
            c = p.charAt(i);
            if ((('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9'))) {
                continue;
            }
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            dismiss();
        } else if (v.getId() == R.id.btn_right) {
            // Each check below returns after one toast, so the user sees only the first failing
            // rule.
            if (TextUtils.isEmpty(oldPassportEdit.getText())) {
                showToast(getContext().getString(R.string.dc_setting_old_passpor_toast));
                return;
            }
            // 密码传参为空时不校验，但需要完成旧密码输入检验
            if (!TextUtils.isEmpty(currentPassport) && !currentPassport.equals(oldPassportEdit.getText().toString())) {
                showToast(getContext().getString(R.string.dc_setting_old_passport_wrong));
                return;
            }
            if (TextUtils.isEmpty(newPassportEdit.getText())) {
                showToast(getContext().getString(R.string.dc_setting_new_passport_toast));
                return;
            }
            // The new password must be exactly 8 characters and pass isValidPassport, so "abcd123"
            // (7) and "abcd123!" both fail here.
            if (newPassportEdit.getText().length() != 8 || !isValidPassport(newPassportEdit.getText().toString())) {
                showToast(getContext().getString(R.string.dc_setting_new_passport_wrong));
                return;
            }
            if (TextUtils.isEmpty(confirmPassportEdit.getText())) {
                showToast(getContext().getString(R.string.dc_setting_new_passport_confirm_empty));
                return;
            }
            if (!newPassportEdit.getText().toString().equals(confirmPassportEdit.getText().toString())) {
                showToast(getContext().getString(R.string.dc_setting_passport_diff_error));
                return;
            }
            // With no known current password, nothing is sent yet: the device's Wi-Fi info is
            // queried instead.
            if (TextUtils.isEmpty(currentPassport)) {
                confirmButton.setEnabled(false);
                WifiInfoQuery wifiInfoQuery = new WifiInfoQuery(getContext(), new ResultCallback<HisiWifiInfo>() {
                    @Override
                    public void onFailure(int i, String s) {
                        confirmButton.setEnabled(true);
                        showToast(getContext().getString(R.string.dc_setting_passport_error));
                    }

                    @Override
                    public void onResponse(HisiWifiInfo wifiInfo) {
                        // Stores the fetched key so the next confirm press runs the old-password
                        // comparison and takes the send branch, but this press still ends with the
                        // error toast.
                        currentPassport = wifiInfo.getWifikey();
                        confirmButton.setEnabled(true);
                        showToast(getContext().getString(R.string.dc_setting_passport_error));
                    }
                });
                wifiInfoQuery.fetchWifiInfo();
            } else {
                confirmButton.setEnabled(false);
                SetFlagInteractorFifteen setFlagInteractorFifteen = new SetFlagInteractorFifteen(getContext(), new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int i, String s) {
                        // On a failed send the saved password for this device is set to null.
                        CalveRelUtils.saveWifiPassword(deviceId, null, getContext());
                        confirmButton.setEnabled(true);
                        showToast(getContext().getString(R.string.dc_setting_passport_error));
                    }

                    @Override
                    public void onResponse(Boolean aBoolean) {
                        // Reads the new password again from the field at callback time, so editing
                        // it during the request changes what is saved.
                        CalveRelUtils.saveWifiPassword(deviceId, newPassportEdit.getText().toString(), getContext());
                        showSuccessAndDismiss();
                    }
                });
                setFlagInteractorFifteen.sendFlag(newPassportEdit.getText().toString());
            }
        }
    }
}
