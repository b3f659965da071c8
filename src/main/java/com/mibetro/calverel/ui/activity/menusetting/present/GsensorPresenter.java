/*
 * Turns the two emergency-record settings into BLE menu set requests. The sensitivity is parsed as
 * an integer, the switch is converted to a boolean, and each goes out in its own request under its
 * own menu id. Replies are judged by the setting-menu result code, with 0 meaning success.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.ui.activity.menusetting.redesign.GsensorActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.GsensorController;

/**
 * Pushes the collision sensitivity and the emergency-record switch to the calverel over BLE. Each
 * result is reported to the activity.
 */
public class GsensorPresenter implements GsensorController {
    private GsensorActivity activity;
    BleDeviceModel connection;

    public GsensorPresenter(GsensorActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    /**
     * value must be a decimal integer string. Integer.parseInt throws NumberFormatException for
     * input such as "" or "high", and then nothing is sent.
     */
    @Override
    public void setEmergencyVideoSensitivity(final String value) {
        SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordCollisionSensitivity smartgoEmergencyRecordCollisionSensitivity = new SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordCollisionSensitivity();
        smartgoEmergencyRecordCollisionSensitivity.sens = Integer.parseInt(value);
        SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        // Menu id 13 goes with the sensitivity payload, and setEmergencyVideoEnable uses 12 for
        // the switch, so the two ids belong to their payloads and must not be swapped.
        request.menu.mid = 13;
        request.menu.setSmartgoEmerRecordCollisionSensitivity(smartgoEmergencyRecordCollisionSensitivity);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        // The first argument 2 and the true flag are the same in every settings send in these
        // presenters; only HeartbeatSender passes false.
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id){

            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                // The dialog is dismissed on every reply, before the code is checked, so a
                // rejected change still closes it.
                activity.dismissProgressDialog();
                int status = response.getSettingMenu().getResult().code;
                if (status == 0) {
                    activity.onSensitivityChanged(Boolean.TRUE, value);
                } else {
                    activity.onModifyFail();
                }
            }

            // A transport failure skips dismissProgressDialog, ignores errorCode and response, and
            // only calls onModifyFail.
            @Override
            public void onFailure(int errorCode,CalverelProtos.CalverelPacket response) {
                activity.onModifyFail();
            }
        });
    }

    @Override
    public void setEmergencyVideoEnable(final String value) {
        // On success the activity gets value back unchanged, not the boolean derived here.
        boolean on = CalveRelUtils.isEqualOne(value);
        SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordSwitch smartgoEmergencyRecordSwitch = new SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordSwitch();
        smartgoEmergencyRecordSwitch.onoff = on;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        // Menu id 12 carries the switch payload, and the device receives the derived boolean, not
        // the string.
        request.menu.mid = 12;
        request.menu.setSmartgoEmerRecordSwitch(smartgoEmergencyRecordSwitch);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id){

            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                activity.dismissProgressDialog();
                int status = response.getSettingMenu().getResult().code;
                if (status == 0) {
                    activity.onSwitchChanged(Boolean.TRUE, value);
                } else {
                    activity.onModifyFail();
                }
            }

            @Override
            public void onFailure(int errorCode,CalverelProtos.CalverelPacket response) {
                activity.onModifyFail();
            }
        });
    }
}
