/*
 * Implements the three parking collision settings on one BLE connection. Each setter fills its own
 * SettingMenu message, wraps it with CalveRelUtils into a CalverelPacket, serializes it and sends
 * it with a callback keyed to that packet's type and id. The setters share no state beyond the
 * activity and connection, and openParkMonitor only delegates to the ParkController default.
 * Replies close the progress dialog and then choose the activity callback by result code, and
 * every transport failure goes to onModifyFail.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos.CalverelPacket;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos.SettingMenu;
import com.mibetro.calverel.ui.activity.menusetting.redesign.ParkActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.ParkController;

/**
 * Sends the parking collision settings to the calverel over BLE. Each setter builds its own menu
 * set request and reports through the activity's callbacks.
 */
public class ParkPresenter implements ParkController {

    private ParkActivity activity;
    BleDeviceModel connection;

    public ParkPresenter(ParkActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void openParkMonitor() {
        // Calls the interface default explicitly; this class sends no packet for it.
        ParkController.super.openParkMonitor();
    }

    @Override
    public void setCollisionDetectionEnable(String value) {
        // isEqualOne turns the string into the switch flag, and the string itself is reported back
        // on success.
        boolean enabled = CalveRelUtils.isEqualOne(value);
        SettingMenu.ParkingCollisionSwitch pcs = new SettingMenu.ParkingCollisionSwitch();
        pcs.onoff = enabled;
        SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 6;
        request.menu.setParkingCollisionSwitch(pcs);
        CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(CalverelPacket calverelPacket) {
                        activity.dismissProgressDialog();
                        int code = calverelPacket.getSettingMenu().getResult().code;
                        // Code 0 confirms the new switch state; code 7 opens the fail dialog
                        // rather than the generic failure callback.
                        if (code == 0) {
                            activity.onDetectionSwitchChanged(true, value);
                        } else if (code == 7) {
                            activity.showFailDialog();
                        }
                    }

                    @Override
                    public void onFailure(int ret, CalverelPacket calverelPacket) {
                        activity.onModifyFail();
                    }
                }
        );
    }

    @Override
    public void setCollisionResponseStrategy(String value) {
        SettingMenu.ParkingCollisionReactTime pcrt = new SettingMenu.ParkingCollisionReactTime();
        // Integer.parseInt throws NumberFormatException for a non-numeric value, so nothing is
        // sent; the parsed number goes into the minutes field unchecked.
        pcrt.minutes = Integer.parseInt(value);
        SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 8;
        request.menu.setParkingCollisionReactTime(pcrt);
        CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(CalverelPacket calverelPacket) {
                        activity.dismissProgressDialog();
                        // Only code 0 reaches the activity here, and the dialog has already been
                        // closed for any reply.
                        if (calverelPacket.getSettingMenu().getResult().code == 0) {
                            activity.onStrategyChanged(true, value);
                        }
                    }

                    @Override
                    public void onFailure(int ret, CalverelPacket calverelPacket) {
                        activity.onModifyFail();
                    }
                }
        );
    }

    @Override
    public void setCollisionDetectionSensitivity(String value) {
        SettingMenu.ParkingCollisionSensitivity pcs = new SettingMenu.ParkingCollisionSensitivity();
        // The value is parsed into the level field the same way, with the same
        // NumberFormatException on bad input.
        pcs.level = Integer.parseInt(value);
        SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 7;
        request.menu.setParkingCollisionSensitivity(pcs);
        CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(CalverelPacket calverelPacket) {
                        activity.dismissProgressDialog();
                        // Success reports the string as passed in, for example "2", back through
                        // onSensitivityChanged.
                        if (calverelPacket.getSettingMenu().getResult().code == 0) {
                            activity.onSensitivityChanged(true, value);
                        }
                    }

                    @Override
                    public void onFailure(int ret, CalverelPacket calverelPacket) {
                        activity.onModifyFail();
                    }
                }
        );
    }
}
