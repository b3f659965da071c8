package contract;

/**
 * Screen standby mode setting.
 */
public interface ScreenStandbySetter {

    void modifySetting(String mode);
}
