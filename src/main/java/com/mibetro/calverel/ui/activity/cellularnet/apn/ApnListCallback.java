/*
 * Turns the ApnApi lookup result into the protobuf APN list that ApnAutoSyncFragment sends to the
 * device, and reports through the Rx emitter it was built with. A non-empty response emits one
 * list and completes; a null or empty list, or an API error, fails the emitter instead.
 */
package com.mibetro.calverel.ui.activity.cellularnet.apn;

import com.mibetro.calverel.model.ApnResponse;
import com.mibetro.calverel.protobuf.nano.WwanProtos;

import io.reactivex.ObservableEmitter;

import callback.ResultCallback;

class ApnListCallback implements ResultCallback<ApnResponse> {
	ApnListCallback(ApnAutoSyncFragment fragment, ObservableEmitter<WwanProtos.Wwan.ApnInfo.List> emitter) {
		this.fragment = fragment;
		this.emitter  = emitter;
	}

	@Override
	public void onResponse(ApnResponse response) {
		WwanProtos.Wwan.ApnInfo.List list = null;
		if (response.getApnList() != null && response.getApnList().size() > 0) {
			list = new WwanProtos.Wwan.ApnInfo.List();
			// Sized to the response, so three JSON entries give an array of three ApnInfo, filled
			// in order.
			list.list = new WwanProtos.Wwan.ApnInfo[response.getApnList().size()];
			for (int i = 0; i < response.getApnList().size(); i++) {
				WwanProtos.Wwan.ApnInfo apnInfo = new WwanProtos.Wwan.ApnInfo();
				apnInfo.userSet = false;
				// Each entry is the JSON object's text as-is, marked userSet false.
				apnInfo.apn = response.getApnList().getJSONObject(i).toString();
				list.list[i] = apnInfo;
			}
		}
		if (list != null) {
			emitter.onNext(list);
			emitter.onComplete();
		} else {
			emitter.onError(new Exception("getApns empty"));
		}
	}

	@Override
	public void onError(int code, String msg) {
		emitter.onError(new Exception("getApns fail"));
	}

	final ApnAutoSyncFragment fragment;
	final ObservableEmitter<WwanProtos.Wwan.ApnInfo.List> emitter;
}
