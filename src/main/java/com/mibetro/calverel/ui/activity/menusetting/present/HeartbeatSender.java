/*
 * Sends single heartbeat packets of type 5 over the BLE connection, reusing one packet object for
 * every send. start sends it with empty reply handlers. startWithCallback forwards success or
 * failure to a HeartbeatCallback until stop has been called. Nothing here repeats the send: each
 * start call sends exactly once.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.google.protobuf.nano.MessageNano;

import contract.HeartbeatCallback;

public class HeartbeatSender {
    private BleDeviceModel connection;
    CalverelProtos.CalverelPacket packet;
    /**
     * Set by stop(): a reply that arrives afterwards is no longer passed to the callback.
     */
    private boolean stopped;
    public HeartbeatSender(BleDeviceModel connection){
        this.connection = connection;
        // packet of type 5, sent without waiting for the device's reply
        packet = new CalverelProtos.CalverelPacket();
        packet.type = 5;
        packet.id = 0;
    }

    public void start() {
        sendOnce();
    }

    public void startWithCallback(HeartbeatCallback callback) {
        sendWithCallback(callback);
    }

    public void stop() {
        // This only suppresses callbacks. It does not cancel a pending send, and the flag is never
        // reset, so this sender stays silent from then on.
        stopped = true;
    }

    private void sendOnce(){
        // The id on the shared packet becomes 1 and stays 1. A startWithCallback before any start
        // sends id 0; one after it sends id 1.
        packet.id = 1;
        connection.getConnection().send(2, MessageNano.toByteArray(packet), false, new CalverelResponseCallback(packet.type, packet.id){
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {

            }

            @Override
            public void onFailure(int errorCode,CalverelProtos.CalverelPacket response) {

            }
        });
    }

    private void sendWithCallback(HeartbeatCallback callback){
        connection.getConnection().send(2, MessageNano.toByteArray(packet), false, new CalverelResponseCallback(packet.type, packet.id){
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket response) {
                if (!stopped) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode,CalverelProtos.CalverelPacket response) {
                if (!stopped) {
                    callback.onFailure();
                }
            }
        });
    }
}
