/*
 * Parses the selected minutes and sends them in a SysNoMoveAutoShutdownTimer message as a BLE menu
 * set request. The result goes to SettingParkMonitorEnterTimeActivity: onEnterTimeResult on code
 * 0, onModifyFailed otherwise.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos.CalverelPacket;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos.SettingMenu;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingParkMonitorEnterTimeActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.TimeValueSetter;

/**
 * Sends the no-move auto shutdown timer to the calverel over BLE.
 */
public class ParkMonitorTimerPresenter implements TimeValueSetter {

    private SettingParkMonitorEnterTimeActivity activity;
    BleDeviceModel connection;

    public ParkMonitorTimerPresenter(SettingParkMonitorEnterTimeActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void setValue(String type) {
        SettingMenu.SysNoMoveAutoShutdownTimer mast = new SettingMenu.SysNoMoveAutoShutdownTimer();
        // Integer.parseInt throws NumberFormatException on a non-numeric or null value before any
        // packet is built; the number goes into the minutes field without a range check.
        mast.minutes = Integer.parseInt(type);
        SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 23;
        request.menu.setSysNoMoveAutoShutdownTimer(mast);
        CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(CalverelPacket calverelPacket) {
                        // The progress dialog is closed on every device reply, before the code is
                        // read.
                        activity.dismissProgressDialog();
                        if (calverelPacket.getSettingMenu().getResult().code == 0) {
                            // The activity gets the minutes back as the string passed in, e.g.
                            // "30", not the parsed int.
                            activity.onEnterTimeResult(true, type);
                        } else {
                            activity.onModifyFailed();
                        }
                    }

                    @Override
                    public void onFailure(int ret, CalverelPacket calverelPacket) {
                        // ret and the packet are ignored, so every transport failure ends in
                        // onModifyFailed.
                        activity.onModifyFailed();
                    }
                }
        );
    }
}
