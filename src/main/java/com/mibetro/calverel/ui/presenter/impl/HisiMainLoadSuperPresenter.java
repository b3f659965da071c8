/*
 * Runs the main live-preview screen of a Hisi dashcam as a chain of asynchronous device requests,
 * with the current step kept in `state`. The chain connects, loads device attributes, may reset
 * the config, checks 4G, queries the SD card, fetches the menu and then starts the RTSP player.
 * Each step retries after 400 ms up to a limit, then shows a retry panel whose click re-enters
 * that step. Every callback returns early when the activity is not resumed or `state` has moved
 * on, so replies from an earlier pass are dropped. onResume starts the chain, onPause resets
 * `state`, and once live view starts the queued popups are shown in one FlowDialog.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.Manifest;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.hisicardvapi.DeviceAttrQuery;
import com.mibetro.calverel.interactor.hisicardvapi.FileListTask;
import com.mibetro.calverel.interactor.hisicardvapi.FormatCardRequest;
import com.mibetro.calverel.interactor.hisicardvapi.HisiEdogPairInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.HisiMenuQuery;
import com.mibetro.calverel.interactor.hisicardvapi.ResetRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SdStateInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SnapshotRequest;
import com.mibetro.calverel.interactor.hisicardvapi.Status4gQuery;
import com.mibetro.calverel.interactor.hisicardvapi.WifiInfoQuery;
import com.mibetro.calverel.manager.CardvStateManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.manager.synchronizedPath.SyncHelper;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.SDSTATUS;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.model.hisi.HisiFileBrowserResult;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.model.hisi.HisiSDState;
import com.mibetro.calverel.model.hisi.HisiWifiInfo;
import com.mibetro.calverel.model.hisi.Status4g;
import com.mibetro.calverel.model.mstar.SnapshotResult;
import com.mibetro.calverel.ui.activity.DeviceAlbumActivity;
import com.mibetro.calverel.ui.activity.DeviceGalleryActivity;
import com.mibetro.calverel.ui.activity.DeviceSettingActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.calverel.ui.helper.CompressionSettingsHelper;
import com.mibetro.calverel.ui.presenter.LoadingListener;
import com.mibetro.calverel.ui.presenter.VersionedPresenter;
import com.mibetro.calverel.ui.view.FlowDialog;
import com.mibetro.calverel.ui.view.LargeActionDialog;
import com.mibetro.calverel.ui.view.SdStatusDialog;
import com.mibetro.calverel.ui.view.TipDialogContent;
import com.mibetro.calverel.ui.view.VideoPreviewContainer;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;

import io.reactivex.Observable;
import io.reactivex.Completable;
import io.reactivex.ObservableEmitter;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import callback.ResultCallback;

import event.StateChangedEvent;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Abstract base presenter; subclasses supply onStateReady. In onCreate the instance registers
 * itself as the click listener for the browser, short-record and video-quality-tip views, and
 * onClick tells them apart by view id.
 */
public abstract class HisiMainLoadSuperPresenter implements VersionedPresenter, View.OnClickListener {

    private static final String TAG = HisiMainLoadSuperPresenter.class.getSimpleName();

    /**
     * Set by onPause. No callback accepts this value, so any reply that arrives after a pause is
     * ignored until onResume starts a new pass.
     */
    public static final int STATE_NONE = -1;

    /**
     * Set while the SD state query runs. The loadSdState callbacks act only while `state` still
     * holds this value.
     */
    public static final int STATE_SD_CHECK = 0;

    /**
     * Set after three failed SD queries. The retry panel click calls loadSdState again.
     */
    public static final int STATE_SD_WAIT = 1;

    /**
     * Set while waitForConnection is trying to connect. Its numeric value 2 is also passed as the
     * starting retryCount when a retry panel is clicked.
     */
    public static final int STATE_CONNECT_RETRY = 2;

    /**
     * Set by refresh and after ten failed connection attempts. In both cases the retry panel is
     * shown and its click restarts waitForConnection.
     */
    public static final int STATE_CONNECTING = 3;

    /**
     * Set while DeviceAttrQuery runs. Only replies that arrive in this state are used.
     */
    public static final int STATE_ATTR_LOAD = 4;

    /**
     * Set after three failed attribute queries. The retry panel then re-runs loadDeviceAttr.
     */
    public static final int STATE_ATTR_WAIT = 5;

    /**
     * Set while ResetRequest runs in loadConfigWithRetry.
     */
    public static final int STATE_CONFIG_LOAD = 6;

    /**
     * Set after three failed config resets. The retry panel then re-runs loadConfigWithRetry.
     */
    public static final int STATE_CONFIG_WAIT = 7;

    /**
     * The only state in which updateState enables the controls and shows the video preview.
     */
    public static final int STATE_LIVE = 8;

    public static final int STATE_LIVE_READY = 9;

    /**
     * Current step of the load chain. Each async callback compares it with the state its own
     * request set, and a mismatch means a newer pass or a pause has taken over.
     */
    protected int state = STATE_NONE;

    protected MainActivity activity;
    protected StreamingVideoPlayer player;
    protected VideoPreviewContainer previewContainer;
    /**
     * Handler used for the 400 ms retry delays. onDestroy removes all of its pending callbacks.
     */
    protected Handler handler;

    protected CalveRel calveRel;

    //点击快录
    protected View shortRecordButton;
    private ImageView leftIcon;
    private ImageView centerIcon;
    private ImageView rightIcon;

    /**
     * True until the first menu is applied. checkAutoSync clears it on first entry, so auto sync
     * is considered at most once per presenter.
     */
    private boolean wheelPathChecked = true;

    /**
     * Set to true whenever startLiveView hands the stream URL to the player, on either menu
     * outcome.
     */
    public boolean liveStarted = false;

    /**
     * Holds the most recent large quality dialog. dismissQualityDialog and isQualityDialogShowing
     * act on this dialog.
     */
    private ActionDialog pictureQualityLargeDialog;

    private ActionDialog pictureQualityDialog;

    /**
     * Cleared after the device-lock tip is queued once, so it is not queued again in later passes
     * even if remind-not-again was never ticked.
     */
    private boolean lockTipPending = true;

    /**
     * Last attributes received from DeviceAttrQuery. getVersion reads the software version from
     * it, and openGuide passes it on.
     */
    private HisiDeviceAttr deviceAttr;
    /**
     * Last menu stored by applyMenu. It is read by checkAutoSync, showVideoEncodeTip and
     * openGuide.
     */
    HisiMenu menu;
    /**
     * Set by check4GStatus on a non-null reply. It feeds get4GVersion and is4GUpgradeAvailable.
     */
    private Status4g status4g;
    /**
     * Device record found or created in loadDeviceAttr and reloaded in syncWifiCredentials. The
     * guide tip passes it to openGuide.
     */
    private DBDeviceInfo deviceInfo;

    /**
     * Recreated on every SD reply in handleSdStatus, which discards steps from earlier passes.
     * showPopups then adds more steps and shows the queue once.
     */
    private FlowDialog popupQueue;
    /**
     * Set by the OTA popup's dismiss listener. The guide and video-encode flags below work the
     * same way, so each popup is queued on every pass until the user has dismissed it once.
     */
    private boolean otaTipShown;
    /**
     * Set when the attributes report guide mode 3 with a new-guide mode of 0. showGuideDialog
     * queues the guide tip only while this is true.
     */
    private boolean guideTipPending;
    private boolean guideTipShown;
    private final CompressionSettingsHelper videoEncodeHelper;
    private boolean videoEncodeTipShown;
    /**
     * True from takeSnapshot until a capture failure or the next resume. showLatestSnapshot opens
     * the image only while it is true.
     */
    private boolean snapshotting;
    protected View browserButton;
    /**
     * Last SD reply; it may be null when the query returned nothing.
     */
    HisiSDState sdState;
    /**
     * Configured once with the plugin name, device id and user id. syncNow starts a sync with
     * these arguments.
     */
    private final SyncHelper syncHelper;


    /**
     * new Handler() binds to the calling thread's Looper, so the constructor must run on a Looper
     * thread, normally the main thread, for retries to post there.
     */
    public HisiMainLoadSuperPresenter(MainActivity activity, StreamingVideoPlayer player, VideoPreviewContainer previewContainer, CalveRel calveRel) {
        this.activity = activity;
        this.player = player;
        this.previewContainer = previewContainer;
        this.handler = new Handler();
        this.calveRel = calveRel;
        this.videoEncodeHelper = new CompressionSettingsHelper(activity, calveRel.getPlugin(), activity.deviceId);
        this.syncHelper = new SyncHelper(activity)
                .setSyncArgsWithProgress(activity.getPluginName(), activity.deviceId, activity.getDevice().getUserId(), false);

    }

    /**
     * Only shows the connection retry panel. The load chain itself starts from onResume or from a
     * panel click.
     */
    @Override
    public void refresh() {
        updateState(STATE_CONNECTING, 0);
    }

    @Override
    public void onResumeView() {
        // Clears the capture flag and re-enables the controls on every resume, whether or not a
        // capture finished.
        snapshotting = false;
        showPlayerControls();
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public boolean isReady() {
        // Reports whether a capture is flagged as in progress. showLatestSnapshot uses it to
        // decide between opening the snapshot and just restoring the controls.
        return snapshotting;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getVersion() {
        // Null until attributes load. isOtaAvailable compares this value with the activity's
        // firmware version.
        return deviceAttr != null && deviceAttr.getSoftversion() != null ? deviceAttr.getSoftversion() : null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Short-record starts a snapshot through reset. Browser opens the album when the plugin
        // supports a timeline and the gallery otherwise, after a tip unless remind-not-again was
        // stored. The quality tip opens the small quality dialog.
        int i = v.getId();
        if (i == R.id.short_record) {
            reset();
        } else if (i == R.id.browser) {
            // The preference key ends with the device id, so the tip is remembered per device. The
            // checkbox callback stores whatever state the box was left in.
            if ((boolean) PreferenceUtils.getDefaultValue(activity, "com.mibetro.calverel.browser.tip" + activity.getDeviceIdOfDevice(), false)) {
                activity.startActivity(activity.createDeviceIntent(calveRel.supportTimeLine() ? DeviceAlbumActivity.class : DeviceGalleryActivity.class));
            } else {
                activity.dismissExitDialog();
                FlowDialog dialog = new FlowDialog(activity);
                TipDialogContent content = new TipDialogContent(activity);
                content.setMessage(activity.getString(R.string.dc_tip_enter_browser));
                content.setTip(false
                        , activity.getString(R.string.remind_not_again), checked -> {
                            PreferenceUtils.putDefaultValue(
                                    activity,
                                    "com.mibetro.calverel.browser.tip" + activity.getDeviceIdOfDevice()
                                    , checked);
                        });
                content.setLeftButton(activity.getString(R.string.cancel), null);
                content.setRightButton(activity.getString(R.string.confirm), v1 -> {
                    activity.startActivity(activity.createDeviceIntent(calveRel.supportTimeLine() ? DeviceAlbumActivity.class : DeviceGalleryActivity.class));
                });
                dialog.addStep(content);
                dialog.show();
            }
        } else if (i == R.id.video_quality_tip) {
            activity.dismissExitDialog();
            showPictureQualityTip();
        }
    }


    @Override
    public void reset() {
        // Asks for storage permission. When it is granted, onStoragePermitted hides the player
        // controls and calls takeSnapshot.
        requestStoragePermission();
    }

    /**
     * Disables controls, flags the capture and shows a loading message. Controls come back through
     * showPlayerControls on the failure path, from showLatestSnapshot when nothing is shown, or
     * from onResumeView.
     */
    public void takeSnapshot() {
        hideController();
        snapshotting = true;
        LogUtils.error(TAG,"Thread="+Thread.currentThread().getId()+":::MainActivity="+activity.hashCode()+":::mSnapshoting="+snapshotting);
        activity.showLoading(activity.getString(R.string.dc_home_capturing));
        new SnapshotRequest(activity, new ResultCallback<SnapshotResult>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                snapshotting = false;
                showPlayerControls();
                activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
            }

            @Override
            public void onResponse(SnapshotResult result) {
                // A success can lead to two showings: the newest file found by the list lookup,
                // and the back-camera path built from HisiCommands when the reply carries one.
                showLatestSnapshot();
                String snapshotPath = result.getBackCamPath();
                if (!TextUtils.isEmpty(snapshotPath)) {
                    activity.showSnapshot(HisiCommands.getSnapshotPathBuilder().append(snapshotPath).toString());
                }
            }
        }).send();
    }

    /**
     * Enables or disables short-record, browser and the title-bar more button together, then
     * reports the same flag to a LoadingListener fragment helper.
     */
    public void setControlsVisible(boolean show) {
        if (show) {
            setViewEnabled(shortRecordButton, true);
            setBrowserEnabled(true);
            if (activity != null) {
                activity.setTitleBarMoreEnabled(true);
            }
        } else {
            setViewEnabled(shortRecordButton, false);
            setBrowserEnabled(false);
            if (activity != null) {
                activity.setTitleBarMoreEnabled(false);
            }
        }
        setPanelVisible(show);
    }

    private void setPanelVisible(boolean show) {
        // The fragment helper is told only when it implements LoadingListener; any other helper is
        // skipped.
        if (activity.getFragmentHelper() instanceof LoadingListener) {
            ((LoadingListener) activity.getFragmentHelper()).onLoadingChanged(show);
        }
    }

    /**
     * retryCount is not read. Because controls are enabled only for STATE_LIVE, every other state
     * also disables them; for example, STATE_ATTR_WAIT binds the retry panel and greys out the
     * buttons.
     */
    public void updateState(int state, int retryCount) {
        LogUtils.error(TAG, "updateStateInfo:    " + state);
        this.state = state;
        // Values without a case here, such as STATE_NONE, only change the field and the controls.
        switch (state) {
            case STATE_SD_CHECK:
            case STATE_ATTR_LOAD:
            case STATE_CONFIG_LOAD:
            case STATE_CONNECT_RETRY:
                previewContainer.updateLoadingState();
                break;
            case STATE_LIVE:
                previewContainer.showPreview();
                break;
            case STATE_SD_WAIT:
                bindPreviewAction(STATE_SD_WAIT);
                break;
            case STATE_CONFIG_WAIT:
                bindPreviewAction(STATE_CONFIG_WAIT);
                break;
            case STATE_ATTR_WAIT:
                bindPreviewAction(STATE_ATTR_WAIT);
                break;
            case STATE_CONNECTING:
                bindPreviewAction(STATE_CONNECTING);
                break;
        }
        setControlsVisible(state == STATE_LIVE);
    }

    /**
     * The state passed in is captured by the listener, so a click re-runs the step that failed
     * even if `state` has changed since the panel was shown.
     */
    public void bindPreviewAction(int retry) {
        View.OnClickListener onClickListener = v -> onGuideAction(retry, v);
        previewContainer.showRetryStatus(onClickListener);
    }

    /**
     * Every branch restarts its step with retryCount set to STATE_CONNECT_RETRY (2). With the
     * limit of 3, loadSdState(2) makes one attempt, and a failure leads to loadSdState(3), which
     * shows the panel again. waitForConnection(2) allows eight attempts before its limit of 10.
     */
    private void onGuideAction(int retry, View v) {
        switch (retry) {
            case STATE_SD_WAIT:
                loadSdState(STATE_CONNECT_RETRY);
                break;
            case STATE_CONNECTING:
                waitForConnection(STATE_CONNECT_RETRY);
                break;
            case STATE_ATTR_WAIT:
                loadDeviceAttr(STATE_CONNECT_RETRY);
                break;
            case STATE_CONFIG_WAIT:
                loadConfigWithRetry(STATE_CONNECT_RETRY);
                break;
        }
    }

    public void bindBrowserClick() {
        if (browserButton != null) {
            browserButton.setOnClickListener(this);
        }
    }

    public void setBrowserEnabled(boolean enabled) {
        if (browserButton != null) {
            browserButton.setEnabled(enabled);
        }
    }

    /**
     * retryCount counts connection attempts, and the 10th failure hands over to the connection
     * retry panel. Starting from 0 in onResume, attempts 0 through 9 run, each failure waiting 400
     * ms before the next.
     */
    private void waitForConnection(int retryCount) {
        // Stops when the screen is not resumed; onResume starts the chain again.
        if (activity != null && activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (retryCount >= 10) {
            updateState(STATE_CONNECTING, 0);
        } else {
            updateState(STATE_CONNECT_RETRY, 0);
            // The callback gives a success flag and a code. A code of -3 opens the
            // connected-elsewhere dialog and ends the chain without another retry.
            CardvStateManager.getInstance(activity).startRecording((aBoolean, integer) -> {
                if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                // A reply after a pause or a state change is dropped, so only the current pass
                // continues.
                if (state != STATE_CONNECT_RETRY) {
                    return;
                }
                if (aBoolean) {
                    // On success, attribute loading and the Wi-Fi credential sync start at the
                    // same time and do not wait for each other.
                    loadDeviceAttr(0);
                    syncWifiCredentials();
                } else if (integer == -3) {
                    activity.showConnectedElsewhereDialog();
                } else {
                    handler.postDelayed(() -> {
                        retryConnect(retryCount);
                    }, 400);
                }
            });
        }
    }

    private void retryConnect(int retryCount) {
        waitForConnection(retryCount + 1);
    }

    /**
     * Up to three attempts starting at 0, each failure retried after 400 ms, then STATE_ATTR_WAIT
     * shows the retry panel.
     */
    public void loadDeviceAttr(int retryCount) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (retryCount >= 3) {
            updateState(STATE_ATTR_WAIT, 0);
        } else {
            updateState(STATE_ATTR_LOAD, 0);
            new DeviceAttrQuery(activity, new ResultCallback<HisiDeviceAttr>() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    if (state != STATE_ATTR_LOAD) {
                        return;
                    }
                    handler.postDelayed(() -> {
                        retry(retryCount);
                    }, 400);
                }

                @Override
                public void onResponse(HisiDeviceAttr r) {
                    if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    if (state != STATE_ATTR_LOAD) {
                        return;
                    }
                    // A null reply skips storing and the guide checks and goes straight to the 4G
                    // check.
                    if (r != null) {
                        deviceAttr = r;
                        // Reuses the stored record for this device id or creates one keyed by
                        // device key and id. It then merges the attributes into the record and
                        // saves it.
                        deviceInfo = DeviceDatabase.getInstance(activity).findDeviceInfo(activity.getDeviceIdOfDevice());
                        if (deviceInfo == null) {
                            deviceInfo = new DBDeviceInfo();
                            deviceInfo.setBssid(activity.getDeviceKey());
                            deviceInfo.setDeviceId(activity.getDeviceIdOfDevice());
                        }
                        CalveRelUtils.updateDeviceInfoFromAttr(deviceInfo, r);
                        DeviceDatabase.getInstance(activity).saveDeviceInfo(deviceInfo);
                        CalveRel cam;
                        int guideMode;
                        // The guide mode falls back to 1 when there is no CalveRel. Mode 1 with
                        // guidemode "1" resets the config, then loads the SD state and skips the
                        // 4G check. Mode 2 opens the guide and ends the chain here. Mode 3 only
                        // queues the guide tip for after live view starts.
                        if (activity != null && (cam = activity.getCalveRel()) != null) {
                            guideMode = cam.getGuideWorkMode();
                        } else {
                            guideMode = 1;
                        }
                        // equalsIgnoreCase returns false for null, so a missing guide mode value
                        // falls through to the 4G check.
                        if (guideMode == 1 && "1".equalsIgnoreCase(r.getGuidemode())) {
                            loadConfigWithRetry(0);
                            return;
                        }
                        if (guideMode == 2 && "1".equalsIgnoreCase(r.getGuidemode())) {
                            openGuide(deviceInfo);
                            return;
                        }
                        if (guideMode == 3 && r.getNewGuideMode() == 0) {
                            guideTipPending = true;
                        }
                    }
                    check4GStatus();
                }

                private void retry(int retryCount) {
                    loadDeviceAttr(retryCount + 1);
                }
            }).send();
        }
    }

    /**
     * Upgrade mode takes precedence and returns a fixed version string, and is4GUpgradeAvailable
     * compares that string with the activity's 4G version. Otherwise this returns the module's
     * reported version, or null before any status has loaded.
     */
    public String get4GVersion() {
        if (status4g != null && status4g.isUpgradeMode()) {
            return "0.0.1";
        }
        if (status4g != null && status4g.getVersion4Gmodule() != null) {
            return status4g.getVersion4Gmodule();
        }
        return null;
    }

    /**
     * Up to three attempts from 0, each failure retried after 400 ms, then STATE_SD_WAIT shows the
     * retry panel. The chain reaches this point from check4GStatus, from loadConfigWithRetry, or
     * from a panel click.
     */
    public void loadSdState(int retryCount) {
        if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (retryCount >= 3) {
            updateState(STATE_SD_WAIT, 0);
        } else {
            updateState(STATE_SD_CHECK, 0);
            SdStateInteractor sdStateInteractor = new SdStateInteractor(activity, new ResultCallback<HisiSDState>() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    if (state != STATE_SD_CHECK) {
                        return;
                    }
                    handler.postDelayed(() -> {
                        retry(retryCount);
                    }, 400);
                }

                @Override
                public void onResponse(HisiSDState result) {
                    if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    if (state != STATE_SD_CHECK) {
                        return;
                    }
                    sdState = result;
                    // A null reply passes null to handleSdStatus, which still converts it through
                    // toSdStatus before checking for an SD error.
                    handleSdStatus(sdState == null ? null : sdState.getSdstate());
                    // Live view starts whatever the SD status is; an SD problem only adds a popup
                    // step.
                    startLiveView();
                }

                private void retry(int retryCount) {
                    loadSdState(retryCount + 1);
                }
            });
            sdStateInteractor.requestSdState();
        }
    }

    /**
     * Builds a new popup queue for this pass. Two named plugins get only the SD error dialog.
     * Every other plugin can also get the device-lock tip, which is queued only if
     * remind-not-again was never stored and it has not been queued before.
     */
    private void handleSdStatus(String sdStateStr) {
        popupQueue = new FlowDialog(activity);
        SDSTATUS sd = CalveRelUtils.toSdStatus(sdStateStr);
        boolean hasSdError = activity.getCalveRel().isSDErrStatus(sd);
        if ("MAIHisiCalveRel".equals(activity.getPluginName())
                || "MAIHisiMirrorCalveRel".equals(activity.getPluginName())) {
            if (hasSdError) {
                popupQueue.addStep(new SdStatusDialog(activity, sd, new SdCardPresenter(activity)));
            }
        } else {
            boolean tip = (boolean) PreferenceUtils.getDefaultValue(activity, "com.mibetro.calverel.device.lock.tip" + activity.getDeviceIdOfDevice(), false);
            if (hasSdError) {
                popupQueue.addStep(new SdStatusDialog(activity, sd, new SdCardPresenter(activity)));
            }
            if (!tip && lockTipPending) {
                TipDialogContent lockTip = new TipDialogContent(activity);
                lockTip.setMessage(activity.getString(R.string.dc_tip_device_lock));
                lockTip.setTip(false, activity.getString(R.string.remind_not_again),
                        checked -> {
                            saveLockTip(checked);
                        });
                lockTip.setSingleButton(activity.getString(R.string.know), null);
                popupQueue.addStep(lockTip);
                lockTipPending = false;
            }
        }
    }

    private void saveLockTip(boolean checked) {
        PreferenceUtils.putDefaultValue(activity, "com.mibetro.calverel.device.lock.tip" + activity.getDeviceIdOfDevice(), checked);
    }

    /**
     * The menu reply decides only whether the menu is applied, cached and saved, and whether the
     * birthday is bound. Both outcomes switch to STATE_LIVE, load the same stream, call
     * onStateReady, notify observers and show popups.
     */
    public void startLiveView() {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        new HisiMenuQuery(activity, new ResultCallback<HisiMenu>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                updateState(STATE_LIVE, 0);
                if (player != null) {
                    // RTSP URL at the device IP on port 554; the success path below uses the same
                    // URL.
                    player.setMediaUrl("rtsp://" + HisiCommands.getDeviceIp() + ":554/livestream/12");
                    player.load();
                    liveStarted = true;
                }
                onStateReady();
                notifyStateChanged();
                showPopups();
                activity.updateStatusView();
            }

            @Override
            public void onResponse(HisiMenu r) {
                if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (r != null) {
                    // applyMenu stores the menu before checkAutoSync reads it, and the menu is
                    // then cached per device channel and merged into the saved device record.
                    applyMenu(r);
                    CalveRelUtils.cacheHisiMenus(activity, activity.getDeviceChannel(), r);
                    DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(activity).findDeviceInfo(activity.getDeviceIdOfDevice());
                    if (deviceInfo == null) {
                        deviceInfo = new DBDeviceInfo();
                        deviceInfo.setBssid(activity.getDeviceKey());
                        deviceInfo.setDeviceId(activity.getDeviceIdOfDevice());
                    }
                    CalveRelUtils.updateDeviceInfoFromMenu(deviceInfo, r);
                    DeviceDatabase.getInstance(activity).saveDeviceInfo(deviceInfo);
                }
                updateState(STATE_LIVE, 0);
                if (player != null) {
                    player.setMediaUrl("rtsp://" + HisiCommands.getDeviceIp() + ":554/livestream/12");
                    player.load();
                    liveStarted = true;
                }
                bindUserBirthday();
                onStateReady();
                notifyStateChanged();
                showPopups();
                activity.updateStatusView();
            }
        }).send();
    }

    /**
     * The menu must be stored first because checkAutoSync reads it to decide whether sync is on.
     */
    private void applyMenu(HisiMenu r) {
        menu = r;
        checkAutoSync();
    }

    /**
     * Runs once: starts wheel-path sync when auto sync is switched on.
     */
    private void checkAutoSync() {
        if (wheelPathChecked) {
            wheelPathChecked = false;
            // Auto sync is considered only when the wheel-path feature is enabled, the device
            // supports offline wheel paths and the stored upgrade flag is above 0.
            int upgradeFlag = (Integer) PreferenceUtils.getDefaultValue(activity, "com.mibetro.calverel.wheelPath.upgrade", 0);
            if (BaseApplication.fromContext(activity).isFeatureEnabled("wheel-path")
                    && activity.getCalveRel().supportOfflineWheelPath() && upgradeFlag > 0) {
                // A non-empty menu value wins, and only FLAG_ON turns sync on. An empty or missing
                // value falls back to the stored auto-synchronize preference, which defaults to
                // false.
                boolean autoSync = menu != null && !TextUtils.isEmpty(menu.getAutosync_enable())
                        ? CalveRelConstants.FLAG_ON.equals(menu.getAutosync_enable())
                        : (Boolean) PreferenceUtils.getDefaultValue(activity, "com.mibetro.calverel.auto_synchronize", Boolean.FALSE);
                if (autoSync) {
                    syncNow();
                }
            }
        }
    }

    /**
     * Runs WifiInfoQuery inside a Completable added to the activity's disposables. It only updates
     * a record that already exists, storing the SSID and key only when the reply carries a
     * non-null key.
     */
    private void syncWifiCredentials() {
        activity.addDisposable(Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                new WifiInfoQuery(activity, new ResultCallback<HisiWifiInfo>() {
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        emitter.onComplete();
                    }

                    @Override
                    public void onResponse(HisiWifiInfo r) {
                        if (r != null && r.getWifikey() != null) {
                            deviceInfo = DeviceDatabase.getInstance(activity).findDeviceInfo(activity.getDeviceIdOfDevice());
                            if (deviceInfo != null) {
                                deviceInfo.setSsid(r.getWifissid());
                                deviceInfo.setWifiPwd(r.getWifikey());
                                DeviceDatabase.getInstance(activity).saveDeviceInfo(deviceInfo);
                            }
                            emitter.onComplete();
                        }
                    }
                }).fetchWifiInfo();
            }
        }).subscribe());
    }

    /**
     * SD loading follows in every branch, including a 4G query failure, so the chain continues
     * whether or not the device supports 4G.
     */
    private void check4GStatus() {
        if (calveRel != null && calveRel.support4G()) {
            new Status4gQuery(activity, new ResultCallback<Status4g>() {
                @Override
                public void onFailure(int i, String s) {
                    loadSdState(0);
                }

                @Override
                public void onResponse(Status4g status4g) {
                    // The status is stored and handed to checkFourGOta only when both the reply
                    // and the activity are non-null.
                    if (status4g != null && activity != null) {
                        HisiMainLoadSuperPresenter.this.status4g = status4g;
                        activity.checkFourGOta(HisiMainLoadSuperPresenter.this.status4g);
                    }
                    loadSdState(0);
                }
            }).fetchStatus4g();
        } else {
            loadSdState(0);
        }
    }

    private void syncNow() {
        syncHelper.startSync();

    }

    /**
     * Stops the activity's observers first. The guide then receives the device, the attributes and
     * the current menu, which may still be null when this is reached from the attribute step.
     */
    public void openGuide(DBDeviceInfo dbDeviceInfo) {
        activity.notifyObserverStop();
        DeviceGuideActivity.launchWithHisi(activity, activity.getDevice(), deviceAttr, menu);
    }

    /**
     * Steps run in queue order: the SD and lock steps from handleSdStatus first, then the guide,
     * OTA and video-encode tips. The queue is shown only when at least one step was added.
     */
    private void showPopups() {
        if (popupQueue == null) {
            popupQueue = new FlowDialog(activity);
        }

        showGuideDialog();
        showOtaDialog();
        showVideoEncodeTip();

        if (popupQueue != null && !popupQueue.isQueueEmpty()) {
            // Any open exit dialog is closed before the popup queue is shown.
            activity.dismissExitDialog();
            popupQueue.show();
        }
    }

    /**
     * Skipped when the tip was already dismissed once, when the menu has no video-encode value, or
     * when the helper reports the tip suppressed. A null popup from the helper adds nothing, and
     * the popup's action calls restartLive.
     */
    private void showVideoEncodeTip() {
        if (videoEncodeTipShown) {
            return;
        }
        if (menu == null || menu.getVideoencode() == null) {
            return;
        }
        if (videoEncodeHelper.isCompressionTipSuppressed()) {
            return;
        }
        TipDialogContent tipContent = videoEncodeHelper.createCompressionPopup(menu.getVideoencode(), this::restartLive);
        if (tipContent != null) {
            tipContent.setOnDismissListener(dialog -> {
                videoEncodeTipShown = true;
            });
            if (popupQueue == null) {
                popupQueue = new FlowDialog(activity);
            }
            popupQueue.addStep(tipContent);
        }
    }

    /**
     * Adds to popupQueue without a null check; showPopups creates the queue before calling this
     * method.
     */
    private void showGuideDialog() {
        if (!guideTipShown && guideTipPending) {
            TipDialogContent guideTipContent = new TipDialogContent(activity);
            guideTipContent.setTitle(activity.getString(R.string.dc_guide_title));
            guideTipContent.setMessage(activity.getString(R.string.dc_guide_content));
            guideTipContent.setLeftButton(activity.getString(R.string.dc_guide_cancel), null);
            guideTipContent.setRightButton(activity.getString(R.string.dc_guide_start), v -> {
                openGuide(deviceInfo);
            });
            guideTipContent.setOnDismissListener(dialog -> {
                guideTipShown = true;
            });
            popupQueue.addStep(guideTipContent);
        }
    }

    private void showOtaDialog() {
        // Queued while a firmware or 4G upgrade is available and the tip has not been dismissed.
        // The action checks both conditions again at tap time and passes them to
        // startFirmwareUpgrade.
        if (!otaTipShown && (isOtaAvailable() || is4GUpgradeAvailable())) {
            if (popupQueue == null) {
                popupQueue = new FlowDialog(activity);
            }

            TipDialogContent otaTipContent = new TipDialogContent(activity);
            otaTipContent.setMessage(activity.getString(R.string.dc_home_have_new_ota));
            otaTipContent.setLeftButton(activity.getString(R.string.cancel), null);
            otaTipContent.setRightButton(activity.getString(R.string.dc_home_goto_push), v -> {
                activity.startFirmwareUpgrade(isOtaAvailable(), is4GUpgradeAvailable());
            });

            otaTipContent.setOnDismissListener(dialog -> {
                otaTipShown = true;
            });

            popupQueue.addStep(otaTipContent);

        }
    }

    private boolean isOtaAvailable() {
        return VersionUtils.isUpgradeAvailable(getVersion(), activity.getFirmwareVersion());
    }

    private boolean is4GUpgradeAvailable() {
        // Upgrade mode with a known 4G channel counts as available without any version comparison.
        if (status4g != null && status4g.isUpgradeMode() && status4g.getChannel4G() != null) {
            return true;
        }
        return VersionUtils.isUpgradeAvailable(get4GVersion(), activity.get4GVersion());
    }

    private void requestSilently() {
        new FormatCardRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onResponse(Boolean result) {

            }
        }).send();
    }

    public void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Counterpart of hideController. It also dismisses the activity's second loading indicator.
     */
    public void showPlayerControls() {
        if (player != null) {
            player.showController(true);
        }
        setViewEnabled(shortRecordButton, true);
        setBrowserEnabled(true);
        activity.setTitleBarMoreEnabled(true);
        activity.dismissLoading2();
    }

    /**
     * onStoragePermitted is the granted callback, and the second argument is null.
     */
    public void requestStoragePermission() {
        activity.requestPermissions(
                this::onStoragePermitted
                , null
                , Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void onStoragePermitted() {
        if (player != null) {
            player.showController(false);
        }
        takeSnapshot();
    }

    /**
     * Resets the device config through ResetRequest, in up to three attempts, then shows
     * STATE_CONFIG_WAIT. Success goes straight to the SD step and skips the 4G check.
     */
    public void loadConfigWithRetry(int retryCount) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (retryCount >= 3) {
            updateState(STATE_CONFIG_WAIT, 0);
        } else {
            updateState(STATE_CONFIG_LOAD, 0);
            new ResetRequest(activity, new ResultCallback<Boolean>() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    if (state != STATE_CONFIG_LOAD) {
                        return;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadConfigWithRetry(retryCount + 1);
                        }
                    }, 400);
                }

                @Override
                public void onResponse(Boolean result) {
                    if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    if (state != STATE_CONFIG_LOAD) {
                        return;
                    }
                    loadSdState(0);
                }
            }).send();
        }
    }

    /**
     * Repeats the menu handling of startLiveView's success path without touching `state` or the
     * player, and ignores failures. Since wheelPathChecked is already cleared after the first
     * menu, auto sync does not start again here.
     */
    public void refreshMenu() {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        new HisiMenuQuery(activity, new ResultCallback<HisiMenu>() {
            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onResponse(HisiMenu r) {
                if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (r != null) {
                    applyMenu(r);
                    CalveRelUtils.cacheHisiMenus(activity, activity.getDeviceChannel(), r);
                    // This local variable shadows the deviceInfo field, so the field keeps
                    // whatever value it held before.
                    DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(activity).findDeviceInfo(activity.getDeviceIdOfDevice());
                    if (deviceInfo == null) {
                        deviceInfo = new DBDeviceInfo();
                        deviceInfo.setBssid(activity.getDeviceKey());
                        deviceInfo.setDeviceId(activity.getDeviceIdOfDevice());
                    }
                    CalveRelUtils.updateDeviceInfoFromMenu(deviceInfo, r);
                    DeviceDatabase.getInstance(activity).saveDeviceInfo(deviceInfo);
                }
            }
        }).send();
    }

    public void setShortRecordListener(View.OnClickListener onClickListener) {
        if (shortRecordButton != null) {
            shortRecordButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * 画质提示
     */
    public void showPictureQualityTip() {
        // Each call creates a new small dialog and stores it in pictureQualityDialog.
        showQualityDialog(pictureQualityDialog = new ActionDialog(activity));
    }

    private void showQualityDialog(ActionDialog dialog) {
        dialog.setTitle(activity.getString(R.string.dc_picture_quality_description));
        dialog.setMessage(activity.getString(R.string.dc_picture_quality_description_detail));
        dialog.setSingleButton(activity.getString(R.string.know),
                v -> dismissDialog(dialog, v));
        dialog.show();
    }

    private static void dismissDialog(ActionDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 画质提示
     */
    public void showPictureQualityLarge() {
        // Large variant with a fixed width of 460 from getDialogWidth. This is the dialog that
        // dismissQualityDialog and isQualityDialogShowing refer to.
        showQualityDialog(pictureQualityLargeDialog = new LargeActionDialog(activity) {
            @Override
            public int getDialogWidth() {
                return 460;
            }
        });
    }

    public void dismissQualityDialog() {
        pictureQualityLargeDialog.dismiss();
    }


    public boolean isQualityDialogShowing() {
        return pictureQualityLargeDialog != null && pictureQualityLargeDialog.isShowing();
    }


    /**
     * Disables the same three controls that showPlayerControls enables and hides the player
     * controller.
     */
    public void hideController() {
        if (player != null) {
            player.showController(false);
        }
        setViewEnabled(shortRecordButton, false);
        setBrowserEnabled(false);
        activity.setTitleBarMoreEnabled(false);
    }

    /**
     * Requests the first file entry. Success requires a non-empty list whose first node is
     * non-null with a size above 0. That node is opened only while a capture is still flagged;
     * otherwise only the controls are restored.
     */
    public void showLatestSnapshot() {
        new FileListTask(activity, new ResultCallback<HisiFileBrowserResult>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                showPlayerControls();
                activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
            }

            @Override
            public void onResponse(HisiFileBrowserResult result) {
                if (result != null && result.getFileNodeList().size() > 0
                        && result.getFileNodeList().get(0) != null
                        && result.getFileNodeList().get(0).getFileSize() > 0) {
                    if (isReady()) {
                        String snapshotUrl = HisiCommands.getFileUrl(result.getFileNodeList().get(0));
                        activity.showSnapshot(snapshotUrl);
                    } else {
                        showPlayerControls();
                    }
                } else {
                    showPlayerControls();
                    activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
                }
            }
        }).requestFirst("3");
    }

    /**
     * Shows the preview, stops and reloads the player, and enables the controls as in live state
     * without changing `state`.
     */
    public void reloadPlayer() {
        previewContainer.showPreview();
        player.stop();
        player.reLoad();
        setControlsVisible(true);
    }

    /**
     * Parses the session key as JSON and skips when it is empty or its birthday field is missing
     * or 0. Calendar months are zero-based, so a timestamp in March gives month 3. Pairing runs on
     * the io scheduler, and any parse error is printed and ignored.
     */
    private void bindUserBirthday() {
        String token = BaseApplication.fromContext(activity).getSessionKey();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(token);
            long birthday = obj.optLong("birthday");
            if (birthday == 0) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(birthday);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            Observable.create(emitter -> {
                setBirthday(month, day, emitter);
            }).subscribeOn(Schedulers.io()).subscribe();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends month and day as decimal strings, for example 3 and 7 become "3" and "7". The outcome
     * is only logged.
     */
    private void setBirthday(int month, int day, ObservableEmitter<Object> emitter) throws Exception {
        new HisiEdogPairInteractor(activity, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                LogUtils.info("888", "===> : setUserInfo  bind birthday error " + msg);
            }

            @Override
            public void onResponse(Boolean result) {
                LogUtils.info("888", "===> : setUserInfo  bind birthday success ");
            }
        }).applyPair(String.valueOf(month), String.valueOf(day));
    }

    /**
     * Used as the video-encode popup's action. The menu refresh and the player reload run
     * independently, and the reload is posted on the activity's handler after 100 ms.
     */
    private void restartLive() {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        refreshMenu();
        activity.handler.postDelayed(this::reloadPlayer, 100);
    }

    /**
     * Called after the player is loaded on both menu outcomes, before the state-change
     * notification and the popups.
     */
    abstract void onStateReady();

    /**
     * Buttons start disabled until STATE_LIVE. The stream-media plugin hides the quality tip. One
     * named plugin returns before the title-bar settings action is set; for the rest, the action
     * opens device settings only when the device type is not a supported code.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        browserButton = activity.findViewById(R.id.browser);
        shortRecordButton = activity.findViewById(R.id.short_record);
        View videoQualityTip = activity.findViewById(R.id.video_quality_tip);
        if ("MAIStreamMediaCalveRel".equals(activity.getPluginName())) {
            videoQualityTip.setVisibility(View.GONE);
        } else {
            videoQualityTip.setVisibility(View.VISIBLE);
        }

        setBrowserEnabled(false);
        setViewEnabled(shortRecordButton, false);
        bindBrowserClick();
        setShortRecordListener(this);
        videoQualityTip.setOnClickListener(this);
        if ("Mai2200HisiDashCam".equals(activity.getPluginName())) {
            return;
        }
        if (!CalveRelUtils.isSupportedCode(activity.getDeviceType())) {
            activity.setTitleBarMoreAction(R.drawable.ic_home_more, v -> {
                activity.startActivity(activity.createDeviceIntent(DeviceSettingActivity.class));
            });
        }
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        VersionedPresenter.super.onStart(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Each resume starts a fresh pass from the first connection attempt.
        waitForConnection(0);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        /* 重置状态机 */
        state = STATE_NONE;
        // Only a queue that is showing is cleared. A queue that was never shown keeps its steps
        // until the next handleSdStatus replaces it.
        if (popupQueue != null && popupQueue.isShowing()) {
            boolean willShowOta = otaTipShown;
            boolean willShowGuide = guideTipShown;
            boolean willShowVideoEncode = videoEncodeTipShown;
            popupQueue.clearAndDismiss();
            // Dismissing fires the dismiss listeners; restore the flags so unseen popups can show again.
            otaTipShown = willShowOta;
            guideTipShown = willShowGuide;
            videoEncodeTipShown = willShowVideoEncode;
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Cancels any pending retries. Nulling activity makes the later callbacks that check for
        // null return early.
        handler.removeCallbacksAndMessages(null);
        activity = null;
    }

    /**
     * Posts TRUE to the StateChangedEvent singleton. startLiveView calls this on both menu
     * outcomes.
     */
    static void notifyStateChanged() {
        postNotifyFlag();
    }

    private static void postNotifyFlag() {
        StateChangedEvent.getInstance().postValue(Boolean.TRUE);
    }
}
