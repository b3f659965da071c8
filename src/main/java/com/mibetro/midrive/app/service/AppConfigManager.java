/*
 * Loads the app's configuration JSON, first from a private file under the app's files directory
 * and then from a bundled asset, parses it into AppConfigs, applies a host override and HTTP
 * cookies, and hands the raw JSON to every platform plugin. A server fetch returns a URL whose
 * downloaded, signature-checked content overwrites the private file, so it takes effect on the
 * next loadAppConfig rather than at once. Update and device-upgrade prompts are deferred by
 * registering callbacks with ActivityManager for the RESUMED state, and each is unregistered once
 * its dialog is shown. initialize must run once before getInstance, and config is null until a
 * load succeeds.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.UserConfigResult;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.retrofit.RetrofitBridge;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.midrive.app.start.splash.SplashActivity;
import com.mibetro.midrive.app.upgrade.UpgradeActivity;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.HttpService;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.ServiceProvider;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.VersionUtils;

import app.constants.AppConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import functions.ResultCallback;
import functions.ThrowingFunction;
import functions.ThrowingRunnable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigManager {
	private static final String TAG = "AppConfigManager";

	/**
	 * Used both as a subdirectory of the files directory and as the asset folder, so the private
	 * copy and the bundled default share one relative path.
	 */
	private static final String CONFIG_DIR = "config";

	private static AppConfigManager instance;

	private final Context context;
	private final HttpService service;
	/**
	 * Written on an IO thread by parseAppConfig and read from main-thread callbacks, hence
	 * volatile; most accessors dereference it without a null check.
	 */
	private volatile AppConfigs config;
	/**
	 * Stays at its previous value, or null, unless a user-config response succeeds with a body.
	 */
	private UserConfigResult userConfigResult;
	/**
	 * Built once in the constructor and attached to every parsed config, so channel data survives
	 * config reloads.
	 */
	private AppConfigs.DeviceType deviceType;
	/**
	 * Shared by both device-upgrade callbacks; a later checkDeviceUpgrade or showDeviceUpgradeTip
	 * call replaces the device that a pending dialog will name and upgrade.
	 */
	private WeakReference<IPlatformPlugin> platformPlugin;
	private WeakReference<String> deviceId;

	/**
	 * Registered by checkAppUpdate when the version meets the minimum, and by parseAppConfig when
	 * it is below, so the branch taken matches the reason it was registered. It stays registered
	 * until one of the show methods actually displays a dialog.
	 */
	private final ResultCallback<CustomActivity, Lifecycle.State> updateCheckConsumer = new ResultCallback<CustomActivity, Lifecycle.State>() {
		@Override
		public void onResult(CustomActivity activity, Lifecycle.State state) throws Exception {
			LogUtils.error(TAG, "consumer  accept " + activity.getClass().getName());
			if (VersionUtils.isVersionBelow(ActivityNavigator.getVersionName(context), config.minVersion)) {
				showForceUpdateDialog(activity);
			} else {
				showSoftUpdateDialog(activity);
			}
		}
	};
	/**
	 * Shows a non-cancelable device-upgrade dialog on the next resumed activity that is not a
	 * splash, login or upgrade screen; those screens return early and leave the listener in place.
	 */
	ResultCallback<CustomActivity, Lifecycle.State> importantUpgradeConsumer = new ResultCallback<CustomActivity, Lifecycle.State>() {
		@Override
		public void onResult(CustomActivity activity, Lifecycle.State state) throws Exception {
			if (activity instanceof SplashActivity || activity instanceof LoginActivity || activity instanceof UpgradeActivity) {
				return;
			}
			ActionDialog mustUpgradeDialog = new ActionDialog(activity);
			mustUpgradeDialog.setTitle(activity.getString(R.string.update_important));
			// Stays empty if the plugin has been collected, so the message is formatted with a
			// blank device name.
			String d = "";
			if (platformPlugin != null && platformPlugin.get() != null) {
				d = platformPlugin.get().getDeviceNameById(null, deviceId.get());
			}
			mustUpgradeDialog.setMessage(String.format(Locale.getDefault(), activity.getString(R.string.forced_device_upgrade_tip), d));
			mustUpgradeDialog.setCancelable(false);
			mustUpgradeDialog.setLeftButton(activity.getString(R.string.cancel), null);
			mustUpgradeDialog.setRightButton(activity.getString(R.string.upgrade_now), v -> upgradeDevice(activity, v));
			mustUpgradeDialog.setCountDown(5, ActionDialog.ButtonMode.LEFT);
			mustUpgradeDialog.show();
			// Unregistering from inside the callback makes the prompt one-shot for each
			// checkDeviceUpgrade call.
			ActivityManager.getInstance().removeStateListener(Lifecycle.State.RESUMED, this);
		}

		// Both weak references are checked again because they may have been cleared between
		// showing the dialog and the tap.
		private void upgradeDevice(CustomActivity activity, View v) {
			if (platformPlugin != null && platformPlugin.get() != null && deviceId != null && deviceId.get() != null) {
				platformPlugin.get().toDeviceUpgradeActivity(activity, deviceId.get());
			}
		}
	};
	/**
	 * Cancelable, untitled variant of the device-upgrade prompt, registered by
	 * showDeviceUpgradeTip.
	 */
	ResultCallback<CustomActivity, Lifecycle.State> upgradeTipConsumer = new ResultCallback<CustomActivity, Lifecycle.State>() {
		@Override
		public void onResult(CustomActivity activity, Lifecycle.State state) throws Exception {
			if (activity instanceof SplashActivity || activity instanceof LoginActivity || activity instanceof UpgradeActivity) {
				return;
			}
			ActionDialog actionDialog = new ActionDialog(activity);
			actionDialog.setMessage(activity.getString(R.string.upgrade_device_tips));
			if (platformPlugin != null && platformPlugin.get() != null) {
				// Replaces the unformatted message set just above; without a live plugin the raw
				// template text is shown.
				actionDialog.setMessage(String.format(Locale.getDefault(), activity.getString(R.string.upgrade_device_tips), platformPlugin.get().getDeviceNameById(null, deviceId.get())));
			}
			actionDialog.setLeftButton(activity.getString(R.string.cancel), null);
			actionDialog.setRightButton(activity.getString(R.string.upgrade_now), v -> upgradeDevice(activity, v));
			actionDialog.show();
			ActivityManager.getInstance().removeStateListener(Lifecycle.State.RESUMED, this);
		}

		private void upgradeDevice(CustomActivity activity, View v) {
			if (platformPlugin != null && platformPlugin.get() != null && deviceId != null && deviceId.get() != null) {
				platformPlugin.get().toDeviceUpgradeActivity(activity, deviceId.get());
			}
		}
	};

	private AppConfigManager(Context context) {
		// The application context is kept so the singleton never holds an activity.
		this.context = context.getApplicationContext();
		service = ServiceProvider.getHttpService(context);
		// Runs before any config parse, so deviceType is ready when parseAppConfig attaches it.
		loadChannelInfo(context);
	}

	private void saveUserConfigResult(MaiCommonResult maiCommonResult) throws Exception {
		if (maiCommonResult.isSuccess() && null != maiCommonResult.resultBodyObject) {
			userConfigResult = (UserConfigResult) maiCommonResult.resultBodyObject;
		}
	}

	private static void logSyncError(Throwable throwable) throws Exception {
		LogUtils.error(TAG, " synUserConfig " + throwable.toString());
	}

	/**
	 * The delta is local time minus server time; for example local 1,000,500 and server 1,000,000
	 * give a delta of 500. It is saved for fetchConfigFromServer to reuse on a later start. A null
	 * or non-positive server time leaves everything unchanged, but the emitter still completes.
	 */
	private void updateCloudTime(CompletableEmitter emitter, MaiCommonResult result) throws Exception {
		if (null != result.resultBodyObject && (Long) result.resultBodyObject > 0) {
			LogUtils.info(TAG, "update cloud Time : " + result.resultBodyObject);
			AppConfig.setCloudTimeDelta(System.currentTimeMillis() - (Long) result.resultBodyObject);
			PreferenceUtils.putDefaultValue(context, "saved.cloud.time.delta", AppConfig.cloudTimeDelta);
			RetrofitBridge.requireInstance().setDate(new Date((Long) result.resultBodyObject));
		}
		emitter.onComplete();
	}

	/**
	 * Names the file written by saveConfig; reading and deletion use getDefaultConfigFileName,
	 * which returns the same name.
	 */
	static String getConfigFileName() {
		return getDefaultConfigFileName();
	}

	private static String getDefaultConfigFileName() {
		return "app_config.json";
	}

	/**
	 * Removing the downloaded copy makes the next loadAppConfig fall back to the bundled asset.
	 */
	public static void deleteConfigFile(Context context) {
		File dir = new File(context.getFilesDir(), CONFIG_DIR);
		if (dir.exists()) {
			File cf = new File(dir, getDefaultConfigFileName());
			if (cf.exists()) {
				cf.delete();
			}
		}
	}

	public synchronized static AppConfigManager getInstance() {
		if (null == instance) {
			throw new IllegalStateException("config has not initialized");
		}
		return instance;
	}

	/**
	 * Throws on a second call, so the singleton's context and HTTP service are fixed for the
	 * process.
	 */
	public synchronized static void initialize(@NonNull Context context) {
		if (null != instance) {
			throw new IllegalStateException("config singleton instance already exists");
		}

		instance = new AppConfigManager(context);
	}

	/**
	 * Parses the MIDRIVE_CHANNEL meta-data into channel, type and model. For a value whose digits
	 * after the first character are 1002003, type is 1002003 / 1000000 = 1 and model is 1002003 /
	 * 1000 = 1002. A missing entry or non-numeric text is printed and leaves deviceType at its
	 * defaults.
	 */
	public void loadChannelInfo(Context context) {
		deviceType = new AppConfigs.DeviceType();
		try {
			String str = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("MIDRIVE_CHANNEL");
			// the channel meta-data is one prefix character followed by the numeric channel code
			long channel = Long.parseLong(str.substring(1));
			deviceType.channel = channel;
			deviceType.type = (int) (channel / 1000000);
			deviceType.model = (int) (channel / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void checkDeviceUpgrade(IPlatformPlugin platformPlugin, String deviceId) {
		this.platformPlugin = new WeakReference<>(platformPlugin);
		this.deviceId = new WeakReference<>(deviceId);
		ActivityManager.getInstance().addStateListener(Lifecycle.State.RESUMED, importantUpgradeConsumer);
	}

	public void checkAppUpdate() {
		// config must already be loaded. Versions below the minimum are not handled here;
		// parseAppConfig registers the forced prompt for them.
		if (!VersionUtils.isVersionBelow(ActivityNavigator.getVersionName(context), config.minVersion)) {
			ActivityManager.getInstance().addStateListener(Lifecycle.State.RESUMED, updateCheckConsumer);
		}
	}

	public void showDeviceUpgradeTip(IPlatformPlugin platformPlugin, String deviceId) {
		this.platformPlugin = new WeakReference<>(platformPlugin);
		this.deviceId = new WeakReference<>(deviceId);
		ActivityManager.getInstance().addStateListener(Lifecycle.State.RESUMED, upgradeTipConsumer);
	}

	/**
	 * Sends one offline-status report per plugin; flatMap merges the callbacks and last(true)
	 * emits the final result, or true when there are no plugins. The value is discarded and errors
	 * are ignored. Each plugin must invoke its callback, or that inner source never completes.
	 */
	public void reportOfflineDevices() {
		Observable.fromIterable(MiDrive.getFromContext(context).getPlatformPlugins().values())
				.flatMap((ThrowingFunction<IPlatformPlugin, ObservableSource<Boolean>>) platformPlugin -> Observable.create(emitter -> platformPlugin.reportOfflineDeviceStatus((success, message) -> {
					emitter.onNext(success);
					emitter.onComplete();
				}))).last(true)
				.subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer);
	}

	public void showForceUpdateDialog(final CustomActivity activity) {
		if (activity instanceof SplashActivity || activity instanceof LoginActivity || activity instanceof UpgradeActivity) {
			return;
		}
		ActionDialog forceUpdateDialog = new ActionDialog(activity);
		forceUpdateDialog.setTitle(activity.getString(R.string.app_force_update_title));
		forceUpdateDialog.setMessage(activity.getString(R.string.app_force_update_msg));
		// The button opens UpgradeActivity with forceUpdate set. The dialog cannot be cancelled,
		// so this is the only way out.
		forceUpdateDialog.setSingleButton(activity.getString(R.string.know), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UpgradeActivity.class);
				intent.putExtra("forceUpdate", true);
				activity.startActivity(intent);
			}
		});
		forceUpdateDialog.setCancelable(false);
		forceUpdateDialog.setCanceledOnTouchOutside(false);
		forceUpdateDialog.show();
		// Unregistering only after showing means a skipped splash, login or upgrade screen leaves
		// the check pending for the next resumed activity.
		removeUpdateDialog();
	}

	public void showSoftUpdateDialog(final CustomActivity activity) {
		if (activity instanceof SplashActivity || activity instanceof LoginActivity || activity instanceof UpgradeActivity) {
			return;
		}
		ActionDialog softUpdateDialog = new ActionDialog(activity);
		softUpdateDialog.setTitle(activity.getString(R.string.app_soft_update_title));
		softUpdateDialog.setMessage(activity.getString(R.string.app_soft_update_msg));
		softUpdateDialog.setLeftButton(activity.getString(R.string.cancel), null);
		softUpdateDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UpgradeActivity.class);
				activity.startActivity(intent);
			}
		});
		softUpdateDialog.show();
		removeUpdateDialog();
	}

	public void syncCloudTime(final ThrowingRunnable callback) {
		// The callback runs on the main thread whether the time sync completes, fails or exceeds
		// four seconds.
		Completable.create(emitter -> fetchCloudTime(emitter)).timeout(4000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> runCallback(callback), throwable -> runErrorCallback(callback, throwable));
	}

	public void fetchConfigFromServer() {
		// Restores the last saved delta, defaulting to 0, so requests carry an estimated server
		// time before syncCloudTime runs.
		AppConfig.setCloudTimeDelta((Long) PreferenceUtils.getDefaultValue(context, "saved.cloud.time.delta", 0L));
		RetrofitBridge.requireInstance().setDate(new Date(System.currentTimeMillis() - AppConfig.cloudTimeDelta));
		String body;
		// Logged-in users send a full token body with the channel; otherwise the body is just
		// {"channel": code}.
		if (null != RetrofitBridge.requireInstance().getUserToken()) {
			TokenRequestBody requestBody = new TokenRequestBody(context);
			requestBody.setChannel(MiDrive.getFromContext(context).getChannelCode());
			body = requestBody.toString();
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("channel", MiDrive.getFromContext(context).getChannelCode());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			body = json.toString();
		}
		MiDriveApi.postRawJson(body).flatMap(new ThrowingFunction<MaiCommonResult<String>, ObservableSource<Boolean>>() {
			@Override
			public ObservableSource<Boolean> apply(MaiCommonResult<String> serializableMaiCommonResult) throws Exception {
				// A successful non-empty body is treated as a URL and downloaded by saveConfig;
				// any other response yields false without touching the stored file.
				if (serializableMaiCommonResult.isSuccess()) {
					if (!TextUtils.isEmpty(serializableMaiCommonResult.resultBodyObject)) {
						return saveConfig(serializableMaiCommonResult.resultBodyObject);
					}
				}
				return Observable.just(false);
			}
		}).subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer);
	}

	private void loadConfigFromFiles() throws Exception {
		File dir = new File(context.getFilesDir(), CONFIG_DIR);
		// A missing directory, or a missing file (FileNotFoundException from FileInputStream),
		// throws, which makes loadAppConfig fall back to the asset.
		if (!dir.exists() || !dir.isDirectory()) {
			throw new IOException("config dir not exist");
		}
		parseAppConfig(new FileInputStream(new File(dir, getDefaultConfigFileName())));
	}

	/**
	 * Always emits true, even when both the file and the asset fail, in which case config keeps
	 * its previous value or stays null. Subscribers cannot tell a fallback or failure from a fresh
	 * load.
	 */
	public Observable<Boolean> loadAppConfig() {
		return Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
				LogUtils.debug(String.format("%s startAppConfig %s", TAG, System.currentTimeMillis()));
				try {
					loadConfigFromFiles();
				} catch (Exception e) {
					try {
						loadConfigFromAssets();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				emitter.onNext(true);
				emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io());
	}

	private void loadConfigFromAssets() throws Exception {
		parseAppConfig(context.getAssets().open(CONFIG_DIR + File.separator + getDefaultConfigFileName()));
	}

	/**
	 * Reads the whole stream, decodes it with the platform default charset and parses it twice:
	 * into AppConfigs and into a JSONObject for the plugins. IO and org.json failures are rethrown
	 * as a generic IOException, and other exception types pass through unwrapped. The stream is
	 * closed in every case.
	 */
	private void parseAppConfig(InputStream stream) throws IOException {
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = stream.read(buffer, 0, buffer.length)) != -1) {
				bos.write(buffer, 0, len);
			}
			String cc = bos.toString();
			config = JSON.parseObject(cc, AppConfigs.class);
			// A development host points the app at its own cloud server with this setting.
			String hostSetting = System.getProperty("midrive.cloud.host");
			// The override is applied before setCookie, so cookies are set for the overriding
			// host.
			if (!TextUtils.isEmpty(hostSetting)) {
				config.interfaces.host = hostSetting;
			}
			config.appDeviceType = deviceType;
			service.setCookie(config.interfaces.host, config.interfaces.backHost);
			dispatchConfigJson(new JSONObject(cc));
			LogUtils.debug(String.format("%s updateAppConfig %s  ", TAG, config != null ? JSON.toJSONString(config) : " mAppConfig is null "));
			// A running version below minVersion queues the forced-update dialog for the next
			// resumed activity.
			if (VersionUtils.isVersionBelow(ActivityNavigator.getVersionName(context), config.minVersion)) {
				showUpdateDialogOnResume();
			}
		} catch (IOException | JSONException e) {
			throw new IOException("parseAppConfig failed");
		} finally {
			if (null != stream) {
				stream.close();
			}
			if (null != bos) {
				bos.close();
			}
		}
	}

	private void fetchCloudTime(CompletableEmitter emitter) throws Exception {
		// Success goes through updateCloudTime, which completes the emitter. An error is forwarded
		// only while the Completable is still live, for example not after the timeout has disposed
		// it.
		MiDriveApi.getServerTime().subscribe(result -> updateCloudTime(emitter, result), throwable -> {
			if (!emitter.isDisposed()) {
				emitter.onError(throwable);
			}
		});
	}

	private static void runCallback(ThrowingRunnable callback) throws Exception {
		if (null != callback) {
			callback.run();
		}
	}

	/**
	 * The callback gets no error information, so it runs exactly as it does on success.
	 */
	private static void runErrorCallback(ThrowingRunnable callback, Throwable throwable) throws Exception {
		if (null != callback) {
			callback.run();
		}
	}

	/**
	 * Each plugin receives the same JSONObject instance in map iteration order.
	 */
	private void dispatchConfigJson(JSONObject config) {
		if (null == config) {
			return;
		}
		for (IPlatformPlugin plugin : MiDrive.getFromContext(context).getPlatformPlugins().values()) {
			plugin.parseConfigJson(config);
		}
	}

	private void showUpdateDialogOnResume() {
		ActivityManager.getInstance().addStateListener(Lifecycle.State.RESUMED, updateCheckConsumer);
	}

	private void removeUpdateDialog() {
		ActivityManager.getInstance().removeStateListener(Lifecycle.State.RESUMED, updateCheckConsumer);
	}

	/**
	 * Expects a 32-character signature followed by the JSON text, compared ignoring case against a
	 * value computed from the channel code and that text. For a 40-character input, the first 32
	 * characters are the signature and the last 8 are the JSON. Returns null on a mismatch or on
	 * input shorter than 32 characters, because substring throws and the exception is caught.
	 */
	private String verifySignedConfig(String config) {
		try {
			// the first 32 characters are the signature of the remaining content
			String signature = config.substring(0, 32);
			String jsonStr = config.substring(32);
			if (signature.equalsIgnoreCase(new MibetroKeyUtils().b(MiDrive.getFromContext(context).getChannelCode(), null, jsonStr))) {
				return jsonStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private Observable<Boolean> saveConfig(String fetchedConfig) {
		// Downloading happens first, then verification and writing move to an IO thread. The
		// result is true only if the verified text was fully written.
		return MiDriveApi.fetchUrlContent(fetchedConfig).observeOn(Schedulers.io())
				.map(new ThrowingFunction<String, Boolean>() {
					@Override
					public Boolean apply(String config) throws Exception {
						config = verifySignedConfig(config);
						if (TextUtils.isEmpty(config)) {
							LogUtils.debug(String.format("%s saveConfig %s", TAG, "signature not match"));
							return false;
						}
						File dir = new File(context.getFilesDir(), CONFIG_DIR);
						if (!dir.exists()) {
							dir.mkdirs();
						} else if (!dir.isDirectory()) {
							dir.delete();
							dir.mkdirs();
						}
						File cf = new File(dir, getConfigFileName());
						if (cf.exists()) {
							cf.delete();
						}
						FileWriter fw = null;
						try {
							// Overwrites rather than appends, using the default charset; the
							// second close in finally covers a failed write.
							fw = new FileWriter(cf, false);
							fw.write(config);
							fw.flush();
							fw.close();
							return true;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (null != fw) {
								try {
									fw.close();
								} catch (Exception ignore) {
								}
							}
						}
						return false;
					}
				});
	}

	public void refreshServerConfig() {
		MiDriveApi.submitDeviceInfo().subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer);
	}

	public void fetchUserConfig() {
		// A failure is only logged and leaves the previous userConfigResult in place.
		MiDriveApi.getUserConfig().subscribe(result -> saveUserConfigResult(result), e1 -> logSyncError(e1));
	}

	public void fetchAgreementInfo() {
		// Sends the agreement version from the loaded config, so config must be non-null.
		MiDriveApi.acceptAgreementVersion(config.agreementVersion).subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer);
	}

	/**
	 * Null until loadAppConfig has parsed a file or asset; the getters below dereference it
	 * directly.
	 */
	public AppConfigs getAppConfigs() {
		return config;
	}

	public String getHost() {
		return config.interfaces.host;
	}

	public String getResourceHost() {
		return config.interfaces.resource;
	}

	public UserConfigResult getUserConfigResult() {
		return userConfigResult;
	}

	public int getWxMinProgramEnvironment() {
		return config.interfaces.wxMinProgramEnvironment;
	}
}
