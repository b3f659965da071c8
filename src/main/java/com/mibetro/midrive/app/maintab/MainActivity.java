/*
 * Hosts the app's home screen. It loads an offline or online root fragment and dispatches scheme
 * URIs and push payloads from launch and new intents. Login events from LoginManager2 are
 * broadcast on LiveDataBus, and a login also refreshes unread counts and uploads the push token.
 * After creation it runs an OTA check, a region tip, a delayed agreement-version check that can
 * raise a privacy dialog, and a network monitor that resyncs cloud time. The login listener and
 * network monitor registered in onCreate are removed again in onDestroy.
 */
package com.mibetro.midrive.app.maintab;

import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.app.model.RegionModelSP;
import com.mibetro.midrive.app.maintab.offline.OfflineMainFragment;
import com.mibetro.midrive.app.push.NotificationRouter;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.shema.SchemeDispatcher;
import com.mibetro.midrive.app.upgrade.OtaChecker;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.hyperlink.HyperlinkText;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.NetworkMonitor;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import app.listener.ScanCallback2;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/**
 * 主页
 *
 */
@Route(path = "/app/main")
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    public static final int REQUEST_CODE = 2;
    /**
     * Bundle key for the scheme URI, which buildMainIntentBundle stores and handleIntent reads
     * back.
     */
    public static final String EXTRA_SCHEMA_URI = "schema_uri";
    /**
     * Key for the push payload. buildMainIntentBundle matches any extra whose key contains this
     * text, while handleIntent reads exactly this key.
     */
    public static final String PUSH_DATA_KEY = "70maiData";

    /**
     * Two back presses within this many milliseconds send the task to the background; see
     * onBackPressedSupport.
     */
    private static final long BACK_EXIT_INTERVAL_MS = 2000;

    /**
     * Holds the time of the last back press that showed the exit toast. Its initial value of 0
     * makes the first press always show the toast.
     */
    private long lastBackPressTime = 0;
    private ActionDialog privacyDialog;
    private Disposable agreementDisposable;
    private NetworkMonitor networkMonitor;
    private AppBaseActivity homeFragment;

    /**
     * Login events from LoginManager2: onStart is a logout or expiry, onStop a successful login,
     * onScanFinished a changed account. An activity cannot take these names itself (they clash
     * with its lifecycle), so they are forwarded from this listener, which the activity holds.
     */
    private final ScanCallback2 loginListener = new ScanCallback2() {
        @Override
        public void onStart() {
            onLogout();
        }

        @Override
        public void onStop() {
            onLogin();
        }

        @Override
        public void onScanFinished() {
            MainActivity.this.onScanFinished();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithoutBase(R.layout.activity_main);

        initHomeFragment();

        // 解析启动意图
        handleIntent(getIntent());

        // 登录管理
        LoginManager2.getInstance().addListener(loginListener);

        // 协议检查
        handler.postDelayed(this::checkAgreementIfLoggedIn, 1000);

        // Uploads the push token for a session that is already logged in, and onLogin calls it
        // again after any later login. The agreement check posted above runs one second after
        // creation and returns early when nobody is logged in.
        registerPushToken();

        OtaChecker otaChecker = new OtaChecker(this);
        otaChecker.checkForUpdates();

        observePushToken();
        showRegionTipIfNeeded();

        // 监听网络变化 同步时间戳
        networkMonitor = NetworkMonitor.create(this, new NetworkMonitor.NetworkListener() {
            // A lost network resyncs cloud time only while cellular is still connected. Without a
            // cellular link nothing is attempted.
            @Override
            public void onLost() {
                LogUtils.e(TAG, "onInternetLost  ");
                if (WifiNetworkUtils.isCellularConnected()) {
                    AppConfigManager.getInstance().syncCloudTime(null);
                }
            }

            @Override
            public void onAvailable(Network network) {
                LogUtils.e(TAG, "onInternetAvailable ok " + network.toString());
                // Every network that becomes available triggers a cloud time sync.
                AppConfigManager.getInstance().syncCloudTime(null);
            }
        });
        networkMonitor.register();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate. Without this, the monitor and the
        // LoginManager2 singleton would keep calling into a destroyed activity.
        networkMonitor.unregister();
        LoginManager2.getInstance().removeListener(loginListener);
    }

    @Override
        protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this running activity goes through the same dispatch as the
        // launch intent in onCreate.
        handleIntent(intent);
    }

    /**
     * An intent may carry a scheme URI, a push payload, both or neither. Each part is checked on
     * its own and dispatched when present.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            Uri schemaUri = intent.getParcelableExtra(EXTRA_SCHEMA_URI);
            if (schemaUri != null) {
                SchemeDispatcher.dispatch(this, schemaUri.toString());
            }
            String pushData = intent.getStringExtra(PUSH_DATA_KEY);
            if (!TextUtils.isEmpty(pushData)) {
                    NotificationRouter.handleMainPagePush(this, pushData);
            }
        }
    }

    public void onLogout() {
        LiveDataBus.getInstance().with("user_login_out", String.class).postValue("user_login_out");
        dismissProgressDialog();
    }

    /**
     * Posts on the user_login_in channel, then refreshes unread counts and uploads the push token.
     * Both of those calls return early unless a session is logged in.
     */
    public void onLogin() {
        LiveDataBus.getInstance().with("user_login_in", String.class).postValue("user_login_in");
        fetchNotifyOverview();
        registerPushToken();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e(TAG, "onActivityResult " + requestCode + "  " + data + "   ");
    }

    @Override
    public void onBackPressedSupport() {
        // With more than one fragment on the back stack, back pops it. Otherwise a first press at
        // 10,000 ms stores the time and shows the toast. A second press at 11,500 ms (1,500 <
        // 2,000) moves the task to the background without finishing it. A second press at 12,500
        // ms is too late, so it shows the toast again and starts a new window.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else if (System.currentTimeMillis() - lastBackPressTime < BACK_EXIT_INTERVAL_MS) {
            moveTaskToBack(true);
        } else {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.app_exit_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns an incoming intent into the bundle that handleIntent expects. The intent's data URI
     * goes under EXTRA_SCHEMA_URI. The first extra whose key contains PUSH_DATA_KEY is copied
     * under its own key if its value is a String, and the scan stops at that key either way. A
     * null intent gives an empty bundle.
     */
    public static Bundle buildMainIntentBundle(Intent intent) {
        Bundle bundle = new Bundle();
        if (intent != null) {
            Uri schemaUri = intent.getData();
            if (schemaUri != null) {
                bundle.putParcelable(EXTRA_SCHEMA_URI, schemaUri);
            }
            if(intent.getExtras()!=null){
                for (String key : intent.getExtras().keySet()){
                    LogUtils.m(TAG,"putMainIntent Key: "+key+" Value: "+intent.getExtras().get(key));
                    if(key.contains(PUSH_DATA_KEY)){
                        Object value = intent.getExtras().get(key);
                        if(value instanceof String) {
                            bundle.putString(key,(String) value);
                        }
                        break;
                    }
                }
            }
        }
        return bundle;
    }

    public void onScanFinished() {
    }

    /**
     * Offline-login mode selects OfflineMainFragment, and otherwise MainTabFragment is used. The
     * chosen fragment is kept in homeFragment and loaded as the root in fl_container.
     */
    private void initHomeFragment() {
        if (MiDrive.getFromContext(this).isOffLoginEnabled()) {
            homeFragment = OfflineMainFragment.newInstance();
        } else {
            homeFragment = MainTabFragment.newInstance();
        }
        loadRootFragment(R.id.fl_container, homeFragment);
    }

    public FrameLayout getFlContainer() {
        return null;
    }

    public void fetchNotifyOverview() {
        // Skips the request when logged out. onLogin calls this again once a login happens.
        if (!LoginManager2.getInstance().isLoggedIn()) {
            return;
        }

        // A successful response goes to updateNotifyCount, and errors are only printed.
        addDisposable(
                MiDriveApi.getNotifyOverview()
                        .subscribe(MainActivity::updateNotifyCount, Throwable::printStackTrace));
    }

    public void registerPushToken() {
        final IPusher pusher = MiDrive.getFromContext(this).getPusher();
        // Needs a logged-in session, a pusher and a non-empty device token. The upload's result is
        // discarded and its errors are ignored.
        if (!LoginManager2.getInstance().isLoggedIn()  || pusher == null || TextUtils.isEmpty(pusher.getDeviceToken())) {
            return;
        }
        addDisposable(MiDriveApi.updateDeviceToken(pusher.getDeviceToken())
                    .subscribe(Functions.emptyConsumer(),
                            RxSchedulers.ignoreErrorConsumer));
    }

    /**
     * Requests the agreement version. The response goes to onAgreementChecked, and errors are only
     * logged.
     */
    private Disposable buildAgreementCheck() {
        return MiDriveApi.getAgreementVersion()
                .subscribe(this::onAgreementChecked, MainActivity::onAgreementError);
    }

    /**
     * Sums unread counts across all returned types, treating a null count as 0. For example,
     * counts 3, null and 2 post 5 on notify_msg_count_update. A failed result or a missing list
     * posts nothing, so observers keep their previous count.
     */
    private static void updateNotifyCount(MaiCommonResult<NotifyOverViewWrap> result) throws Exception {
        if (result.isSuccess() && result.resultBodyObject != null && result.resultBodyObject.getResult() != null) {
            int count = 0;
            for (NotifyOverViewWrap.NotifyOverView item : result.resultBodyObject.getResult()) {
                LogUtils.e(TAG, "loadMsg type   " + item.getType() + "  " + item.getUnreadCount());
                count += item.getUnreadCount() == null ? 0 : item.getUnreadCount();
            }
            LiveDataBus.getInstance().with("notify_msg_count_update", Integer.class).postValue(count);
        }
    }

    private void showRegionTipIfNeeded() {
        addDisposable(AppUtils.getRegionSettings(this)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Consumer<RegionModelSP>() {
                    @Override
                    public void accept(RegionModelSP regionModelSP) throws Exception {
                        // The tip appears only when the region needs no setting and the
                        // saved.app.region.tip preference, which defaults to true, has not been
                        // switched off.
                        if (!regionModelSP.isNeedSet() && (Boolean) PreferenceUtils.getDefaultValue(MainActivity.this, "saved.app.region.tip", Boolean.TRUE)) {
                            ActionDialog dialog = new ActionDialog(MainActivity.this);
                            dialog.setMessage(getString(R.string.app_region_tip));
                            dialog.setTips(getString(R.string.remind_not_again));
                            dialog.setTipsListener(new ActionDialog.TipsCheckListener() {
                                @Override
                                public void onCheckedChanged(boolean isChecked) {
                                    if (isChecked) {
                                        // Ticking the box stores false, so later launches skip the
                                        // tip.
                                        PreferenceUtils.putDefaultValue(MainActivity.this, "saved.app.region.tip", Boolean.FALSE);
                                    }
                                }
                            });
                            dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirm opens the region settings route, while Cancel does
                                    // nothing beyond the dialog's own handling.
                                    RouteNavigator.navigateToWithActivity("/app_third/region", MainActivity.this);
                                }
                            });
                            dialog.show();
                        }
                    }
                }, RxSchedulers.ignoreErrorConsumer));
    }

    private void checkAgreementIfLoggedIn() {
        if (!LoginManager2.getInstance().isLoggedIn()) {
            return;
        }

        // agreement check
        if (agreementDisposable != null && !agreementDisposable.isDisposed()) {
            agreementDisposable.dispose();
        }
        agreementDisposable = buildAgreementCheck();
        addDisposable(agreementDisposable);
    }

    /**
     * Deny hands over to the application's onLoginStateChanged, and Agree refreshes the agreement
     * info through AppConfigManager.
     */
    private void onDenyClicked(View v) {
        BaseApplication.fromContext(this).onLoginStateChanged();
    }

    private static void onAgreeClicked(View v) {
        AppConfigManager.getInstance().fetchAgreementInfo();
    }

    private void onAgreementChecked(MaiCommonResult<Integer> response) throws Exception {
        AppConfigs config = AppConfigManager.getInstance().getAppConfigs();
        // The dialog is shown only when the returned version is below agreementVersion from the
        // loaded app configs. For example, 3 against 4 shows it, while 4 or higher does not. A
        // failed response, a missing body or missing configs skip the dialog.
        if (response.isSuccess()
                && response.resultBodyObject != null
                && config != null
                && response.resultBodyObject < config.agreementVersion) {
            final String noticeMsg = getString(R.string.privacy_protocol_and_policy,
                    config.appParamList.h5protocol, config.appParamList.h5policy);
            privacyDialog = new ActionDialog(this);
            privacyDialog.setTitle(getString(R.string.privacy_upgrade));
            privacyDialog.setMessage(HyperlinkText.linkify(noticeMsg), true);
            privacyDialog.setLeftButton(getString(R.string.deny), v -> onDenyClicked(v));
            privacyDialog.setRightButton(getString(R.string.agree), v -> onAgreeClicked(v));
            // Marked non-cancelable, leaving Deny and Agree as the ways to answer.
            privacyDialog.setCancelable(false);
            privacyDialog.show();
        }
    }

    private static void onAgreementError(Throwable e) throws Exception {
        LogUtils.f(TAG, "checkAgreement", e);
    }

    private void observePushToken() {
        // The observer is tied to this activity's lifecycle. Each non-empty token posted while
        // logged in is uploaded, which covers tokens that arrive after registerPushToken has run.
        LiveDataBus.getInstance().with("app_push_token", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!TextUtils.isEmpty(s) && LoginManager2.getInstance().isLoggedIn()) {
                    addDisposable(
                            MiDriveApi.updateDeviceToken(s)
                                    .subscribe());
                }
            }
        });
    }

}
