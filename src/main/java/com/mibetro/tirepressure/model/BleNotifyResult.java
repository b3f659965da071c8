package com.mibetro.tirepressure.model;

import com.inuker.bluetooth.library.utils.ByteUtils;

import java.nio.charset.StandardCharsets;

import app.tirepressure.device.BleCommandUtil;

/**
 * A notify from the tire-pressure monitor: the command byte it answers, a status byte (0 = done,
 * anything else = refused or failed), then the data. getData() gives the data decoded for the
 * command (see BleCommandUtil): Integer (channel, pressure, temperature, modes), BindNotifyResult
 * (user id), Boolean (timestamp, connect key), String (firmware version; learned sensor id as hex),
 * SensorID (read sensor); null for a failed or short reply.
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
        Object decoded = null;
        if (status == 0) {
            try {
                decoded = decode();
            } catch (RuntimeException e) {
                // A frame shorter than its command needs has no data.
                decoded = null;
            }
        }
        data = decoded;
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

    private Object decode() {
        switch (cmd) {
            case BleCommandUtil.CMD_CHANNEL:
                return readInt(0);
            case BleCommandUtil.CMD_USER_ID:
                return new BindNotifyResult(new String(payload, 4, payload.length - 4, StandardCharsets.US_ASCII), readInt(0));
            case BleCommandUtil.CMD_TIMESTAMP:
            case BleCommandUtil.CMD_CONNECT_KEY:
                return payload[0] == 1;
            case BleCommandUtil.CMD_FW_VERSION:
            case BleCommandUtil.CMD_FW_VERSION_PART:
                return new String(payload, StandardCharsets.US_ASCII).trim();
            case BleCommandUtil.CMD_READ_PRESSURE:
                return (payload[1] & 0xff) << 8 | (payload[0] & 0xff);
            case BleCommandUtil.CMD_READ_TEMPERATURE:
                return (int) (short) ((payload[1] & 0xff) << 8 | (payload[0] & 0xff));
            case BleCommandUtil.CMD_READ_SENSOR_ID: {
                SensorID sensor = new SensorID();
                sensor.setPosition(payload[0]);
                byte[] id = new byte[payload.length - 1];
                System.arraycopy(payload, 1, id, 0, id.length);
                sensor.setID(id);
                return sensor;
            }
            case BleCommandUtil.CMD_LEARNED_SENSOR:
                return payload.length == 0 ? null : ByteUtils.byteToHexString(payload);
            case BleCommandUtil.CMD_SET_LEARN_MODE:
            case BleCommandUtil.CMD_GET_LEARN_MODE:
            case BleCommandUtil.CMD_GET_GSENSOR:
            case BleCommandUtil.CMD_SET_GSENSOR:
            case BleCommandUtil.CMD_GET_LCD:
            case BleCommandUtil.CMD_SET_LCD:
                return payload[0] & 0xff;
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
