/*
 * Runs a three-step APN sync against the connected device and shows a spinner, success or fail
 * icon for each step. After a bluetooth permission check, it connects and asks the device for its
 * network config. It then looks up an APN list for the returned carrier, mcc and mnc through
 * ApnApi and sends that list back to the device in a packet. Each step starts only from the
 * previous step's success handler, so the chain is a series of nested subscriptions, each kept
 * with addDisposable. A failure at any step marks that step's icon failed and shows a dialog whose
 * retry starts again from the first step; full success shows a snack and closes the activity.
 */
package com.mibetro.calverel.ui.activity.cellularnet.apn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.ConnectOnSubscribe;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.WwanProtos;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import com.mibetro.calverel.interactor.calverelApi.ApnApi;
import functions.ThrowingFunction;
import functions.ThrowingRunnable;

public class ApnAutoSyncFragment extends BaseFragment {
	@Override
	public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		getSupportDelegate().setAnimationEnabled(false);
		View view = layoutInflater.inflate(R.layout.dc_fragment_apn_auto_sync, viewGroup, true);
		iconRead = view.findViewById(R.id.icon_read);
		iconCheck = view.findViewById(R.id.icon_check);
		iconApply = view.findViewById(R.id.icon_apply);
		// The first sync is posted 150 ms later rather than started inline, so it runs after
		// createView has returned and all three icon fields are set.
		mSafeHandler.postDelayed(this::startSync, 150);
	}

	@Override
	public void onResume() {
		super.onResume();
		// syncPending is true only between startSync and one of its permission callbacks, so a
		// resume in that window restarts the whole sync, icons included.
		if (syncPending) {
			startSync();
		}
	}

	// Resets the three steps and runs read, check and apply once the check passes
	private void startSync() {
		resetIcon(iconRead);
		resetIcon(iconCheck);
		resetIcon(iconApply);
		// Set before the permission request so onResume can tell that neither callback has run
		// yet; both callbacks clear it.
		syncPending = true;
		// One callback closes the host activity; the other goes on to read the device config.
		ActivityNavigator.requestBluetoothPermission(getApnActivity(), new ThrowingRunnable() {
			@Override
			public void run() throws Exception {
				syncPending = false;
				getApnActivity().finish();
			}
		}, new ThrowingRunnable() {
			@Override
			public void run() throws Exception {
				syncPending = false;
				readSimInfo();
			}
		});
	}

	private void resetIcon(ImageView icon) {
		// The idle image is the same one showLoadingIcon spins, so clearing the animation is what
		// makes it show as idle.
		icon.clearAnimation();
		icon.setImageResource(R.mipmap.dc_ic_list_connecting);
	}

	private void readSimInfo() {
		showLoadingIcon(iconRead);
		// Built here but only subscribed when flatMap returns it, so the config packet is sent
		// only after a successful connect.
		Observable<WwanProtos.Wwan.DeviceNetWorkConfig> observable = Observable.create(this::requestDeviceConfig);
		addDisposable(Observable.create(new ConnectOnSubscribe(getBleClient()))
				.flatMap(new ThrowingFunction<Boolean, ObservableSource<? extends WwanProtos.Wwan.DeviceNetWorkConfig>>() {
					@Override
					public ObservableSource<? extends WwanProtos.Wwan.DeviceNetWorkConfig> apply(Boolean connectSucc) throws Exception {
						if (connectSucc) {
							return observable;
						}
						// A false connect result becomes an error, so it reaches onSimReadError
						// and is handled like a failed read.
						LogUtils.e(tag, "connect fail:");
						return Observable.error(new Exception("connect fail"));
					}
				})
				.subscribe(this::onSimInfoRead, this::onSimReadError));
	}

	private void requestDeviceConfig(ObservableEmitter<WwanProtos.Wwan.DeviceNetWorkConfig> emitter) throws Exception {
		CalverelProtos.CalverelPacket packet = new CalverelProtos.CalverelPacket();
		// Type 2 with id 3 requests the device network config, and the same pair is handed to
		// DeviceConfigCallback.
		packet.type = 2;
		packet.id = 3;
		getBleClient().getConnection().sendPacket(2,
				MessageNano.toByteArray(packet),
				true,
				new DeviceConfigCallback(this, packet.type, packet.id, emitter),
				10000);
	}

	private void onSimInfoRead(WwanProtos.Wwan.DeviceNetWorkConfig deviceNetWorkConfig) throws Exception {
		// Starts the check step before marking the read step done, so the check spinner is set
		// before the read icon shows success.
		checkApnList(deviceNetWorkConfig.carrier, deviceNetWorkConfig.mcc, deviceNetWorkConfig.mnc);
		showSuccessIcon(iconRead);
	}

	private void onSimReadError(Throwable throwable) throws Exception {
		showFailIcon(iconRead);
		// Each failure opens a new dialog, and the same dialog is used for all three steps with
		// different texts.
		showErrorDialog(getString(R.string.dc_apn_read_sim_fail_title), getString(R.string.dc_apn_read_sim_fail));
	}

	private void checkApnList(String carrier, String mcc, String mnc) {
		showLoadingIcon(iconCheck);
		// The emitter is handed to ApnListCallback, which completes or fails it when ApnApi
		// answers; carrier, mcc and mnc come straight from the device config.
		addDisposable(Observable.<WwanProtos.Wwan.ApnInfo.List>create(emitter -> fetchApnList(carrier, mcc, mnc, emitter))
				.subscribe(this::onApnListChecked, this::onApnListError));
	}

	private void onApnListChecked(WwanProtos.Wwan.ApnInfo.List list) throws Exception {
		// As with the read step, the apply step is started before the check icon is marked as a
		// success.
		applyApnList(list);
		showSuccessIcon(iconCheck);
	}

	private void onApnListError(Throwable throwable) throws Exception {
		showFailIcon(iconCheck);
		showErrorDialog(getString(R.string.dc_apn_check_config_fail_title), getString(R.string.dc_apn_check_config_fail));
	}

	private void fetchApnList(String carrier, String mcc, String mnc, ObservableEmitter<WwanProtos.Wwan.ApnInfo.List> emitter) throws Exception {
		new ApnApi(getApnActivity(), new ApnListCallback(this, emitter))
				.getApns(carrier, mcc, mnc);
	}

	private void applyApnList(WwanProtos.Wwan.ApnInfo.List list) {
		showLoadingIcon(iconApply);
		// The apply spinner starts before the packet is sent, and SendApnsCallback settles the
		// emitter.
		addDisposable(Observable.<Boolean>create(emitter -> sendApnList(list, emitter))
				.subscribe(this::onApplyResult, this::onApplyError));
	}

	/**
	 * The Boolean from SendApnsCallback is ignored, so any emitted value counts as success.
	 */
	private void onApplyResult(Object o) throws Exception {
		onApplySuccess();
		showSuccessIcon(iconApply);
	}

	private void onApplyError(Throwable throwable) throws Exception {
		showFailIcon(iconApply);
		showErrorDialog(getString(R.string.dc_apn_apply_config_fail_title), getString(R.string.dc_apn_apply_config_fail));
	}

	private void sendApnList(WwanProtos.Wwan.ApnInfo.List list, ObservableEmitter<Boolean> emitter) throws Exception {
		CalverelProtos.CalverelPacket packet = new CalverelProtos.CalverelPacket();
		// Id 2 carries the APN list inside the Wwan message, sent as given with the userSet flags
		// set by ApnListCallback.
		packet.type = 2;
		packet.id = 2;
		WwanProtos.Wwan wwan = new WwanProtos.Wwan();
		wwan.setApnSettings(list);
		packet.setWwan(wwan);
		getBleClient().getConnection().sendPacket(2,
				MessageNano.toByteArray(packet),
				true,
				new SendApnsCallback(this, packet.type, packet.id, emitter),
				20000);
	}

	private void onApplySuccess() {
		showSnack(R.string.dc_apply_success);
		// finish is posted 100 ms later, so showSuccessIcon, which runs right after this returns,
		// still updates the icon before the activity closes.
		mSafeHandler.postDelayed(getApnActivity()::finish, 100);
	}

	@Override
	public boolean onBackPressedSupport() {
		// Back always closes the host activity and returns true, so this fragment is never popped
		// on its own.
		_mActivity.finish();
		return true;
	}

	private BleDeviceModel getBleClient() {
		return getApnActivity().getBleConnection();
	}

	private ApnAutoActivity getApnActivity() {
		// The host must be an ApnAutoActivity, because every device call and ApnApi call goes
		// through this cast.
		return ((ApnAutoActivity) getActivity());
	}

	private void showLoadingIcon(ImageView icon) {
		icon.clearAnimation();
		icon.setImageResource(R.mipmap.dc_ic_list_connecting);
		// Pivots at half the icon's width and height so it spins in place, one full turn per 1000
		// ms, and repeats until another icon method clears it.
		RotateAnimation mLocalTransAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mLocalTransAnimation.setDuration(1000);
		mLocalTransAnimation.setRepeatCount(Animation.INFINITE);
		icon.startAnimation(mLocalTransAnimation);
	}

	private void showSuccessIcon(ImageView icon) {
		icon.clearAnimation();
		icon.setImageResource(R.mipmap.dc_ic_list_connect_success);
	}

	private void showFailIcon(ImageView icon) {
		icon.clearAnimation();
		icon.setImageResource(R.mipmap.dc_ic_list_connect_fail);
	}

	private void showErrorDialog(String title, String message) {
		ActionDialog connDialog = new ActionDialog(getApnActivity());
		connDialog.setTitle(title);
		connDialog.setMessage(message);
		connDialog.setLeftButton(getString(R.string.cancel), this::onErrorCancel);
		connDialog.setRightButton(getString(R.string.retry), this::onErrorRetry);
		// Not cancelable, so the user must choose cancel, which closes the activity, or retry,
		// which reruns startSync and resets all three icons.
		connDialog.setCancelable(false);
		connDialog.show();
	}

	private void onErrorCancel(View view) {
		getApnActivity().finish();
	}

	private void onErrorRetry(View view) {
		startSync();
	}

	private ImageView iconRead;
	private ImageView iconCheck;
	private ImageView iconApply;
	/**
	 * True from startSync until either permission callback runs; read by onResume.
	 */
	private boolean syncPending;
	/**
	 * Log tag, used only for the connect failure message.
	 */
	private final String tag = "ApnAutoSyncFragment";
}
