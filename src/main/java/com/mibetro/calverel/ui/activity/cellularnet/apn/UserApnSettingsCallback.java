/*
 * Turns the device's reply to the user APN settings request into a JSONObject for
 * ApnManualStartFragment's Rx emitter. The userApn field holds JSON text, and it is parsed only
 * when the Wwan message, its user APN info and that text are all present and non-empty.
 */
package com.mibetro.calverel.ui.activity.cellularnet.apn;

import android.text.TextUtils;

import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.midrive.base.utils.LogUtils;

import io.reactivex.ObservableEmitter;

import org.json.JSONException;
import org.json.JSONObject;

class UserApnSettingsCallback extends CalverelResponseCallback {
	UserApnSettingsCallback(ApnManualStartFragment fragment, int type, int action, ObservableEmitter<JSONObject> emitter) {
		super(type, action);
		this.fragment = fragment;
		this.emitter  = emitter;
	}

	@Override
	public void onSuccess(CalverelProtos.CalverelPacket responsePacket) {
		LogUtils.e("ApnManualStartFragment", "getUserApnSettings:" + responsePacket);
		JSONObject config = null;
		if (responsePacket.getWwan() != null && responsePacket.getWwan().getUserApnInfo() != null && !TextUtils.isEmpty(responsePacket.getWwan().getUserApnInfo().userApn)) {
			try {
				config = new JSONObject(responsePacket.getWwan().getUserApnInfo().userApn);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (config != null) {
			emitter.onNext(config);
			emitter.onComplete();
		} else {
			// Missing fields and bad JSON both end here with a plain Exception, so the caller
			// cannot tell them apart.
			emitter.onError(new Exception());
		}
	}

	@Override
	public void onFailure(int code, CalverelProtos.CalverelPacket responsePacket) {
		LogUtils.e("ApnManualStartFragment", "getUserApnSettings fail:" + code + ((responsePacket != null) ? (" p:" + responsePacket) : ""));
		emitter.onError(new Exception());
	}
	final ApnManualStartFragment fragment;
	final ObservableEmitter<JSONObject> emitter;
}
