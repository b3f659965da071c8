/*
 * Three separate setters, each taking its new setting as a string.
 */
package contract;

/**
 * System time settings.
 */
public interface SystemTimeContract {

    void setSystemTime(String value);

    void setGpsTimeEnable(String value);

    void setNetworkTimeEnable(String value);
}
