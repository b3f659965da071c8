/*
 * Shows a start button that, after the bluetooth permission check, loads the device's user APN
 * settings and then opens ApnManualEditFragment. Loading connects over the activity's BLE
 * connection and sends a type 2, id 5 request, and UserApnSettingsCallback parses the reply into a
 * JSONObject. A circle progress stays up for the whole load and is hidden on both success and
 * error.
 */
package com.mibetro.calverel.ui.activity.cellularnet.apn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.ConnectOnSubscribe;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import org.json.JSONObject;

public class ApnManualStartFragment extends BaseFragment {
	@Override
	public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		layoutInflater.inflate(R.layout.dc_fragment_apn_manual_start, viewGroup, true)
				.findViewById(R.id.start)
				.setOnClickListener(v -> onStartClick(v));
	}

	private void onStartClick(View v) {
		checkPermissionThenLoad();
	}

	private void checkPermissionThenLoad() {
		// The first callback is empty, so that outcome leaves the user on this screen; only the
		// second starts the load.
		ActivityNavigator.requestBluetoothPermission((CustomActivity) _mActivity, () -> {
		}, () -> {
			loadUserApnSettings();
		});
	}

	private void loadUserApnSettings() {
		showCircleProgress();
		Observable<JSONObject> observable = Observable.create(this::requestUserApnSettings);
		// The settings request only runs once the device connection has succeeded
		addDisposable(Observable.create(new ConnectOnSubscribe(getApnActivity().getBleConnection()))
				.flatMap(connectSucc -> connectOrError(observable, connectSucc))
				.subscribe(this::onApnSettingsLoaded, this::onApnSettingsError));
	}

	private void requestUserApnSettings(ObservableEmitter<JSONObject> emitter) throws Exception {
		CalverelProtos.CalverelPacket packet = new CalverelProtos.CalverelPacket();
		packet.type = 2;
		packet.id = 5;
		getApnActivity().getBleConnection().getConnection().sendPacket(2,
				MessageNano.toByteArray(packet),
				true,
				new UserApnSettingsCallback(this, packet.type, packet.id, emitter),
				20000);
	}

	/**
	 * A false connect result becomes an error, so onApnSettingsError handles it like a failed read
	 * and no settings request is sent.
	 */
	private ObservableSource<? extends JSONObject> connectOrError(Observable<JSONObject> observable, Boolean connectSucc) throws Exception {
		if (connectSucc) {
			return observable;
		}
		LogUtils.e(tag, "connect fail:");
		return Observable.error(new Exception("connect fail"));
	}

	private void onApnSettingsLoaded(JSONObject jsonObject) throws Exception {
		hideCircleProgress();
		// The config is stored on the activity before the edit fragment is started.
		getApnActivity().setConfig(jsonObject);
		start(new ApnManualEditFragment());
	}

	private void onApnSettingsError(Throwable throwable) throws Exception {
		hideCircleProgress();
		// An error only hides the progress and shows a toast, and the start button stays available
		// for another try.
		ToastManager.makeErrorToast(getApnActivity(), getString(R.string.dc_load_fail)).show();
	}

	private ApnManualActivity getApnActivity() {
		return ((ApnManualActivity) getActivity());
	}

	private final String tag = "ApnManualStartFragment";
}
