/*
 * Turns a string choice into a boolean switch, sends it, and maps the device's answer onto
 * SettingSpeedPositionWatermarkActivity. The request is built in a fixed order: switch message,
 * then a menu-set request whose menu gets id 4 and the switch, then the packet wrapper whose type
 * and id feed the response callback. A result code of 0 counts as success; any other code, or a
 * transport failure, becomes onModifyFail.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingSpeedPositionWatermarkActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.SpeedWatermarkContract;

/**
 * Sends the speed/position watermark switch to the calverel as a protobuf menu-set request over the
 * BLE command channel.
 */
public class SpeedPositionWatermarkPresenter2 implements SpeedWatermarkContract {

    private SettingSpeedPositionWatermarkActivity activity;
    BleDeviceModel connection;

    public SpeedPositionWatermarkPresenter2(SettingSpeedPositionWatermarkActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void setWatermark(final String value) {
        // Only the boolean from isEqualOne goes to the device; the untouched string is what the
        // activity gets back.
        boolean onoff = CalveRelUtils.isEqualOne(value);

        final SettingMenuProtos.SettingMenu.VideoWatermarkSwitch videoWatermarkSwitch = new SettingMenuProtos.SettingMenu.VideoWatermarkSwitch();
        videoWatermarkSwitch.onoff = onoff;

        SettingMenuProtos.SettingMenu.MenuSetRequest instance = CalveRelUtils.buildMenuSetRequest();
        instance.menu.mid = 4;
        instance.menu.setVideoWatermarkSwitch(videoWatermarkSwitch);
        // Wrapping comes after the menu is filled, and the packet's type and id are then handed to
        // the callback.
        final CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(instance);

        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                // Success depends solely on result code 0, so the Boolean.TRUE passed on is
                // constant; every other code takes the else branch.
                if (response.getSettingMenu().getResult().code == 0){
                    activity.onModifyResult(Boolean.TRUE, value);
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
