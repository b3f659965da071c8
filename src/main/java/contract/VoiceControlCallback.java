package contract;

/**
 * Voice control setting.
 */
public interface VoiceControlCallback {

    void setVoiceControl(String value);
}
