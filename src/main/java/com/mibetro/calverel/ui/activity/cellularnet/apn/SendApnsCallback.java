/*
 * Reports the result of sending the APN list to the device as a single true value, or as an error,
 * on the Rx emitter.
 */
package com.mibetro.calverel.ui.activity.cellularnet.apn;

import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.midrive.base.utils.LogUtils;

import io.reactivex.ObservableEmitter;

class SendApnsCallback extends CalverelResponseCallback {
	SendApnsCallback(ApnAutoSyncFragment fragment, int type, int action, ObservableEmitter<Boolean> emitter) {
		super(type, action);
		this.fragment = fragment;
		this.emitter  = emitter;
	}

	@Override
	public void onSuccess(CalverelProtos.CalverelPacket responsePacket) {
		LogUtils.log("ApnAutoSyncFragment", "sendApns:" + responsePacket);
		// Any successful reply counts as success; its contents are only logged, not checked.
		emitter.onNext(true);
		emitter.onComplete();
	}

	@Override
	public void onFailure(int code, CalverelProtos.CalverelPacket responsePacket) {
		LogUtils.log("ApnAutoSyncFragment", "sendApns fail:" + code + ((responsePacket != null) ? (" p:" + responsePacket) : ""));
		// The failure code is only logged, so onApplyError sees a plain Exception.
		emitter.onError(new Exception());
	}
	final ApnAutoSyncFragment fragment;
	final ObservableEmitter<Boolean> emitter;
}
