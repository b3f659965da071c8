package contract;

/**
 * Audio recording (microphone) setting.
 */
public interface AudioInputPresenter {

    void setAudioInMute(String value);
}
