/*
 * Turns the state string into the on/off flag of a SoundRecordVoiceSwitch, sends it as a menu set
 * request over BLE and reports the reply to SettingRecordActivity. The flag sent is the isEqualOne
 * result of the state, with no inversion.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos.CalverelPacket;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos.SettingMenu;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingRecordActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.AudioInputPresenter;

/**
 * Sends the record voice switch to the calverel over BLE and reports the result to the activity.
 */
public class RecordVoicePresenter implements AudioInputPresenter {

    private SettingRecordActivity activity;
    BleDeviceModel connection;

    public RecordVoicePresenter(SettingRecordActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void setAudioInMute(String state) {
        // The boolean goes to the device, while the string is what the activity gets back.
        boolean enabled = CalveRelUtils.isEqualOne(state);
        SettingMenu.SoundRecordVoiceSwitch voiceEnabled = new SettingMenu.SoundRecordVoiceSwitch();
        voiceEnabled.onoff = enabled;
        SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 20;
        request.menu.setSoundRecordVoiceSwitch(voiceEnabled);
        CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        // The response callback is keyed to the wrapped packet's type and id.
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(CalverelPacket calverelPacket) {
                        // The dialog is closed on each device reply before the code is checked.
                        activity.dismissProgressDialog();
                        // Code 0 reports the requested state; any other code and any transport
                        // failure show the same modify failure.
                        if (calverelPacket.getSettingMenu().getResult().code == 0) {
                            activity.onModifyResult(true, state);
                        } else {
                            activity.showModifyFailure();

                        }
                    }

                    @Override
                    public void onFailure(int ret, CalverelPacket calverelPacket) {
                        activity.showModifyFailure();
                    }

                }
        );
    }
}
