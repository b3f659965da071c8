/*
 * Sends the video encoder choice to the device as a menu-set request and reports back to
 * SettingVideoCodeActivity. saveVideoCode puts the string unchanged into the VideoEncoder field s,
 * uses menu id 0, wraps and sends the packet over the BLE connection, then treats result code 0 as
 * success and any other code, or a transport failure, as onSetFailed. clear() has an empty body.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingVideoCodeActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.VideoCodeCallback;

public class VideoCodePresenter implements VideoCodeCallback {

    private SettingVideoCodeActivity activity;
    BleDeviceModel connection;

    public VideoCodePresenter(SettingVideoCodeActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void clear() {
    }

    @Override
    public void saveVideoCode(final String value) {
        final SettingMenuProtos.SettingMenu.VideoEncoder vedioEnc = new SettingMenuProtos.SettingMenu.VideoEncoder();
        // Unlike the switch presenters, the value is not reduced to a boolean; the raw string is
        // sent.
        vedioEnc.s = value;

        SettingMenuProtos.SettingMenu.MenuSetRequest instance = CalveRelUtils.buildMenuSetRequest();
        instance.menu.mid = 0;
        instance.menu.setVideoEnc(vedioEnc);
        final CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(instance);

        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                if (response.getSettingMenu().getResult().code == 0) {
                    // Success passes the primitive true with the original value, so the activity
                    // gets back what it asked for, not anything read from the reply.
                    activity.onVideoCodeSet(true, value);
                } else {
                    activity.onSetFailed();
                }
            }

            @Override
            public void onFailure(int code, CalverelProtos.CalverelPacket packet) {
                activity.onSetFailed();
            }
        });
    }
}
