/*
 * Turns one connection attempt on a BleDeviceModel into an RxJava stream that emits a single
 * Boolean and then completes. It emits true once the model reaches state 4 and false if it falls
 * to 0 or 3. subscribe either answers at once or registers stateListener and starts connect(). The
 * listener then reports the outcome and removes itself.
 */
package com.mibetro.powerstation.ble;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class BleConnectOnSubscribe implements ObservableOnSubscribe<Boolean> {

    private BleDeviceModel model;

    public BleConnectOnSubscribe(BleDeviceModel model) {
        this.model = model;
    }

    ObservableEmitter<Boolean> emitter;

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        if (model.getState() == 4){
            emitter.onNext(true);
            emitter.onComplete();
        } else {
            model.addListener(stateListener);
            // Set before connect(), which tells listeners about state 1 synchronously; with a null
            // emitter at that first call the listener would remove itself.
            this.emitter = emitter;
            model.connect();
        }
    }

    ConnectionListener stateListener = new ConnectionListener() {
        @Override
        public void onStateChanged(int status) {
            if (emitter != null && !emitter.isDisposed()) {
                if (status == 4){
                    model.removeListener(this);
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                if (status == 0 || status == 3){
                    model.removeListener(this);
                    emitter.onNext(false);
                    emitter.onComplete();
                }

            } else {
                model.removeListener(this);
            }
        }
    };
}
