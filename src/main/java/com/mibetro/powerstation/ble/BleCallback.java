package com.mibetro.powerstation.ble;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.mibetro.ble.core.BleRequestManager;
import com.mibetro.ble.core.BleResult;
import com.mibetro.powerstation.protobuf.nano.DeviceProto;

/**
 * Reply to one request sent on a PowerStationBleConnection. Only an envelope that answers the
 * request (kind 2, a response, with the request's sequence) counts as its reply.
 */
public abstract class BleCallback implements BleRequestManager.ResponseCallback<DeviceProto.DeviceEnvelope> {
    private final int kind;
    private final int sequence;

    public BleCallback(int kind, int sequence) {
        this.kind = kind;
        this.sequence = sequence;
    }

    @Override
    public void onResult(BleResult result) {
        if (result.isSuccess()) {
            onSuccess((DeviceProto.DeviceEnvelope) result.getData());
        } else {
            // On failure the envelope is passed only if one was decoded; otherwise it is null.
            onFailure(result.getCode(), result.getData() instanceof DeviceProto.DeviceEnvelope
                    ? (DeviceProto.DeviceEnvelope) result.getData() : null);
        }
    }

    @Override
    public DeviceProto.DeviceEnvelope parse(byte[] data) {
        try {
            DeviceProto.DeviceEnvelope envelope = DeviceProto.DeviceEnvelope.parseFrom(data);
            if (envelope.sequence != sequence || (kind == DeviceProto.DeviceEnvelope.KIND_REQUEST
                    && envelope.kind != DeviceProto.DeviceEnvelope.KIND_RESPONSE)) {
                return null;
            }
            return envelope;
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
        }
        return null;
    }

    public abstract void onFailure(int code, DeviceProto.DeviceEnvelope response);

    public abstract void onSuccess(DeviceProto.DeviceEnvelope response);
}
