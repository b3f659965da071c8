/*
 * Sets the voice-control switch on the device from SettingVoiceControlActivity. setVoiceControl
 * reduces the string to a boolean, places it in a SmartgoVoiceControlSwitch under menu id 15,
 * wraps the menu-set request into a packet and sends it over the BLE connection. On a reply the
 * progress dialog is dismissed first, then result code 0 goes to onVoiceResult with the original
 * value; any other code, or a transport failure, goes to onModifyFail.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingVoiceControlActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.VoiceControlCallback;

public class VoiceControlPresenter2 implements VoiceControlCallback {

    private SettingVoiceControlActivity activity;

    BleDeviceModel connection;

    public VoiceControlPresenter2(SettingVoiceControlActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }


    @Override
    public void setVoiceControl(final String value) {

        // isEqualOne decides the boolean sent, while the string itself is kept for the report.
        boolean onoff = CalveRelUtils.isEqualOne(value);

        final SettingMenuProtos.SettingMenu.SmartgoVoiceControlSwitch smartgoVoiceControlSwitch = new SettingMenuProtos.SettingMenu.SmartgoVoiceControlSwitch();
        smartgoVoiceControlSwitch.onoff = onoff;

        SettingMenuProtos.SettingMenu.MenuSetRequest instance = CalveRelUtils.buildMenuSetRequest();
        instance.menu.mid = 15;
        instance.menu.setSmartgoVoiceControlSwitch(smartgoVoiceControlSwitch);
        // The packet is wrapped only after id and switch are set, and its type and id are given to
        // the callback.
        final CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(instance);

        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                activity.dismissProgressDialog();
                // Only code 0 counts as success, so Boolean.TRUE is constant and refusals fall to
                // onModifyFail.
                if (response.getSettingMenu().getResult().code == 0) {
                    activity.onVoiceResult(Boolean.TRUE, value);
                } else {
                    activity.onModifyFail();
                }
            }

            @Override
            public void onFailure(int code, CalverelProtos.CalverelPacket packet) {
                activity.onModifyFail();
            }
        });


    }
}
