package livedata;

import androidx.lifecycle.MutableLiveData;

import com.mibetro.calverel.model.MenuSettings;

/**
 * Latest menu settings read from the dash cam.
 */
public class MenuSettingsLiveData {

    private static final MutableLiveData<MenuSettings> LIVE_DATA = new MutableLiveData<>();

    private MenuSettingsLiveData() {
    }

    public static MutableLiveData<MenuSettings> getInstance() {
        return LIVE_DATA;
    }
}
