package app.tirepressure.device;

import java.util.UUID;

/**
 * GATT layout of the tire-pressure monitor: the service, its command characteristic (written and
 * notified) and the characteristic the phone's time is written to.
 * <p>
 * The monitor's actual UUIDs are not part of this source tree, so none are listed and the lookups
 * return null.
 */
public class TirePressureDeviceConfig {

    private TirePressureDeviceConfig() {
    }

    public static UUID getServiceUuid() {
        return null;
    }

    public static UUID getCharacteristicUuid() {
        return null;
    }

    public static UUID getTimeCharacteristicUuid() {
        return null;
    }
}
