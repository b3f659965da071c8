/*
 * Sets the Wi-Fi access-point auto-boot switch on the device from SettingWifiActivity. setWifiBoot
 * reduces the string to a boolean, places it in a SysWifiApAutoBootSwitch under menu id 24, wraps
 * the menu-set request into a packet and sends it over the BLE connection. On a reply the progress
 * dialog is dismissed first, then result code 0 goes to onWifiBootResult with the original value;
 * any other code, or a transport failure, goes to onModifyFail.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingWifiActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.WifiCallback;

public class WifiPresenter implements WifiCallback {

    private SettingWifiActivity activity;

    BleDeviceModel connection;

    public WifiPresenter(SettingWifiActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void setWifiBoot(final String value) {

        // The boolean from isEqualOne goes to the device, while the unchanged string is returned
        // to the activity.
        boolean onoff = CalveRelUtils.isEqualOne(value);

        final SettingMenuProtos.SettingMenu.SysWifiApAutoBootSwitch sysWifiApAutoBootSwitch = new SettingMenuProtos.SettingMenu.SysWifiApAutoBootSwitch();
        sysWifiApAutoBootSwitch.onoff = onoff;

        SettingMenuProtos.SettingMenu.MenuSetRequest instance = CalveRelUtils.buildMenuSetRequest();
        instance.menu.mid = 24;
        instance.menu.setSysWifiApAutoBootSwitch(sysWifiApAutoBootSwitch);
        // Wrapping follows the menu setup, and the packet's type and id are then passed to the
        // callback constructor.
        final CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(instance);

        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                activity.dismissProgressDialog();
                // Result code 0 is the only success, so Boolean.TRUE is fixed and every other code
                // goes to onModifyFail.
                if (response.getSettingMenu().getResult().code == 0){
                    activity.onWifiBootResult(Boolean.TRUE, value);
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
