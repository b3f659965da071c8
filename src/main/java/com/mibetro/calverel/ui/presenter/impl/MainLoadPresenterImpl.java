/*
 * Drives the live-preview screen for a connected dash camera: on each resume it runs a chain of
 * device requests (connect, a toggle for MAICalveRel only, timestamp, menu settings, an optional
 * tips dialog, stream URL, record status, an optional mode switch) and on success ends in the
 * preview state. Each retried step takes an attempt number. It returns early unless the activity
 * is resumed, and it turns attempt 3 into that step's failure state. Otherwise it sets the loading
 * state and sends a request whose callback class either posts a delayed retry or calls the next
 * step. The shared state field lets those callbacks discard stale replies, and onPause resets it
 * to idle. The same presenter wires the operation buttons, takes snapshots with a ten-second
 * timeout and reacts to camera events received as local broadcasts.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.interactor.cardvapi.GetMenuSettingsInteractor;
import com.mibetro.calverel.interactor.cardvapi.RecordStatusRequest;
import com.mibetro.calverel.interactor.cardvapi.RtspAvRequest;
import com.mibetro.calverel.interactor.cardvapi.SetOptionWRequest;
import com.mibetro.calverel.interactor.cardvapi.SnapshotRequest;
import com.mibetro.calverel.interactor.cardvapi.StringEqualsCommandInteractor;
import com.mibetro.calverel.interactor.cardvapi.TimestampInteractor;
import com.mibetro.calverel.interactor.cardvapi.ToggleInteractor;
import com.mibetro.calverel.manager.ConnectionManager;
import com.mibetro.calverel.model.CarDVRecordStatus;
import com.mibetro.calverel.model.CarDVTimestamp;
import com.mibetro.calverel.model.MediaSourcesNode;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.SDSTATUS;
import com.mibetro.calverel.model.mstar.SnapshotResult;
import com.mibetro.calverel.ui.activity.BrowserActivity;
import com.mibetro.calverel.ui.activity.DeviceGalleryActivity;
import com.mibetro.calverel.ui.activity.DeviceSettingActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.helper.CameraSniffer;
import com.mibetro.calverel.ui.helper.DeviceEventParser;
import com.mibetro.calverel.ui.presenter.VersionedPresenter;
import com.mibetro.calverel.ui.view.FlowDialog;
import com.mibetro.calverel.ui.view.SdStatusDialog;
import com.mibetro.calverel.ui.view.ShortRecordPanel;
import com.mibetro.calverel.ui.view.TipDialogContent;
import com.mibetro.calverel.ui.view.VideoPreviewContainer;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;

import callback.ResultCallback;

import java.util.ArrayList;

import functions.ThrowingRunnable;

/**
 * Acts as the lifecycle presenter and as the click listener for the four operation buttons bound
 * in onCreate; the view fields are null until onCreate has run.
 */
public class MainLoadPresenterImpl implements VersionedPresenter, View.OnClickListener {
    // Loading states; each loading step is followed by its failure state
    public static final int STATE_IDLE = -1;
    public static final int STATE_CONNECTING = 0;
    public static final int STATE_CONNECT_FAILED = 1;
    public static final int STATE_SETTINGS_LOADING = 2;
    public static final int STATE_SETTINGS_FAILED = 3;
    public static final int STATE_STREAM_LOADING = 4;
    public static final int STATE_STREAM_FAILED = 5;
    public static final int STATE_RECORD_STATUS_LOADING = 6;
    public static final int STATE_RECORD_STATUS_FAILED = 7;
    public static final int STATE_MODE_SWITCHING = 8;
    public static final int STATE_MODE_SWITCH_FAILED = 9;
    public static final int STATE_PREVIEW = 10;
    public static final int STATE_RESERVED = 11;
    /**
     * Message codes handled by PresenterHandler; MSG_MODE_CHANGED and MSG_MODE_UNSUPPORTED both
     * lead to the same mode-switch-failed state.
     */
    private static final int MSG_MODE_CHANGED = 1;
    private static final int MSG_MODE_UNSUPPORTED = 2;
    private static final int MSG_SNAPSHOT_TIMEOUT = 3;
    private static final String TAG = MainLoadPresenterImpl.class.getSimpleName();
    /**
     * Static, so these values are shared by every instance. currentMode holds the mode last set by
     * startPreview or onModeChanged. deviceMode holds the raw device mode, which is used to ignore
     * repeated events. mediaUrl is written by StreamUrlCallback.
     */
    public static String currentMode = "";
    public static String deviceMode = "";
    public static String mediaUrl = "";
    /**
     * Kept so that onPause can dismiss the tips dialog if it is still showing.
     */
    private FlowDialog tipDialog;
    /**
     * Current STATE_* value, starting at STATE_IDLE; each callback compares it with the loading
     * state it belongs to and drops the reply when they no longer match.
     */
    int state = -1;
    /**
     * True from takeSnapshot until a failure, the timeout or onResumeView; isReady reports it so
     * that sniffer snapshot paths are shown only while a snapshot is pending.
     */
    private boolean snapshotting = false;
    /**
     * Runs the delayed retries, the snapshot timeout and sniffer processing on the thread whose
     * looper it was created with.
     */
    final Handler handler;
    final MainActivity activity;
    final StreamingVideoPlayer player;
    private final VideoPreviewContainer previewContainer;
    private ShortRecordPanel shortRecordPanel;
    public View operateArea;
    private View shortRecordView;
    private ImageView shortRecordIcon;
    private TextView shortRecordInfo;
    private View browserView;
    private TextView browserText;
    private View settingView;
    private View otaView;
    /**
     * Registered in onResume and unregistered in onPause, so camera events are received only in
     * between; the payload comes from the data extra.
     */
    private final BroadcastReceiver snifferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.maidr.v1.camera.sniffer")) {
                onSnifferData(intent.getStringExtra("data"));
            }
        }
    };
    /**
     * Set by SettingsCallback when settings load; getVersion reads it, and that result feeds the
     * OTA button check.
     */
    MenuSettings menuSettings;
    /**
     * 本车时间
     */
    CarDVTimestamp deviceTimestamp;

    public MainLoadPresenterImpl(MainActivity activity, final StreamingVideoPlayer streamingVideoPlayer, VideoPreviewContainer videoPreviewContainer) {
        this.activity = activity;
        player = streamingVideoPlayer;
        previewContainer = videoPreviewContainer;
        handler = new PresenterHandler();
    }

    /**
     * Stops the short-record panel only when a recording is active; every retry button calls this
     * first, so a retry starts with no recording running.
     */
    public void cancelShortRecord() {
        if (isSupported()) {
            shortRecordPanel.stopAndReset();
        }
    }

    /**
     * Hides the player controller and disables every operation button while a snapshot runs;
     * restoreOperations undoes this.
     */
    public void onSnapshotStart() {
        if (player != null) {
            player.showController(false);
        }
        shortRecordView.setEnabled(false);
        shortRecordInfo.setText(R.string.dc_home_snapshoting);
        browserView.setEnabled(false);
        settingView.setEnabled(false);
        otaView.setEnabled(false);
    }

    /**
     * 错误的回调会尝试进行重试, 回调是会检查状态 确定有效性
     */
    final void switchToVideoMode(CarDVRecordStatus status, int attempt) {
        // Uses the same guard as the other load steps: nothing happens unless the activity is
        // resumed, and attempt 3 (after tries 0, 1 and 2) shows STATE_MODE_SWITCH_FAILED (9)
        // instead of sending another request.
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (attempt >= 3) {
            updateStateInfo(9, 0);
            return;
        }
        // Sets STATE_MODE_SWITCHING (8) before the request, because RecordModeCallback accepts the
        // reply only in that state; the status object is carried along for startPreview.
        updateStateInfo(8, 0);
        new StringEqualsCommandInteractor(activity, new RecordModeCallback(this, status, attempt)).request();
    }

    /**
     * First step of the load chain. It is entered from startLoad with attempt 0 or from the retry
     * button with attempt 2. State 1 is STATE_CONNECT_FAILED and state 0 is STATE_CONNECTING.
     */
    final void connect(int attempt) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (attempt >= 3) {
            updateStateInfo(1, 0);
            return;
        }
        updateStateInfo(0, 0);
        // The lambda captures the attempt number, so onConnectResult can schedule attempt + 1 when
        // the connection fails.
        ConnectionManager.getInstance(activity).connectTimed((aBoolean, integer) -> onConnectResult(attempt, aBoolean, integer), false);
    }

    /**
     * Reached from the tips dialog, from SettingsCallback and from the retry button; states 5 and
     * 4 are STATE_STREAM_FAILED and STATE_STREAM_LOADING.
     */
    public void loadStreamUrl(int attempt) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (attempt >= 3) {
            updateStateInfo(5, 0);
            return;
        }
        updateStateInfo(4, 0);
        // The host is read now and stored in the callback, which builds the stream URL from it.
        String host = ApiUrls.getDeviceHost(activity);
        new RtspAvRequest(activity, new StreamUrlCallback(this, host, attempt)).sendRequest();
    }

    /**
     * Reached from loadTimestamp with attempt 0; states 3 and 2 are STATE_SETTINGS_FAILED and
     * STATE_SETTINGS_LOADING.
     */
    final void loadSettings(int attempt) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (attempt >= 3) {
            updateStateInfo(3, 0);
            return;
        }
        updateStateInfo(2, 0);
        new GetMenuSettingsInteractor(activity, new SettingsCallback(this, attempt)).request();
    }

    /**
     * Last request before the preview; states 7 and 6 are STATE_RECORD_STATUS_FAILED and
     * STATE_RECORD_STATUS_LOADING. Both record-status failures and mode-switch failures retry from
     * here.
     */
    final void loadRecordStatus(int attempt) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (attempt >= 3) {
            updateStateInfo(7, 0);
            return;
        }
        updateStateInfo(6, 0);
        new RecordStatusRequest(activity, new RecordStatusCallback(this, attempt)).request();
    }

    /**
     * Not a retried step: it has no lifecycle or state guard, and both a reply and an error move
     * on to loadSettings(0). A null timestamp leaves any earlier deviceTimestamp in place, and
     * SettingsCallback saves that value.
     */
    public void loadTimestamp() {
        new TimestampInteractor(activity, new ResultCallback<CarDVTimestamp>() {
            @Override
            public void onResponse(CarDVTimestamp timestamp) {
                if (null != timestamp) {
                    deviceTimestamp = timestamp;
                }
                loadSettings(0);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                loadSettings(0);
            }
        }).request();
    }

    private void startSniffer() {
        // Not Thread.start() on the shared sniffer, which has no run() of its own and would throw
        // IllegalThreadStateException on the second preview; startReceiving() starts its
        // receiver once.
        CameraSniffer.getInstance(activity).startReceiving();
    }

    /**
     * Ignores results that arrive after a pause or after another step has changed the state. On
     * success, MAICalveRel devices go through prepareDevice first; all other types go straight to
     * loadTimestamp.
     */
    private void onConnectResult(int attempt, Boolean aBoolean, Integer integer) throws Exception {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (state != STATE_CONNECTING) {
            return;
        }
        if (aBoolean) {
            if ("MAICalveRel".equals(activity.getDeviceType())) {
                prepareDevice();
            } else {
                loadTimestamp();
            }
        } else {
            // An error code of -3 ends the chain with the connected-elsewhere dialog and no retry;
            // any other failure retries after 400 ms.
            if (integer == -3) {
                activity.showConnectedElsewhereDialog();
                return;
            }
            // 重试
            handler.postDelayed(new ConnectRetryTask(this, attempt), 400);
        }
    }

    /**
     * Sends the toggle request and continues to loadTimestamp whether it succeeds or fails, so its
     * result never stops loading.
     */
    private void prepareDevice() {
        new ToggleInteractor(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                loadTimestamp();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                loadTimestamp();
            }
        }).request();
    }

    /**
     * Both callers set STATE_PREVIEW before calling this. An unsupported mode then posts
     * MSG_MODE_UNSUPPORTED, which later replaces the preview state with STATE_MODE_SWITCH_FAILED.
     * Only the exact string Videomode also updates deviceMode.
     */
    public void startPreview(CarDVRecordStatus status) {
        currentMode = status.getMode();
        if (currentMode.equals("Videomode")) {
            deviceMode = "VIDEO";
        }
        if (!isSupportedMode(currentMode)) {
            handler.sendEmptyMessage(MSG_MODE_UNSUPPORTED);
        } else {
            if (player != null) {
                player.load();
            }
            activity.updateStatusView();
        }
    }

    /**
     * Writes FALSE through SetOptionWRequest, then runs the given action on either outcome, so the
     * load chain continues even if the write fails; any exception from the action is printed and
     * swallowed.
     */
    final void clearFirstRunFlag(ThrowingRunnable action) {
        new SetOptionWRequest(activity.getApplicationContext(), new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                try {
                    action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                try {
                    action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).sendRequest("FALSE");
    }

    /**
     * Shows the retry control for a failure state. The button restarts the failed step at attempt
     * 2, so it sends exactly one request; if that request fails too, the retry it posts uses
     * attempt 3 and the failure state appears again. Any other target makes the button do nothing
     * beyond cancelling a short recording.
     */
    public void setRetryAction(int target) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainLoadPresenterImpl.this.cancelShortRecord();
                switch (target) {
                    case STATE_CONNECT_FAILED:
                        MainLoadPresenterImpl.this.connect(2);
                        break;
                    case STATE_SETTINGS_FAILED:
                        MainLoadPresenterImpl.this.loadSettings(2);
                        break;
                    case STATE_STREAM_FAILED:
                        MainLoadPresenterImpl.this.loadStreamUrl(2);
                        break;
                    case STATE_RECORD_STATUS_FAILED:
                    // A mode-switch failure restarts at the record status request, so a fresh
                    // status decides again whether a switch is needed.
                    case STATE_MODE_SWITCH_FAILED:
                        MainLoadPresenterImpl.this.loadRecordStatus(2);
                        break;
                }
            }
        };
        previewContainer.showRetryStatus(listener);
    }

    /**
     * 锁卡提醒
     */
    final void showDeviceTips(String faultyFlag) {
        // Reads the per-device flag saved by the lock tip's checkbox; false, the default, means
        // the tip is still shown.
        final boolean showLockTip = (Boolean)
                PreferenceUtils.getDefaultValue(activity, "com.mibetro.calverel.device.lock.tip" + activity.deviceId, false);
        tipDialog = new FlowDialog(activity);
        SDSTATUS cardStatus = CalveRelUtils.parseSdStatus(faultyFlag);
        // The SD card step is added only when the parsed status is neither OK nor UNKNOW.
        if (!SDSTATUS.OK.equals(cardStatus) && !SDSTATUS.UNKNOW.equals(cardStatus)) {
            tipDialog.addStep(new SdStatusDialog(activity, cardStatus, new CardStatusPresenterImpl(activity)).withTag("8"));
        }
        if (!showLockTip) {
            TipDialogContent lockTip = new TipDialogContent(activity);
            lockTip.setMessage(activity.getString(R.string.dc_tip_device_lock));
            lockTip.setTip(showLockTip, activity.getString(R.string.remind_not_again), new TipDialogContent.CheckChangedListener() {
                @Override
                public void onCheckChanged(boolean check) {
                    PreferenceUtils.putDefaultValue(activity, "com.mibetro.calverel.device.lock.tip" + activity.deviceId, check);
                }
            });
            lockTip.setSingleButton(activity.getString(R.string.know), null);
            tipDialog.addStep(lockTip);
        }
        // When any step is queued, loading waits until the dialog is dismissed; when none is, the
        // chain moves straight on to the stream URL.
        if (!tipDialog.isQueueEmpty()) {
            activity.dismissLoading2();
            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Closing the dialog after the screen has left the resumed state does not
                    // start a stream request.
                    if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    loadStreamUrl(0);
                }
            });
            tipDialog.show();
        } else {
            loadStreamUrl(0);
        }
    }

    /**
     * Completion comes from the sniffer, not from this request. A true first value only means the
     * command was accepted; onSnifferData then shows the picture and cancels the timeout. A false
     * value, an error, or 10 seconds (1000 * 10 ms) without a snapshot path each restore the
     * buttons and show the failure message.
     */
    public void takeSnapshot() {
        onSnapshotStart();
        snapshotting = true;
        LogUtils.d(TAG, "Thread=" + Thread.currentThread().getId() + ":::MainActivity=" + activity.hashCode() + ":::mSnapshoting=" + snapshotting);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_SNAPSHOT_TIMEOUT), 1000 * 10);
        new SnapshotRequest(activity, new ResultCallback<Pair<Boolean, SnapshotResult>>() {
            @Override
            public void onResponse(Pair<Boolean, SnapshotResult> booleanStringPair) {
                if (!booleanStringPair.first) {
                    // 截屏失败
                    snapshotting = false;
                    handler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                    restoreOperations();
                    activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                snapshotting = false;
                handler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                restoreOperations();
                activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
            }
        }).execute();
    }

    /**
     * 处理状态变化 只针对录像可用的模式, 引发的其他模式首次变动
     */
    public void onModeChanged(CarDVRecordStatus status) {
        // Acts only when the reported mode is non-null and differs from deviceMode, so repeated
        // events with the same mode do nothing. CAMERA must match exactly, while BURST, TIMELAPSE
        // and VIDEO ignore case. Any other mode stops the player and sends message 1
        // (MSG_MODE_CHANGED), which shows the mode-switch-failed retry.
        if (status.getMode() != null && !status.getMode().equals(deviceMode)) {
            if (status.getMode().equals("CAMERA")
                    || status.getMode().equalsIgnoreCase("BURST")
                    || status.getMode().equalsIgnoreCase("TIMELAPSE")
                    || status.getMode().equalsIgnoreCase("VIDEO")) {
                currentMode = "Videomode";
                LogUtils.i("RESET", "=MODE Changed " + status.getMode());
            } else {
                currentMode = "NotVideomode";
                player.stop();
                handler.sendEmptyMessage(1);
            }
            deviceMode = status.getMode();

        }
    }

    /**
     * The OTA button is enabled only when isOtaAvailable passes the version check; the capture
     * caption is hidden along with the disabled buttons.
     */
    public void setOperationsEnabled(boolean enabled) {
        if (enabled) {
            shortRecordView.setEnabled(true);
            shortRecordInfo.setVisibility(View.VISIBLE);
            browserView.setEnabled(true);
            settingView.setEnabled(true);
            otaView.setEnabled(isOtaAvailable());
        } else {
            shortRecordView.setEnabled(false);
            shortRecordInfo.setVisibility(View.INVISIBLE);
            browserView.setEnabled(false);
            settingView.setEnabled(false);
            otaView.setEnabled(false);
        }
    }

    /**
     * 系统变更状态后通知UI做出调整
     */
    public void updateStateInfo(int status, int extra) {
        // The loading chain changes state through this method. Each *_LOADING state shows the
        // loading view, each *_FAILED state shows a retry, and STATE_PREVIEW starts the sniffer
        // and the preview. The extra argument is not used.
        LogUtils.d(TAG, "updateStateInfo:    " + status);
        state = status;
        switch (status) {
            case STATE_CONNECTING:
                previewContainer.startLoading();
                break;
            case STATE_CONNECT_FAILED:
                setRetryAction(STATE_CONNECT_FAILED);
                break;
            case STATE_SETTINGS_LOADING:
                previewContainer.startLoading();
                break;
            case STATE_SETTINGS_FAILED:
                setRetryAction(STATE_SETTINGS_FAILED);
                break;
            case STATE_STREAM_LOADING:
                previewContainer.startLoading();
                break;
            case STATE_STREAM_FAILED:
                setRetryAction(STATE_STREAM_FAILED);
                break;
            case STATE_RECORD_STATUS_LOADING:
                previewContainer.startLoading();
                break;
            case STATE_RECORD_STATUS_FAILED:
                setRetryAction(STATE_RECORD_STATUS_FAILED);
                break;
            case STATE_MODE_SWITCHING:
                previewContainer.startLoading();
                break;
            case STATE_MODE_SWITCH_FAILED:
                setRetryAction(STATE_MODE_SWITCH_FAILED);
                break;
            case STATE_PREVIEW:
                startSniffer();
                previewContainer.showPreview();
                break;
        }
        // Buttons are usable only in STATE_PREVIEW, so every other state, including STATE_IDLE,
        // disables them.
        setOperationsEnabled(state == STATE_PREVIEW);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        // Binds the views and starts with every operation disabled; it must run before any method
        // that touches the view fields.
        shortRecordPanel = ((ShortRecordPanel) activity.findViewById(R.id.short_record_panel));
        operateArea = activity.findViewById(R.id.operate_area);
        shortRecordView = activity.findViewById(R.id.short_record);
        shortRecordIcon = (ImageView) activity.findViewById(R.id.short_record_icon);
        shortRecordInfo = (TextView) activity.findViewById(R.id.short_record_info);
        browserView = activity.findViewById(R.id.browser);
        browserText = (TextView) activity.findViewById(R.id.browser_text_view);
        settingView = activity.findViewById(R.id.setting);
        otaView = activity.findViewById(R.id.ota);
        shortRecordPanel.attach(activity, this);
        shortRecordView.setEnabled(false);
        shortRecordInfo.setVisibility(View.INVISIBLE);
        browserView.setEnabled(false);
        settingView.setEnabled(false);
        otaView.setEnabled(false);

        // MJCalveRel uses short recording and a video list; other types use snapshot and gallery.
        // restoreOperations, onClick and captureWithPermission branch the same way.
        if ("MJCalveRel".equals(activity.getDeviceType())) {
            browserText.setText(R.string.dc_home_video_list);
            shortRecordIcon.setImageResource(R.drawable.dc_ic_short_rec);
            shortRecordInfo.setText(R.string.dc_home_short_rec);
        } else {
            browserText.setText(R.string.gallery);
            shortRecordIcon.setImageResource(R.drawable.dc_ic_snapshot);
            shortRecordInfo.setText(R.string.dc_home_snapshot);
        }

        shortRecordView.setOnClickListener(MainLoadPresenterImpl.this);
        browserView.setOnClickListener(MainLoadPresenterImpl.this);
        settingView.setOnClickListener(MainLoadPresenterImpl.this);
        otaView.setOnClickListener(MainLoadPresenterImpl.this);
    }

    @Override
    public void onResumeView() {
        snapshotting = false;
        restoreOperations();
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        if (isSupported()) {
            shortRecordPanel.onResume();
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        if (isSupported()) {
            shortRecordPanel.pauseRecording();
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        // Setting STATE_IDLE makes every pending callback's state check fail, so replies for the
        // paused load are dropped. Delayed retries still run but return early, because the
        // activity is no longer resumed.
        state = STATE_IDLE;
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(snifferReceiver);
        Dialog dialog = tipDialog;
        if (dialog != null && dialog.isShowing()) {
            tipDialog.clearAndDismiss();
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // Each resume restarts the full chain from connect(0).
        startLoad();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.maidr.v1.camera.sniffer");
        LocalBroadcastManager.getInstance(activity).registerReceiver(snifferReceiver, filter);
    }

    public void startLoad() {
        connect(0);
    }

    @Override
    public void refresh() {
        // Puts the screen into the connection-failed state, which shows the retry button instead
        // of reloading.
        updateStateInfo(STATE_CONNECT_FAILED, 0);
    }

    @Override
    public String getVersion() {
        // Returns null until settings have loaded or when they carry no firmware version.
        return (menuSettings == null || menuSettings.getFWversion() == null) ? null : menuSettings.getFWversion();
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public boolean isReady() {
        // Tells onSnifferData whether a snapshot is pending, so it ignores snapshot paths that
        // arrive when none is.
        LogUtils.d(TAG, "Thread=" + Thread.currentThread().getId() + ":::MainActivity=" + activity.hashCode() + ":::mSnapshoting=" + snapshotting);
        return snapshotting;
    }

    @Override
    public boolean onBackPressed() {
        return shortRecordPanel.handleBackPress();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        try {
            CameraSniffer.getInstance(activity).stop();
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean isSupported() {
        // True only while the short-record panel exists and is recording; the lifecycle hooks and
        // cancelShortRecord use this check before touching the panel.
        return shortRecordPanel != null && shortRecordPanel.isRecordingActive();
    }

    private boolean isOtaAvailable() {
        // getVersion may still be null here if settings have not loaded.
        return VersionUtils.checkVersion(getVersion(), activity.getFirmwareVersion());
    }

    @Override
    public void onClick(View v) {
        // The capture button goes through reset, and from there through the storage permission
        // check.
        if (v.getId() == R.id.short_record) {
            reset();
        } else if (v.getId() == R.id.browser) {
            if ("MJCalveRel".equals(activity.getDeviceType())) {
                ArrayList<MediaSourcesNode> mediaSources = new ArrayList<>();
                // The MJCalveRel browser lists two sources: normal and event videos.
                mediaSources.add(new MediaSourcesNode(activity.getString(R.string.dc_normal_video), true, "Normal").setmCameraId(0));
                mediaSources.add(new MediaSourcesNode(activity.getString(R.string.dc_event_video), true, "Event").setmCameraId(0));
                Intent browserIntent = activity.createDeviceIntent(BrowserActivity.class);
                browserIntent.putParcelableArrayListExtra("meidia_sources", mediaSources);
                activity.startActivity(browserIntent);
            } else {
                // A stored true value comes from ticking the checkbox in the dialog below, so the
                // gallery then opens without asking again.
                boolean checked = (Boolean) PreferenceUtils.getDefaultValue(activity, "com.mibetro.calverel.browser.tip" + activity.deviceId, false);
                if (checked) {
                    activity.startActivity(activity.createDeviceIntent(DeviceGalleryActivity.class));
                } else {
                    activity.dismissLoading2();
                    FlowDialog dialog = new FlowDialog(activity);
                    TipDialogContent content = new TipDialogContent(activity);
                    content.setMessage(activity.getString(R.string.dc_tip_enter_browser));
                    content.setTip(false, activity.getString(R.string.remind_not_again), new TipDialogContent.CheckChangedListener() {
                        @Override
                        public void onCheckChanged(boolean check) {
                            PreferenceUtils.putDefaultValue(activity, "com.mibetro.calverel.browser.tip" + activity.deviceId, check);
                        }
                    });
                    content.setLeftButton(activity.getString(R.string.cancel), null);
                    content.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(activity.createDeviceIntent(DeviceGalleryActivity.class));
                        }
                    });
                    dialog.addStep(content);
                    dialog.show();
                }
            }
        } else if (v.getId() == R.id.setting) {
            activity.startActivity(activity.createDeviceIntent(DeviceSettingActivity.class));
        } else if (v.getId() == R.id.ota) {
            activity.startDefaultFirmwareUpgrade();
        }
    }

    /**
     * Re-enables the operation area after a snapshot.
     */
    public void restoreOperations() {
        // Called after a snapshot fails or times out and from onResumeView; besides the buttons,
        // it restores the title, the capture caption for the device type and the operate area.
        final StreamingVideoPlayer streamingVideoPlayer = player;
        if (streamingVideoPlayer != null) {
            streamingVideoPlayer.showController(true);
        }
        activity.setTitle(activity.getDeviceDisplayName());
        shortRecordView.setEnabled(true);

        if ("MJCalveRel".equals(activity.getDeviceType())) {
            shortRecordInfo.setText(R.string.dc_home_short_rec);
        } else {
            shortRecordInfo.setText(R.string.dc_home_snapshot);
        }

        operateArea.setVisibility(View.VISIBLE);
        browserView.setEnabled(true);
        settingView.setEnabled(true);
        otaView.setEnabled(isOtaAvailable());
    }

    private void captureWithPermission() {
        // Asks for write-storage permission before capturing: MJCalveRel starts a short recording
        // on the panel, and other types take a snapshot.
        activity.runWithPermissions(new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                if (player != null) {
                    player.showController(false);
                }

                if ("MJCalveRel".equals(activity.getDeviceType())) {
                    shortRecordPanel.startRecording();
                } else {
                    takeSnapshot();
                }
            }
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void reset() {
        captureWithPermission();
    }

    private void onSnifferData(final String payload) {
        // Posts the parsing to the handler's thread. Short-record names and snapshot paths are
        // handled even when the activity is not resumed; mode and IP are handled only while it is
        // resumed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, payload);
                String shortRecordFile = DeviceEventParser.getShortRecordName(payload);
                LogUtils.d(TAG, "shortRecordName:" + shortRecordFile);
                if (!TextUtils.isEmpty(shortRecordFile)) {
                    shortRecordPanel.onRecordFileReady(shortRecordFile);
                }

                String snapshotPath = DeviceEventParser.getSnapshotPath(payload);
                LogUtils.d(TAG, "showSnapshot:" + snapshotPath);
                if (!TextUtils.isEmpty(snapshotPath) && isReady()) {
                    handler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                    String fileName = snapshotPath.substring(snapshotPath.lastIndexOf("\\") + 1);
                    String url = "http://" + ApiUrls.getDeviceHost(activity) + "/SD/Picture/" + fileName;
                    activity.showSnapshot(url);
                }

                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                // A fresh status built from the event feeds onModeChanged; the record status is
                // set on it, but onModeChanged reads only the mode.
                CarDVRecordStatus status = new CarDVRecordStatus();
                status.setMode(DeviceEventParser.getRecordMode(payload));
                status.setStatus(DeviceEventParser.getRecordStatus(payload));
                onModeChanged(status);
                String deviceIP = DeviceEventParser.getDeviceIp(payload);
                // The device IP is only logged.
                if (null != deviceIP) {
                    LogUtils.i("StreamPlayFragment", "===Get device IP Address " + deviceIP);
                }
            }
        });
    }

    public static boolean isSupportedMode(String modeName) {
        // Case-sensitive, unlike onModeChanged, and an empty or null name is unsupported; for
        // example Capturemode passes but video does not.
        return !TextUtils.isEmpty(modeName) && (modeName.equals("Videomode") || modeName.equals("VIDEO") || modeName.equals("Capturemode") || modeName.equals("CAMERA") || modeName.equals("BURST") || modeName.equals("TIMELAPSE"));
    }

    /**
     * Handles the message codes above; the timeout branch undoes takeSnapshot in the same way as
     * its failure paths.
     */
    public class PresenterHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MODE_CHANGED:
                case MSG_MODE_UNSUPPORTED:
                    updateStateInfo(STATE_MODE_SWITCH_FAILED, 0);
                    break;
                case MSG_SNAPSHOT_TIMEOUT:
                    snapshotting = false;
                    handler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                    restoreOperations();
                    activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
                    break;
            }
        }
    }
}
