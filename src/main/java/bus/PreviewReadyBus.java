package bus;

import androidx.lifecycle.MutableLiveData;

/**
 * Whether the live preview is ready, so its controls may be used (posted on every control update).
 */
public class PreviewReadyBus {

    private static final MutableLiveData<Boolean> LIVE_DATA = new MutableLiveData<>();

    private PreviewReadyBus() {
    }

    public static MutableLiveData<Boolean> get() {
        return LIVE_DATA;
    }
}
