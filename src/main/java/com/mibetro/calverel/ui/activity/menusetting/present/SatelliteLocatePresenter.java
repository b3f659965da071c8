/*
 * Asks the device for its satellite position info with one BLE menu get request for menu 53. It
 * turns the reply into a SatelliteLocate for the activity, carrying the status and each signal
 * value as strings. A reply with a non-zero code, or a transport failure, closes the page instead.
 * Afterwards the consumer is told true if a reply arrived and false on a transport failure.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.model.hisi.SatelliteLocate;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetSatelliteLocateAct;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.google.protobuf.nano.MessageNano;

import contract.SatelliteLocateCallback;
import functions.Consumer;

/**
 * Reads satellite positioning status from the calverel over BLE. The consumer learns whether a
 * reply arrived at all.
 */
public class SatelliteLocatePresenter implements SatelliteLocateCallback {
    private SetSatelliteLocateAct activity;
    private final Consumer<Boolean> callback;
    BleDeviceModel connection;

    public SatelliteLocatePresenter(SetSatelliteLocateAct activity, BleDeviceModel connection, Consumer<Boolean> callback) {
        this.activity = activity;
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public void switchChannel(int value) {

    }

    @Override
    public void requestSatelliteStatus() {
        SettingMenuProtos.SettingMenu.MenuGetRequest request = CalveRelUtils.buildMenuGetRequest(53);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapGetPacket(request);
        connection.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id){

            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                activity.dismissProgressDialog();
                int status = response.getSettingMenu().getResult().code;
                if (status == 0) {
                    // Only the first menu in the result list is read. An empty list throws
                    // ArrayIndexOutOfBoundsException after the dialog is dismissed and before the
                    // consumer is called.
                    SettingMenuProtos.SettingMenu.SysSatelitePositionInfo satelitePositionInfo = response.getSettingMenu().getResult().menus.list[0].getSysSatelitePositionStatus();
                    int satelite = satelitePositionInfo.status;
                    String[] strings = new String[satelitePositionInfo.signal.length];
                    // Each signal becomes its string form by concatenation; for integer signals
                    // {32, 0, 41}, the result is {"32", "0", "41"}. An empty signal array gives an
                    // empty String array.
                    for (int i=0; i < satelitePositionInfo.signal.length; i++) {
                        strings[i] = "" + satelitePositionInfo.signal[i];
                    }
                    activity.updateLocate(new SatelliteLocate("" + satelite, strings));
                } else {
                    activity.closePage();
                }

                // This runs for both branches above, so true means a reply arrived, not that its
                // code was 0. A throwing consumer is only logged.
                try {
                    callback.accept(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode,CalverelProtos.CalverelPacket response) {
                activity.closePage();
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        });
    }
}
