/*
 * Switches parking time lapse on the device through one shared routine, applyTimeLapse, which
 * builds a menu-set request with menu id 11, sends it over the BLE connection and interprets the
 * reply. setTimeLapse is the public entry and always passes visible as true. After a successful
 * switch-on the user must confirm through a dialog; choosing to switch off re-enters
 * applyTimeLapse with VALUE_OFF and visible false, and visible false sends a non-on success to
 * onLapseSet instead of onLapseSetWithToast.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingTimeLapseActivity;
import com.mibetro.calverel.utils.AlertDialogs;
import com.mibetro.calverel.utils.ParkingDialogs;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.TimeLapsePresenterApi;

import io.reactivex.Observable;

public class TimeLapsePresenter2 implements TimeLapsePresenterApi {
    private SettingTimeLapseActivity activity;
    BleDeviceModel connection;

    public TimeLapsePresenter2(SettingTimeLapseActivity activity, BleDeviceModel connection) {
        this.activity = activity;
        this.connection = connection;
    }

    /**
     * visible picks the callback for a plain success: true for onLapseSetWithToast, false for
     * onLapseSet. It has no effect when value equals VALUE_ON, because that path always shows the
     * confirm dialog.
     */
    private void applyTimeLapse(final String value, final boolean visible) {
        boolean onoff = CalveRelUtils.isEqualOne(value);

        final SettingMenuProtos.SettingMenu.ParkingTimeLapseSwitch parkingTimeLapseSwitch = new SettingMenuProtos.SettingMenu.ParkingTimeLapseSwitch();
        parkingTimeLapseSwitch.onoff = onoff;

        SettingMenuProtos.SettingMenu.MenuSetRequest instance = CalveRelUtils.buildMenuSetRequest();
        instance.menu.mid = 11;
        instance.menu.setParkingTimeLapseSwitch(parkingTimeLapseSwitch);
        final CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(instance);

        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                activity.dismissProgressDialog();
                // A transport-level success still needs a menu result code of 0 before any confirm
                // dialog or report happens.
                int code = response.getSettingMenu().getResult().code;
                if (code == 0) {
                    if (CalveRelConstants.VALUE_ON.equals(value)) {
                        // the dialog either switches time lapse back off or reports it as on
                        ParkingDialogs.showTimeLapseConfirm(activity, () -> switchOff(), () -> reportSwitchedOn(value));
                    } else {
                        if (visible) {
                            activity.onLapseSetWithToast(Boolean.TRUE, value);
                        } else {
                            activity.onLapseSet(Boolean.TRUE, value);
                        }
                    }

                } else {
                    // Any non-zero result code, such as 7 (the device refused the value), is reported like a failure.
                    activity.onSetFailed();
                }
            }

            @Override
            public void onFailure(int code, CalverelProtos.CalverelPacket packet) {
                activity.onSetFailed();
            }

            // Declared to throw Exception, so the functional type showTimeLapseConfirm expects
            // must allow checked exceptions for the lambdas to compile.
            private void switchOff() throws Exception {
                applyTimeLapse(CalveRelConstants.VALUE_OFF, false);
            }

            // Reports the on value the user kept, always through the toast variant, whatever
            // visible was.
            private void reportSwitchedOn(String value) throws Exception {
                activity.onLapseSetWithToast(Boolean.TRUE, value);
            }
        });
    }

    @Override
    public Observable<Boolean> observeTimeLapse() {
        // Adds nothing; the interface default supplies the observable.
        return TimeLapsePresenterApi.super.observeTimeLapse();
    }

    @Override
    public void setTimeLapse(final String value) {
        applyTimeLapse(value, true);
    }
}
