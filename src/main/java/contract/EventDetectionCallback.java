package contract;

/**
 * Parking event detection settings.
 */
public interface EventDetectionCallback {

    void setEventDetectEnable(String value);

    void setSensitivity(String value);
}
