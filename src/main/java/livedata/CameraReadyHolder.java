package livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * Emits when the camera of the live view is ready to take PTZ commands.
 */
public class CameraReadyHolder {

    private static final MutableLiveData<Boolean> LIVE_DATA = new MutableLiveData<>();

    private CameraReadyHolder() {
    }

    public static MutableLiveData<Boolean> get() {
        return LIVE_DATA;
    }
}
