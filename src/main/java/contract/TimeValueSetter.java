package contract;

/**
 * Parking monitor time setting.
 */
public interface TimeValueSetter {

    void setValue(String value);
}
