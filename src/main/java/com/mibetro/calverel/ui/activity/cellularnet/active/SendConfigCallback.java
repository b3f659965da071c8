/*
 * Finishes the Completable created by sendDnsHosts once the device answers the network config
 * packet. A reply completes it, so the chain continues to the server activation request. A failure
 * errors it with code -1, which stops the chain and shows up in onSyncError as a snack.
 */
package com.mibetro.calverel.ui.activity.cellularnet.active;

import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.model.CustomException;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.midrive.base.utils.LogUtils;

import io.reactivex.CompletableEmitter;

class SendConfigCallback extends CalverelResponseCallback {
    final ActiveFragment fragment;
    final CompletableEmitter emitter;

    SendConfigCallback(ActiveFragment activeFragment, int type, int id, CompletableEmitter emitter) {
        // The request's type and id are passed to the base class, so this callback receives the
        // reply to that packet.
        super(type, id);
        fragment = activeFragment;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(CalverelProtos.CalverelPacket packet) {
        LogUtils.log("ActiveFragment", "sendServerNetConfig:" + packet);
        emitter.onComplete();
    }

    @Override
    public void onFailure(int status, CalverelProtos.CalverelPacket error) {
        LogUtils.log("ActiveFragment", "sendServerNetConfig fail:" + status + (error != null ? " p:" + error : ""));
        emitter.onError(new CustomException(-1, "sendServerNetConfig fail"));
    }
}
