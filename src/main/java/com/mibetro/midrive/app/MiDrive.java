/*
 * Sets up the application at startup and answers the callbacks that the base layer asks it to
 * handle. In the main process, startApplication runs these steps in order: it starts the login
 * manager, clears stale config after a build or version switch, starts loading config
 * asynchronously, sets up UI defaults and the database, and registers a clock-change receiver. It
 * then marks itself initialized on an io thread. Config loading ends by syncing cloud time and
 * then setting configComplete. Two flags, guarded by synchronized(this), let whichever of these
 * two paths finishes second trigger the logged-in follow-up calls. The remaining methods route
 * navigation, save media to the gallery and to local storage, and persist GPS and vehicle records.
 */
package com.mibetro.midrive.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.mine.carguide.VehicleSelectorActivity;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.PluginList;
import com.mibetro.midrive.app.push.PushNotificationHandler;
import com.mibetro.midrive.app.push.NotificationRouter;
import com.mibetro.midrive.app.push.SplashPushListener;
import com.mibetro.midrive.app.retrofit.RetrofitBridge;
import com.mibetro.midrive.app.retrofit.ErrorResponseInterceptor;
import com.mibetro.midrive.app.retrofit.TokenProvider;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.AppPreferences;
import com.mibetro.midrive.app.utils.SaveUtils;
import com.mibetro.midrive.app.view.EmptyRefreshFooter;
import com.mibetro.midrive.app.view.EmptyRefreshHeader;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.api.RequestErrorHandler;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.ui.fragmentation.FragmentationConfig;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.HashUtils;
import com.mibetro.midrive.base.utils.JsonUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import functions.Consumer;
import functions.Function;
import functions.ResultCallback;

import refresh.RefreshHeader;
import refresh.RefreshFooter;
import refresh.RefreshLayout;

import app.constants.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiDrive extends BaseApplication {

    private static final String TAG = MiDrive.class.getSimpleName();

    /**
     * Set only by onAppConfigComplete, inside synchronized(this); volatile so isConfigComplete can
     * read it without the lock.
     */
    private volatile boolean configComplete;

    /**
     * Set only by onInitialized, on an io thread and inside synchronized(this). startApplication
     * returns early once it is true.
     */
    private volatile boolean initialized2;

    /**
     * On a system clock change, resyncs cloud time with no completion callback, resets
     * ClickThrottle and dismisses the current toast.
     */
    private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.error(getTag2(), " onReceive timeChangedBroadcastReceiver");
            AppConfigManager.getInstance().syncCloudTime(null);
            ClickThrottle.reset();
            ToastManager.getInstance().dismissCurrent();
        }
    };

    /**
     * Ignores both the activity and the lifecycle state, and simply reruns initialize().
     */
    private final ResultCallback<CustomActivity, Lifecycle.State> activityLifecycleListener = new ResultCallback<CustomActivity, Lifecycle.State>() {
        @Override
        public void onResult(CustomActivity activity, Lifecycle.State state) throws Exception {
            initialize();
        }
    };

    /**
     * Passed to SmartRefreshLayout as the default footer creator; the layout argument is unused.
     */
    private static RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
        return new EmptyRefreshFooter(context);
    }

    private static RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
        return new EmptyRefreshHeader(context);
    }

    /**
     * 获取当前版本名称
     */
    public static String getVersionName(Context context) {
        // Falls back to "" when the package lookup fails. The split keeps only the text before the
        // first '+', so "3.6.6+abc" becomes "3.6.6".
        String VERSION = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            VERSION = packageInfo.versionName.split("\\+")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return VERSION;
    }

    public static MiDrive getCurrent() {
        // Returns null when the application context is not a MiDrive instance.
        if (null != getAppContext() && getAppContext() instanceof MiDrive) {
            return (MiDrive) getAppContext();
        }
        return null;
    }

    public static MiDrive getFromContext(Context context) {
        if (null != context && context.getApplicationContext() instanceof MiDrive) {
            return (MiDrive) context.getApplicationContext();
        }
        return null;
    }

    /**
     * Error consumer for the loadAppConfig subscription in initConfig; it only logs the failure.
     */
    private static void logConfigError(Throwable throwable) throws Exception {
        LogUtils.logException("initConfig", throwable);
    }

    static String getTag2() {
        return TAG;
    }

    public boolean isInitialized() {
        return initialized2;
    }

    public boolean isConfigComplete() {
        return configComplete;
    }

    @Override
    public boolean isSilentMode() {
        // Uses the fully qualified BuildConfig of this app module; with DEBUG false, it returns
        // false.
        return com.mibetro.midrive.app.BuildConfig.DEBUG;
    }

    @Override
    public String getTag() {
        return "com.mibetro.midrive.app";
    }

    @Override
    public boolean isStartupComplete() {
        return super.isStartupComplete();
    }

    @Override
    public com.mibetro.midrive.base.service.ActivityLifecycleCallback getPlatformService() {
        // Returns a new SplashPushListener on every call.
        return new SplashPushListener();
    }

    private void initConfig() {
        // AppConfigManager.initialize must come before getInstance. A successful load then
        // continues in onConfigLoaded.
        AppConfigManager.initialize(this);
        AppConfigManager.getInstance().loadAppConfig().subscribe(this::onConfigLoaded, MiDrive::logConfigError);
    }

    private void initFragmentAnimations() {
        FragmentationConfig.getInstance().setAnimators(
                R.anim.h_fragment_enter,
                R.anim.h_fragment_pop_exit,
                R.anim.h_fragment_pop_enter,
                R.anim.h_fragment_exit)
                .apply();
    }

    private void initMaiApi() {
        // Runs only after app config has loaded, so the network bridge is set up after config is
        // available.
        LogUtils.debug("initMaiApi");
        TokenProvider tokenProvider = new TokenProvider() {
            @Nullable
            @Override
            public String getToken(Context context) {
                // The plain token comes from DataCleaner, while the structured UserToken comes
                // from LoginManager2.
                return DataCleaner.getInstance(context).getToken();
            }

            @Nullable
            @Override
            public UserToken getUserToken(Context context) {
                return LoginManager2.getInstance().getUserToken();
            }
        };
        // The error handler forwards warn, info and error messages to LogUtils under this class's
        // tag, and ignores request starts.
        RetrofitBridge.initialize(new RetrofitBridge.BridgeBuilder(this).setTokenProvider(tokenProvider)
                .setErrorHandler(new RequestErrorHandler() {
                    @Override
                    public void onRequestBegin(String url) {

                    }

                    @Override
                    public void onWarn(String message) {
                        LogUtils.warn(getTag2(), message);
                    }

                    @Override
                    public void onInfo(String message) {
                        LogUtils.info(getTag2(), message);
                    }

                    @Override
                    public void onError(String message) {
                        LogUtils.error(getTag2(), message);
                    }
                }).setErrorInterceptor(new ErrorResponseInterceptor()));
    }

    /**
     * Runs as the completion callback of syncCloudTime. Setting the flag and reading initialized2
     * happen under the same lock as onInitialized, so when each method runs once, whichever runs
     * second sees both flags true. That one then reports offline devices and fetches user config,
     * provided a user is logged in. The LiveDataBus event is posted outside the lock either way.
     */
    private void onAppConfigComplete() throws Exception {
        AppConfigManager.getInstance().refreshServerConfig();
        synchronized (this) {
            configComplete = true;
            if (initialized2 && LoginManager2.getInstance().isLoggedIn()) {
                AppConfigManager.getInstance().reportOfflineDevices();
                AppConfigManager.getInstance().fetchUserConfig();
            }
        }
        LiveDataBus.getInstance().with("app_config_complete", Boolean.class).postValue(Boolean.TRUE);
    }

    /**
     * The loaded flag is ignored. This sets up the network layer, starts the cloud time sync that
     * leads to onAppConfigComplete, and then fetches server config.
     */
    private void onConfigLoaded(Boolean loaded) throws Exception {
        initMaiApi();
        AppConfigManager.getInstance().syncCloudTime(this::onAppConfigComplete);
        AppConfigManager.getInstance().fetchConfigFromServer();
    }

    @Override
    public String getSessionKey() {
        // With stored account info, returns a Gson JSON object holding only "birthday". Gson's
        // default settings leave out a null birthday, which gives "{}". Without account info, it
        // defers to the base class.
        DBAccountUserInfo userInfo = DataRepository.getInstance(this).getAccountUserInfo();
        if (null != userInfo) {
            Map<String, Object> info = new HashMap<>();
            info.put("birthday", userInfo.getBirthday());
            return new com.google.gson.Gson().toJson(info);
        }
        return super.getSessionKey();
    }

    public String getDeviceInfoJson() {
        // If a put throws, the JSON built so far is still returned.
        JSONObject obj = new JSONObject();
        try {
            obj.put("manufacturer", Build.MANUFACTURER);
            obj.put("brand", Build.BRAND);
            obj.put("model", Build.MODEL);
            obj.put("product", Build.PRODUCT);
            obj.put("version", Build.VERSION.RELEASE);
            obj.put("sdk", Build.VERSION.SDK_INT);
            obj.put("application", com.mibetro.midrive.app.BuildConfig.APPLICATION_ID);
            obj.put("app_flavor", com.mibetro.midrive.app.BuildConfig.FLAVOR);
            obj.put("app_version_name", com.mibetro.midrive.app.BuildConfig.VERSION_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Runs on an io thread because of subscribeOn in startApplication. It mirrors
     * onAppConfigComplete, checking configComplete under the same lock, and then posts
     * "app_initialized" and completes the emitter.
     */
    private void onInitialized(CompletableEmitter emitter) throws Exception {
        synchronized (this) {
            initialized2 = true;
            if (configComplete && LoginManager2.getInstance().isLoggedIn()) {
                AppConfigManager.getInstance().reportOfflineDevices();
                AppConfigManager.getInstance().fetchUserConfig();
            }
        }
        LiveDataBus.getInstance().with("app_initialized", Boolean.class).postValue(Boolean.TRUE);
        emitter.onComplete();
    }

    @Override
    public UserToken getUserToken() {
        return LoginManager2.getInstance().getUserToken();
    }

    @Override
    public void onLoginStateChanged() {
        // Any change of login state results in a logout here.
        LoginManager2.getInstance().logout();
    }

    @Override
    public void onActionTriggered(Context context, String route) {
        // The route argument is ignored; this always opens the message page.
        RouteNavigator.navigateToWithContext("/app_second/message", context, null);
    }

    public boolean isOffLoginEnabled() {
        return AppUtils.isFeatureSupported(this, "off_login");
    }

    /**
     * Whether the build's feature list names this feature, e.g. "self-renewal".
     */
    public boolean isFeatureEnabled(String feature) {
        return AppUtils.isFeatureSupported(this, feature);
    }

    @Override
    public void onAccountDeleted(long deleteDate) {
        LoginManager2.getInstance().showAccountDeleted(deleteDate);
    }

    @Override
    public void onLoginExpired() {
        LoginManager2.getInstance().onLoginExpired();
    }

    @Override
    public int[] getSupportedChannels() {
        // Reads the channel list from app resources.
        return AppUtils.getLimitedChannels(getResources());
    }

    /**
     * Calls the DbService and DataRepository getInstance methods for their side effect, so both
     * exist before plugin settings are applied. startApplication and activityLifecycleListener
     * both call this method.
     */
    public void initialize() {
        LogUtils.error(TAG, " initialize start");
        DbService.getInstance(this);
        DataRepository.getInstance(this);
        AppUtils.applyPluginSettings(this);
    }

    @Override
    public boolean isDebug() {
        return isSilentMode();
    }

    @Override
    public void openLocalGallery(Short commandType) {
        Bundle args = null;
        // The null check avoids unboxing a null Short. Only type 1 produces a bundle; any other
        // value navigates with null args.
        if (null != commandType && commandType == 1) {
            args = new Bundle();
            //固定第一个tab id
            args.putShort("firstPageType", commandType);
        }
        RouteNavigator.navigateToWithContext("/app_second/localgallery", this, args);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String message) {
    }

    @Override
    public void openRealNameAuth() {
        Intent intent = new Intent(this, WebViewActivity.class);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", AppConfigManager.getInstance().getAppConfigs().appParamList.h5RealnameAuth);
        startActivity(intent);
    }

    @Override
    public void openVehicleSelector(PlatformDevice platformDevice, boolean showSign) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", platformDevice);
        // The showSign flag is stored under the "hide_back" key.
        bundle.putBoolean("hide_back", showSign);

        ActivityNavigator.startActivity(this, VehicleSelectorActivity.class, bundle);
    }

    @Override
    public void openSimTraffic(PlatformDevice platformDevice, String deviceId, String simStatus) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("traffic_query_sim_deviceid", deviceId);
        // The simStatus value is stored under "traffic_query_imsi".
        intent.putExtra("traffic_query_imsi", simStatus);
        intent.putExtra("device", platformDevice);
        intent.putExtra("url", AppConfigManager.getInstance().getAppConfigs().appParamList.h5MobileData);
        startActivity(intent);
    }

    @Override
    public void onLinkOpened(Context context, String route, String caller) {
        NotificationRouter.onNotificationClick(context, route, caller);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after super.attachBaseContext, so secondary dex files are loaded before
        // onCreate and startup run.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onPermissionRequested(Context context, String topic, String action) {
        PushNotificationHandler.getInstance().onPushMessage(context, topic, action);
    }

    @Override
    public boolean isAllowedScheme(String scheme) {
        // Treats a URL scheme as allowed exactly when the feature list names it.
        return AppUtils.isFeatureSupported(this, scheme);
    }

    private void upgradeIfNeeded() {
        // -1 means no earlier run was recorded. A stored 1 marks a silent-mode build and a stored
        // 0 marks a normal build.
        int prevUid = (int) PreferenceUtils.getDefaultValue(this, "saved.isUserDebug", -1);
        String prevVersion = (String) PreferenceUtils.getDefaultValue(this, "saved.last.app.version", "");
        // && binds tighter than ||. For example, stored 0 with silent mode now on means a build
        // switch, which resets user state and deletes the config file. A stored -1 never matches
        // this branch.
        if (prevUid == 0 && isSilentMode() || prevUid == 1 && !isSilentMode()) {
            // User switched to another build.
            AppUtils.resetUserState(this);
            AppConfigManager.deleteConfigFile(this);
        } else if (TextUtils.isEmpty(prevVersion) || VersionUtils.isVersionChanged(prevVersion, MiDrive.getVersionName(this))) {
            AppConfigManager.deleteConfigFile(this);
        }
        // Records the current mode and version for the next launch, whichever branch ran.
        PreferenceUtils.putDefaultValue(MiDrive.this, "saved.isUserDebug", isSilentMode() ? 1 : 0);
        PreferenceUtils.putDefaultValue(MiDrive.this, "saved.last.app.version", MiDrive.getVersionName(this));
    }

    private void registerTimeChangeReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        // The receiver stays registered for the whole life of the process.
        registerReceiver(timeChangedReceiver, filter);
    }

    @Override
    public void startApplication() {
        // Skips repeated startups once the io-thread completion has set initialized2.
        if (isInitialized()) {
            return;
        }
        LogUtils.error(TAG, " app start up  initializeApplication start");
        super.startApplication();

        // Other processes get only the base startup. The steps below run only in the main process,
        // whose name equals the package name.
        if (!getPackageName().equals(getCurrentProcessName())) {
            return;
        }

        // Must come first, because upgradeIfNeeded and the later flag checks and token provider
        // rely on LoginManager2.
        LoginManager2.init(this);
        // Runs before initConfig, so any config file deletion happens before config loading
        // begins.
        upgradeIfNeeded();
        initConfig();
        initFragmentAnimations();
        initialize();
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(MiDrive::createRefreshHeader);
        SmartRefreshLayout.setDefaultRefreshFooterCreator(MiDrive::createRefreshFooter);
        registerTimeChangeReceiver();
        // Runs onInitialized on an io thread. Startup does not wait for it to finish.
        Completable.create(this::onInitialized).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public void onMediaSelected(LocalMediaItem record, boolean fileSaved) {
        File file = new File(record.getPath());
        // A record whose file is missing is dropped without a message.
        if (!file.exists()) {
            return;
        }
        LogUtils.error("SaveUtils", " addLocalMedia before " + JsonUtils.toJson(record));
        DBLocalMediaItem mediaItem = new DBLocalMediaItem();
        mediaItem.setName(record.getName());
        mediaItem.setPath(record.getPath());
        mediaItem.setType(record.getType());
        mediaItem.setSize(record.getSize());
        mediaItem.setCreateTimeStamp(record.getCreateTimeStamp());
        mediaItem.setChannel(record.getChannel());
        mediaItem.setDeviceModule(record.getDeviceModule());
        mediaItem.setDeviceType(record.getDeviceType());
        mediaItem.setHevc(record.getHevc());
        mediaItem.setDeviceId(record.getDeviceId());
        // A null origin stays null; otherwise it is narrowed to an int.
        mediaItem.setFrom(record.getFrom() != null ? record.getFrom().intValue() : null);
        if (!TextUtils.isEmpty(record.getExtFile())) {
            mediaItem.setExtFile(record.getExtFile());
        }
        mediaItem.setHasExtInfo(false);
        // Type 1 is treated as an image. The save may move the file, so the flatMap replaces the
        // name, path and size with those of the saved file. It then stores the record through
        // LocalMediaService and continues with AppUtils.extractMediaInfo. Failures anywhere in the
        // chain are only printed.
        saveToAlbum(mediaItem.getPath(), mediaItem.getType() == 1, fileSaved)
                .flatMap(new Function<File, ObservableSource<DBLocalMediaItem>>() {
                    @Override
                    public ObservableSource<DBLocalMediaItem> apply(@NonNull File file) throws Exception {
                        mediaItem.setName(file.getName());
                        mediaItem.setPath(file.getAbsolutePath());
                        mediaItem.setSize(file.length());
                        LocalMediaService.getInstance(getAppContext()).saveLocalMediaItem(mediaItem);
                        return AppUtils.extractMediaInfo(mediaItem);
                    }
                }).subscribe(new Consumer<DBLocalMediaItem>() {
                    @Override
                    public void accept(DBLocalMediaItem dbLocalMediaItem) throws Exception {
                        LogUtils.error("SaveUtils", " addLocalMedia after " + JsonUtils.toJson(mediaItem));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    public Observable<File> saveToAlbumNotifying(String fromPath, boolean isImage) {
        // Same as saveToAlbum with forced set to true.
        return saveToAlbum(fromPath, isImage, true);
    }

    /**
     * 保存到相册和刷新相册数据库
     */
    public Observable<File> saveToAlbum(String fromPath, boolean isImage, boolean forced) {
        // Copies the file into the gallery through SaveUtils, passing true for videos. When the
        // saved path differs from the source, the source is deleted, so the file ends up moved
        // rather than duplicated. After the RxSchedulers io-to-main transformer, the map asks the
        // media scanner to index the saved file and passes that file on.
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<File> e) throws Exception {
                File file = new File(fromPath);
                File saveFile = SaveUtils.saveToGallery(getAppContext(), file, !isImage);
                if (!saveFile.getAbsolutePath().equals(file.getAbsolutePath())) {
                    LogUtils.error("SaveUtils", "origin download file != save album file need delete");
                    file.delete();
                }
                e.onNext(saveFile);
                e.onComplete();
            }
        }).compose(RxSchedulers.<File>ioToMainTransformer()).map(new Function<File, File>() {
            @Override
            public File apply(@NonNull File file) throws Exception {
                LogUtils.error("SaveUtils", "send action " + Thread.currentThread().getName());
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                sendBroadcast(intent);
                return file;
            }
        });
    }

    @Override
    public Pair<Boolean, Long> checkDeviceStatus(Long userId, String upgradePath, Long deviceId) {
        // Hashes the three values joined as text; for example, userId 12, path "/a" and deviceId
        // 34 hash "12/a34". The second element of the pair is always -1.
        String key = HashUtils.hash(userId + upgradePath + deviceId);
        return Pair.create(AppPreferences.getInstance().getDefaultBoolean(key), -1L);
    }

    @Override
    public void onRecordSaved(long createTimeStamp, String upgradePath) {
        // Deletes stored GPS records that match the given timestamp and path.
        DbService.getInstance(this).deleteGpsInfos(createTimeStamp, upgradePath);
    }

    @Override
    public void onTokenRefreshed(String userInfoString) {
        DBGpsInfo session;
        try {
            // The JSON keys are read into locals whose names differ from the keys. For example,
            // "module" is read into upload, "channel" into userId, "upload" into channel and
            // "deviceType" into headIcon. The constructor receives them in the order shown. If any
            // key is missing or has the wrong type, a JSONException is thrown and printed, and
            // nothing is saved.
            JSONObject userInfo = new JSONObject(userInfoString);
            Long startTime = userInfo.getLong("startTime");
            double avgSpeed = userInfo.getDouble("avgSpeed");
            double distance = userInfo.getDouble("distance");
            double maxSpeed = userInfo.getDouble("maxSpeed");
            String videoPath = userInfo.getString("path");
            long endTime = userInfo.getLong("endTime");
            String trackPointStr = userInfo.getString("duration");
            int upload = userInfo.getInt("module");
            long userId = userInfo.getLong("channel");
            boolean channel = userInfo.getBoolean("upload");
            String module = userInfo.getString("pathLevel");
            Long giveCount = userInfo.getLong("userId");
            String userName = userInfo.getString("deviceId");
            int headIcon = userInfo.getInt("deviceType");
            session = new DBGpsInfo(startTime, avgSpeed, maxSpeed, endTime, giveCount, trackPointStr, distance, videoPath, userName, userId, upload, headIcon, channel, module);
            DbService.getInstance(this).saveGpsInfo(session);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAppProduct() {
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null when the key is absent. Any exception, including a
            // missing meta-data bundle, yields "".
            return appInfo.metaData.getString("APP_PRODUCT");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public boolean shouldRegisterPlugin(IPlatformPlugin plugin) {
        // Returns true as soon as one visible plugin's device type appears in the plugin's support
        // list. An empty visible list gives false.
        PluginList pluginList = AppUtils.getVisiblePluginList(this);
        for (PluginList.Plugin p : pluginList.getPluginList()) {
            if (plugin.supportList().contains(p.getDeviceType())) return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so the base startup code can already read the product value.
        AppConfig.appProduct = getAppProduct();
        super.onCreate();
    }

    @Override
    public void onAccountChanged(String s) {
        // Null or empty input is ignored. Otherwise the string is parsed with fastjson and saved
        // as an account car record.
        if (!TextUtils.isEmpty(s)) {
            DBCarserviceAccountcar accountcar = JSON.parseObject(s, DBCarserviceAccountcar.class);
            DbService.getInstance(this).saveCarserviceAccountcar(accountcar);
        }
    }

    @Override
    public String getDeviceNameById(long deviceId) {
        // Returns null when no record exists for the id. Otherwise it returns the whole record as
        // JSON, not just a name.
        DBCarserviceAccountcar accountcar = DbService.getInstance(this).getCarserviceAccountcar(deviceId);
        if (null == accountcar) {
            return null;
        }
        return JSON.toJSONString(accountcar);
    }

}
