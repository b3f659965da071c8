/*
 * Turns the two speaker settings into BLE menu set requests on the shared connection: mute as a
 * boolean under menu id 18, and the volume level as an integer under menu id 19. Each request is
 * built by CalveRelUtils, wrapped in a packet and sent. The setting-menu result code in the reply
 * then decides between the matching result method and onModifyFail.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.ui.activity.menusetting.redesign.VolumeActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.VolumeCallback;

/**
 * Sends speaker settings to the calverel over the BLE connection and reports each outcome back to
 * the activity.
 */
public class VolumeSettingPresenter implements VolumeCallback {
    private VolumeActivity activity;
    BleDeviceModel connection;

    public VolumeSettingPresenter(VolumeActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    /**
     * value is reduced to a boolean by isEqualOne before sending, but the success path echoes the
     * original string. The activity therefore sees what was requested rather than what was sent.
     */
    @Override
    public void setMute(String value) {
        boolean on = CalveRelUtils.isEqualOne(value);

        SettingMenuProtos.SettingMenu.SoundSpeakerMute soundSpeakerMute = new SettingMenuProtos.SettingMenu.SoundSpeakerMute();
        soundSpeakerMute.onoff = on;

        SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 18;
        request.menu.setSoundSpeakerMute(soundSpeakerMute);

        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id){

            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                // Any reply first closes the progress dialog. Only code 0 counts as success; any
                // other code reports onModifyFail.
                activity.dismissProgressDialog();
                int status = response.getSettingMenu().getResult().code;
                if (status == 0) {
                    activity.onMuteResult(Boolean.TRUE, value);
                } else {
                    activity.onModifyFail();
                }
            }

            // A transport failure ignores errorCode and response, leaves the dialog alone and only
            // calls onModifyFail.
            @Override
            public void onFailure(int errorCode,CalverelProtos.CalverelPacket response) {
                activity.onModifyFail();
            }
        });
    }

    @Override
    public void setVolumeLevel(String value) {
        SettingMenuProtos.SettingMenu.SoundSpeakerVolumeLevel speakerVolumeLevel = new SettingMenuProtos.SettingMenu.SoundSpeakerVolumeLevel();
        // value must parse as an int: "7" becomes level 7, while "" or "7.5" throws
        // NumberFormatException on the caller's thread before anything is sent.
        speakerVolumeLevel.level = Integer.parseInt(value);
        SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 19;
        request.menu.setSoundSpeakerVolumeLevel(speakerVolumeLevel);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id){

            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                // Result handling is the same as in setMute, but success goes to
                // onVolumeLevelResult with the original string.
                activity.dismissProgressDialog();
                int status = response.getSettingMenu().getResult().code;
                if (status == 0) {
                    activity.onVolumeLevelResult(Boolean.TRUE, value);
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
