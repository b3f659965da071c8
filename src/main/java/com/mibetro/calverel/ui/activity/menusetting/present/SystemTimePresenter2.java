/*
 * Sets three system-time options on the device over the BLE connection: network time sync, GPS
 * time sync and the time value itself. Each method builds one SettingMenu message, puts it in a
 * menu-set request with its own menu id (31, 30 and 32), wraps it into a CalverelPacket and sends
 * the serialized bytes. The response callback checks the result code: 0 goes to a method-specific
 * success handler with the original value, and any other code, like a transport failure, ends in
 * onModifyFail. The methods share only the activity and connection, so they can be called in any
 * order.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingSystemTimeActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.SystemTimeContract;

public class SystemTimePresenter2 implements SystemTimeContract {

    private SettingSystemTimeActivity activity;
    BleDeviceModel connection;

    public SystemTimePresenter2(SettingSystemTimeActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void setNetworkTimeEnable(final String value) {
        // The device receives only the boolean from isEqualOne, while onInternetTimeResult
        // receives the original string.
        boolean onoff = CalveRelUtils.isEqualOne(value);

        final SettingMenuProtos.SettingMenu.SysTimeSyncWithNetworkSwitch sysTimeSyncWithNetworkSwitch = new SettingMenuProtos.SettingMenu.SysTimeSyncWithNetworkSwitch();
        sysTimeSyncWithNetworkSwitch.onoff = onoff;

        SettingMenuProtos.SettingMenu.MenuSetRequest instance = CalveRelUtils.buildMenuSetRequest();
        instance.menu.mid = 31;
        instance.menu.setSysTimeSyncWithNetworkSwitch(sysTimeSyncWithNetworkSwitch);
        // wrapSetPacket is called only after the menu id and switch are set; the packet's type and
        // id are then passed to the callback constructor.
        final CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(instance);

        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                activity.dismissProgressDialog();
                // Result code 0 is the only success, so Boolean.TRUE is fixed here and refusals
                // take the else branch.
                if (response.getSettingMenu().getResult().code == 0){
                    activity.onInternetTimeResult(Boolean.TRUE, value);
                }else {
                    activity.onModifyFail();
                }
            }
            @Override
            public void onFailure(int code, CalverelProtos.CalverelPacket packet) {
                activity.onModifyFail();
            }
        });
    }

    @Override
    public void setGpsTimeEnable(final String value) {
        // Same pattern as network sync, but with menu id 30, the GPS switch message and
        // onGpsTimeResult on success.
        boolean onoff = CalveRelUtils.isEqualOne(value);

        final SettingMenuProtos.SettingMenu.SysTimeSyncWithGpsSwitch sysTimeSyncWithGpsSwitch = new SettingMenuProtos.SettingMenu.SysTimeSyncWithGpsSwitch();
        sysTimeSyncWithGpsSwitch.onoff = onoff;

        SettingMenuProtos.SettingMenu.MenuSetRequest instance = CalveRelUtils.buildMenuSetRequest();
        instance.menu.mid = 30;
        instance.menu.setSysTimeSyncWithGpsSwitch(sysTimeSyncWithGpsSwitch);
        final CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(instance);

        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                activity.dismissProgressDialog();
                if (response.getSettingMenu().getResult().code == 0){
                    activity.onGpsTimeResult(Boolean.TRUE, value);
                }else {
                    activity.onModifyFail();
                }
            }
            @Override
            public void onFailure(int code, CalverelProtos.CalverelPacket packet) {
                activity.onModifyFail();
            }
        });
    }

    @Override
    public void setSystemTime(final String value) {

        final SettingMenuProtos.SettingMenu.SysTime sysTime = new SettingMenuProtos.SettingMenu.SysTime();
        // The time string is placed into sysTime.v as given, with no parsing or checking, so its
        // format is whatever the caller supplies.
        sysTime.v = value;

        SettingMenuProtos.SettingMenu.MenuSetRequest instance = CalveRelUtils.buildMenuSetRequest();
        // Menu id 32 pairs with the SysTime field set on the next line; the two go together in
        // every request this method builds.
        instance.menu.mid = 32;
        instance.menu.setSysTime(sysTime);
        final CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(instance);

        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                if (response.getSettingMenu().getResult().code == 0){
                    // On code 0 the same string that was sent is reported through
                    // onCorrectTimeResult.
                    activity.onCorrectTimeResult(Boolean.TRUE, value);
                }else {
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
