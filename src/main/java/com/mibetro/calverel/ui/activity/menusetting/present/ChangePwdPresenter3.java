/*
 * Wraps a new Wi-Fi access point password in a SysWifiApPasswd message, sends it as a menu set
 * request over BLE and reports the device's answer to ChangePwdActivity. isAvailable always
 * returns true and load defers to the PwdPresenter interface default. That leaves submitPassword
 * as the only method here that talks to the device.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos.CalverelPacket;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos.SettingMenu;
import com.mibetro.calverel.ui.activity.menusetting.redesign.ChangePwdActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.PwdPresenter;

/**
 * Sends a new Wi-Fi AP password to the calverel over BLE.
 */
public class ChangePwdPresenter3 implements PwdPresenter {

    private ChangePwdActivity activity;
    BleDeviceModel connection;

    public ChangePwdPresenter3(ChangePwdActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public boolean isAvailable() {
        // Returns true unconditionally; no connection or device state is checked first.
        return true;
    }

    @Override
    public void submitPassword(String newPwd) {

        SettingMenu.SysWifiApPasswd swap = new SettingMenu.SysWifiApPasswd();
        // The password goes into the message exactly as given, with no length or format check
        // here.
        swap.s = newPwd;
        SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 25;
        request.menu.setSysWifiApPasswd(swap);
        CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(CalverelPacket calverelPacket) {
                        activity.dismissProgressDialog();
                        // Code 0 hands the submitted password back to the activity, and code 7 is
                        // reported as a failure.
                        int code = calverelPacket.getSettingMenu().getResult().code;
                        if (code == 0) {
                            activity.onPwdModified(true, newPwd);
                        } else if (code == 7) {
                            activity.onModifyFailed();
                        }
                    }

                    @Override
                    public void onFailure(int ret, CalverelPacket calverelPacket) {
                        // ret and the packet are ignored, so any transport failure reports the
                        // same failure.
                        activity.onModifyFailed();
                    }
                }
        );
    }

    @Override
    public void load() {
        PwdPresenter.super.load();
    }
}
