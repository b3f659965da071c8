/*
 * Checks for app updates and device firmware updates in one chain. checkForUpdates asks the server
 * for app OTA info, starts the app update flow when a newer version exists, then runs each
 * plugin's own device OTA check. When that chain completes, collectPluginDevices gathers the
 * plugins' devices into a map ordered by newest bind time, and dispatchDeviceOta checks the first
 * three for an update prompt. The shared forcedTriggered flag lets at most one device prompt fire
 * per instance.
 */
package com.mibetro.midrive.app.upgrade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.VersionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OtaChecker {

    /**
     * Application context, so the checker keeps no reference to the calling activity.
     */
    private final Context appContext;
    private final Handler mainHandler;
    /**
     * Filled once in the constructor from the map's values; later changes to the map do not reach
     * this list.
     */
    private final List<IPlatformPlugin> plugins = new ArrayList<>();
    /**
     * Set once a device prompt is shown and never cleared in this class, so later checkForUpdates
     * calls on the same instance show no further device prompt.
     */
    private boolean forcedTriggered;

    public OtaChecker(Context context) {
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        Map<String, IPlatformPlugin> pluginMap = MiDrive.getFromContext(appContext).getPlatformPlugins();
        if (pluginMap != null && pluginMap.size() > 0) {
            for (IPlatformPlugin p : pluginMap.values()) {
                plugins.add(p);
            }
        }
    }

    private Observable<Boolean> checkNewVersion() {
        // Check app ota version
        if(!AppUtils.isFeatureSupported(appContext, "self-renewal")) {
            return Observable.just(false);
        }
        // A logged-out user on the standard model gets false without any request.
        if (!LoginManager2.getInstance().isLoggedIn() && AppUtils.isStandardModel()){
            return Observable.just(false);
        }
        return MiDriveApi.getOtaInfo(getAppVersionName())
                .flatMap(new Function<MaiCommonResult<AppOtaInfo>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(MaiCommonResult<AppOtaInfo> appOtaInfoMaiCommonResult) throws Exception {
                        if (appOtaInfoMaiCommonResult.isSuccess()
                                && appOtaInfoMaiCommonResult.resultBodyObject != null
                                && appOtaInfoMaiCommonResult.resultBodyObject.getNewVersion()) {
                            // The info is saved under "saved.ota.info" whenever the server flags a
                            // new version, even if the comparison below then finds it not newer;
                            // true is emitted only when VersionUtils.hasNewerVersion agrees.
                            PreferenceUtils.putDefaultValue(appContext, "saved.ota.info", JSON.toJSONString(appOtaInfoMaiCommonResult.resultBodyObject));
                            if (VersionUtils.hasNewerVersion(getAppVersionName(), appOtaInfoMaiCommonResult.resultBodyObject.getVersion())) {
                                return Observable.just(true);
                            }
                        }
                        return Observable.just(false);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void dispatchDeviceOta(TreeMap<PlatformDevice, IPlatformPlugin> devices) {
        // Only the three most recently bound devices are checked, one at a time, because concatMap
        // waits for each inner Observable to complete. Example: bind times 30, 20, 10 and 5 give
        // 30, 20 and 10; if 30 has no update and 20 needs a forced one, 20 gets checkDeviceUpgrade
        // and 10 emits false without being checked.
        Observable.fromIterable(devices.entrySet())
                .take(3L)
                .concatMap(new Function<Map.Entry<PlatformDevice, IPlatformPlugin>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull final Map.Entry<PlatformDevice, IPlatformPlugin> entry) throws Exception {

                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                                if (!forcedTriggered) {
                                    final IPlatformPlugin plugin = entry.getValue();
                                    final PlatformDevice device = entry.getKey();
                                    // A forced update takes precedence over an optional one for
                                    // the same device.
                                    if (plugin.needOtaForced(device)) {
                                        forcedTriggered = true;
                                        AppConfigManager.getInstance().checkDeviceUpgrade(plugin, device.getDeviceId());
                                        emitter.onNext(true);
                                    } else if (plugin.hasDeviceOta(device)) {
                                        forcedTriggered = true;
                                        AppConfigManager.getInstance().showDeviceUpgradeTip(plugin, device.getDeviceId());
                                        emitter.onNext(true);
                                    } else {
                                        emitter.onNext(false);
                                    }
                                } else {
                                    emitter.onNext(false);
                                }
                                // Every branch emits one value and then completes, which lets
                                // concatMap move on to the next entry.
                                emitter.onComplete();

                            }
                        });
                    }
                })
                .subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer);
    }

    private Observable<Boolean> checkPluginOta() {
        // Plugins without devices are filtered out; if none remain, the stream completes with no
        // item.
        if (LoginManager2.getInstance().isLoggedIn()) {
            return Observable.fromIterable(plugins)
                    .filter(plugin -> {
                        return !plugin.getDevices().isEmpty();
                    })
                    .flatMap(plugin -> checkPluginDeviceOta(plugin));
        }
        return Observable.just(false);
    }

    @SuppressLint("CheckResult")
    private void collectPluginDevices() {
        if (!LoginManager2.getInstance().isLoggedIn()) {
            return;
        }
        // Most recently bound devices first
        final TreeMap<PlatformDevice, IPlatformPlugin> deviceMap = new TreeMap<>((a, b) -> {
            // Newer bind time sorts first. Two devices with equal bind times compare as the same
            // key, so the later put replaces the entry's plugin and only one of them is kept.
            return b.getBindTime().compareTo(a.getBindTime());
        });
        // Each plugin adds its devices to the shared deviceMap in plugin order; the emitted maps
        // are ignored and only completion matters.
        Observable.fromIterable(plugins)
                .concatMap(new Function<IPlatformPlugin, ObservableSource<TreeMap<PlatformDevice, IPlatformPlugin>>>() {
                    @Override
                    public ObservableSource<TreeMap<PlatformDevice, IPlatformPlugin>> apply(@NonNull final IPlatformPlugin plugin) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<TreeMap<PlatformDevice, IPlatformPlugin>>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<TreeMap<PlatformDevice, IPlatformPlugin>> emitter) throws Exception {
                                for (PlatformDevice device : plugin.getDevices()) {
                                    deviceMap.put(device, plugin);
                                }
                                emitter.onNext(deviceMap);
                                emitter.onComplete();
                            }
                        });
                    }
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer, () -> {
                    // Runs only after every plugin has been added; an error skips dispatch.
                    dispatchDeviceOta(deviceMap);
                });
    }

    private String getAppVersionName() {
        PackageManager manager = appContext.getPackageManager();
        try {
            // Drops a build suffix: "2.3.1+45" becomes "2.3.1". Returns "" if the package lookup
            // fails.
            return manager.getPackageInfo(appContext.getPackageName(), 0).versionName.split("\\+")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("CheckResult")
    public void checkForUpdates() {
        // The app check emits one Boolean, and the plugin check runs after it whatever that value
        // is.
        checkNewVersion()
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean newVersion) throws Exception {
                        if (newVersion) {
                            AppConfigManager.getInstance().checkAppUpdate();
                        }
                        return checkPluginOta();
                    }
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer, () -> {
                    // Device dispatch waits for all plugin OTA checks to complete; an error in
                    // either check skips it.
                    collectPluginDevices();
                });
    }

    private Observable<Boolean> checkPluginDeviceOta(IPlatformPlugin plugin) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // The Observable completes only when the plugin invokes this callback, so a plugin
                // that never calls back keeps checkForUpdates from reaching collectPluginDevices.
                plugin.checkDeviceOta(needsOta -> {
                    emitter.onNext(needsOta);
                    emitter.onComplete();
                });
            }
        });
    }
}
