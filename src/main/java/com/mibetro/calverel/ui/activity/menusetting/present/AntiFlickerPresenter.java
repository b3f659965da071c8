/*
 * Turns the anti-flicker choice from the settings screen into a protobuf menu set request, sends
 * it over the BLE connection and reports back to the activity. setValue parses the string into a
 * VideoAntiFlickerSwitch, wraps the request into a CalverelPacket and serializes it with
 * MessageNano. The response callback then closes the progress dialog and picks the activity
 * callback from the result code.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos.CalverelPacket;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos.SettingMenu;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingP1nActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.ValueSetter;

/**
 * Sends the video anti-flicker type chosen on the activity to the calverel over BLE.
 */
public class AntiFlickerPresenter implements ValueSetter {

    private SettingP1nActivity activity;
    BleDeviceModel connection;

    public AntiFlickerPresenter(SettingP1nActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void setValue(String type) {
        SettingMenu.VideoAntiFlickerSwitch vafs = new SettingMenu.VideoAntiFlickerSwitch();
        // Integer.parseInt throws NumberFormatException for a non-numeric or null value, so
        // nothing is sent in that case.
        vafs.type = Integer.parseInt(type);
        SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 5;
        request.menu.setVideoAntiFlicker(vafs);
        CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        // The response callback is built from the wrapped packet's type and id, not from the bare
        // request.
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(CalverelPacket calverelPacket) {
                        activity.dismissProgressDialog();
                        // Only result code 0 counts as success, and the activity gets back the
                        // type string as received, not the parsed int.
                        if (calverelPacket.getSettingMenu().getResult().code == 0) {
                            activity.onModifyResult(true, type);
                        } else {
                            activity.onModifyFailed();
                        }
                    }

                    @Override
                    public void onFailure(int ret, CalverelPacket calverelPacket) {
                        // ret and the packet are not read, so every transport failure maps to the
                        // same onModifyFailed as a non-zero code.
                        activity.onModifyFailed();
                    }
                }
        );
    }
}
