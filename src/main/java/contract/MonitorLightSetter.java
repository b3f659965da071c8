package contract;

/**
 * Monitor light setting.
 */
public interface MonitorLightSetter {

    void setMonitorLightEnabled(String value);
}
