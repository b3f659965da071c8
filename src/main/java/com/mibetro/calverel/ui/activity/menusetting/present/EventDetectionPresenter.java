/*
 * Sends parking activity detection settings over BLE. setEventDetectEnable sends the on/off switch
 * with mid 9, and setSensitivity sends a numeric level with mid 54. Both read the setting menu
 * result code from the reply. On code 0 they hand the activity a deferred action that writes the
 * new value into activity.hisiMenu. On code 7 they show the park monitor error, and on any other
 * code they only close the progress dialog.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingEventDetectionActivity;
import com.mibetro.calverel.utils.AlertDialogs;
import com.mibetro.calverel.utils.CalveRelUtils;

public class EventDetectionPresenter implements contract.EventDetectionCallback {

    private SettingEventDetectionActivity activity;
    /**
     * Package-private. Each send fetches its connection from it.
     */
    BleDeviceModel bleConnection;

    public EventDetectionPresenter(SettingEventDetectionActivity activity, BleDeviceModel bleConnection) {
        this.activity = activity;
        this.bleConnection = bleConnection;
    }

    @Override
    public void setEventDetectEnable(final String flag) {
        boolean onOff = CalveRelUtils.isEqualOne(flag);
        SettingMenuProtos.SettingMenu.ParkingActivityDetectSwitch activityDetectSwitch = new SettingMenuProtos.SettingMenu.ParkingActivityDetectSwitch();
        activityDetectSwitch.onoff = onOff;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 9;
        request.menu.setParkingActivityDetectSiwtch(activityDetectSwitch);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        bleConnection.getConnection().send(2, com.google.protobuf.nano.MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket btValue) {
                int code = btValue.getSettingMenu().getResult().code;
                if (code == 0) {
                    // hisiMenu is not changed here. applyEnable is wrapped in a lambda and passed
                    // to onUpdateResult with the flag, so the local menu changes only if the
                    // activity runs that lambda.
                    activity.onUpdateResult(flag, () -> applyEnable(flag));
                } else if (code == 7) {
                    // parking monitor could not be enabled
                    activity.showErrorDialog(R.string.dc_park_monitor_fail);
                } else {
                    // For codes other than 0 and 7, the reply only closes the progress dialog and
                    // makes no failure callback.
                    activity.dismissProgressDialog();
                }

            }

            // Declared inside the anonymous callback and throws Exception, so the lambda built
            // from it needs a functional type whose method may throw. Its flag parameter shadows
            // the outer one and has the same value.
            private void applyEnable(String flag) throws Exception {
                activity.hisiMenu.setParking_activity_enable(flag);
            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket btValue) {
                activity.onUpdateFailed();
            }
        });
    }

    @Override
    public void setSensitivity(final String level) {
        SettingMenuProtos.SettingMenu.ParkingActivityDetectSensitivity activityDetectSensitivity = new SettingMenuProtos.SettingMenu.ParkingActivityDetectSensitivity();
        // Integer.parseInt runs before anything is sent. A null or non-numeric level throws
        // NumberFormatException and no packet goes out, while "3" becomes level 3.
        activityDetectSensitivity.level = Integer.parseInt(level);
        SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
        request.menu.mid = 54;
        request.menu.setParkingActivityDetectSensitivity(activityDetectSensitivity);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
        bleConnection.getConnection().send(2, com.google.protobuf.nano.MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket btValue) {
                int code = btValue.getSettingMenu().getResult().code;
                if (code == 0) {
                    // Success passes true and a deferred applySensitivity to onConfirmResult,
                    // mirroring the enable path.
                    activity.onConfirmResult(true, () -> applySensitivity(level));
                } else if (code == 7) {
                    // parking monitor could not be enabled
                    activity.showErrorDialog(R.string.dc_park_monitor_fail);
                } else {
                    activity.dismissProgressDialog();
                }

            }

            private void applySensitivity(String level) throws Exception {
                activity.hisiMenu.setParking_activity_sens(level);
                // This check compares strings, so it fires only for "4" exactly. A level written
                // "04" is parsed and sent as 4 but shows no tip.
                if ("4".equals(level)) {
                    AlertDialogs.showOverHighTempTip(activity);
                }
            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket btValue) {
                // In both methods, a failed send goes to onUpdateFailed.
                activity.onUpdateFailed();
            }
        });
    }
}
