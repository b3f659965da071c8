package contract;

/**
 * Wi-Fi on boot setting.
 */
public interface WifiCallback {

    void setWifiBoot(String value);
}
