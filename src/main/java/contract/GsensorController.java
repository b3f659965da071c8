package contract;

/**
 * Emergency (collision) recording settings.
 */
public interface GsensorController {

    void setEmergencyVideoEnable(String value);

    void setEmergencyVideoSensitivity(String value);
}
