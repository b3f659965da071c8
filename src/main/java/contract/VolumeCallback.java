package contract;

/**
 * Speaker volume settings.
 */
public interface VolumeCallback {

    void setMute(String value);

    void setVolumeLevel(String value);
}
