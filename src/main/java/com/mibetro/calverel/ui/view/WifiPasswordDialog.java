package com.mibetro.calverel.ui.view;

import android.content.Context;

/**
 * The device Wi-Fi password dialog as the HiSilicon settings open it: the same checks and
 * requests as ModifyPassportDialog, titled through setTitleText.
 */
public class WifiPasswordDialog extends ModifyPassportDialog {

    /**
     * @param currentPassword the known password, or null to fetch it from the device first
     * @param deviceId        whose saved password is updated after a change
     */
    public WifiPasswordDialog(Context context, String currentPassword, String deviceId) {
        super(context, currentPassword, deviceId);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }
}
