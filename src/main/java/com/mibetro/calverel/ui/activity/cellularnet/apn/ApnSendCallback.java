/*
 * Passes the device connection's response to the Rx emitter made in
 * ApnManualEditFragment.applyConfig. A failure logs the key and packet and emits an error; a
 * success logs the packet, emits true and completes.
 */
package com.mibetro.calverel.ui.activity.cellularnet.apn;

import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.midrive.base.utils.LogUtils;

import io.reactivex.ObservableEmitter;

class ApnSendCallback extends CalverelResponseCallback {
    final ApnManualEditFragment fragment;
    final ObservableEmitter<Boolean> emitter;

    ApnSendCallback(ApnManualEditFragment fragment, int type, int id, ObservableEmitter<Boolean> emitter) {
        super(type, id);
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int key, CalverelProtos.CalverelPacket packet) {
        LogUtils.log("ApnManualEditFragment", "sendApn fail:" + key + (packet != null ? " p:" + packet : ""));
        // A bare Exception is enough because the fragment handles every error the same way.
        emitter.onError(new Exception());
    }

    @Override
    public void onSuccess(CalverelProtos.CalverelPacket packet) {
        LogUtils.log("ApnManualEditFragment", "sendApn:" + packet);
        emitter.onNext(true);
        emitter.onComplete();
    }
}
