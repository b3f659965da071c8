/*
 * Runs a remote live view of one device over a peer-to-peer link. onCreate resolves the device
 * from the intent or saved state and shows a connect fragment. requestLiveAccess fetches a token
 * from the server, checks the remaining viewing time, and then connectP2P opens or reuses a
 * P2PManager. startLive picks a monitor fragment by device category and starts a 10-second poll
 * that reports viewing time and stops the session when time runs low. The fields connected,
 * p2pParams and p2pClient, plus the static HisiCommands.activeSession, are reset together on every
 * error, close and failure-dialog path, and each dialog method first dismisses the one held in
 * dialog.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.calverelApi.CalverelStatusRequest;
import com.mibetro.calverel.interactor.calverelApi.P2PLiveTimeInteractor;
import com.mibetro.calverel.interactor.calverelApi.TutkTokenInteractor;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.CalverelStatus;
import com.mibetro.calverel.model.P2PLiveTime;
import com.mibetro.calverel.model.TutkToken;
import com.mibetro.calverel.model.hisi.PTZAngle;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.activity.menusetting.ptz.PTZHelper;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.fragmentation.FragmentHelper;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.p2pmanager.ConnectCallback2;
import com.mibetro.p2pmanager.P2PManager;
import com.mibetro.p2pmanager.P2PStateListener;

import app.constants.AnalyticsEvents;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import callback.ResultCallback;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class P2PMonitorActivity extends BaseActivity {
    private static final String TAG = "P2PMonitorActivity";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_DEVICE_ID = "deviceId";
    /**
     * True only after connectP2P has received a status map. Listener callbacks, client
     * replacement, showNoTimeDialog, onDestroy and a null map all set it back to false.
     */
    public boolean connected;
    /**
     * Status map from the last successful connect; connectP2P treats a non-null map together with
     * connected as a link it can reuse.
     */
    public Map<Integer, Integer> p2pParams;
    /**
     * Read from the intent only on a fresh start, because onSaveInstanceState stores just the
     * device id; showNoTimeDialog clears it.
     */
    public TutkToken tutkToken;
    private DeviceDatabase deviceManager;
    private ActionDialog dialog;
    private String deviceId;
    private DBDevice device;
    private CalveRel calveRel;
    /**
     * Wall-clock millis at which startLive began the session, used for the duration reported on
     * error or close; 0 means no session is timed.
     */
    private long connectTime;
    private boolean liveTimeSupported;
    /**
     * Start of the viewing interval that has not yet been reported; it moves forward only when the
     * server answers a report with a remaining time.
     */
    private long lastConnectTime;
    private P2PManager p2pClient;
    /**
     * The 10-second live-time poll; it is disposed when the link errors or closes.
     */
    private Disposable checkDisposable;
    public LoadingDialog2 loadingDialog;
    private boolean liveFlag;
    /**
     * Passed to every connect fragment created after a disconnect, while onCreate passes false.
     */
    private final boolean autoReconnect = true;
    /**
     * Stays false when no CalveRel matches the device; passed to the P2PManager constructor.
     */
    private boolean resendSupported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static session is cleared on entry, so a session left by an earlier screen is not
        // reused here.
        HisiCommands.activeSession = null;
        deviceManager = DeviceDatabase.getInstance(this);
        // After recreation only the device id comes back, so tutkToken stays null and a new token
        // must be fetched.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
            tutkToken = getIntent().getParcelableExtra(EXTRA_TOKEN);
        }
        // The assignment inside the condition runs only for a non-empty id; an empty id or an
        // unknown device throws and ends creation.
        if (TextUtils.isEmpty(deviceId) || (device = deviceManager.getDevice(deviceId)) == null) {
            LogUtils.d(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        calveRel = CalveRelManager.getInstance(this).findByDevice(device);
        // With no matching CalveRel, resend and live-time support both stay false.
        if (calveRel != null) {
            resendSupported = calveRel.supportP2PResend();
            liveTimeSupported = calveRel.supportP2PLiveTime();
        }

        // With no fragment, a root connect fragment is loaded. A connect fragment that already
        // failed is kept as it is. Anything else gets a fresh connect fragment pushed on top.
        FragmentHelper fragment = getTopFragment();
        if (fragment == null) {
            loadRootFragment(R.id.base_content, P2pConnectFragment.newInstance(deviceId, false));
        } else if (fragment instanceof P2pConnectFragment && ((P2pConnectFragment) fragment).isConnectFailed()) {
            // the current connect fragment stays
        } else {
            startFragment(P2pConnectFragment.newInstance(deviceId, false));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HisiCommands.activeSession = null;
        connected = false;
        if (p2pClient != null) {
            // Releasing here and nulling the field means no later callback can reach a client that
            // has been torn down.
            p2pClient.release();
            p2pClient = null;
        }
        connectTime = 0L;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed so it is not left attached when the activity stops.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Retry action for showConnectError; it does nothing unless the top fragment is a connect
     * fragment.
     */
    private void retryFragment(View view) {
        FragmentHelper fragment = getTopFragment();
        if (fragment instanceof P2pConnectFragment) {
            ((P2pConnectFragment) fragment).resetConnect();
        }
    }

    /**
     * Retry action for showConnectFailDialog; it behaves the same as retryFragment.
     */
    private void retryLiveFragment(View view) {
        FragmentHelper fragment = getTopFragment();
        if (fragment instanceof P2pConnectFragment) {
            ((P2pConnectFragment) fragment).resetConnect();
        }
    }

    /**
     * Sends the elapsed millis since lastConnectTime and ignores the reply. It is skipped while
     * lastConnectTime is 0, which holds until a live-time check has started, for example when the
     * device lacks live-time support.
     */
    private void reportLiveTime() {
        if (lastConnectTime <= 0L) {
            return;
        }
        // For example, a check stamped 12 s ago reports 12000.
        long time = System.currentTimeMillis() - lastConnectTime;
        P2PLiveTimeInteractor api = new P2PLiveTimeInteractor(getApplicationContext(), new ResultCallback<P2PLiveTime>() {
            @Override
            public void onError(int errCode, String msg) {
            }

            @Override
            public void onResponse(P2PLiveTime result) {
            }
        });
        api.requestLiving(deviceId, time);
    }

    /**
     * Does nothing on devices without live-time support. Otherwise it stamps the interval start
     * and runs at most one poll at a time.
     */
    private void startLiveTimeCheck() {
        if (!liveTimeSupported) {
            return;
        }
        lastConnectTime = System.currentTimeMillis();
        LogUtils.e(TAG, "p2pLiving last connect ts " + lastConnectTime);
        // A poll that is still running is kept, though lastConnectTime was already reset above.
        if (checkDisposable == null || checkDisposable.isDisposed()) {
            // The first tick fires 10 s after subscription, not at once.
            checkDisposable = Observable.interval(10, TimeUnit.SECONDS)
                    .flatMap(new Function<Long, ObservableSource<Boolean>>() {
                        @Override
                        public ObservableSource<Boolean> apply(Long aLong) throws Exception {
                            return Observable.create(new ObservableOnSubscribe<Boolean>() {
                                @Override
                                public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                                    // While disconnected, each tick errors, and the error ends the
                                    // whole interval chain through flatMap; a later startLive
                                    // starts a new poll.
                                    if (connected) {
                                        long time = System.currentTimeMillis() - lastConnectTime;
                                        // The reported time is capped at 10000 ms. If 25 s have
                                        // passed because earlier reports failed, only 10000 is
                                        // sent.
                                        time = Math.min(time, 10 * 1000L);
                                        P2PLiveTimeInteractor api = new P2PLiveTimeInteractor(P2PMonitorActivity.this, new ResultCallback<P2PLiveTime>() {
                                            @Override
                                            public void onError(int errCode, String msg) {
                                                emitter.onNext(false);
                                                emitter.onComplete();
                                            }

                                            @Override
                                            public void onResponse(P2PLiveTime result) {
                                                if (result != null && result.getRemainingTs() != null) {
                                                    lastConnectTime = System.currentTimeMillis();
                                                    // Emits true, which opens the no-time dialog, once
                                                    // the remaining time is at most 10 s; a remaining
                                                    // time of 8000 gives true and 15000 gives false.
                                                    emitter.onNext(result.getRemainingTs() <= 10 * 1000L);
                                                } else {
                                                    emitter.onNext(false);
                                                }
                                                emitter.onComplete();
                                            }
                                        });
                                        api.requestLiving(deviceId, time);
                                    } else {
                                        emitter.onError(new Exception("p2p disconnect"));
                                    }
                                }
                            });
                        }
                    })
                    .compose(RxSchedulers.ioToMainTransformer())
                    .subscribe(new Consumer<Boolean>() {

                        @Override
                        public void accept(Boolean result) throws Exception {
                            if (result) {
                                showNoTimeDialog();
                            }
                        }
                    }, new Consumer<Throwable>() {

                        // Errors, including the disconnect error, are dropped silently.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    });
        }
        addDisposable(checkDisposable);
    }

    /**
     * Shows a dialog that cannot be cancelled and whose only button finishes the activity. The
     * client is deinitialized rather than released, so p2pClient stays non-null and p2pParams is
     * kept; connected becomes false only when a client exists.
     */
    private void showNoTimeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ActionDialog(this);
        dialog.setTitle(getString(R.string.dc_4g_p2p_no_time));
        dialog.setMessage(getString(R.string.dc_4g_p2p_no_time_limit_tip));
        dialog.setSingleButton(getString(R.string.know), this::closeOnNoTime);
        dialog.setCancelable(false);
        dialog.show();
        HisiCommands.activeSession = null;
        tutkToken = null;
        if (p2pClient != null) {
            p2pClient.deinitialize();
            connected = false;
        }
    }

    private void trackRemoteOpen() {
        // Looks the plugin up by device id again instead of using the calveRel field; no event is
        // sent when the lookup fails or 4G analytics is unsupported.
        CalveRel calveRel = (CalveRel) CalveRelUtils.getPluginById(this, deviceId);
        if (calveRel != null) {
            if (calveRel.support4GAnalyst()) {
                AnalyticsEvents.sendEvent("Event_device_4g_remote_00");
            }
        }
    }

    /**
     * Reuses the client only when its UID matches the token's UID; a client for another UID is
     * released first. Returns true at once when already connected with params, and otherwise
     * connects with 5 retries when trackOpen is set, or 3 when it is not.
     */
    private Observable<Boolean> connectP2P(TutkToken token, boolean trackOpen) {
        if (p2pClient != null && !p2pClient.getUid().equals(token.getTutkUID())) {
            p2pClient.release();
            p2pClient = null;
            connected = false;
            p2pParams = null;
        }
        if (p2pClient == null) {
            // Only this exact plugin name uses the short constructor; every other device passes
            // three extra numeric arguments to P2PManager.
            if ("Mai1500HisiDashCam".equals(getPluginName())) {
                p2pClient = new P2PManager(token.getTutkUID(), true, resendSupported);
            } else {
                p2pClient = new P2PManager(token.getTutkUID(), true, resendSupported, 512 * 1024, 1024, 20);
            }
            // The region is set only when the token carries one.
            if (!TextUtils.isEmpty(token.getRegion())) {
                p2pClient.setRegionCode(token.getRegion());
            }
            // Every new client reports through p2pListener, and state is cleared because the new
            // link is not yet open.
            p2pClient.setListener(p2pListener);
            connected = false;
            p2pParams = null;
        }
        if (connected && p2pParams != null) {
            return Observable.just(Boolean.TRUE);
        } else {
            return requestP2PParams(token, trackOpen ? 5 : 3)
                    .map(new Function<Map<Integer, Integer>, Boolean>() {
                        @Override
                        public Boolean apply(Map<Integer, Integer> integerIntegerMap) throws Exception {
                            // A null map marks the link as down and yields false. A non-null map
                            // marks it up, and its entry under key 80, the same number passed to
                            // connect, is copied to HisiCommands.p2pSessionValue when present.
                            if (integerIntegerMap != null) {
                                Integer sessionValue = integerIntegerMap.get(80);
                                if (sessionValue != null) {
                                    HisiCommands.p2pSessionValue = sessionValue;
                                }
                                connected = true;
                                p2pParams = integerIntegerMap;
                                return Boolean.TRUE;
                            } else {
                                connected = false;
                                p2pParams = null;
                                return Boolean.FALSE;
                            }
                        }
                    });
        }
    }

    /**
     * The duration is in milliseconds; zero or negative values and devices without 4G analytics
     * send nothing.
     */
    private void reportSessionDuration(int duration) {
        CalveRel calveRel = (CalveRel) CalveRelUtils.getPluginById(this, deviceId);
        if (calveRel != null) {
            if (calveRel.support4GAnalyst() && duration > 0) {
                AnalyticsEvents.sendEventValue("Event_device_4g_remotelong", null, duration);
            }
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Category 3 opens the PTZ V2 monitor, and supportP2PLiveV2 opens the V2 monitor. Otherwise,
     * including when calveRel is null, RecordButtonFragment opens; then the session timer, the
     * open event and the live-time poll start.
     */
    public void startLive(boolean isLive) {
        liveFlag = isLive;
        if (calveRel != null && calveRel.getCalveRelCategory() == 3) {
            startFragment(P2PMonitorPTZV2Fragment.newInstance());
        } else {
            if (calveRel != null && calveRel.supportP2PLiveV2()) {
                startFragment(new P2PMonitorV2Fragment());
            } else {
                startFragment(new RecordButtonFragment());
            }
        }
        connectTime = System.currentTimeMillis();
        trackRemoteOpen();
        startLiveTimeCheck();
    }

    /**
     * One connect attempt with no retry; it calls p2pClient directly, so a client must already
     * exist. The callback gets null on failure.
     */
    public void fetchParams(TutkToken token, androidx.core.util.Consumer<Map<Integer, Integer>> callback) {
        p2pClient.connect(new ConnectCallback2() {
            @Override
            public void onFailed() {
                callback.accept(null);
            }

            @Override
            public void onStatus(Map<Integer, Integer> resultMap) {
                callback.accept(resultMap);
            }
        }, token.getTutkToken(), 80, 554);
    }

    /**
     * Cold: each subscription, including each retry, reads p2pClient and calls connect again. A
     * failure errors the attempt, and retryWhen resubscribes after 3000 ms up to retry times. A
     * status map is emitted without completing.
     */
    Observable<Map<Integer, Integer>> requestP2PParams(final TutkToken token, int retry) {
        return Observable.create(new ObservableOnSubscribe<Map<Integer, Integer>>() {
            @Override
            public void subscribe(final ObservableEmitter<Map<Integer, Integer>> emitter) throws Exception {
                p2pClient.connect(new ConnectCallback2() {
                    @Override
                    public void onStatus(Map<Integer, Integer> resultMap) {
                        emitter.onNext(resultMap);
                    }

                    @Override
                    public void onFailed() {
                        emitter.onError(new Exception("connect fail"));
                    }
                }, token.getTutkToken(), 80, 554);
            }
        }).retryWhen(new RxSchedulers.RetryWithDelayFunction(3 * 1000, retry));
    }

    /**
     * Both callbacks run the same reset. They dismiss the dialog, clear the session and link
     * state, push a connect fragment with autoReconnect, report live time and session duration,
     * zero connectTime and stop the poll.
     */
    private final P2PStateListener p2pListener = new P2PStateListener() {

        @Override
        public void onError() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            HisiCommands.activeSession = null;
            connected = false;
            p2pParams = null;
            LogUtils.e(TAG, "p2p onDisconnect");
            P2pConnectFragment fragment = P2pConnectFragment.newInstance(deviceId, autoReconnect);
			startFragment(fragment);
            reportLiveTime();
            // A session started 90 s ago gives 90000; when startLive never ran, connectTime is 0,
            // so 0 is sent and reportSessionDuration skips it.
            long duration = connectTime > 0L ? System.currentTimeMillis() - connectTime : 0L;
            reportSessionDuration((int) (duration));
            connectTime = 0L;
            if (checkDisposable != null) {
                checkDisposable.dispose();
            }
        }

        @Override
        public void onClosed() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            HisiCommands.activeSession = null;
            connected = false;
            p2pParams = null;
            LogUtils.e(TAG, "onAuthFail");
            P2pConnectFragment fragment = P2pConnectFragment.newInstance(deviceId, autoReconnect);
			startFragment(fragment);
            reportLiveTime();
            long duration = connectTime > 0L ? System.currentTimeMillis() - connectTime : 0L;
            reportSessionDuration((int) (duration));
            connectTime = 0L;
            if (checkDisposable != null) {
                checkDisposable.dispose();
            }
        }


    };

    /**
     * Asks before leaving. On confirm, category code 4 first runs calibratePtz with type 1 and
     * channel "0" and finishes in its callback, which also runs with null on error; other devices
     * finish at once.
     */
    public void showExitDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.dc_remote_exit_toast));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), (v) -> {
            if (CalveRelUtils.getCategoryCode(getPluginName()) == 4) {
                calibratePtz(1, "0", getString(R.string.dc_ptz_calibration_in_progress),
                        (ptzAngle) -> {
                            dismissLoading();
                            finish();
                            // finish only schedules the close, so reportLiveTime still runs after
                            // it.
                            reportLiveTime();
                        });
            } else {
                finish();
                reportLiveTime();
            }
        });
        dialog.show();
    }

    private void closeOnCancel(View view) {
        finish();
    }

    private void closeOnCancelFail(View view) {
        finish();
    }

    private void closeOnNoTime(View view) {
        finish();
    }

    private void closeOnUnavailable(View view) {
        finish();
    }

    /**
     * Usage 2 and 1 choose specific titles and messages, and any other value gets the generic
     * connect-fail text. The client is released, so a retry builds a new one through connectP2P.
     */
    public void showConnectError(int usage) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ActionDialog(this);
        if (usage == 2) {
            dialog.setTitle(getString(R.string.dc_4g_p2p_get_fail));
            dialog.setMessage(getString(R.string.dc_4g_p2p_get_fail_des));
        } else if (usage == 1) {
            dialog.setTitle(getString(R.string.dc_4g_p2p_open_fail));
            dialog.setMessage(getString(R.string.dc_4g_p2p_open_fail_des));
        } else {
            dialog.setTitle(getString(R.string.dc_connect_fail));
            dialog.setMessage(getString(R.string.dc_4g_p2p_get_fail_des));
        }
        dialog.setLeftButton(getString(R.string.cancel), this::closeOnCancel);
        dialog.setRightButton(getString(R.string.retry), this::retryFragment);
        dialog.setCancelable(false);
        dialog.show();
        HisiCommands.activeSession = null;
        if (p2pClient != null) {
            p2pClient.release();
            p2pClient = null;
        }
    }

    /**
     * Same teardown as showConnectError, with fixed text and its own cancel and retry actions.
     */
    public void showConnectFailDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ActionDialog(this);
        dialog.setTitle(getString(R.string.dc_connect_fail));
        dialog.setMessage(getString(R.string.dc_4g_p2p_get_fail_des));
        dialog.setLeftButton(getString(R.string.cancel), this::closeOnCancelFail);
        dialog.setRightButton(getString(R.string.retry), this::retryLiveFragment);
        dialog.setCancelable(false);
        dialog.show();
        HisiCommands.activeSession = null;
        if (p2pClient != null) {
            p2pClient.release();
            p2pClient = null;
        }
    }

    /**
     * Replaces any current loading dialog, which cannot be cancelled; an empty message keeps the
     * dialog's default text.
     */
    public void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setCancelable(false);
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
        loadingDialog.show();
    }

    public DBDevice getDevice() {
        return device;
    }

    public CalveRel getCalveRel() {
        return calveRel;
    }

    /**
     * Cold: each subscriber triggers a new status request for this device, which emits once and
     * completes, or errors.
     */
    public Observable<CalverelStatus> fetchCalverelStatus() {
        return Observable.create(new ObservableOnSubscribe<CalverelStatus>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<CalverelStatus> emitter) throws Exception {
                CalverelStatusRequest api = new CalverelStatusRequest(P2PMonitorActivity.this, new ResultCallback<CalverelStatus>() {
                    @Override
                    public void onResponse(CalverelStatus response) {
                        emitter.onNext(response);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        emitter.onError(new Exception("ApiGetCalverelStatus fail"));
                    }
                });
                api.getStatus(deviceId);
            }
        });
    }

    /**
     * On success the callback runs first, and the loading dialog closes 500 ms later with a
     * success snack. On error the callback gets null and the loading dialog closes at once with a
     * failure snack.
     */
    public void calibratePtz(int type, String channel, String message, androidx.core.util.Consumer<PTZAngle> callback) {
        showLoading(message);
        PTZHelper.getPtzAngleByType(type, channel, new PTZHelper.Callback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle result) {
                callback.accept(result);
                handler.postDelayed(this::onCalibrationSuccess, 500);
            }

            @Override
            public void onError(String error) {
                callback.accept(null);
                dismissLoading();
                showSnack(getString(R.string.dc_ptz_calibrate_fail));
            }

            private void onCalibrationSuccess() {
                dismissLoading();
                showSnack(getString(R.string.dc_ptz_calibrate_success));
            }
        });
    }

    public String getDeviceName() {
        return CalveRelUtils.getDeviceDisplayName(device);
    }

    public P2PManager getP2pClient() {
        return p2pClient;
    }

    public Map<Integer, Integer> getP2pParams() {
        return p2pParams;
    }

    /**
     * Returns an empty string when no CalveRel matched, so name comparisons in connectP2P and
     * showExitDialog fail and the default branches run.
     */
    public String getPluginName() {
        return calveRel != null ? calveRel.getPlugin() : "";
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    /**
     * Back on a monitor page that the player does not consume asks before leaving the live view.
     */
    public void onBackClicked() {
        showExitDialog();
    }

    /**
     * The settings page shows no title-bar action.
     */
    public void onSettingPageVisible() {
        hideTitleBarMore();
    }

    /**
     * Enables or disables the title-bar action together with the page's media buttons.
     */
    public void setActionsEnabled(boolean enabled) {
        // Nothing happens when the layout has no title-bar view with this id.
        View more = findViewById(com.mibetro.midrive.base.R.id.title_bar_more);
        if (more != null) {
            more.setEnabled(enabled);
        }
    }

    public boolean isLiveFlag() {
        return liveFlag;
    }

    /**
     * Cold: each subscription fetches a fresh token and hands it to flatMap without storing it in
     * the tutkToken field; a token fetch error reaches the subscriber.
     */
    public Observable<Boolean> requestLiveAccess(boolean trackOpen) {
        return Observable.create(new ObservableOnSubscribe<TutkToken>() {
                    @Override
                    public void subscribe(ObservableEmitter<TutkToken> emitter) throws Exception {
                        TutkTokenInteractor apiGetTutkToken = new TutkTokenInteractor(P2PMonitorActivity.this, new ResultCallback<TutkToken>() {
                            @Override
                            public void onResponse(final TutkToken result) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(int errCode, String msg) {
                                emitter.onError(new Exception("ApiGetTutkToken fail"));
                            }
                        });
                        apiGetTutkToken.requestTutkToken(deviceId);
                    }
                })
                .flatMap(new Function<TutkToken, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(TutkToken tutkToken) throws Exception {
                        // With live-time support, a token with at most 10 s left, for example
                        // 5000, shows the no-time dialog and yields false without connecting; a
                        // token with no remaining time set always goes on to connect.
                        if (tutkToken.getRemainingTs() != null && tutkToken.getRemainingTs() <= 10 * 1000L && liveTimeSupported) {
                            showNoTimeDialog();
                            return Observable.just(Boolean.FALSE);
                        }
                        return connectP2P(tutkToken, trackOpen);
                    }
                });
    }

    /**
     * Always true; no condition is checked.
     */
    public boolean isLiveSupported() {
        return true;
    }

    public void showNoLicense() {
        showUnavailableDialog(getString(R.string.dc_4g_p2p_no_licensed));
    }

    public void showNoFlameout() {
        showUnavailableDialog(getString(R.string.dc_4g_p2p_no_flameout));
    }

    public void showBadNetwork() {
        showSnack(getString(R.string.dc_4g_p2p_newtwork_bad));
    }

    /**
     * Dialog that cannot be cancelled and only finishes the activity. The client is released and
     * the session cleared, but connected and p2pParams are left as they are.
     */
    public void showUnavailableDialog(String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ActionDialog(this);
        dialog.setTitle(getString(R.string.dc_unavailable));
        dialog.setMessage(message);
        dialog.setSingleButton(getString(R.string.know), this::closeOnUnavailable);
        dialog.setCancelable(false);
        dialog.show();
        HisiCommands.activeSession = null;
        if (p2pClient != null) {
            p2pClient.release();
            p2pClient = null;
        }
    }

    public void showClosedByPowerOn() {
        showUnavailableDialog(getString(R.string.dc_4g_p2p_close_by_power_on));
    }
}
