/*
 * Abstract fragment that shows a device's live video over a P2P link on a cellular connection. On
 * the first resume it checks the stream licence. That check gets a stream URL, either fetched or
 * taken from the static HisiCommands.activeSession cache, stores it, and queries the licence. On
 * success it looks up the local port mapped to the device's port 554 and hands it to a
 * PlayerController, or else calls the subclass's restartStream. onPause stops the P2P stream and
 * records whether the next onResume must reconnect. A separate chain takes a snapshot, retrying on
 * one error code, and pairs it with a file-list result for subclasses.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProvider;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.hisicardvapi.FileListTask;
import com.mibetro.calverel.interactor.hisicardvapi.HisiMenuQuery;
import com.mibetro.calverel.interactor.hisicardvapi.SnapshotRequest;
import com.mibetro.calverel.interactor.hisicardvapi.StreamLicenseQuery;
import com.mibetro.calverel.model.CustomException;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.StreamLicensed;
import com.mibetro.calverel.model.hisi.HisiFileBrowserResult;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.model.mstar.SnapshotResult;
import com.mibetro.calverel.ui.activity.DeviceUpgradeActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.viewer.VideoPlayerHost;
import com.mibetro.p2pmanager.P2PManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import callback.ResultCallback;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public abstract class CellularP2PMonitorFragment extends BaseFragment implements VideoPlayerHost {

    private static final String LOG_TAG = "IP2PMonitorFragment";
    protected PlayerController player;
    protected boolean resumed;
    /**
     * Set from the result of stopStreamAsync in onPause and read in onResume. Nothing in onResume
     * resets it, so it stays true until the next onPause overwrites it.
     */
    private boolean needReconnect;
    /**
     * Created once so every startStreamAsync call passes the same listener object. It routes the
     * outcome to reconnectAv.
     */
    private final Consumer<Boolean> reconnectListener = this::reconnectAv;
    protected P2PSettingViewModel viewModel;
    /**
     * Limits the 4G snack message to one showing per fragment instance, however many licence
     * checks succeed.
     */
    private boolean alertShown;
    /**
     * The licence check starts only on the first resume. Later resumes without needReconnect just
     * resume the player.
     */
    private boolean firstResume = true;

    /**
     * HisiCommands.activeSession is a static cache shared by every instance. Once it is set, the fetch
     * using the device key and "4G" is skipped; P2PMonitorActivity clears it when a link starts or ends.
     */
    private Observable<String> loadStreamUrl() {
        String s = HisiCommands.activeSession;
        if (s == null) {
            return HisiCommands.getStreamUrl(getActivity(), getP2PActivity().getDevice().getWifiPublicKey(), "4G");
        }
        return Observable.just(s);
    }

    /**
     * Only plugins whose model type code is 1 are checked. Any other code errors with "Not
     * support!", which reaches onStreamLicenseError and offers a retry.
     */
    private Observable<Boolean> checkStreamLicense() {
        int modeType = CalveRelUtils.getModelTypeCode(getP2PActivity().getPluginName());
        if (modeType == 1) {
            // Chain: obtain the URL, cache it, then query the licence. The result is mapped to
            // true, or to an error after showing the matching message.
            return  loadStreamUrl()
                    .flatMap(this::cacheStreamUrl)
                    .flatMap(new Function<StreamLicensed, ObservableSource<Boolean>>() {
                        @Override
                        public ObservableSource<Boolean> apply(StreamLicensed cameraLicensedRes) throws Exception {
                            // When remote_live_enable is present it decides alone. Live but not
                            // allowed shows the power-on message and fails. Having a stream shows
                            // the 4G alert and succeeds. Anything else fails without showing
                            // showNoLicense.
                            if (cameraLicensedRes != null && cameraLicensedRes.getRemote_live_enable() != null) {
                                if (cameraLicensedRes.isLive() && !cameraLicensedRes.canLive()) {
                                    getP2PActivity().showClosedByPowerOn();
                                    return Observable.error(new Exception("No Stream Licensed"));
                                } else if (cameraLicensedRes.hasStream()) {
                                    showFourGAlert();
                                    return Observable.just(true);
                                } else {
                                    return Observable.error(new Exception("No Stream Licensed"));
                                }

                            }
                            // Without remote_live_enable, a getstream value of exactly "1" counts
                            // as licensed. A null response skips both branches and falls through
                            // to showNoLicense.
                            if (cameraLicensedRes != null && "1".equals(cameraLicensedRes.getGetstream())) {
                                showFourGAlert();
                                return Observable.just(true);
                            }
                            getP2PActivity().showNoLicense();
                            return Observable.error(new Exception("No Stream Licensed"));
                        }
                    });
        }
        return Observable.error(new Exception("Not support!"));
    }

    /**
     * Bridges the callback API into the emitter. StreamLicenseCallback emits one value and
     * completes, or emits one error.
     */
    private void fetchStreamLicensed(ObservableEmitter<StreamLicensed> emitter) throws Exception {
        new StreamLicenseQuery(getContext(), new StreamLicenseCallback(this, emitter)).fetchStreamLicense();
    }

    /**
     * The URL is only stored in the static cache, not passed to the licence query, so later
     * loadStreamUrl calls skip the network fetch.
     */
    private ObservableSource<StreamLicensed> cacheStreamUrl(String url) throws Exception {
        HisiCommands.activeSession = url;
        return loadStreamUrlAsLicense();
    }

    /**
     * Each subscription sends a fresh StreamLicenseQuery, so a retry queries the licence again.
     */
    private Observable<StreamLicensed> loadStreamUrlAsLicense() {
        return Observable.create(this::fetchStreamLicensed);
    }

    /**
     * Hook for subclasses. It runs before every licence check, including checks started from the
     * retry button.
     */
    public void onBeforeLicenseCheck() {}

    /**
     * Lets the player handle a back press first, then replaces this fragment with the connect
     * screen.
     */
    @Override
    public void dismissLoading() {
        LogUtils.e(LOG_TAG, "===> onPlayError");
        if (player != null) {
            player.onBackPressed();
        }
        popToDeviceList();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Always returns true, so the system back action is consumed here. If the player does not
        // handle it, the activity's onBackClicked does.
        if (player != null && player.onBackPressed()) {
            return true;
        }
        getP2PActivity().onBackClicked();
        return true;
    }

    @Override
    public void exitActivity() {
        if (player != null) {
            player.onBackPressed();
        }
    }

    @Override
    public void setKeepScreenOn(boolean fullScreen) {
        P2PMonitorActivity activity = getP2PActivity();
        // getActivity is null once the fragment is detached, so the screen mode is left unchanged
        // then.
        if (activity == null) {
            return;
        }
        CalveRelUtils.setFullScreen(activity, fullScreen);
    }

    @Override
    public void refreshOptionsMenu() {

    }

    @Override
    public boolean isActivityVisible() {
        return false;
    }

    @Override
    public String getResourceString(String key) {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(P2PSettingViewModel.class);
        // The controller type is fixed at creation from the activity's live-support flag. Only the
        // chosen controller receives the callbacks below.
        if (getP2PActivity().isLiveSupported()) {
            player = new LivePlayerPresenter(this);
        } else {
            player = new RtspPlayerController(this);
        }
        player.setRenderView(R.id.camera_preview, (w, h) -> {

        });

        // After the video is prepared, the device menu is loaded first and then the subclass hook
        // runs.
        player.setPlayerCallback(() -> {
            LogUtils.e(LOG_TAG, "onVideoPrepared ");
            loadMenu();
            onVideoPrepared();
        });
    }

    protected void loadMenu() {
        // A null menu counts as an error. Errors are only printed, so onMenuLoaded is not called
        // on failure. The query runs on the io scheduler and the result arrives on the main
        // thread.
        addDisposable(Observable.create((ObservableOnSubscribe<HisiMenu>) emitter -> new HisiMenuQuery(requireContext(), new ResultCallback<HisiMenu>() {
            @Override
            public void onResponse(HisiMenu result) {
                if (result != null) {
                    emitter.onNext(result);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Exception("menu is null"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                emitter.onError(new Exception(msg));
            }
        }).send()).compose(RxSchedulers.ioToMainTransformer()).subscribe(this::onMenuLoaded, Throwable::printStackTrace));
    }

    protected void onMenuLoaded(HisiMenu menu) {
    }

    public void onVideoPrepared() {

    }

    /**
     * Pauses the player first, then asks the P2P client to stop streaming asynchronously. If no
     * client exists, needReconnect keeps its previous value.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (player != null) {
            player.pausePlayback();
        }
        final P2PManager p2pClient = getP2PActivity().getP2pClient();
        if (null != p2pClient) {
            p2pClient.stopStreamAsync(this::updatePauseState);
        }
    }

    private void updatePauseState(Boolean pauseSuccess) throws Exception {
        // A successful stop means the link must be restarted on the next resume. A failed stop
        // leaves nothing to restart.
        needReconnect = pauseSuccess;
        LogUtils.e(LOG_TAG, " onPause" + String.format("===> av pause %stopData", pauseSuccess));
    }

    @Override
    public void onResume() {
        super.onResume();
        getP2PActivity().showTitle2(getP2PActivity().getDeviceName());
        showStatusMessage(R.string.dc_connecting2, R.color.color_999);
        // Set before any stream work starts, so onStreamLicensed accepts only results that arrive
        // while the fragment is resumed.
        resumed = true;
        if (player != null) {
            player.resumePlayback();
        }
        // On reconnect, the asynchronous P2P restart and the subclass's restartStream both start
        // here. reconnectAv handles the P2P outcome.
        if (needReconnect) {
            LogUtils.e(LOG_TAG, "===> needReconnect");
            final P2PManager p2pClient = getP2PActivity().getP2pClient();
            if (null != p2pClient) {
                p2pClient.startStreamAsync(reconnectListener);
            }
            restartStream();
        } else if (firstResume) {
            firstResume = false;
            checkLicenseAndStart();
        }
    }

    /**
     * Success with a player only updates the status text. A failure, or a missing player, returns
     * to the connect screen.
     */
    private void reconnectAv(Boolean success) throws Exception {
        LogUtils.e(LOG_TAG, "  " + String.format("===> av reconnectAV %s stopData ", success));
        if (success && player != null) {
            showPlayerAfterReconnect();
        } else {
            popToDeviceList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.stopPlayback();
        }
    }

    /**
     * Opens the upgrade screen for the current device, then finishes the monitor activity so it is
     * not left underneath.
     */
    private void startUpgrade(View view) {
        DBDevice dbDevice = getP2PActivity().getDevice();
        DeviceUpgradeActivity.start(getP2PActivity(), dbDevice.getDeviceId(), null);
        getP2PActivity().finish();
    }

    protected void showUpgradeDialog() {
        ActionDialog actionDialog = new ActionDialog(getP2PActivity());
        actionDialog.setTitle(getString(R.string.dc_unavailable));
        actionDialog.setMessage(getString(R.string.dc_upgradle_device_software));
        // The left button has no listener, so it only closes the dialog.
        actionDialog.setLeftButton(getString(R.string.dc_cogitate), null);
        actionDialog.setRightButton(getString(R.string.dc_upgrade_now), this::startUpgrade);
        actionDialog.show();
    }

    protected void showStatusMessage(@StringRes int resId, @ColorRes int color) {
        getP2PActivity().setSubtitle(getString(resId));
        // getResources().getColor(int) without a theme is the deprecated platform overload.
        getP2PActivity().setSubtitleColor(getResources().getColor(color));
    }

    /**
     * Each resubscription sends a new SnapshotRequest. A new RetryOnCustomError is made per call,
     * so its four-retry count is shared only by subscriptions to the returned Observable.
     */
    Observable<SnapshotResult> fetchSnapshotResult() {
        return Observable.create(this::fetchSnapshot)
                .retryWhen(new RetryOnCustomError());
    }

    private void fetchSnapshot(ObservableEmitter<SnapshotResult> emitter) throws Exception {
        new SnapshotRequest(getP2PActivity(), new SnapshotCallback(this, emitter)).send();
    }

    /**
     * Snapshot first, then the file list, emitted together as one pair. No scheduler or
     * subscription is applied here, so the caller chooses both.
     */
    public Observable<Pair<HisiFileBrowserResult, SnapshotResult>> loadSnapshotPair() {
        return fetchSnapshotResult()
                .flatMap(this::buildSnapshotPair);
    }

    private ObservableSource<Pair<HisiFileBrowserResult, SnapshotResult>> buildSnapshotPair(SnapshotResult result) throws Exception {
        return Observable.create(emitter -> fetchFileBrowserResult(result, emitter));
    }

    private void fetchFileBrowserResult(SnapshotResult mSnapshotResult, ObservableEmitter<Pair<HisiFileBrowserResult, SnapshotResult>> emitter) throws Exception {
        new FileListTask(getP2PActivity(), new FileBrowserCallback(this, emitter, mSnapshotResult)).requestFirst("3");
    }

    /**
     * Carries the snapshot result through the file-list request so both can be emitted as one
     * pair.
     */
    static class FileBrowserCallback implements ResultCallback<HisiFileBrowserResult> {
        final CellularP2PMonitorFragment fragment;
        final ObservableEmitter<Pair<HisiFileBrowserResult, SnapshotResult>> emitter;
        final SnapshotResult snapshotResult;

        FileBrowserCallback(CellularP2PMonitorFragment fragment, ObservableEmitter<Pair<HisiFileBrowserResult, SnapshotResult>> emitter, SnapshotResult snapshotResult) {
            this.fragment = fragment;
            this.emitter = emitter;
            this.snapshotResult = snapshotResult;
        }

        @Override
        public void onResponse(HisiFileBrowserResult response) {
            this.emitter.onNext(Pair.create(response, snapshotResult));
            this.emitter.onComplete();
        }

        @Override
        public void onFailure(int code, String msg) {
            // Every file-list failure becomes code 1 with the snapshot-failure text, dropping the
            // device's code and message. It is not retried, because the retry applies only to the
            // snapshot step.
            emitter.onError(new CustomException(1, fragment._mActivity.getString(R.string.dc_snapshot_fail)));
        }
    }

    /**
     * Retries up to four times, one second apart, while the error is a CustomException with code -6699.
     */
    public static class RetryOnCustomError implements Function<Observable<Throwable>, ObservableSource<?>> {
        /**
         * Counts matching errors over the whole life of this instance. It is never reset after a
         * success.
         */
        private int retryCount;
        private final int maxRetries = 4;

        @Override
        public ObservableSource<?> apply(Observable<Throwable> throwableObservable) {
            return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                @Override
                public ObservableSource<?> apply(Throwable throwable) {
                    // Locked on the instance so concurrent error streams that share it increment
                    // the count consistently.
                    synchronized (RetryOnCustomError.this) {
                        boolean ok = throwable instanceof CustomException && ((CustomException) throwable).getCode() == -6699;
                        if (ok) {
                            // Pre-increment: errors one to four each wait one second and
                            // resubscribe. The fifth matching error passes downstream. Any other
                            // error ends the chain at once.
                            if (++RetryOnCustomError.this.retryCount <= maxRetries) {
                                return Observable.timer(1000, TimeUnit.MILLISECONDS);
                            }
                        }
                        return Observable.error(throwable);
                    }
                }
            });
        }
    }

    /**
     * Called when no local port is mapped to 554 after licensing, and on every resume that needs a
     * reconnect.
     */
    protected abstract void restartStream();

    static class SnapshotCallback implements ResultCallback<SnapshotResult> {
        final CellularP2PMonitorFragment fragment;
        final ObservableEmitter<SnapshotResult> emitter;

        SnapshotCallback(CellularP2PMonitorFragment fragment, ObservableEmitter<SnapshotResult> emitter) {
            this.fragment = fragment;
            this.emitter = emitter;
        }

        @Override
        public void onResponse(SnapshotResult response) {
            this.emitter.onNext(response);
            this.emitter.onComplete();
        }

        @Override
        public void onFailure(int code, String msg) {
            // Keeps the device's failure code so a -6699 failure reaches RetryOnCustomError.
            emitter.onError(new CustomException(code, fragment._mActivity.getString(R.string.dc_snapshot_fail)));
        }
    }


    /**
     * The default does nothing, so without an override the retry listener is never attached and a
     * failed licence check shows nothing further.
     */
    protected void showErrorWithRetry(View.OnClickListener onClickListener) {}

    private void showFourGAlert() {
        if (alertShown) return;
        alertShown = true;
        showSnack(R.string.dc_4g_p2p_alert2);
    }

    protected void startPlayback(int port) {
        // Returns early once detached. onStreamStarted runs only when both the player and the P2P
        // client exist.
        if (getP2PActivity() == null) return;
        showStatusMessage(R.string.dc_snapshot_device_connected, R.color.color_999);
        final P2PManager p2pClient = getP2PActivity().getP2pClient();
        if (player != null && p2pClient != null) {
            player.playAtPort(p2pClient, port);
            onStreamStarted();
        }
    }

    protected abstract void onStreamStarted();

    /**
     * The Boolean is not inspected, since the chain emits only true. A result that arrives while
     * paused is dropped.
     */
    private void onStreamLicensed(Boolean licensed) throws Exception {
        if (!resumed) return;
        // Local port mapped to the device's RTSP port 554
        Map<Integer, Integer> mp = getP2PActivity() != null ? getP2PActivity().getP2pParams() : null;
        // For example, params {554: 40000} start playback on local port 40000. A missing map or
        // missing entry falls back to restartStream.
        Integer port = mp != null ? mp.get(554) : null;
        if (port != null) {
            startPlayback(port);
        } else {
            restartStream();
        }
    }

    private void checkLicenseAndStart() {
        onBeforeLicenseCheck();
        // Each retry adds another disposable for a new check. Earlier ones have already finished,
        // with an error.
        addDisposable(checkStreamLicense()
                .subscribe(this::onStreamLicensed, this::onStreamLicenseError));
    }

    private void onStreamLicenseError(Throwable throwable) throws Exception {
        showErrorWithRetry(this::onRetryClick);
    }

    private void onRetryClick(View v) {
        checkLicenseAndStart();
    }

    protected void showPlayerAfterReconnect() {
        showStatusMessage(R.string.dc_snapshot_device_connected, R.color.color_999);
    }

    private void popToDeviceList() {
        // Replaces this fragment with the connect fragment for the same device id.
        startWithPop(P2pConnectFragment.newInstance(getP2PActivity().getDevice().getDeviceId(), true));
    }

    protected P2PMonitorActivity getP2PActivity() {
        // Returns null when the fragment is detached. Most callers use the result without
        // checking.
        return (P2PMonitorActivity) getActivity();
    }

    static class StreamLicenseCallback implements ResultCallback<StreamLicensed> {
        final CellularP2PMonitorFragment fragment;
        final ObservableEmitter<StreamLicensed> emitter;

        @Override
        public void onResponse(StreamLicensed response) {
            emitter.onNext(response);
            emitter.onComplete();
        }

        StreamLicenseCallback(CellularP2PMonitorFragment fragment, ObservableEmitter<StreamLicensed> emitter) {
            this.fragment = fragment;
            this.emitter = emitter;
        }

        @Override
        public void onFailure(int code, String msg) {
            // The device's code and message are dropped. Any failure ends the licence chain with
            // the same generic message.
            emitter.onError(new Exception("getStreamLicensed fail"));
        }
    }

}
