package contract;

/**
 * Satellite positioning page: status query and channel choice.
 */
public interface SatelliteLocateCallback {

    void requestSatelliteStatus();

    void switchChannel(int channel);
}
