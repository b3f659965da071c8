/*
 * Converts the HDR state string to a boolean, puts it in a VideoHdrSwitch message and sends it as
 * a wrapped menu set request through the BLE connection. The response callback turns the result
 * code into one of two activity callbacks.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos.CalverelPacket;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos.SettingMenu;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingHDRActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.HdrSetter;

/**
 * Sends the HDR switch to the calverel as a menu set request over the BLE connection and reports
 * the outcome to the activity.
 */
public class HdrSwitchPresenter implements HdrSetter {

    private SettingHDRActivity activity;
    BleDeviceModel connection;

    public HdrSwitchPresenter(SettingHDRActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void setHdrEnabled(String state) {
        // The boolean comes from CalveRelUtils.isEqualOne; on success the activity receives the
        // string as passed in, not the boolean.
        boolean enabled = CalveRelUtils.isEqualOne(state);
        SettingMenu.VideoHdrSwitch hdrEnabled = new SettingMenu.VideoHdrSwitch();
        hdrEnabled.onoff = enabled;
        SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 3;
        // The setter is spelled setVideoHdrSiwtch in the message class, and the call must match
        // that spelling.
        request.menu.setVideoHdrSiwtch(hdrEnabled);
        CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        // The response callback is keyed to the wrapped packet's type and id.
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(CalverelPacket calverelPacket) {
                        // Any non-zero code and any transport failure both end in onModifyFailed.
                        if (calverelPacket.getSettingMenu().getResult().code == 0) {
                            activity.onModifyResult(true, state);
                        } else {
                            activity.onModifyFailed();
                        }
                    }

                    @Override
                    public void onFailure(int ret, CalverelPacket calverelPacket) {
                        activity.onModifyFailed();
                    }

                }
        );
    }
}
