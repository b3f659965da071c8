/*
 * Applies one on/off choice to the device's power tone setting through a single BLE menu set
 * request under menu id 17. The request's list holds two switch entries, type 1 and type 0, both
 * carrying the same boolean, so this method cannot set the two apart. A zero result code reports
 * success with the original string. A non-zero code or a transport failure asks the activity to
 * refresh instead of reporting a failure.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.ui.activity.menusetting.redesign.TurnOnOffAlertActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.TurnOnOffAlertCallback;

/**
 * Sets the calverel's power-on/off tone over BLE.
 */
public class PowerOnOffTonePresenter implements TurnOnOffAlertCallback {
    private TurnOnOffAlertActivity activity;
    BleDeviceModel connection;

    @Override
    public void setSoundEnable(String value) {
        boolean on = CalveRelUtils.isEqualOne(value);
        SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch soundPowerOnoffToneSwitch = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch();
        // A second, separate instance is needed because the list holds two entries with different
        // type fields. Reusing one object would leave type 0 in both slots, since the later
        // assignment overwrites the earlier one.
        SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch soundPowerOnoffToneSwitchOff = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch();
        soundPowerOnoffToneSwitch.type = 1;
        soundPowerOnoffToneSwitch.onoff = on;
        soundPowerOnoffToneSwitchOff.type = 0;
        soundPowerOnoffToneSwitchOff.onoff = on;

        SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch.List list = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch.List();
        list.list = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch[]{soundPowerOnoffToneSwitch, soundPowerOnoffToneSwitchOff};

        SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 17;
        request.menu.setSoundPowerOnoffToneSwitch(list);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {

            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                // The dialog is dismissed before the code is checked, so both outcomes of a reply
                // close it, while the transport-failure path does not touch it.
                activity.dismissProgressDialog();
                int status = response.getSettingMenu().getResult().code;
                if (status == 0) {
                    activity.onModifyResult(Boolean.TRUE, value);
                } else {
                    activity.onRefreshRequested();
                }
            }

            @Override
            public void onFailure(int errorCode,CalverelProtos.CalverelPacket response) {
                activity.onRefreshRequested();
            }
        });
    }

    public PowerOnOffTonePresenter(TurnOnOffAlertActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }
}
