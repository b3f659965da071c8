package contract;

/**
 * Car battery protection setting.
 */
public interface CarBatteryCallback {

    void saveCarBatteryMode(String value);
}
