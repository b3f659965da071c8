/*
 * Remote monitoring screen for a cellular P2P device: it builds the bottom photo and record
 * controls, switches a status panel between connecting, retry and hidden states, and enables the
 * controls only while a stream runs. A short recording starts with a wakeup video request whose
 * token is posted to a main-looper Handler and polled every 3 s until the device reports the end
 * or a terminal error. Remote photo and remote stop depend on flags read from the menu in
 * onMenuLoaded, and the photo result goes to SnapshotObserver. A timed test download shows a
 * signal tip that the same Handler hides after 3 s.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import android.Manifest;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.QueryFlagFourCommand;
import com.mibetro.calverel.interactor.hisicardvapi.SendSettingInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.WakeupVideoPathInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.WakeupVideoStateQuery;
import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.model.WakeupVideoState;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.view.DvrStatusView;
import com.mibetro.calverel.ui.view.rtspMediaController.CustomRtspMediaController;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import io.reactivex.disposables.Disposable;

import callback.ResultCallback;

import java.io.File;

/**
 * 远程监控 Fragment
 */
public abstract class RemoteMonitorFragment extends CellularP2PMonitorFragment implements View.OnClickListener {

    private static final String TAG = RemoteMonitorFragment.class.getSimpleName();

    /**
     * Message codes handled by MessageHandler; MSG_POLL carries the recording token as its obj.
     */
    private static final int MSG_POLL = 1;
    private static final int MSG_HIDE_SIGNAL = 5;

    /**
     * onFragmentResult accepts a settings result only with this code and result code 1.
     */
    public static final int REQUEST_CODE_MENU = 100;

    /**
     * 拍照开关，1表示支持4G远程拍照
     */
    private String supportTakePhoto4g;

    /**
     * 远程停止录像开关，1表示支持
     */
    private String supportStopRecord4G;

    /**
     * Settings clicks do nothing while this is null; it is set in onMenuLoaded and replaced by the
     * JSON returned from the settings page.
     */
    protected HisiMenu hisiMenu;
    private DownloadManager downloader;
    /**
     * Created lazily in initMedia and then reused, so its downloading flag can stop a second test
     * download from starting.
     */
    private DownloadCallback downloadCallback;
    /**
     * Directory named temp under the app files directory; its direct children are deleted before
     * each test download.
     */
    private File tempDir;
    /**
     * Kept in step with viewModel.statusLiveData; poll replies that arrive while it is false
     * return without re-queueing.
     */
    private boolean recording;
    private LoadingDialog2 loadingDialog;
    /**
     * Package-private so SnapshotObserver can set it; onDestroyView disposes it if still active.
     */
    Disposable snapshotDisposable;
    private TextView signalTipText;
    protected View rootView;//根布局
    protected View statusPanel;
    private ImageView statusIcon;//底部图标
    private TextView statusText;//底部描述
    protected View shortRecordView;//短片录像的view
    protected TextView recordText;//录像的文案
    protected View takePhotoView;//拍照的view
    private DvrStatusView dvrStatusView;//记录仪状态view
    protected CustomRtspMediaController mediaController;//播放控制器

    private ImageView photoButton;
    private ImageView recordButton;
    private ImageView bottomIcon;
    private ProgressBar progressBar;
    private View videoQualityTip;

    /**
     * 两个监听事件
     */
    private final View.OnClickListener takePhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSnapshotClick();
        }
    };
    private final View.OnClickListener recordListener = v -> onShortRecordClick();

    /**
     * Created in createView on the main looper before anything posts to it; all polling delays and
     * tip hiding go through it.
     */
    private Handler messageHandler;
    /**
     * At most one quality dialog is tracked; a new one dismisses the old, and onStop dismisses it.
     */
    private ActionDialog tipDialog;

    /**
     * Called from onMenuLoaded with each newly loaded menu, before the support flags are read.
     */
    public abstract void updateMenu(HisiMenu hisiMenu);

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, this two-argument inflate attaches the layout to the
        // container and returns the container, so later lookups search from there.
        rootView = inflater.inflate(R.layout.dc_fragment_p2p_monitor, container);
        messageHandler = new MessageHandler(Looper.getMainLooper());
        // Must run after the fragment has its P2P activity, since the temp directory is taken from
        // the activity's files dir.
        initDownloader();//初始化下载器
        initViews(rootView);
        // The granted argument is ignored; initMedia is posted to the main thread, where it asks
        // for storage permission itself.
        Prefetcher.setOnPlayListener(granted -> messageHandler.post(this::initMedia));//回调后申请存储权限并下载测试文件以检测信号
    }

    /**
     * 底部录像、拍照栏位的展示。
     */
    private void initViews(View rootView) {
        //添加ptz布局或无ptz布局
        if (CalveRelUtils.getCategoryCode(getP2PActivity().getDevice().getDeviceId()) == 4) {
            ((ViewStub) rootView.findViewById(R.id.vs_p2p_ptz_remote_recording)).inflate();
        } else {
            ((ViewStub) rootView.findViewById(R.id.vs_p2p_remote_recording)).inflate();
        }
        statusPanel = rootView.findViewById(R.id.status_panel);
        statusIcon = rootView.findViewById(R.id.status_icon);
        statusText = rootView.findViewById(R.id.status_tx);
        videoQualityTip = rootView.findViewById(R.id.video_quality_tip);
        // The quality tip is always shown, and a tap opens the picture quality dialog.
        videoQualityTip.setVisibility(View.VISIBLE);
        videoQualityTip.setOnClickListener(v ->{
          showQualityDialogFromView(v);
        });
        shortRecordView = rootView.findViewById(R.id.short_record);
        recordText = rootView.findViewById(R.id.tvRecord);
        dvrStatusView = rootView.findViewById(R.id.dvr_state);
        progressBar = rootView.findViewById(R.id.progress);

        takePhotoView = rootView.findViewById(R.id.rlTakePhoto);
        // As on the V2 page: no album here, and the settings only for models with remote settings.
        rootView.findViewById(R.id.browser).setVisibility(View.GONE);
        View settingView = rootView.findViewById(R.id.setting);
        // The settings entry is shown only when the device supports P2P settings, and a click is
        // ignored until a menu has loaded.
        settingView.setVisibility(getP2PActivity().getCalveRel().supportP2PSetting() ? View.VISIBLE : View.GONE);
        settingView.setOnClickListener(v -> {
            if (hisiMenu != null) {
                openMenuSetting();
            }
        });
        dvrStatusView.lockIcons();
        // These two buttons are created in code and handed to the media controller as its tool
        // buttons, so the full-screen photo and record actions exist alongside the bottom bar.
        photoButton = new ImageView(requireContext());
        photoButton.setImageResource(R.drawable.dc_ic_main_full_photo);
        recordButton =  new ImageView(requireContext());
        recordButton.setImageResource(R.drawable.dc_ic_main_full_recode);
        recordButton.setOnClickListener(recordListener);
        //viewtools方法，按钮为imageview
        mediaController = new CustomRtspMediaController(getP2PActivity());
        mediaController.setViewTools(photoButton, recordButton);

        // The full-screen buttons and the bottom bar views share the same two listeners, so both
        // paths run onSnapshotClick and onShortRecordClick.
        photoButton.setOnClickListener(takePhotoListener);
        shortRecordView.setOnClickListener(recordListener);
        takePhotoView.setOnClickListener(takePhotoListener);

        Prefetcher.attachController(mediaController);
        signalTipText = rootView.findViewById(R.id.text_signal);
    }

    @Override
    protected void onMenuLoaded(HisiMenu result) {
        this.hisiMenu = result;
        updateMenu(result);
        // Both flags are later compared with "1", so a null or any other value means the action is
        // not supported.
        supportTakePhoto4g = result.getSupport_take_photo_4g();//1表示支持
        supportStopRecord4G = result.getSupportStopRecord4G();//1表示支持
    }

    private void resetRecordState() {
    }

    private void clearSnapshotState() {

    }

    /**
     * 切换前后摄像头的码流
     */
    private void switchStreamSensor() {
        // Does nothing until the status view holds a state. The requested sensor is "1" when that
        // state reports the front camera and "0" otherwise.
        if (dvrStatusView != null && dvrStatusView.getDvrStatus() != null) {
            DvrState dvrState = dvrStatusView.getDvrStatus();
            String sensor;
            if (dvrState.isFrontCamera()) {
                sensor = "1";
            } else {
                sensor = "0";
            }
            // Copied into a single-assignment local because sensor is assigned in two branches and
            // the anonymous callback needs a final value.
            String newSensor = sensor;
            new SendSettingInteractor(_mActivity, new ResultCallback<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    // Local state and the view change only after the device confirms; on error
                    // they stay as they were.
                    dvrState.setSensor(newSensor);
                    dvrStatusView.updateStatus(dvrState);
                }

                @Override
                public void onError(int errorCode, String msg) {
                }
            }).request("setwifistream.cgi", "sensor", sensor);
        }
    }

    /**
     * 全屏切换时调整状态栏宽度，退出全屏时隐藏信号提示
     */
    @Override
    public void setKeepScreenOn(boolean config) {
        super.setKeepScreenOn(config);
        updateLayoutWidth(config);
        // Leaving full screen hides the signal tip at once and cancels its pending hide message.
        if (!config) {
            signalTipText.setVisibility(View.GONE);
            messageHandler.removeMessages(MSG_HIDE_SIGNAL);
        }
    }

    /**
     * 改变宽度
     */
    private void updateLayoutWidth(boolean fullScreen) {
        // Nothing to resize before initViews has found the status view.
        if (dvrStatusView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = dvrStatusView.getLayoutParams();
        // The cast requires the status view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
        // Full screen stretches the bar across the width and drops end alignment; windowed mode
        // wraps its content and pins it to the parent end.
        if (fullScreen) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        }

        dvrStatusView.setCompact(fullScreen);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (snapshotDisposable != null && !snapshotDisposable.isDisposed()) {
            snapshotDisposable.dispose();
        }
    }

    /**
     * 菜单设置页返回后更新菜单
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Any other request code, a result code other than 1, or missing data is ignored; an empty
        // menu string keeps the current menu. Only the field is replaced, so updateMenu is not
        // called and the photo and stop flags keep their onMenuLoaded values.
        if (requestCode != REQUEST_CODE_MENU || resultCode != 1 || data == null) {
            return;
        }
        String json = data.getString("menu");
        if (!TextUtils.isEmpty(json)) {
            hisiMenu = JsonUtils.fromJson(json, HisiMenu.class);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling restarts through start in onStreamStarted or restartStream.
        dvrStatusView.stopPolling();//定时查询
    }

    @Override
    public void onStop() {
        super.onStop();
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        dvrStatusView.clearStatus();
    }

    @Override
    public void onStreamStarted() {
        // A running stream hides the panel, enables the controls and starts status polling for
        // this device.
        hideStatusPanel();
        setRemoteControlsEnabled(true);
        dvrStatusView.start(getP2PActivity().getDevice().getDeviceId());
    }

    @Override
    protected void restartStream() {
        dvrStatusView.start(getP2PActivity().getDevice().getDeviceId());
    }

    @Override
    public void showErrorWithRetry(View.OnClickListener onClickListener) {
        // Retry state: the icon becomes a static refresh button wired to the given listener, the
        // spin is cleared, and remote controls are disabled.
        statusPanel.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_connect_refresh);
        statusIcon.setOnClickListener(onClickListener);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.dc_connect_retry);
        showStatusMessage(R.string.dc_snapshot_device_disconnect, R.color.color_999);
        setRemoteControlsEnabled(false);
        statusIcon.clearAnimation();
        dvrStatusView.stopPolling();//停止dvrStatusView的轮训请求
    }

    /**
     * 显示连接中状态
     */
    @Override
    public void onBeforeLicenseCheck() {
        statusPanel.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        // The listener is removed so tapping the connecting icon cannot trigger an earlier retry
        // action.
        statusIcon.setOnClickListener(null);
        statusIcon.setImageResource(R.mipmap.midrive_ic_connect);
        statusText.setVisibility(View.GONE);
        showStatusMessage(R.string.dc_connecting2, R.color.color_999);
        setRemoteControlsEnabled(false);
        // If the icon is already spinning the method returns here, so a repeated call also skips
        // the stopPolling below.
        if (statusIcon.getAnimation() != null) {
            return;
        }
        // The icon turns 0 to 360 degrees about its centre once per 1000 ms, forever, until
        // hideStatusPanel or showErrorWithRetry clears it.
        RotateAnimation animation = new RotateAnimation(0,
                360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        animation.setDuration(1000);

        animation.setRepeatCount(Animation.INFINITE);

        statusIcon.startAnimation(animation);

        dvrStatusView.stopPolling();//停止dvrStatusView的轮训请求
    }

    /**
     * 远程停止录像
     */
    private void stopRecording() {
        // The circle progress stays up until one of the callbacks hides it; both callbacks first
        // return without touching views when isInValid() is true.
        showCircleProgress();
        new QueryFlagFourCommand(_mActivity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (isInValid()) {
                    return;
                }
                hideCircleProgress();
                // The pending poll is removed and both recording flags are cleared, so a poll
                // reply still in flight returns early; the progress bar is zeroed and hidden.
                messageHandler.removeMessages(MSG_POLL);//移除轮询
                viewModel.statusLiveData.postValue(false);//是否正在录制
                recording = false;                
                resetRecordState();
                progressBar.setProgress(0);                
                progressBar.setVisibility(View.GONE);
                LogUtils.e(TAG, "===> 停止录制成功");
                getP2PActivity().showSnackById(R.string.dc_remote_short_record_complete);//提示远程停止录像成功
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (isInValid()) {
                    return;
                }
                hideCircleProgress();
                LogUtils.e(TAG, "停止录像失败");
                ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();//远程拍照或录像失败，请稍后再尝试
            }
        }).send();
    }

    /**
     * 远程拍照，需4G拍照开关支持
     */
    private void onSnapshotClick() {
        // Only the exact value "1" allows a photo; null, empty or any other value shows the
        // not-supported dialog.
        if (TextUtils.isEmpty(supportTakePhoto4g) || !"1".equals(supportTakePhoto4g)) {
            this.showNotSupportedDialog();//该方法显示dialog 不支持远程操作
            return;
        }
        if (getP2PActivity() == null) {
            return;
        }
        // takeSnapshot runs only once storage permission is granted.
        getP2PActivity().requestPermissions(this::takeSnapshot, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);//申请存储权限后拍照
    }

    /**
     * 设备不支持该远程操作时弹窗提示
     */
    private void showNotSupportedDialog() {
        ActionDialog dialog = new ActionDialog(_mActivity);
        dialog.setMessage(getString(R.string.dc_remote_recording_can_not_execute));
        dialog.setSingleButton(getString(R.string.know), null);
        dialog.show();
    }

    private void onQualityDialogAcknowledged(View view) {
        tipDialog.dismiss();
    }

    private void onQualityDialogDismissed(View view) {
        tipDialog.dismiss();
    }

    /**
     * Any dialog still showing is dismissed first, so only one tipDialog is ever on screen; its
     * button just dismisses it.
     */
    private void showQualityDialogFromView(View view) {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = new ActionDialog(getContext());
        tipDialog.setTitle(R.string.dc_picture_quality_description);
        tipDialog.setMessage(getString(R.string.dc_picture_remote_quality_description_detail));
        tipDialog.setSingleButton(getString(R.string.know), this::onQualityDialogDismissed);
        tipDialog.show();
    }

    /**
     * Same dialog as showQualityDialogFromView, but its button goes through
     * onQualityDialogAcknowledged.
     */
    private void showQualityDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = new ActionDialog(getContext());
        tipDialog.setTitle(R.string.dc_picture_quality_description);
        tipDialog.setMessage(getString(R.string.dc_picture_remote_quality_description_detail));
        tipDialog.setSingleButton(getString(R.string.know), this::onQualityDialogAcknowledged);
        tipDialog.show();
    }

    protected void openMenuSetting() {
        // The menu travels to the settings page as JSON, and an edited copy comes back through
        // onFragmentResult under REQUEST_CODE_MENU.
        extraTransaction().startForResult(P2pSettingFragment.newInstance(JsonUtils.toJson(hisiMenu)), REQUEST_CODE_MENU);
    }

    //短片录像点击，正在录像时按开关停止，否则开始录像
    private void onShortRecordClick() {
        if (ClickThrottle.isFastClick()) return;
        // Reads the local recording field, whereas onShortRecordCheckedClick reads the LiveData;
        // both lead to the same stop confirmation or requestWakeupVideo.
        if (recording) {//正在录像
            // Stopping is offered only when the menu flag is exactly "1".
            if ("1".equals(supportStopRecord4G)) {//允许停止录制
                ActionDialog confirmDialog = new ActionDialog(_mActivity);
                confirmDialog.setMessage(getString(R.string.dc_remote_stop_recording));
                confirmDialog.setLeftButton(getString(R.string.cancel), null);
                confirmDialog.setRightButton(getString(R.string.confirm), this::confirmStopRecording);
                confirmDialog.show();
            } else {//不允许停止
                showNotSupportedDialog();
            }
        } else {//未在录像
            requestWakeupVideo();
        }
    }

    /**
     * 按录像状态开始或停止短片录像
     */
    private void onShortRecordCheckedClick() {
        if (ClickThrottle.isFastClick()) return;
        // A null LiveData value counts as not recording; since postValue delivers on the main
        // thread later, this can lag just behind the recording field.
        if (viewModel.statusLiveData.getValue() != null && viewModel.statusLiveData.getValue()) {//触发录像后为true
            if ("1".equals(supportStopRecord4G)) {//为1表示允许远程停止录制
                ActionDialog confirmDialog = new ActionDialog(_mActivity);
                confirmDialog.setMessage(getString(R.string.dc_remote_stop_recording));
                confirmDialog.setLeftButton(getString(R.string.cancel), null);
                confirmDialog.setRightButton(getString(R.string.confirm), this::confirmStopRecordingAgain);
                confirmDialog.show();
            } else {//不允许停止
                showNotSupportedDialog();
            }
        } else {//未在录像
            requestWakeupVideo();
        }
    }

    private void confirmStopRecording(View view) {
        stopRecording();
    }

    private void confirmStopRecordingAgain(View view) {
        stopRecording();
    }

    /**
     *远程录像请求 && 并开启录制进度轮询查询*/
    private void requestWakeupVideo() {
        new WakeupVideoPathInteractor(getActivity(), new ResultCallback<String>() {
            @Override
            public void onResponse(String token) {
                // Returns without touching views when the fragment is invalid or already
                // destroyed.
                if (isInValid() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                hideCircleProgress();
                // A non-empty token means recording started; the first poll is posted 3000 ms
                // later with the token as the message obj. A null or empty token is treated as
                // failure.
                if (!TextUtils.isEmpty(token)) {
                    ToastManager.makeLoadingToast(getContext(), getString(R.string.dc_remote_short_record_success)).show();
                    viewModel.statusLiveData.postValue(true);
                    recording = true;
                    LogUtils.e(TAG, "===> ApiSetWakeupVideo true");
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_POLL, token), 3000);
                } else { //远程拍照或录像失败，请稍后再尝试
                    ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
                    viewModel.statusLiveData.postValue(false);
                    recording = false;
                    LogUtils.e(TAG, "===> ApiSetWakeupVideo false 0");
                }
                resetRecordState();
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (isInValid() ||getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                hideCircleProgress();
                viewModel.statusLiveData.postValue(false);
                recording = false;
                resetRecordState();

                LogUtils.e(TAG, "===> ApiSetWakeupVideo false 1");
                // Only -6689 gets its own message; every other code shows the generic failure
                // toast.
                if (errorCode == -6689) { //短片录像未就绪
                    showSnack(R.string.dc_remote_short_record_not_ready);
                } else { //远程拍照或录像失败，请稍后再尝试
                    ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
                 }
            }
        }).requestWakeupVideo();

    }

    /**
     * 轮询 查询视频录制进度条
     */
    private void pollWakeupProgress(String token) {
        // The bar is shown and zeroed only when it is hidden, so repeated polls keep the progress
        // already shown.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
        new WakeupVideoStateQuery(getActivity(), new ResultCallback<WakeupVideoState>() {
            @Override
            public void onResponse(WakeupVideoState result) {
                // The recording check ends polling once stopRecording or an earlier reply has
                // cleared it.
                if (isInValid() ||getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || !recording) {
                    return;
                }
                if (result != null) {
                    // State "0" hides the bar, reports completion and returns without re-queueing,
                    // which ends polling.
                    if ("0".equals(result.getRec_state())) {//录像状态：0-结束 1-正在录像
                        progressBar.setVisibility(View.GONE);
                        getP2PActivity().showSnackById(R.string.dc_remote_short_record_complete);

                        viewModel.statusLiveData.postValue(false);
                        recording = false;
                        resetRecordState();
                        LogUtils.e(TAG, "===> ApiGetWakeupVideo 0 false");
                        return;
                    } else if ("1".equals(result.getRec_state())) {//正在录像
                        // A non-number or non-positive time_progress leaves the bar unchanged; for
                        // example "45" sets 45, while "abc" or "0" keeps the old value.
                        int progress = 0;
                        try {
                            progress = Integer.parseInt(result.getTime_progress());
                        } catch (Exception ignore) {
                        }
                        if (progress > 0) {
                            progressBar.setProgress(progress);
                        }
                    }
                }
                // Reached for state "1", any other state and a null result, so polling continues
                // until state "0", a terminal error code or a cleared recording flag.
                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_POLL, token), 3000);//继续带着token轮询
            }

            @Override
            public void onError(int errorCode, String msg) {
                // An error that arrives after the fragment is invalid or destroyed, or after the
                // recording ended, returns without re-queueing, so polling stops at that point.
                if (isInValid() ||getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || !recording) {
                    return;
                }
                LogUtils.e(TAG, "===> ApiGetWakeupVideo onErrorResponse false" + errorCode);
                // These three codes end polling with a failure toast; any other error code tries
                // again in 3000 ms with the same token.
                if (errorCode == -6689 || errorCode == -6690 || errorCode == -6691) {//这些错误码结束轮询
                    viewModel.statusLiveData.postValue(false);
                    recording = false;
                    resetRecordState();
                    progressBar.setVisibility(View.GONE);

                    ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
                    return;
                }
                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_POLL, token), 3000);
            }
        }).fetchWakeupVideoState(token);
    }

    public boolean isRecording() {
        // Reads the LiveData rather than the recording field; null counts as false.
        return viewModel.statusLiveData.getValue() != null && viewModel.statusLiveData.getValue();
    }

    private void takeSnapshot() throws Exception {
        // Work runs on the IO scheduler with results on the main thread, where SnapshotObserver
        // drives the loading dialog and messages.
        loadSnapshotPair().compose(RxSchedulers.ioToMainTransformer()).subscribe(new SnapshotObserver(this));
    }

    /**
     * 设置是否使上下控制栏可点击
     */
    public void setRemoteControlsEnabled(boolean enabled) {
        // The null checks cover calls made before initViews has found these views.
        if (shortRecordView != null) {
            shortRecordView.setEnabled(enabled);
        }
        if (takePhotoView != null) {
            takePhotoView.setEnabled(enabled);
        }
        getP2PActivity().setActionsEnabled(enabled);
    }

    public void hideStatusPanel() {
        statusIcon.clearAnimation();
        statusPanel.setVisibility(View.GONE);
    }

    public void showLoading(String message) {
        // An earlier dialog is dismissed first so only one is tracked; it is not cancelable and
        // stays until hideLoading.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog2(getP2PActivity());
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        
    }

    /**
     * 下载测试文件，按耗时提示信号强弱
     */
    private class DownloadCallback implements DownloadListener {
        /**
         * 记录下载开始的时间
         */
        private long startTime = System.currentTimeMillis();
        /**
         * Becomes true only at the first progress callback and false on cancel, error or
         * completion; initMedia starts no new test while it is true.
         */
        private boolean downloading = false;

        /**
         * 清空临时目录
         */
        private void deleteTempFiles() {
            // Only direct children of the temp directory are deleted.
            if (tempDir.exists()) {
                File[] files = tempDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }

        /**
         * 先清理缓存，再更新启动时间
         */
        public void resetDownloadTimer() {
            deleteTempFiles();
            // The timer is reset right after cleanup, so the measured time covers only the
            // download that follows.
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onProgress(long downloadedSize, long totalSize) {
            downloading = true;
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onResumed() {

        }

        @Override
        public void onCancelled() {
            downloading = false;
        }

        @Override
        public void onError() {
            downloading = false;
            if (getP2PActivity() == null) {
                return;
            }
            // keepShowing is true, so no hide is scheduled; the tip stays until a later tip's
            // timer or leaving full screen hides it.
            showSignalTip(getString(R.string.dc_weak_mobile_phone_signal), true);
        }

        /**
         * 下载耗时超过1s提示手机信号弱，否则提示记录仪信号弱
         */
        @Override
        public void onComplete(File file) {
            downloading = false;
            // Elapsed time decides the tip. For example, 1500 ms shows the weak phone-signal tip,
            // while 800 ms or exactly 1000 ms shows the weak calverel-signal tip.
            long time = System.currentTimeMillis() - startTime;
            // The elapsed time is taken before this check, so a detached fragment just drops the
            // result.
            if (getP2PActivity() == null) {
                return;
            }
            String tipText = getString(time > 1000 ? R.string.dc_weak_mobile_phone_signal : R.string.dc_weak_calverel_signal);
            showSignalTip(tipText, false);
        }

        public boolean isDownloading() {
            return downloading;
        }
    }

    private void initDownloader() {
        // Test downloads go into the temp directory under the app files dir, which
        // resetDownloadTimer empties.
        tempDir = new File(getP2PActivity().getFilesDir(), "temp");
        downloader = new DownloadManager.Builder(getP2PActivity())
                .setDirectory(tempDir)
                .setNameGenerator(new FileNameGenerator2())
                .build();
    }

    /**
     * 申请存储权限后下载测试文件
     */
    private void initMedia() {
        if (getP2PActivity() == null) return;
        getP2PActivity().requestPermissions(() -> {
            // The callback is reused, so a test still in progress blocks a new one.
            if (downloadCallback == null) downloadCallback = new DownloadCallback();
            if (downloadCallback.isDownloading()) return;
            downloadCallback.resetDownloadTimer();
            downloader.download(RouteNavigator.getService(IConfigProvide.class).getSignalTestUrl(), null, downloadCallback, false);
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void showSignalTip(String tip, boolean keepShowing) {
        // In landscape no tip is shown and no hide is scheduled.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        signalTipText.setText(tip);
        signalTipText.setVisibility(View.VISIBLE);
        if (!keepShowing) {
            // Any pending hide is replaced, so the 3000 ms count starts from the newest tip.
            if (messageHandler.hasMessages(MSG_HIDE_SIGNAL)) {
                messageHandler.removeMessages(MSG_HIDE_SIGNAL);
            }
            //3s后隐藏提示
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_SIGNAL, 3000);
        }
    }

    class MessageHandler extends Handler {
        public MessageHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Messages are dropped while the fragment is invalid; a dropped MSG_POLL ends polling
            // because nothing re-queues it.
            if (isInValid()) {
                return;
            }
            switch (msg.what) {
                case MSG_POLL://录像进度轮询
                    // While the view is not RESUMED, the poll is deferred another 3000 ms with the
                    // same token instead of querying, so polling pauses in the background and
                    // picks up again on resume.
                    if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        LogUtils.e(TAG, "===> handleMessage");
                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_POLL, msg.obj), 3000);
                        return;
                    }
                    // The token was stored as the message obj by requestWakeupVideo or the
                    // previous poll.
                    pollWakeupProgress((String) msg.obj);
                    break;
                case MSG_HIDE_SIGNAL://隐藏远程监控信号标识
                    signalTipText.setVisibility(View.GONE);
                    break;
                default: break;
            }
        }
    }
}
