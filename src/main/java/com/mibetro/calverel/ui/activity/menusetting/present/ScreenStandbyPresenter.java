/*
 * Parses the chosen screen-off mode into a SysScreenOffMode message and sends it as a menu set
 * request over BLE. It then tells ScreenStandbyModeActivity either to apply the mode or to clear
 * the standby state.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos.CalverelPacket;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos.SettingMenu;
import com.mibetro.calverel.ui.activity.menusetting.redesign.ScreenStandbyModeActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.ScreenStandbySetter;

/**
 * Sends the screen-off standby mode to the calverel over BLE.
 */
public class ScreenStandbyPresenter implements ScreenStandbySetter {

    private ScreenStandbyModeActivity activity;
    BleDeviceModel connection;

    public ScreenStandbyPresenter(ScreenStandbyModeActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void modifySetting(String mode) {
        SettingMenu.SysScreenOffMode so = new SettingMenu.SysScreenOffMode();
        // The request is built before the mode is parsed, but parsing still comes before the
        // packet is wrapped, so a NumberFormatException on a non-numeric mode stops the send.
        SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 21;
        so.mode = Integer.parseInt(mode);
        request.menu.setSysScreenOffMode(so);
        CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(CalverelPacket calverelPacket) {
                        activity.dismissProgressDialog();
                        if (calverelPacket.getSettingMenu().getResult().code == 0) {
                            // On code 0 the mode is handed back as the string passed in, not the
                            // parsed int.
                            activity.applyStandbyState(true, mode);
                        } else {
                            // A non-zero code and a transport failure both call clearStandby, with
                            // no distinction between them.
                            activity.clearStandby();
                        }
                    }

                    @Override
                    public void onFailure(int ret, CalverelPacket calverelPacket) {
                        activity.clearStandby();
                    }
                }
        );
    }
}
