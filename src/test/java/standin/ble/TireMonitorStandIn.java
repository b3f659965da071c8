package standin.ble;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import app.tirepressure.device.TirePressureDeviceConfig;

/**
 * A tire-pressure monitor as the tire-pressure plug-in talks to it (app.tirepressure.device
 * BleCommandUtil frames): binding by user id, timestamp and connect key; sales channel; firmware
 * version in two parts; the phone's time on its own characteristic; per-axle standard pressure
 * and high-temperature alarm; the sensor id at each wheel (1 left front, 2 right front, 3 right
 * rear, 4 left rear), learn mode, sensor swap and learning; g-sensor and display settings;
 * factory reset. A monitor bound to one account refuses another account's user id until reset.
 */
public class TireMonitorStandIn extends BlePeripheral {

    private final Binding binding;
    private final int channel;
    private final String firmware;
    private final String firmwarePart;

    private Integer clockSeconds;
    /** Standard pressure (tenths of a bar) and high-temperature alarm (deg C), index 1 front, 2 rear. */
    private final int[] pressure = {0, 24, 25};
    private final int[] temperatureAlarm = {0, 70, 75};
    /** Sensor id bytes at each wheel position 1..4. */
    private final byte[][] sensors = new byte[5][];
    private int learnMode;
    private int gsensor = 1;
    private boolean gsensorFitted = true;
    private int lcd = 0;
    private final LegacyDfuTarget dfu = new LegacyDfuTarget(this);

    public TireMonitorStandIn(String name, String address, String connectKey, int channel, String firmware, String firmwarePart) {
        super(name, address);
        this.channel = channel;
        this.firmware = firmware;
        this.firmwarePart = firmwarePart;
        this.binding = new Binding(connectKey, 1_700_000_000 + (address.hashCode() & 0xffff));
        for (int position = 1; position <= 4; position++) {
            sensors[position] = new byte[]{(byte) 0xA0, (byte) position, (byte) (address.hashCode() >> position), (byte) 0x5C};
        }
    }

    @Override
    protected UUID serviceUuid() {
        return TirePressureDeviceConfig.getServiceUuid();
    }

    @Override
    protected UUID commandUuid() {
        return TirePressureDeviceConfig.getCharacteristicUuid();
    }

    @Override
    protected UUID[] extraUuids() {
        return new UUID[]{TirePressureDeviceConfig.getTimeCharacteristicUuid()};
    }

    @Override
    protected void onExtraWrite(UUID characteristic, byte[] value) {
        if (value.length >= 4) {
            clockSeconds = readInt(value, 0);
        }
    }

    @Override
    protected android.bluetooth.BluetoothGattService[] moreServices() {
        return new android.bluetooth.BluetoothGattService[]{dfu.service()};
    }

    @Override
    protected void onServiceWrite(android.bluetooth.BluetoothGattCharacteristic characteristic, byte[] value) {
        dfu.onWrite(characteristic, value);
    }

    // ---- state ----

    /** The application image the last firmware update over DFU activated; null before one. */
    public byte[] dfuImage() {
        return dfu.image();
    }

    public String boundUser() {
        return binding.boundUser;
    }

    public Integer clockSeconds() {
        return clockSeconds;
    }

    public String connectKey() {
        return binding.connectKey;
    }

    public int pressure(int axle) {
        return pressure[axle];
    }

    public int temperatureAlarm(int axle) {
        return temperatureAlarm[axle];
    }

    public int lcd() {
        return lcd;
    }

    public int gsensor() {
        return gsensor;
    }

    public byte[] sensor(int position) {
        return sensors[position];
    }

    public void setSensor(int position, byte[] id) {
        sensors[position] = id;
    }

    /** An older model without a G-sensor: it refuses the G-sensor commands. */
    public void withoutGsensor() {
        gsensorFitted = false;
    }

    /** Another account already bound this monitor. */
    public void bindTo(String userId) {
        binding.boundUser = userId;
    }

    /**
     * A new sensor the world holds near the phone, its id in hex (-Dble=tiremonitor:nearSensor=1A2B3C4D):
     * the monitor hears it a second after it enters learn mode.
     */
    public String nearSensor;

    /** In learn mode the monitor reports each sensor it hears. */
    public void hearSensor(byte[] id) {
        if (learnMode == 1) {
            raise(reply(0x11, STATUS_OK, id));
        }
    }

    @Override
    protected byte[] answer(byte[] frame) {
        if (frame.length < 2) {
            return null;
        }
        int cmd = frame[0] & 0xff;
        byte[] data = payload(frame);
        switch (cmd) {
            case 0x07:
                return binding.offer(cmd, data);
            case 0x08:
                return binding.checkTimestamp(cmd, data);
            case 0x09:
                return binding.signIn(cmd, data);
            case 0x04:
                return reply(cmd, STATUS_OK, int32(channel));
            case 0x0C:
                return reply(cmd, STATUS_OK, firmware.getBytes(StandardCharsets.US_ASCII));
            case 0x0D:
                return reply(cmd, STATUS_OK, firmwarePart.getBytes(StandardCharsets.US_ASCII));
            case 0x01:
                return axle(data) ? reply(cmd, STATUS_OK, short16(pressure[data[0]])) : reply(cmd, STATUS_REFUSED);
            case 0x03:
                return axle(data) ? reply(cmd, STATUS_OK, short16(temperatureAlarm[data[0]])) : reply(cmd, STATUS_REFUSED);
            case 0x02:
                if (!axle(data) || data.length < 3) {
                    return reply(cmd, STATUS_REFUSED);
                }
                pressure[data[0]] = (data[1] & 0xff) | (data[2] & 0xff) << 8;
                return reply(cmd, STATUS_OK);
            case 0x05:
                if (!axle(data) || data.length < 3) {
                    return reply(cmd, STATUS_REFUSED);
                }
                temperatureAlarm[data[0]] = (short) ((data[1] & 0xff) | (data[2] & 0xff) << 8);
                return reply(cmd, STATUS_OK);
            case 0x06: {
                int position = data.length > 0 ? data[0] : 0;
                if (position < 1 || position > 4 || sensors[position] == null) {
                    return reply(cmd, STATUS_REFUSED);
                }
                return reply(cmd, STATUS_OK, concat(new byte[]{(byte) position}, sensors[position]));
            }
            case 0x0A:
            case 0x0E:
                return putSensors(cmd, data, false);
            case 0x0B:
                return putSensors(cmd, data, true);
            case 0x0F:
                binding.forget();
                pressure[1] = 24;
                pressure[2] = 25;
                temperatureAlarm[1] = 70;
                temperatureAlarm[2] = 75;
                return reply(cmd, STATUS_OK);
            case 0x10:
                learnMode = data.length > 0 ? data[0] : 0;
                if (learnMode == 1 && nearSensor != null) {
                    byte[] near = java.util.HexFormat.of().parseHex(nearSensor);
                    new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> hearSensor(near), 1000);
                }
                return reply(cmd, STATUS_OK, (byte) learnMode);
            case 0x16:
                return reply(cmd, STATUS_OK, (byte) learnMode);
            case 0x12:
                return gsensorFitted ? reply(cmd, STATUS_OK, (byte) gsensor) : reply(cmd, STATUS_REFUSED);
            case 0x13:
                if (!gsensorFitted) {
                    return reply(cmd, STATUS_REFUSED);
                }
                gsensor = data.length > 0 ? data[0] : gsensor;
                return reply(cmd, STATUS_OK, (byte) gsensor);
            case 0x14:
                return reply(cmd, STATUS_OK, (byte) lcd);
            case 0x15:
                lcd = data.length > 0 ? data[0] : lcd;
                return reply(cmd, STATUS_OK, (byte) lcd);
            default:
                return reply(cmd, STATUS_REFUSED);
        }
    }

    private static boolean axle(byte[] data) {
        return data.length > 0 && (data[0] == 1 || data[0] == 2);
    }

    private static byte[] short16(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /** A sensor list: position, id length, id; a swap of two exchanges their positions. */
    private byte[] putSensors(int cmd, byte[] data, boolean swap) {
        byte[][] next = sensors.clone();
        int[] positions = new int[2];
        int count = 0;
        int at = 0;
        while (at + 2 <= data.length) {
            int position = data[at];
            int length = data[at + 1] & 0xff;
            if (position < 1 || position > 4 || at + 2 + length > data.length) {
                return reply(cmd, STATUS_REFUSED);
            }
            next[position] = Arrays.copyOfRange(data, at + 2, at + 2 + length);
            if (count < 2) {
                positions[count] = position;
            }
            count++;
            at += 2 + length;
        }
        if (count == 0 || (swap && count != 2)) {
            return reply(cmd, STATUS_REFUSED);
        }
        System.arraycopy(next, 0, sensors, 0, sensors.length);
        return reply(cmd, STATUS_OK);
    }
}
