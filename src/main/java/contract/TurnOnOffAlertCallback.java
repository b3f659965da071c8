package contract;

/**
 * Power on/off tone setting.
 */
public interface TurnOnOffAlertCallback {

    void setSoundEnable(String value);
}
