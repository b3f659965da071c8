/*
 * Builds a menu set request carrying an integer parking voltage threshold, wraps it with
 * CalveRelUtils, and sends it over the BLE connection held by BleDeviceModel. The setting-menu
 * result code in the reply decides whether the activity hears onModifyResult with the original
 * string or onModifyFail. A transport failure also ends in onModifyFail.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetCarBatteryProAct;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.CarBatteryCallback;

/**
 * Sets the parking battery-voltage protection threshold on the calverel over BLE.
 */
public class CarBatteryProtectionPresenter implements CarBatteryCallback {
    private SetCarBatteryProAct activity;
    BleDeviceModel connection;

    public CarBatteryProtectionPresenter(SetCarBatteryProAct activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void saveCarBatteryMode(final String value) {
        SettingMenuProtos.SettingMenu.ParkingVolProtectionThreshold parkingVolProtectionThreshold = new SettingMenuProtos.SettingMenu.ParkingVolProtectionThreshold();
        // value must be a decimal integer string. Integer.parseInt throws NumberFormatException
        // for input such as "" or "11.5", and then nothing is sent.
        parkingVolProtectionThreshold.v = Integer.parseInt(value);
        SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 51;
        request.menu.setParkingVolProtectionThreshold(parkingVolProtectionThreshold);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        // The callback is built from the packet's type and id, which come from wrapSetPacket, so
        // the packet must be wrapped before the callback is created.
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {

            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                // Result code 0 is reported as a result; any other code is reported as a failure.
                if (response.getSettingMenu().getResult().code == 0) {
                    activity.onModifyResult(true, value);
                } else {
                    activity.onModifyFail();
                }
            }

            // A transport failure ignores errorCode and response and reports the same onModifyFail
            // as a rejected value.
            @Override
            public void onFailure(int errorCode,CalverelProtos.CalverelPacket response) {
                activity.onModifyFail();
            }
        });

    }
}
