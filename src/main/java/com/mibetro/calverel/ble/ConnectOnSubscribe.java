/*
 * Wraps BleDeviceModel's connect flow as an RxJava source emitting a single true or false and then
 * completing. subscribe answers at once when already connected. Otherwise it registers a state
 * listener, stores the emitter and starts connect or connectWithOptions. The listener waits for
 * CONNECTED, DISCONNECTED or FAILED, emits once and unregisters itself.
 */
package com.mibetro.calverel.ble;

import static com.mibetro.calverel.ble.BleConstants.STATE_CONNECTED;
import static com.mibetro.calverel.ble.BleConstants.STATE_DISCONNECTED;
import static com.mibetro.calverel.ble.BleConstants.STATE_FAILED;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class ConnectOnSubscribe implements ObservableOnSubscribe<Boolean> {
    private final BleDeviceModel device;
    /**
     * Assigned in subscribe before the connect call, since setState notifies listeners
     * synchronously during that call.
     */
    ObservableEmitter<Boolean> emitter;
    /**
     * Left at -1 by the one-argument constructor, which selects plain connect in subscribe.
     */
    private int cachedPhy = -1;
    private int cachedOption = -1;
    private long cachedTimeout = -1;
    ConnectStateListener stateListener = new ConnectStateListener() {
        @Override
        public void onStateChanged(int state) {
            // CONNECTING and SYNCING are ignored so the stream waits for an outcome; a disposed
            // emitter just unregisters on the next change.
            if (emitter != null && !emitter.isDisposed()) {
                if (state == STATE_CONNECTED) {
                    device.removeStateListener(this);
                    emitter.onNext(Boolean.TRUE);
                    emitter.onComplete();
                } else if (state == STATE_DISCONNECTED || state == STATE_FAILED) {
                    device.removeStateListener(this);
                    emitter.onNext(Boolean.FALSE);
                    emitter.onComplete();
                }
            } else {
                device.removeStateListener(this);
            }
        }
    };
    public ConnectOnSubscribe(BleDeviceModel device) {
        
        this.device = device;
    }

    public ConnectOnSubscribe(BleDeviceModel device, int phy, int option, long timeout) {
        this.device = device;
        this.cachedPhy = phy;
        this.cachedOption = option;
        this.cachedTimeout = timeout;
    }
    
    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        if (device.getState() == STATE_CONNECTED) {
            emitter.onNext(true);
            emitter.onComplete();
        } else {
            device.addStateListener(stateListener);
            this.emitter = emitter;
            // All three cached values must be zero or more to use connectWithOptions; any negative
            // one falls back to connect.
            if(cachedPhy >=0 && cachedOption >=0 && cachedTimeout >=0) {
                device.connectWithOptions(cachedPhy, cachedOption, cachedTimeout);
            } else {
                device.connect();
            }
        }
    }
}
