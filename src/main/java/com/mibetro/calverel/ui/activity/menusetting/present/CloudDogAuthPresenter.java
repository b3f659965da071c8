/*
 * Saves the same cloud dog agreement setting through the same contract.CloudDogCallback as
 * CloudDogAgreementPresenter, but over BLE instead of an interactor. It wraps the flag in a
 * protobuf menu set request with mid 48, serializes the wrapped packet and sends it through
 * bleConnection. The setting menu result code in the reply then picks onAgreeResult or
 * onRequestFailed on the activity.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetCloudDogAgreementAct;
import com.mibetro.calverel.utils.CalveRelUtils;

public class CloudDogAuthPresenter implements contract.CloudDogCallback {

    private SetCloudDogAgreementAct activity;
    /**
     * Package-private. Its connection is fetched with getConnection on each save.
     */
    BleDeviceModel bleConnection;

    public CloudDogAuthPresenter(SetCloudDogAgreementAct activity, BleDeviceModel bleConnection) {
        this.activity = activity;
        this.bleConnection = bleConnection;
    }

    @Override
    public void saveCloudDogAgreement(final String flag) {
        // The switch boolean comes from CalveRelUtils.isEqualOne on the flag. The flag string
        // itself is kept for the reply.
        boolean onOff = CalveRelUtils.isEqualOne(flag);
        SettingMenuProtos.SettingMenu.SmartgoDataCollectAuthSwitch collectAuth = new SettingMenuProtos.SettingMenu.SmartgoDataCollectAuthSwitch();
        collectAuth.onoff = onOff;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 48;
        request.menu.setSmartgoDataCollectAuthSwitch(collectAuth);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        bleConnection.getConnection().send(2, com.google.protobuf.nano.MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket btValue) {
                activity.dismissProgressDialog();
                // Only result code 0 counts as success. Any other code ends in onRequestFailed,
                // the same as a failed send.
                if (btValue.getSettingMenu().getResult().code == 0) {
                    activity.onAgreeResult(flag);
                } else {
                    activity.onRequestFailed();
                }

            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket btValue) {
                activity.onRequestFailed();
            }
        });
    }
}
