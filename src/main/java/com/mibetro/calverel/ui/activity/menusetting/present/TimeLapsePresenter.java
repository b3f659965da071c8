/*
 * Sets the time-lapse value through SetFlagInteractorNine and exposes a read of the parking wire
 * setting as an RxJava Observable. observeTimeLapse is cold: nothing is requested until someone
 * subscribes. Each subscription starts its own ParkingWireInteractor request, and
 * TimeLapseResultCallback feeds that request's result into the subscriber's emitter.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.ParkingWireInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorNine;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingTimeLapseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import callback.ResultCallback;
import contract.TimeLapsePresenterApi;

public class TimeLapsePresenter implements TimeLapsePresenterApi {
    private SettingTimeLapseActivity activity;

    public TimeLapsePresenter(SettingTimeLapseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setTimeLapse(final String value) {
        //设置当前延时摄影的时间
        new SetFlagInteractorNine(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.onLapseSetWithToast(response, value);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onSetFailed();
            }
        }).sendFlag(value);
    }

    @Override
    public Observable<Boolean> observeTimeLapse() {
        return Observable.create(emitter -> {
            emitTimeLapse(emitter);
        });
    }

    /**
     * The throws clause lets failures escape the create lambda, and RxJava turns an exception
     * thrown there into onError for that subscriber.
     */
    private void emitTimeLapse(ObservableEmitter<Boolean> emitter) throws Exception {
        new ParkingWireInteractor(activity, new TimeLapseResultCallback(this, emitter)).requestParkingWire();
    }


}
