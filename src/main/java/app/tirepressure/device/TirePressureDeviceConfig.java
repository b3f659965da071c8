package app.tirepressure.device;

import java.util.UUID;

/**
 * GATT layout of the tire-pressure monitor: the service, its command characteristic (written and
 * notified) and the characteristic the phone's time is written to.
 * <p>
 * The monitor's actual UUIDs are not part of this source tree; these are the app's own assignment
 * (a null UUID finds no service, so nothing could be sent at all).
 */
public class TirePressureDeviceConfig {

    private TirePressureDeviceConfig() {
    }

    private static final UUID SERVICE = UUID.fromString("7d2e0001-5a1c-4c3b-9e0f-000000000012");
    private static final UUID COMMAND = UUID.fromString("7d2e0002-5a1c-4c3b-9e0f-000000000012");
    private static final UUID TIME = UUID.fromString("7d2e0003-5a1c-4c3b-9e0f-000000000012");

    public static UUID getServiceUuid() {
        return SERVICE;
    }

    public static UUID getCharacteristicUuid() {
        return COMMAND;
    }

    public static UUID getTimeCharacteristicUuid() {
        return TIME;
    }
}
