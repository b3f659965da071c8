package contract;

import io.reactivex.Observable;

/**
 * Time-lapse (parking recording) setting.
 */
public interface TimeLapsePresenterApi {

    void setTimeLapse(String value);

    /**
     * Emits whether a time-lapse value other than off may be applied. Devices without a parking
     * wire check allow it at once.
     */
    default Observable<Boolean> observeTimeLapse() {
        return Observable.just(Boolean.TRUE);
    }
}
