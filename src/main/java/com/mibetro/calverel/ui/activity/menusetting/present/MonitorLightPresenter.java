/*
 * Builds a ParkingLedLightEffectSwitch from the state string, sends it as a menu set request over
 * BLE and maps the reply to activity callbacks. A device reply and a transport failure use
 * different callbacks.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos.CalverelPacket;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos.SettingMenu;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingMonitorLightActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.MonitorLightSetter;

/**
 * Sends the parking LED light effect switch to the calverel over BLE and reports the result to the
 * activity.
 */
public class MonitorLightPresenter implements MonitorLightSetter {

    private SettingMonitorLightActivity activity;
    BleDeviceModel connection;

    public MonitorLightPresenter(SettingMonitorLightActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void setMonitorLightEnabled(String state) {
        // isEqualOne decides the boolean sent to the device; the state string itself is what gets
        // reported back.
        boolean enabled = CalveRelUtils.isEqualOne(state);
        SettingMenu.ParkingLedLightEffectSwitch plles = new SettingMenu.ParkingLedLightEffectSwitch();
        plles.onoff = enabled;
        SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 10;
        request.menu.setParkingLedLightEffectSwitch(plles);
        CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        // The callback is created with the wrapped packet's type and id.
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(CalverelPacket calverelPacket) {
                        if (calverelPacket.getSettingMenu().getResult().code == 0) {
                            activity.onModifyResult(true, state);
                        } else {
                            // A non-zero code still reaches onModifyResult, with false as the
                            // first argument and the requested state as the second, while a
                            // transport failure goes to onModifyFailed instead.
                            activity.onModifyResult(false, state);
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
