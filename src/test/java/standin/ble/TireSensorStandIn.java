package standin.ble;

import java.util.UUID;

/**
 * Stands in for a tire pressure sensor of the dash cam's tire kit: it takes no connections and
 * only advertises, under the name "BHSENS", its manufacturer data (13 bytes: company id 0x0603 least
 * significant byte first, two reserved bytes, its 4-byte id, then what it measures: pressure in kPa
 * (2 bytes, big-endian), temperature in °C and a low-battery flag, and one reserved byte).
 */
public class TireSensorStandIn extends BlePeripheral {
    private static final UUID NONE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private final String id;
    public int pressureKpa = 240;
    public int temperature = 25;
    public boolean lowBattery;

    /** A sensor with this 8-digit hex id (as printed on it) at this Bluetooth address. */
    public TireSensorStandIn(String id, String address) {
        super("BHSENS", address);
        this.id = id;
    }

    @Override
    protected byte[] manufacturerData() {
        int code = (int) Long.parseLong(id, 16);
        return new byte[]{0x03, 0x06, 0, 0, (byte) (code >>> 24), (byte) (code >>> 16), (byte) (code >>> 8), (byte) code,
                (byte) (pressureKpa >>> 8), (byte) pressureKpa, (byte) temperature, (byte) (lowBattery ? 1 : 0), 0};
    }

    @Override
    protected UUID serviceUuid() {
        return NONE;
    }

    @Override
    protected UUID commandUuid() {
        return NONE;
    }

    @Override
    protected byte[] answer(byte[] frame) {
        return null;
    }
}
