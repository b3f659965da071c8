/*
 * Sends five electronic dog switches to the device over BLE. Each setter builds a protobuf
 * MenuSetRequest with its own mid and switch message, wraps and serializes it, and sends it
 * through bleConnection. A reply with setting menu result code 0 calls the matching activity
 * method with the original flag. setEdogOn also handles code 8 and may open the agreement page.
 * Each call builds its own packet, and nothing is cached between calls. syncAuth sends nothing.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingCloudElectronicDogActivity;
import com.mibetro.calverel.utils.CalveRelUtils;

public class ElectronicDogPresenter implements contract.DogPresenter {

    private SettingCloudElectronicDogActivity activity;
    /**
     * The connection is fetched from this model on every send, not stored.
     */
    BleDeviceModel bleConnection;

    public ElectronicDogPresenter(SettingCloudElectronicDogActivity activity, BleDeviceModel bleConnection) {
        this.activity = activity;
        this.bleConnection = bleConnection;
    }


    /**
     * Sends the same mid 48 SmartgoDataCollectAuthSwitch request as CloudDogAuthPresenter, but
     * success calls updateAuth instead of onAgreeResult.
     */
    @Override
    public void setAuth(final String flag) {
        // The switch boolean comes from CalveRelUtils.isEqualOne(flag). The flag itself is
        // captured final so the callbacks can pass it on.
        boolean onOff = CalveRelUtils.isEqualOne(flag);
        SettingMenuProtos.SettingMenu.SmartgoDataCollectAuthSwitch collectAuth = new SettingMenuProtos.SettingMenu.SmartgoDataCollectAuthSwitch();
        collectAuth.onoff = onOff;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 48;
        request.menu.setSmartgoDataCollectAuthSwitch(collectAuth);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        // Every send in this class passes 2 and true as they stand. The response callback is built
        // from the request packet's type and id.
        bleConnection.getConnection().send(2, com.google.protobuf.nano.MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket btValue) {
                // The progress dialog is closed on any success reply, before the code is checked.
                // A nonzero code then ends in onModifyFailed.
                activity.dismissProgressDialog();
                if (btValue.getSettingMenu().getResult().code == 0) {
                    activity.updateAuth(flag);
                } else {
                    activity.onModifyFailed();
                }

            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket btValue) {
                activity.onModifyFailed();
            }
        });
    }

    /**
     * Uses mid 47 with SmartgoEdogRoadconditionsSwitch. On code 0 the activity gets
     * onRoadConditionSetResult(true, flag), so the Boolean is fixed and not read from the reply.
     */
    @Override
    public void setRoadCondition(final String flag) {
        boolean onOff = CalveRelUtils.isEqualOne(flag);
        SettingMenuProtos.SettingMenu.SmartgoEdogRoadconditionsSwitch roadconditionsSwitch = new SettingMenuProtos.SettingMenu.SmartgoEdogRoadconditionsSwitch();
        roadconditionsSwitch.onoff = onOff;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 47;
        request.menu.setSmartgoEdogRoadconditionsSwitch(roadconditionsSwitch);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        bleConnection.getConnection().send(2, com.google.protobuf.nano.MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket btValue) {
                activity.dismissProgressDialog();
                if (btValue.getSettingMenu().getResult().code == 0) {
                    activity.onRoadConditionSetResult(true, flag);
                } else {
                    activity.onModifyFailed();
                }

            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket btValue) {
                activity.onModifyFailed();
            }
        });
    }

    /**
     * Same pattern with mid 45 and SmartgoEdogPhotoSwitch, reporting through onPhotoSetResult.
     */
    @Override
    public void setPhoto(final String flag) {
        boolean onOff = CalveRelUtils.isEqualOne(flag);
        SettingMenuProtos.SettingMenu.SmartgoEdogPhotoSwitch photoSwitch = new SettingMenuProtos.SettingMenu.SmartgoEdogPhotoSwitch();
        photoSwitch.onoff = onOff;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 45;
        request.menu.setSmartgoEdogPhotoSwitch(photoSwitch);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        bleConnection.getConnection().send(2, com.google.protobuf.nano.MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket btValue) {
                activity.dismissProgressDialog();
                if (btValue.getSettingMenu().getResult().code == 0) {
                    activity.onPhotoSetResult(true, flag);
                } else {
                    activity.onModifyFailed();
                }

            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket btValue) {
                activity.onModifyFailed();
            }
        });
    }

    /**
     * Uses mid 14 and SmartgoEdogSwitch. Unlike the other setters, its success path has three
     * outcomes chosen by the result code.
     */
    @Override
    public void setEdogOn(final String flag) {
        boolean onOff = CalveRelUtils.isEqualOne(flag);
        SettingMenuProtos.SettingMenu.SmartgoEdogSwitch edogSwitch = new SettingMenuProtos.SettingMenu.SmartgoEdogSwitch();
        edogSwitch.onoff = onOff;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 14;
        request.menu.setSmartgoEdogSwitch(edogSwitch);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        bleConnection.getConnection().send(2, com.google.protobuf.nano.MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket btValue) {
                activity.dismissProgressDialog();
                int code = btValue.getSettingMenu().getResult().code;
                if (code == 0) {
                    // This compares the string directly and does not use the isEqualOne result set
                    // in onoff. Only the exact string "1" opens the agreement page, and it is
                    // requested before onEdogOnSetResult. For example, flag "1" with code 0 calls
                    // openAgreementForResult and then onEdogOnSetResult(true, "1"). For any other
                    // flag, only the result call runs.
                    if ("1".equals(flag)) {
                        activity.openAgreementForResult();
                    }
                    activity.onEdogOnSetResult(true, flag);
                } else if (code == 8) {
                    // the device rejected the switch; show the 4G dialog instead
                    activity.showFourGDialog();
                } else {
                    // Any code other than 0 and 8 falls through to here.
                    activity.onModifyFailed();
                }

            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket btValue) {
                activity.onModifyFailed();
            }
        });
    }

    /**
     * Mid 46 with SmartgoEdogRatelimitSwitch, reported through onRateLimitSetResult(true, flag).
     */
    @Override
    public void setRateLimit(final String flag) {
        boolean onOff = CalveRelUtils.isEqualOne(flag);
        SettingMenuProtos.SettingMenu.SmartgoEdogRatelimitSwitch limitSwitch = new SettingMenuProtos.SettingMenu.SmartgoEdogRatelimitSwitch();
        limitSwitch.onoff = onOff;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 46;
        request.menu.setSmartgoEdogRatelimitSwitch(limitSwitch);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        bleConnection.getConnection().send(2, com.google.protobuf.nano.MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket btValue) {
                activity.dismissProgressDialog();
                if (btValue.getSettingMenu().getResult().code == 0) {
                    activity.onRateLimitSetResult(true, flag);
                } else {
                    activity.onModifyFailed();
                }

            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket btValue) {
                activity.onModifyFailed();
            }
        });
    }

    /**
     * Makes no device request. The message goes straight to onAuthResult, and the progress dialog
     * is left as it is.
     */
    @Override
    public void syncAuth(String message) {
        activity.onAuthResult(message);
    }
}
