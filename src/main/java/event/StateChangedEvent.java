package event;

import androidx.lifecycle.MutableLiveData;

/**
 * Posted with TRUE when the live view has started, so the device state should be read again.
 */
public class StateChangedEvent {

    private static final MutableLiveData<Boolean> LIVE_DATA = new MutableLiveData<>();

    private StateChangedEvent() {
    }

    public static MutableLiveData<Boolean> getInstance() {
        return LIVE_DATA;
    }
}
