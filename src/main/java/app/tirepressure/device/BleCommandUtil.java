package app.tirepressure.device;

import android.text.TextUtils;

import com.inuker.bluetooth.library.utils.ByteUtils;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.SensorID;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Request frames for the tire-pressure monitor and readers for its replies. A request is one
 * command byte, one length byte and the payload; a reply (notify) is the command it answers, a
 * status byte (0 = done) and the data (see {@link BleNotifyResult}). Numbers are little endian,
 * as the callers build them with ByteUtils.fromInt(value, true). Axle 1 is the front axle, 2 the
 * rear; wheel positions are 1 left front, 2 right front, 3 right rear, 4 left rear.
 */
public class BleCommandUtil {

    /** Standard pressure of an axle: read (payload axle) answers 2 bytes. */
    public static final byte CMD_READ_PRESSURE = 0x01;
    /** Sets an axle's standard pressure (axle, 2 bytes). */
    public static final byte CMD_WRITE_PRESSURE = 0x02;
    /** High-temperature alarm of an axle: read (payload axle) answers 2 bytes, signed. */
    public static final byte CMD_READ_TEMPERATURE = 0x03;
    /** Sales channel; answers 4 bytes. */
    public static final byte CMD_CHANNEL = 0x04;
    /** Sets an axle's high-temperature alarm (axle, 2 bytes). */
    public static final byte CMD_WRITE_TEMPERATURE = 0x05;
    /** Sensor at a wheel position: answers position, then the sensor id bytes. */
    public static final byte CMD_READ_SENSOR_ID = 0x06;
    /** Account user id (ASCII); answers the device timestamp (4 bytes) and connect key (ASCII). */
    public static final byte CMD_USER_ID = 0x07;
    /** Echoes the device timestamp (4 bytes); answers 1 = accepted. */
    public static final byte CMD_TIMESTAMP = 0x08;
    /** Device MAC (6 bytes) and connect key (ASCII); answers 1 = accepted. */
    public static final byte CMD_CONNECT_KEY = 0x09;
    /** Binds sensors to wheel positions (a sensor list, see sensorList). */
    public static final byte CMD_BIND_SENSORS = 0x0A;
    /** Swaps the positions of two sensors (a sensor list of two). */
    public static final byte CMD_EXCHANGE_SENSORS = 0x0B;
    /** Firmware version (ASCII). */
    public static final byte CMD_FW_VERSION = 0x0C;
    /** Second part of the firmware version of newer firmware (ASCII). */
    public static final byte CMD_FW_VERSION_PART = 0x0D;
    /** Puts a new sensor at a wheel position (a sensor list of one). */
    public static final byte CMD_LEARN_SENSOR = 0x0E;
    /** Resets the monitor to factory settings. */
    public static final byte CMD_RESET = 0x0F;
    /** Enters (1) or leaves (0) learn mode; answers the mode now set. */
    public static final byte CMD_SET_LEARN_MODE = 0x10;
    /** Sent by the monitor in learn mode when it hears a sensor: the sensor id bytes. */
    public static final byte CMD_LEARNED_SENSOR = 0x11;
    public static final byte CMD_GET_GSENSOR = 0x12;
    public static final byte CMD_SET_GSENSOR = 0x13;
    public static final byte CMD_GET_LCD = 0x14;
    public static final byte CMD_SET_LCD = 0x15;
    public static final byte CMD_GET_LEARN_MODE = 0x16;

    private BleCommandUtil() {
    }

    static byte[] frame(byte cmd, byte... payload) {
        byte[] out = new byte[2 + payload.length];
        out[0] = cmd;
        out[1] = (byte) payload.length;
        System.arraycopy(payload, 0, out, 2, payload.length);
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] short16(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    private static byte[] ascii(String text) {
        return TextUtils.isEmpty(text) ? new byte[0] : text.getBytes(StandardCharsets.US_ASCII);
    }

    /** Each sensor as position, id length, id bytes. */
    private static byte[] sensorList(List<SensorID> sensors) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (SensorID sensor : sensors) {
            byte[] id = sensor.getID() != null ? sensor.getID() : new byte[0];
            out.write(sensor.getPosition());
            out.write(id.length);
            out.write(id, 0, id.length);
        }
        return out.toByteArray();
    }

    // ---- binding ----

    public static byte[] userIdCommand(String userId) {
        return frame(CMD_USER_ID, ascii(userId));
    }

    public static byte[] timestampCommand(byte[] timestamp) {
        return frame(CMD_TIMESTAMP, timestamp);
    }

    public static byte[] connectKeyCommand(String mac, String connectKey) {
        String hex = mac == null ? "" : mac.replace(":", "");
        return frame(CMD_CONNECT_KEY, concat(ByteUtils.hexStringToBytes(hex, false), ascii(connectKey)));
    }

    public static byte[] channelCommand() {
        return frame(CMD_CHANNEL);
    }

    public static byte[] firmwareVersionCommand() {
        return frame(CMD_FW_VERSION);
    }

    public static byte[] firmwareVersionPartCommand() {
        return frame(CMD_FW_VERSION_PART);
    }

    /** Value for the time characteristic: the phone's time in seconds, 4 bytes. */
    public static byte[] syncTimeCommand(long nowMillis) {
        return ByteUtils.fromInt((int) (nowMillis / 1000), true);
    }

    // ---- settings ----

    public static byte[] buildReadCommand(byte axle) {
        return frame(CMD_READ_PRESSURE, axle);
    }

    public static byte[] buildWriteCommand(byte axle, int pressure) {
        return frame(CMD_WRITE_PRESSURE, concat(new byte[]{axle}, short16(pressure)));
    }

    public static byte[] readTemperatureCommand(byte axle) {
        return frame(CMD_READ_TEMPERATURE, axle);
    }

    public static byte[] setTemperatureCommand(byte axle, int temperature) {
        return frame(CMD_WRITE_TEMPERATURE, concat(new byte[]{axle}, short16(temperature)));
    }

    public static byte[] getGsensorCommand() {
        return frame(CMD_GET_GSENSOR);
    }

    public static byte[] setGsensorCommand(int value) {
        return frame(CMD_SET_GSENSOR, (byte) value);
    }

    public static byte[] getLcdCommand() {
        return frame(CMD_GET_LCD);
    }

    public static byte[] setLcdCommand(int value) {
        return frame(CMD_SET_LCD, (byte) value);
    }

    public static byte[] getLearnModeCommand() {
        return frame(CMD_GET_LEARN_MODE);
    }

    public static byte[] buildLearnMode(int mode) {
        return frame(CMD_SET_LEARN_MODE, (byte) mode);
    }

    public static byte[] getResetCommand() {
        return frame(CMD_RESET);
    }

    // ---- sensors ----

    public static byte[] buildReadSensorIdCommand(byte position) {
        return frame(CMD_READ_SENSOR_ID, position);
    }

    public static byte[] buildReadSensorId(byte position) {
        return buildReadSensorIdCommand(position);
    }

    public static byte[] buildBindSensors(List<SensorID> sensors) {
        return frame(CMD_BIND_SENSORS, sensorList(sensors));
    }

    public static byte[] buildExchangeCommand(List<SensorID> sensors) {
        return frame(CMD_EXCHANGE_SENSORS, sensorList(sensors));
    }

    public static byte[] buildLearnCommand(List<SensorID> sensors) {
        return frame(CMD_LEARN_SENSOR, sensorList(sensors));
    }

    // ---- replies ----

    /** The reply is a completed command (status 0). */
    public static boolean isSuccess(byte[] reply) {
        return reply != null && reply.length >= 2 && reply[1] == 0;
    }

    public static boolean isSuccessResponse(byte[] reply) {
        return isSuccess(reply);
    }

    public static boolean isResponseSuccess(byte[] reply) {
        return isSuccess(reply);
    }

    public static boolean isExchangeSuccess(byte[] reply) {
        return isSuccess(reply) && reply[0] == CMD_EXCHANGE_SENSORS;
    }

    public static boolean isLearnSuccess(byte[] reply) {
        return isSuccess(reply) && reply[0] == CMD_LEARN_SENSOR;
    }

    /** Standard pressure from a read reply, or null. */
    public static Integer parsePressure(byte[] reply) {
        BleNotifyResult result = new BleNotifyResult(reply);
        return result.getCmd() == CMD_READ_PRESSURE ? (Integer) result.getData() : null;
    }

    /** Temperature alarm from a read reply, or null. */
    public static Integer parseTemperature(byte[] reply) {
        BleNotifyResult result = new BleNotifyResult(reply);
        return result.getCmd() == CMD_READ_TEMPERATURE ? (Integer) result.getData() : null;
    }

    /** Sensor from a read-sensor reply, or null. */
    public static SensorID parseSensorId(byte[] reply) {
        BleNotifyResult result = new BleNotifyResult(reply);
        return result.getCmd() == CMD_READ_SENSOR_ID ? (SensorID) result.getData() : null;
    }
}
