/*
 * Serves as the app's Application class. At process start it installs crash and Rx error handling
 * and logging, then sets up ARouter and calls startApplication. startApplication reads component
 * class names from the manifest's application metadata and builds each one by reflection through a
 * static getInstance(Context). A preference flag marks the first launch, which does the router
 * setup inside an Observable and starts later; other launches do both inline. Agents are chosen
 * per process and receive the Application's lifecycle callbacks, while the pusher, analyst, SNS
 * and map managers are resolved only in the main process and platform plugins load lazily on first
 * request.
 */
package com.mibetro.midrive.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ActivityLifecycleCallback;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.EventTracker;
import com.mibetro.midrive.base.service.IApplicationAgent;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.helper.CrashHandler;
import com.mibetro.midrive.base.ui.helper.RxErrorHandler;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.ReflectUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base Application Class
 */
public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";

    /**
     * Channel codes nest by thousands: an item is its subtype times 1000 plus a serial, and a
     * subtype is its type times 1000 plus a serial. For example, 4001002 = 4001 * 1000 + 2 and
     * 4001 = 4 * 1000 + 1. getChannelSubcode, getChannelCategory and getChannelSerial split a code
     * back this way.
     */
    public static Long CHANNEL_TYPE_2 = 2L;
    public static Long CHANNEL_SUBTYPE_2001 = 2001L;
    public static Long CHANNEL_ITEM_2001001 = 2001001L;

    public static Long CHANNEL_ITEM_2001002 = 2001002L;
    public static Long CHANNEL_TYPE_3 = 3L;

    public static Long CHANNEL_SUBTYPE_3001 = 3001L;

    public static long CHANNEL_ITEM_3001001 = 3001001L;
    public static long CHANNEL_ITEM_3001002 = 3001002L;

    public static Long CHANNEL_TYPE_4 = 4L;

    public static Long CHANNEL_SUBTYPE_4001 = 4001L;

    public static Long CHANNEL_ITEM_4001001 = 4001001L;
    public static Long CHANNEL_ITEM_4001002 = 4001002L;
    public static Long CHANNEL_ITEM_4001003 = 4001003L;
    public static Long CHANNEL_ITEM_4001004 = 4001004L;
    public static Long CHANNEL_ITEM_4001005 = 4001005L;
    public static Long CHANNEL_ITEM_4001006 = 4001006L;

    public static Long CHANNEL_TYPE_5 = 5L;

    public static Long CHANNEL_SUBTYPE_5001 = 5001L;
    public static long CHANNEL_ITEM_5001001 = 5001001L;
    public static long CHANNEL_ITEM_5001002 = 5001002L;
    public static Long CHANNEL_ITEM_5001003 = 5001003L;
    public static Long CHANNEL_ITEM_5001004 = 5001004L;
    public static Long CHANNEL_ITEM_5001005 = 5001005L;
    public static Long CHANNEL_ITEM_5001006 = 5001006L;


    /**
     * Copied once from BuildConfig.DEBUG, which is false in this build. It is separate from
     * isDebug(), which is what the ARouter and lifecycle logging consult.
     */
    public static boolean debugEnabled = BuildConfig.DEBUG;

    /**
     * Set in onCreate and null before it; isFirstRun and startApplication use it for preference
     * access.
     */
    private static Context appContext;
    /**
     * Keyed by each plugin's getPlugin() name and filled lazily by getPlatformPlugins.
     */
    private Map<String, IPlatformPlugin> platformPlugins = new HashMap<>();
    private IPusher pusher;
    private EventTracker analyst;
    private IMapManager mapManager;
    private ISnsManager snsManager;
    /**
     * Volatile because on the first-run path it is set inside the Observable's subscribe, which
     * the RxSchedulers transformer may move off the main thread, while agreementReceiver reads it
     * on the main thread.
     */
    private volatile boolean initialized;
    /**
     * Only written by startApplication in the main process and never reset.
     */
    private boolean lifecycleCallbacksRegistered;
    /**
     * Rebuilt by loadApplicationAgents on each startApplication call and empty until then, so
     * earlier lifecycle events reach no agent.
     */
    private List<IApplicationAgent> applicationAgents = new ArrayList<>();


    /**
     * Returns false here, so ARouter debug mode and the activity lifecycle logging stay off unless
     * a subclass overrides it.
     */
    public boolean isDebug() {
        return false;
    }

    /**
     * Yields null for a null context or when the application context is not a BaseApplication, so
     * callers must check the result.
     */
    public static BaseApplication fromContext(Context context) {
        if (context != null && context.getApplicationContext() instanceof BaseApplication) {
            return (BaseApplication) context.getApplicationContext();
        }
        return null;
    }

    private void initARouter() {
        // ARouter is set up only in the main process, whose name equals the package name; other
        // processes such as "pkg:push" skip it, yet initializeApp still marks them initialized.
        if (!getPackageName().equals(getCurrentProcessName())) {
            return;
        }

        if (isDebug()) {           // 这两行必须写在init之前，否则这些配置在init过程中将无效
            ARouter.openLog();
            ARouter.openDebug();
        }
        LogUtils.e(TAG, " initARouter start in " + Thread.currentThread());
        ARouter.init(this);
        LogUtils.e(TAG, " initARouter end");
    }

    private void loadApplicationAgents() {
        // Cleared first because startApplication can run again after the agreement broadcast;
        // without this the same agents would be added twice.
        applicationAgents.clear();
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) return;
            Bundle data = appInfo.metaData;
            if (data == null) return;
            Set<String> metaKeys = data.keySet();
            if (metaKeys != null && metaKeys.size() > 0) {

                for (String s : metaKeys) {
                    // Each matching value is either "Class" or "process%Class", and a lone class
                    // name is built only in the main process.
                    if (s.startsWith("mibetro_application_agent_")) {
                        IApplicationAgent agent = null;
                        String[] value = appInfo.metaData.getString(s).split("%");
                        if (value.length == 1 && getPackageName().equals(getCurrentProcessName())) {
                            agent = createApplicationAgent(value[0]);
                        } else if (value.length == 2 && !TextUtils.isEmpty(value[0])) {
                            if (value[0].startsWith(":")
                                    && (getPackageName() + value[0]).equals(getCurrentProcessName())) {
                                agent = createApplicationAgent(value[1]);
                            } else if (value[0].equals(getCurrentProcessName())) {
                                agent = createApplicationAgent(value[1]);
                            }
                        }
                        if (agent != null) {
                            // Agents run in the order of the metadata Bundle's key set, which this
                            // code does not sort.
                            applicationAgents.add(agent);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadPlatformPlugins() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) return;
            Bundle data = appInfo.metaData;
            if (data == null) return;
            Set<String> metaKeys = data.keySet();
            if (metaKeys != null && metaKeys.size() > 0) {
                IPlatformPlugin plugin;
                for (String s : metaKeys) {
                    if (s.startsWith("mibetro_platform_")) {
                        plugin = createPlatformPlugin(appInfo.metaData.getString(s));
                        if (plugin != null) {
                            // A later plugin with the same getPlugin() name replaces the earlier
                            // one. The map is not cleared here, so a reload only adds or replaces
                            // entries.
                            platformPlugins.put(plugin.getPlugin(), plugin);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initializeApp() {
        if (initialized) {
            return;
        }
        boolean isFirstStart = isFirstRun();
        LogUtils.log(TAG, "initializeApp  " + isFirstStart);
        // On the first launch, ARouter setup runs inside the Observable and startApplication
        // follows in the subscriber, so onCreate returns before they finish. Later launches do
        // both inline on the calling thread.
        if (isFirstStart) {
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                    initARouter();
                    // Set only after ARouter.init returns, so agreementReceiver cannot restart the
                    // app before routing is ready.
                    initialized = true;
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }).compose(RxSchedulers.<Boolean>ioToMainTransformer())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // isStartupComplete is false in this class, so startApplication runs
                            // here unless a subclass overrides it.
                            if (!isStartupComplete()) {
                                startApplication();
                            }
                        }
                    });
        } else {
            initARouter();
            initialized = true;
            if (!isStartupComplete()) {
                startApplication();
            }
        }
    }

    private boolean isFirstRun() {
        // Defaults to true when the flag was never written. startApplication writes false, so only
        // launches before the first completed startApplication take the asynchronous path.
        Object value = PreferenceUtils.getValue(BaseApplication.appContext, "midriveapp_start_up", "isFirstRunApp", true);
        if (value != null) {
            return (boolean) value;
        }
        return false;
    }

    private void prepareServices(CompletableEmitter emitter) throws Exception {
        // Called from a Completable on an IO thread; it completes only after clean() returns, and
        // an exception thrown here is routed to the Completable's error path.
        DataCleaner.getInstance(this).clean();
        emitter.onComplete();
    }

    /**
     * Listens for the local agreement action registered in onCreate and reruns startApplication
     * only once initialized is true. A broadcast that arrives before ARouter is ready is dropped,
     * not queued.
     */
    private BroadcastReceiver agreementReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e(TAG, " mAgreementReceiver " + intent.toString());
            if (initialized) {
                startApplication();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because isFirstRun inside initializeApp reads preferences through
        // appContext.
        appContext = getApplicationContext();
        // Crash and Rx error handlers are installed before initializeApp so that failures during
        // startup reach them.
        CrashHandler.getInstance().init(this);
        RxErrorHandler.installRxErrorHandler();
        // Logging is set up before initializeApp, whose steps log; the isSilentMode result (false
        // here) is passed through.
        LogUtils.init(ActivityNavigator.getLogDir(this), isSilentMode());
        initializeApp();
        IntentFilter intentFilter = new IntentFilter("com.mibetro.midrive.local.agreement");
        // Registered after initializeApp, so on the first-run path initialized may still be false
        // when a broadcast arrives.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(agreementReceiver, intentFilter);
    }

    /**
     * Scans all metadata keys case-insensitively, so if several keys match ignoring case, the last
     * one iterated wins. An empty or missing name, a failed lookup, or an object that is not an
     * EventTracker yields null.
     */
    private EventTracker loadAnalyst() {
        String analystName = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) return null;
            Bundle data = appInfo.metaData;
            if (data == null) return null;
            Set<String> metaKeys = data.keySet();
            if (metaKeys != null && metaKeys.size() > 0) {
                for (String s : metaKeys) {
                    if (s.equalsIgnoreCase("mibetro_analyst")) {
                        analystName = appInfo.metaData.getString(s);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(analystName)) {
            return null;
        }
        // Calls the named class's getInstance(Context) with no receiver object, passing this
        // Application.
        Object obj = ReflectUtils.invokeMethod(analystName, null, "getInstance",
                new Class[]{Context.class}, new Object[]{this});
        if (obj instanceof EventTracker) {
            return (EventTracker) obj;
        }
        return null;
    }

    /**
     * Builds an agent from a class name the same reflective way; an empty name or anything but an
     * IApplicationAgent gives null, and the caller then skips the entry.
     */
    private IApplicationAgent createApplicationAgent(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        Object o = ReflectUtils.invokeMethod(className, null, "getInstance",
                new Class[]{Context.class}, new Object[]{this});
        if (o instanceof IApplicationAgent) {
            return (IApplicationAgent) o;
        }
        return null;
    }

    /**
     * Same lookup rules as loadAnalyst, keyed by mibetro_map_manager.
     */
    private IMapManager loadMapManager() {
        String name = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) return null;
            Bundle data = appInfo.metaData;
            if (data == null) return null;
            Set<String> metaKeys = data.keySet();
            if (metaKeys != null && metaKeys.size() > 0) {
                for (String s : metaKeys) {
                    if (s.equalsIgnoreCase("mibetro_map_manager")) {
                        name = appInfo.metaData.getString(s);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Object obj = ReflectUtils.invokeMethod(name, null, "getInstance",
                new Class[]{Context.class}, new Object[]{this});
        if (obj instanceof IMapManager) {
            return (IMapManager) obj;
        }
        return null;
    }

    /**
     * Same lookup rules as loadAnalyst, keyed by mibetro_pusher.
     */
    private IPusher loadPusher() {
        String name = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) return null;
            Bundle data = appInfo.metaData;
            if (data == null) return null;
            Set<String> metaKeys = data.keySet();
            if (metaKeys != null && metaKeys.size() > 0) {
                for (String s : metaKeys) {
                    if (s.equalsIgnoreCase("mibetro_pusher")) {
                        name = appInfo.metaData.getString(s);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Object obj = ReflectUtils.invokeMethod(name, null, "getInstance",
                new Class[]{Context.class}, new Object[]{this});
        if (obj instanceof IPusher) {
            return (IPusher) obj;
        }
        return null;
    }

    /**
     * Same lookup rules as loadAnalyst, keyed by mibetro_sns_manager.
     */
    private ISnsManager loadSnsManager() {
        String name = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) return null;
            Bundle data = appInfo.metaData;
            if (data == null) return null;
            Set<String> metaKeys = data.keySet();
            if (metaKeys != null && metaKeys.size() > 0) {
                for (String s : metaKeys) {
                    if (s.equalsIgnoreCase("mibetro_sns_manager")) {
                        name = appInfo.metaData.getString(s);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Object obj = ReflectUtils.invokeMethod(name, null, "getInstance",
                new Class[]{Context.class}, new Object[]{this});
        if (obj instanceof ISnsManager) {
            return (ISnsManager) obj;
        }
        return null;
    }

    /**
     * Has no body, so a call does nothing beyond the class initialization Java performs on first
     * use of a static member.
     */
    public static void noop() {
    }

    /**
     * Reads the MIDRIVE_CHANNEL metadata string, drops its first character and parses the rest;
     * for example, "x3001001" gives 3001001. A missing key, a non-numeric remainder or a failed
     * lookup throws into the catch and falls back to 4001002.
     */
    public long getChannelCode() {
        long defaultChannel = CHANNEL_ITEM_4001002;
        ApplicationInfo appInfo;
        try {
            appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                return Long.parseLong(appInfo.metaData.getString("MIDRIVE_CHANNEL").substring(1));
            } else {
                return defaultChannel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultChannel;
    }

    public int getChannelSubcode() {
        // Integer division drops the serial: 4001002 / 1000 = 4001.
        return (int) (getChannelCode() / 1000);
    }

    public int getChannelCategory() {
        // Keeps only the type: 4001002 / 1000000 = 4.
        return (int) (getChannelCode() / 1000000);
    }

    public int getChannelSerial() {
        // Keeps only the last three digits: 4001002 % 1000 = 2.
        return (int) (getChannelCode() % 1000);
    }

    public String getTag() {
        return "";
    }

    public boolean isPrimaryChannel() {
        // The Long constant is unboxed, so the comparison is numeric. The fallback code 4001002
        // has type 4, so this returns false whenever the metadata is unusable.
        return getChannelCode() / 1000000 == CHANNEL_TYPE_2;
    }

    public boolean isEnabledFeature() {
        return false;
    }

    /**
     * Whether the build's feature list names this feature, e.g. "wheel-path". The base
     * application names none; the app's Application answers from its build.
     */
    public boolean isFeatureEnabled(String feature) {
        return false;
    }

    public int[] getSupportedChannels() {
        return null;
    }

    public String getDeviceNameById(long deviceId) {
        return null;
    }

    /**
     * These four getters return null until startApplication has run in the main process. They stay
     * null in other processes, or when the metadata names no usable class.
     */
    public IPusher getPusher() {
        return pusher;
    }

    public EventTracker getAnalyst() {
        return analyst;
    }

    public IMapManager getMapManager() {
        return mapManager;
    }

    public ISnsManager getSnsManager() {
        return snsManager;
    }

    public ActivityLifecycleCallback getPlatformService() {
        return null;
    }

    /**
     * Public and non-final, so a subclass override changes how loadPlatformPlugins builds plugins;
     * null results are dropped there.
     */
    public IPlatformPlugin createPlatformPlugin(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        Object o = ReflectUtils.invokeMethod(className, null, "getInstance",
                new Class[]{Context.class}, new Object[]{this});
        if (o instanceof IPlatformPlugin) {
            return (IPlatformPlugin) o;
        }
        return null;
    }

    public Map<String, IPlatformPlugin> getPlatformPlugins() {
        // Locks on the class object, so concurrent first callers load the plugins once. The
        // emptiness check repeats on each call, so an app with no matching metadata rescans the
        // manifest every time. The live field is returned outside the lock, not a copy.
        synchronized (BaseApplication.class) {
            if (platformPlugins == null || platformPlugins.size() <= 0) {
                if (platformPlugins == null) {
                    platformPlugins = new HashMap<>();
                }

                loadPlatformPlugins();
            }
        }
        return platformPlugins;
    }

    protected String getCurrentProcessName() {
        // API 28 and later ask Application directly. Older releases try
        // ActivityThread.currentProcessName by reflection, then match this pid against the running
        // processes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return Application.getProcessName();
        } else {
            Object o = ReflectUtils.invokeMethod("android.app.ActivityThread", null, "currentProcessName", new Class[]{}, new Object[]{});
            if (o instanceof String) {
                return (String) o;
            }
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager =
                    (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        // An empty name never equals the package name, so main-process-only work is skipped when
        // no name is found.
        return "";
    }

    public void startApplication() {
        // Clears the first-run flag before anything else, so the next launch takes the synchronous
        // path in initializeApp even if startup fails below.
        PreferenceUtils.putValue(BaseApplication.appContext, "midriveapp_start_up", "isFirstRunApp", false);
        // Agents load and get onCreate in every process that reaches here, and each call repeats
        // onCreate on freshly loaded agents.
        loadApplicationAgents();
        for (IApplicationAgent agent : applicationAgents) {
            agent.onCreate(this);
        }
        // Everything after this line runs only in the main process.
        if (!getPackageName().equals(getCurrentProcessName())) {
            return;
        }
        pusher = loadPusher();
        analyst = loadAnalyst();

        snsManager = loadSnsManager();

        mapManager = loadMapManager();

        MibetroKeyUtils.init();
        // The data cleanup runs on an RxJava IO thread without blocking startup. subscribe() has
        // no error callback, so its failures go to RxJava's global error handler.
        Completable.create(emitter -> BaseApplication.this.prepareServices(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
        // The callback set is added only once, on the first call that reaches here.
        if (lifecycleCallbacksRegistered) {
            return;
        }
        lifecycleCallbacksRegistered = true;
        // Every callback only logs the activity's class name, and only when isDebug() is true.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (isDebug()) {
                    LogUtils.e(TAG, "onActivityCreated:" + activity.getClass().getName());
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (isDebug()) {
                    LogUtils.e(TAG, "onActivityStarted:" + activity.getClass().getName());
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (isDebug()) {
                    LogUtils.e(TAG, "onActivityResumed:" + activity.getClass().getName());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (isDebug()) {
                    LogUtils.e(TAG, "onActivityPaused:" + activity.getClass().getName());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (isDebug()) {
                    LogUtils.e(TAG, "onActivityStopped:" + activity.getClass().getName());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                if (isDebug()) {
                    LogUtils.e(TAG, "onActivitySaveInstanceState:" + activity.getClass().getName());
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (isDebug()) {
                    LogUtils.e(TAG, "onActivityDestroyed:" + activity.getClass().getName());
                }
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards to whatever agents the last startApplication call loaded; before that call the
        // list is empty.
        for (IApplicationAgent agent : applicationAgents) {
            agent.onConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (IApplicationAgent agent : applicationAgents) {
            agent.onLowMemory(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (IApplicationAgent agent : applicationAgents) {
            agent.onTrimMemory(this, level);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (IApplicationAgent agent : applicationAgents) {
            agent.onTerminate(this);
        }
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * This and the other trackEvent overloads have empty bodies, so calls record nothing in this
     * class.
     */
    @Deprecated
    public void trackEventV5(String label, String category, Short type, Long category1, Long event, Long param, Integer paramExt, Integer channel, String source, Boolean isSession, int networkType, String businessType, String businessCategory, boolean isHidden) {
    }

    @Deprecated
    public void trackEventV6(String label, String category, Short type, Long category1, Long event, Long param, Integer paramExt, Integer channel, String source, Boolean isSession, int networkType, String businessCategory, boolean isHidden) {
    }

    @Deprecated
    public void trackEventV4(String label, String category, Short type, Long category1, Long event, Long param, Integer paramExt, Integer channel, String source, Boolean isSession, int networkType, String businessType) {
    }

    @Deprecated
    public void trackEventV3(String label, String category, Short type, Long category1, Long event, Long param, Integer paramExt, Integer channel, String source, Boolean isSession, int networkType) {
    }

    @Deprecated
    public void trackEventV2(String label, String category, Short type, Long category1, Long event, Long param, Integer paramExt, Integer channel, Boolean isSession) {
    }

    @Deprecated
    public void trackEventV1(String label, String category, Short type, Long category1, Long event) {
    }

    /**
     * The hooks from here on have empty bodies or fixed results; subclasses supply the behaviour.
     */
    public void onDeviceState(Context appContext, int state) {
    }

    public void openRealNameAuth() {
    }

    public void onLoginStateChanged() {
    }

    public void onLoginExpired() {
    }

    public UserToken getUserToken() {
        return null;
    }

    public void onMediaSelected(LocalMediaItem item, boolean open) {
    }

    /**
     * Returning false makes initializeApp call startApplication on every launch.
     */
    public boolean isStartupComplete() {
        return false;
    }

    /**
     * Accepts every plugin by default.
     */
    public boolean shouldRegisterPlugin(IPlatformPlugin plugin) {
        return true;
    }

    public void onActionTriggered(Context appContext, String action) {
    }

    public void openSimTraffic(PlatformDevice device, String key, String value) {
    }

    public void onRecordSaved(long deviceId, String path) {
    }

    public String getSessionKey() {
        return null;
    }

    public void openLocalGallery(Short commandType) {
    }

    public Pair<Boolean, Long> checkDeviceStatus(Long deviceId, String owner, Long now) {
        return null;
    }

    /**
     * Permits every scheme by default.
     */
    public boolean isAllowedScheme(String scheme) {
        return true;
    }

    public void onTokenRefreshed(String token) {
    }

    public void onNotificationClicked(Context context, String action, String targetType) {

    }

    public void onAccountDeleted(long deleteDate) {
    }

    public RemoteViews createRemoteViews(int statusbarHeight, String title, String artist) {
        return null;
    }

    /**
     * Read once in onCreate and handed to LogUtils.init, so later changes to its result do not
     * reach that call.
     */
    public boolean isSilentMode() {
        return false;
    }

    public void onLinkOpened(Context context, String action, String params) {
    }

    public void openVehicleSelector(PlatformDevice device, boolean hideBack) {
    }

    public void onPermissionRequested(Context context, String action, String params) {
    }

    public void onAccountChanged(String old) {
    }

    public boolean isSecondaryChannel() {
        // True for type 4, including the fallback code 4001002, so this and isPrimaryChannel
        // cannot both hold.
        return getChannelCode() / 1000000 == CHANNEL_TYPE_4;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * The debug screen's "Start stetho" entry. Stetho (Chrome DevTools for the app) is not part of
     * this build, so this reports that instead of starting it.
     */
    public static void enableStetho() {
        // Throws on every call, so callers must catch UnsupportedOperationException.
        throw new UnsupportedOperationException("Stetho is not part of this build");
    }
}
