package contract;

/**
 * Parking monitor settings.
 */
public interface ParkController {

    /** Turns the parking monitor on; devices that need no wiring check have nothing to do here. */
    default void openParkMonitor() {
    }

    void setCollisionDetectionEnable(String value);

    void setCollisionDetectionSensitivity(String value);

    void setCollisionResponseStrategy(String value);
}
