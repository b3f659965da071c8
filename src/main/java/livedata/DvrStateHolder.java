package livedata;

import androidx.lifecycle.MutableLiveData;

import com.mibetro.calverel.model.DvrState;

/**
 * Latest DVR state reported by the dash cam, shared by the live view, the guide and the settings.
 */
public class DvrStateHolder {

    private static final MutableLiveData<DvrState> LIVE_DATA = new MutableLiveData<>();

    private DvrStateHolder() {
    }

    public static MutableLiveData<DvrState> getLiveData() {
        return LIVE_DATA;
    }
}
