package com.mibetro.airpurifier.model;

import com.mibetro.airpurifier.ble.BleCommands;

import java.nio.charset.StandardCharsets;

/**
 * A notify from the purifier: the command byte it answers, a status byte (0 = done, anything else
 * = the device refused or failed the command), then the command's data. getData() gives the data
 * decoded for the command: BindNotifyResult (user id), Boolean (timestamp, connect key), Integer
 * (channel, filter type), String (firmware version), AirPurifierRunTime (run time); null when the
 * frame is short or failed.
 */
public class BleNotifyResult {

    private final int cmd;
    private final int status;
    private final byte[] payload;
    private final Object data;

    public BleNotifyResult(byte[] value) {
        if (value == null || value.length < 2) {
            cmd = -1;
            status = -1;
            payload = new byte[0];
        } else {
            cmd = value[0] & 0xff;
            status = value[1] & 0xff;
            payload = new byte[value.length - 2];
            System.arraycopy(value, 2, payload, 0, payload.length);
        }
        data = status == 0 ? decode() : null;
    }

    public int getCmd() {
        return cmd;
    }

    public boolean isError() {
        return status != 0;
    }

    public Object getData() {
        return data;
    }

    public byte[] getPayload() {
        return payload;
    }

    private Object decode() {
        switch (cmd) {
            case BleCommands.CMD_USER_ID:
                if (payload.length < 4) return null;
                return new BindNotifyResult(readInt(0),
                        new String(payload, 4, payload.length - 4, StandardCharsets.US_ASCII));
            case BleCommands.CMD_TIMESTAMP:
            case BleCommands.CMD_CONNECT_KEY:
                return payload.length < 1 ? null : payload[0] == 1;
            case BleCommands.CMD_CHANNEL:
                return payload.length < 4 ? null : readInt(0);
            case BleCommands.CMD_FW_VERSION:
                return new String(payload, StandardCharsets.US_ASCII).trim();
            case BleCommands.CMD_RUN_TIME:
                if (payload.length < 12) return null;
                return new AirPurifierRunTime(readInt(0), readInt(4), readInt(8));
            case BleCommands.CMD_FILTER_TYPE:
                return payload.length < 1 ? null : (int) payload[0] & 0xff;
            default:
                return null;
        }
    }

    /** Little-endian 4-byte number at offset. */
    private int readInt(int offset) {
        return (payload[offset] & 0xff) | (payload[offset + 1] & 0xff) << 8
                | (payload[offset + 2] & 0xff) << 16 | (payload[offset + 3] & 0xff) << 24;
    }
}
