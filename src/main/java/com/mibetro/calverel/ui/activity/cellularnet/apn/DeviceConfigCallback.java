/*
 * Receives the device's reply to ApnAutoSyncFragment's network config request and feeds it to that
 * request's Rx emitter. The config is passed on only when the reply holds a Wwan message with a
 * device network config whose mcc and mnc are both non-empty; anything else, or a failed request,
 * fails the emitter.
 */
package com.mibetro.calverel.ui.activity.cellularnet.apn;

import android.text.TextUtils;

import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.WwanProtos;
import com.mibetro.midrive.base.utils.LogUtils;

import io.reactivex.ObservableEmitter;

class DeviceConfigCallback extends CalverelResponseCallback {
	DeviceConfigCallback(ApnAutoSyncFragment fragment, int type, int action, ObservableEmitter<WwanProtos.Wwan.DeviceNetWorkConfig> emitter) {
		super(type, action);
		this.fragment = fragment;
		this.emitter  = emitter;
	}

	@Override
	public void onSuccess(CalverelProtos.CalverelPacket responsePacket) {
		LogUtils.e("ApnAutoSyncFragment", "getDeviceConfig:" + responsePacket);
		// Carrier is not checked, so an empty carrier still reaches checkApnList.
		if (responsePacket.getWwan() != null &&
				responsePacket.getWwan().getDeviceNetworkConfig() != null &&
				!TextUtils.isEmpty(responsePacket.getWwan().getDeviceNetworkConfig().mcc) &&
				!TextUtils.isEmpty(responsePacket.getWwan().getDeviceNetworkConfig().mnc)) {
			emitter.onNext(responsePacket.getWwan().getDeviceNetworkConfig());
			emitter.onComplete();
		} else {
			emitter.onError(new Exception());
		}
	}

	@Override
	public void onFailure(int code, CalverelProtos.CalverelPacket responsePacket) {
		LogUtils.e("ApnAutoSyncFragment", "getDeviceConfig fail:" + code + ((responsePacket != null) ? (" p:" + responsePacket) : ""));
		// The failure code is only logged, and the caller sees a plain Exception.
		emitter.onError(new Exception());
	}
	final ApnAutoSyncFragment fragment;
	final ObservableEmitter<WwanProtos.Wwan.DeviceNetWorkConfig> emitter;
}
