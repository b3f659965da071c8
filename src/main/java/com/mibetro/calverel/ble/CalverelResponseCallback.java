/*
 * Adapts BleRequestManager responses to CalverelPacket callbacks, filtering replies by the packet
 * type and id of the request that created the callback. parse decodes raw bytes and rejects
 * non-matching packets; onResult then routes the outcome to onSuccess or onFailure.
 */
package com.mibetro.calverel.ble;

import com.mibetro.ble.core.BleRequestManager;
import com.mibetro.ble.core.BleResult;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

public abstract class CalverelResponseCallback implements BleRequestManager.ResponseCallback<CalverelProtos.CalverelPacket> {
    private int type;
    private int id;

    public CalverelResponseCallback(int type, int id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public void onResult(BleResult result) {
        // The success path casts the result data straight to CalverelPacket without a type check.
        if (result.isSuccess()) {
            onSuccess((CalverelProtos.CalverelPacket) result.getData());
        } else {
            // A failure carries the packet only when the data is one; otherwise callers get null,
            // which BleDeviceModel's logging checks for.
            onFailure(result.getCode(), result.getData() instanceof CalverelProtos.CalverelPacket
                    ? (CalverelProtos.CalverelPacket) result.getData() : null);
        }
    }
    
    @Override
    public CalverelProtos.CalverelPacket parse(byte[] data) {
        CalverelProtos.CalverelPacket packet = null;
        try {
            packet = CalverelProtos.CalverelPacket.parseFrom(data);
            if (packet.type != type || packet.id != id) {
                packet = null;
            }
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
        }
        return packet;
    }
    
    public abstract void onFailure(int code, CalverelProtos.CalverelPacket rp);

    public abstract void onSuccess(CalverelProtos.CalverelPacket p);

}
