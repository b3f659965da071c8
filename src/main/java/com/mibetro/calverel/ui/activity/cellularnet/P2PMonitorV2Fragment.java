/*
 * Runs a remote monitoring screen for a device reached over P2P. It shows a live video player with
 * controls for short remote recording, snapshots, camera switching, mic muting and settings, and
 * every button click goes through onClick by its view tag. A DvrStatusView polls device state and
 * feeds handleDvrState, which enables or disables controls and finishes the activity when the acc
 * state or the rear-camera link changes. A short recording starts in startShortRecord, and
 * MonitorHandler then polls its progress every 3000 ms until the device reports it done, a fatal
 * error arrives or stopShortRecord runs. The recording flag and viewModel.statusLiveData carry the
 * busy state that all of these paths read and write.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.hisicardvapi.QueryFlagFourCommand;
import com.mibetro.calverel.interactor.hisicardvapi.WakeupVideoStateQuery;
import com.mibetro.calverel.interactor.hisicardvapi.SendSettingInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.WakeupVideoPathInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorOne;
import com.mibetro.calverel.model.CustomException;
import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.model.WakeupVideoState;
import com.mibetro.calverel.model.hisi.HisiFileBrowserResult;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.model.mstar.SnapshotResult;
import com.mibetro.calverel.ui.view.DvrStatusView;
import com.mibetro.calverel.ui.view.rtspMediaController.CustomRtspMediaController;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;
import com.gyf.immersionbar.ImmersionBar;

import callback.ResultCallback;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

public class P2PMonitorV2Fragment extends CellularP2PMonitorFragment implements View.OnClickListener {

    private static final String TAG                = "P2PMonitorV2Fragment";
    /**
     * Request code passed to startForResult in openSettings and matched again in onFragmentResult.
     */
    public static final  int    REQUEST_SETTING    = 100;
    /**
     * What codes for messageHandler: MSG_PROGRESS drives the recording-progress poll and
     * MSG_HIDE_TEXT hides the signal hint.
     */
    private static final int    MSG_PROGRESS       = 1;
    private static final int    MSG_HIDE_TEXT      = 5;
    /**
     * View tags set on the buttons in bindViews; onClick reads them back to pick the action.
     */
    private static final String TAG_CAMERA         = "camera";
    private static final String TAG_RECORD         = "recorder";
    private static final String TAG_MIC            = "mic";
    private static final String TAG_PIC            = "pic";
    private static final String TAG_SETTING        = "setting";
    private static final String TAG_BROWSER        = "browser";
    /**
     * Flags copied from the menu in onMenuLoaded; only the exact string "1" allows a remote photo
     * or a remote stop of recording.
     */
    private              String supportTakePhoto4g;
    private              String supportStopRecord4G;

    protected ImageView switchCameraButton;
    protected View      containerView;

    protected ImageView recordButton;
    protected ImageView photoButton;
    protected ImageView micButton;
    /**
     * Overwritten from every DVR state in handleDvrState; false whenever the state is null.
     */
    protected boolean   frontCamera       = true;
    /**
     * True from a successful start response until the device reports completion, a stop succeeds
     * or a fatal error arrives; onClick and the poll loop both check it.
     */
    protected boolean   recording;
    protected HisiMenu  menu;

    private ProgressBar     progressBar;
    private View            browserButton;
    private View            settingButton;
    private View            statusPanel;
    private TextView        statusText;
    private ImageView       statusIcon;
    private View            previewContainer;
    private TextView        signalText;
    private boolean         hasRearCamera;
    /**
     * Boxed so that null means no state has been seen yet, which keeps the very first DVR state
     * from counting as a rear-camera change.
     */
    private Boolean         lastOtherCameraConnected;
    /**
     * Created on the main looper in onCreate, so polls and hint hiding run on the UI thread.
     */
    private Handler         messageHandler;
    private DownloadManager downloader;
    /**
     * Directory "temp" under the app files dir; the signal download writes here and restart()
     * empties it first.
     */
    private File            tempDir;
    private DownloadSignalListener downloadListener;
    private LoadingDialog2         loadingDialog;
    private DvrStatusView           dvrStatusView;
    /**
     * These full-screen buttons are built in code rather than the layout and handed to
     * rtspMediaController in onViewCreated.
     */
    private ImageView               fullRecordButton;
    private ImageView               fullPhotoButton;
    private ImageView               fullSwitchCameraButton;
    protected View                  rootView;
    private ActionDialog            dialog;
    protected CustomRtspMediaController rtspMediaController;


    /**
     * Registered in bindViews and cleared in onDestroyView, so DVR updates stop reaching the
     * fragment once its view is gone.
     */
    private final DvrStatusView.DvrStateListener dvrStateListener = new DvrStatusView.DvrStateListener() {
        @Override
        public void onDvrStateChanged(DvrState state) {
            handleDvrState(state);
        }
    };

    /**
     * A null state counts as no rear support and no acc change. In live mode an acc-off state
     * finishes the activity; outside live mode an acc-on state does. With a rear camera, a change
     * in supportBack since the previous state also finishes it. For example, a previous true and a
     * current false show the disconnect snack and then finish.
     */
    protected void handleDvrState(DvrState state) {
        boolean supportBack = state != null && state.supportBack();
        switchCameraButton.setEnabled(supportBack);
        fullSwitchCameraButton.setEnabled(supportBack);
        boolean live = isRemoteLive();
        boolean cur = state != null && state.supportBack();
        if(live) {
            if (state != null && state.accOff()) {
                LogUtils.e(TAG,"p2p exit acc off in liveRemote");
                showSnack(getString(R.string.dc_p2p_exit_acc_off));
                getP2PActivity().finish();

            }
        }
        if (state != null && state.accOn() && !live) {
            showSnack(getString(R.string.dc_p2p_exit_acc_on));
            LogUtils.e(TAG," p2p exit acc on");
            getP2PActivity().finish();
        }

        if(hasRearCamera){
            // Both sides compare as boolean values; the null check skips the first state, when
            // there is nothing yet to compare against.
            if(lastOtherCameraConnected != null && lastOtherCameraConnected != cur){
                LogUtils.e(TAG," p2p other camera "+(cur ? " add " :" remove "));
                if(cur){
                    showSnack(getString(R.string.dc_switch_camera_connecting));
                }else{
                    showSnack(getString(R.string.dc_switch_camera_disconnect));
                }
                getP2PActivity().finish();
            }
        }
        // Live mode keeps every control off; otherwise only photo and mic follow isBusy, and the
        // other buttons keep their current state.
        if(live) {
            setControlsEnabled(false);
        }else{
            fullPhotoButton.setEnabled(!isBusy());
            photoButton.setEnabled(!isBusy());
            micButton.setEnabled(!isBusy());
        }


        // Stored after the checks above, so the next state is compared with this one.
        lastOtherCameraConnected = cur;
        frontCamera = state != null && state.isFrontCamera();
    }

    /**
     * Called from onCreate; all signal-test downloads go into tempDir with names from
     * FileNameGenerator2.
     */
    private void initDownloader() {
        tempDir = new File(getP2PActivity().getFilesDir(), "temp");
        downloader = new DownloadManager.Builder(getP2PActivity())
                .setDirectory(tempDir)
                .setNameGenerator(new FileNameGenerator2())
                .build();
    }

    /**
     * Live mode forces false whatever the caller passes. In live mode the switch-camera buttons
     * are left as they are, and the full-screen switch button only follows this flag when the
     * device has a rear camera. The activity's own actions are toggled too.
     */
    public void setControlsEnabled(boolean enabled) {
        if (isRemoteLive()) {
            enabled = false;
        }
        micButton.setEnabled(enabled);
        photoButton.setEnabled(enabled);
        recordButton.setEnabled(enabled);
        if(!isRemoteLive()) {
            switchCameraButton.setEnabled(enabled);
        }
        settingButton.setEnabled(enabled);
        getP2PActivity().setActionsEnabled(enabled);
        fullRecordButton.setEnabled(enabled);
        if(!isRemoteLive() && hasRearCamera) {
            fullSwitchCameraButton.setEnabled(enabled);
        }

        fullPhotoButton.setEnabled(enabled);
    }

    /**
     * Any open dialog is dismissed first, so at most one exists. An empty or null message keeps
     * the dialog's default text, and the dialog cannot be cancelled by the user.
     */
    public void showLoadingDialog(String currentFlag) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog2(getP2PActivity());
        if (!TextUtils.isEmpty(currentFlag)) {
            loadingDialog.setMessage(currentFlag);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }


    /**
     * Once video is ready the controls turn on and DVR state polling starts for this device's ID;
     * restartStream starts the same polling.
     */
    @Override
    public void onVideoPrepared() {
        setControlsEnabled(true);
        dvrStatusView.start(getP2PActivity().getDevice().getDeviceId());
    }

    /**
     * The record button stays enabled so a running recording can still be stopped. Settings, photo
     * and mic are disabled only while recording is true.
     */
    protected void refreshRecordingUi() {
        recordButton.setSelected(recording);
        fullRecordButton.setImageResource(recording ? R.drawable.dc_ic_main_full_recoding : R.drawable.dc_ic_main_full_recode);
        settingButton.setEnabled(!recording);
        fullPhotoButton.setEnabled(!recording);
        micButton.setEnabled(!recording);
        photoButton.setEnabled(!recording);
    }

    /**
     * Turns the status panel into a retry prompt whose icon calls the given listener. It also
     * disables the controls and stops DVR polling until a new start.
     */
    @Override
    public void showErrorWithRetry(View.OnClickListener listener) {
        statusPanel.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_connect_refresh);
        statusIcon.setOnClickListener(listener);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.dc_connect_retry);
        showStatusMessage(R.string.dc_snapshot_device_disconnect, R.color.color_999);
        setControlsEnabled(false);
        statusIcon.clearAnimation();
        dvrStatusView.stopPolling();
    }

    /**
     * Shows a connecting panel with an icon spinning 0 to 360 degrees around its centre every 1000
     * ms, repeating forever. When an animation is already attached, the method returns before
     * starting another one, and DVR polling is then left as it is.
     */
    @Override
    public void onBeforeLicenseCheck() {
        statusPanel.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setOnClickListener(null);
        statusIcon.setImageResource(R.mipmap.midrive_ic_connect);
        statusText.setVisibility(View.GONE);
        showStatusMessage(R.string.dc_connecting2, R.color.color_999);
        setControlsEnabled(false);
        if(statusIcon.getAnimation() != null){
            return;
        }
        RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        statusIcon.startAnimation(animation);
        dvrStatusView.stopPolling();
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, this two-argument inflate attaches the layout to the
        // container and returns the container itself, so rootView refers to the container.
        rootView = inflater.inflate(R.layout.dc_fragment_p2p_monitor, container);
        bindViews(rootView);
    }

    /**
     * Keeps the menu for the settings screen and the mic toggle, refreshes the mic icon, and reads
     * the two 4G flags used by onPhotoClick and onRecordClick.
     */
    @Override
    protected void onMenuLoaded(HisiMenu menu) {
        super.onMenuLoaded(menu);
        this.menu = menu;
        updateMicIcon();
        supportTakePhoto4g = menu.getSupport_take_photo_4g();
        supportStopRecord4G = menu.getSupportStopRecord4G();
    }

    /**
     * Besides the base behaviour, the flag sets the status view to compact and sets the preview
     * margins and corners. When it is false, the signal hint is hidden and its pending auto-hide
     * is cancelled.
     */
    @Override
    public void setKeepScreenOn(boolean full) {
        super.setKeepScreenOn(full);
        layoutDvrStatusView(full);
        applyPreviewLayout(full);
        if(!full){
            signalText.setVisibility(View.GONE);
            messageHandler.removeMessages(MSG_HIDE_TEXT);
        }
    }

    private void layoutDvrStatusView(boolean full) {
        LogUtils.e(TAG," layoutDvrStatusView "+full);
        if (dvrStatusView != null){
            dvrStatusView.setCompact(full);
        }
    }

    /**
     * Rapid repeat clicks are dropped by ClickThrottle. While recording, only record and camera
     * clicks get through; any other click shows a snack instead. Every view wired to this listener
     * in bindViews has a string tag, which the cast relies on.
     */
    @Override
    public void onClick(View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        String tag = (String) v.getTag();
        if (recording && !tag.equals(TAG_RECORD) && !tag.equals(TAG_CAMERA)){
            showSnack(getString(R.string.dc_remote_recording_can_not_execute));
            return;
        }
        switch (tag) {
            case TAG_RECORD:
                onRecordClick();
                break;
            case TAG_PIC:
                onPhotoClick();
                break;
            case TAG_CAMERA:
                switchCamera();
                break;
            case TAG_MIC:
                toggleMic();
                break;
            case TAG_SETTING:
                openSettings();
                break;

        }
    }

    /**
     * The handler and the downloader are created here, before any view exists, because later
     * callbacks use both.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageHandler = new MonitorHandler(Looper.getMainLooper());
        initDownloader();
    }

    /**
     * Closes dialogs and the progress spinner and detaches the DVR listener, so no polling result
     * touches views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissLoadingDialog();
        hideCircleProgress();
        dvrStatusView.stopPolling();
        dvrStatusView.setDvrStateListener(null);
    }

    /**
     * Only a settings result with result code 1 and a non-empty "menu" JSON string replaces the
     * menu; any other result keeps the old one.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle result) {
        super.onFragmentResult(requestCode, resultCode, result);
        if (requestCode == REQUEST_SETTING && resultCode == 1 && result != null) {
            String menuJson = result.getString("menu");
            if (!TextUtils.isEmpty(menuJson)) {
                menu = JsonUtils.fromJson(menuJson, HisiMenu.class);
            }
        }
    }

    /**
     * Reapplies the transparent status bar, the white navigation bar and the activity bar theme
     * each time the fragment resumes, then restores the rounded container background.
     */
    @Override
    public void onResume() {
        super.onResume();
        ImmersionBar.with(this)
                .transparentStatusBar()
                .navigationBarColor(R.color.white)
                .init();
        getP2PActivity().applyBarTheme(true,ContextCompat.getColor(requireContext(), R.color.dc_bg_color_f7f7f7));
        applyRoundedBackground();
    }

    /**
     * Rear-camera support decides whether the full-screen toolbar gets the switch-camera button
     * and whether the inline switch button is shown.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hasRearCamera = getP2PActivity().getCalveRel().supportRearCamera();
        if(hasRearCamera){
            rtspMediaController.setViewTools(fullPhotoButton, fullRecordButton, fullSwitchCameraButton);
            switchCameraButton.setVisibility(View.VISIBLE);
        }else {
            rtspMediaController.setViewTools(fullPhotoButton, fullRecordButton);
            switchCameraButton.setVisibility(View.GONE);
        }


    }

    /**
     * MSG_PROGRESS carries the recording file name in obj. It is dropped once recording is false.
     * While the view is not resumed, it is re-posted with the same name 3000 ms later instead of
     * polling; otherwise it polls. MSG_HIDE_TEXT hides the signal hint.
     */
    class MonitorHandler extends Handler {
        public MonitorHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (isInValid()) {
                return;
            }
            if (msg.what == MSG_PROGRESS) {
                if (!recording) {
                    LogUtils.e(TAG," handleMessage not in recording ");
                    return;
                }
                if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    LogUtils.e(TAG," handleMessage not onResume");
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_PROGRESS, msg.obj), 3000L);
                    return;
                }
                pollRecordProgress((String) msg.obj);
            } else if (msg.what == MSG_HIDE_TEXT){
                signalText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Safe to call repeatedly; the field is cleared so a second call does nothing.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Clears the spinner animation before hiding, so onBeforeLicenseCheck can start a fresh
     * animation next time.
     */
    public void hideStatusPanel() {
        statusIcon.clearAnimation();
        statusPanel.setVisibility(View.GONE);
    }

    /**
     * Action buttons start disabled and turn on in onVideoPrepared. One GradientDrawable instance
     * serves as the background of three views. Settings is shown only when the device supports P2P
     * settings, and the mic only when isMicSupported says so.
     */
    protected void bindViews(View view) {
        previewContainer = view.findViewById(R.id.video_preview_container);
        ((ViewStub) view.findViewById(R.id.vs_p2p_remote_common)).inflate();
        statusPanel = view.findViewById(R.id.status_panel);
        statusIcon = (ImageView) view.findViewById(R.id.status_icon);
        statusText = (TextView) view.findViewById(R.id.status_tx);
        containerView = view.findViewById(R.id.iv_container);
        micButton = (ImageView) view.findViewById(R.id.iv_voice);
        micButton.setEnabled(false);
        photoButton = (ImageView) view.findViewById(R.id.iv_photo);
        photoButton.setEnabled(false);
        recordButton = (ImageView) view.findViewById(R.id.iv_recode);
        recordButton.setEnabled(false);
        switchCameraButton = (ImageView) view.findViewById(R.id.iv_change_camera);
        switchCameraButton.setEnabled(false);
        dvrStatusView = (DvrStatusView) view.findViewById(R.id.dvr_state);
        dvrStatusView.lockIcons();
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        rtspMediaController = new CustomRtspMediaController(getP2PActivity());
        fullPhotoButton = new ImageView(requireContext());
        fullPhotoButton.setImageResource(R.drawable.dc_ic_main_full_photo);
        fullRecordButton = new ImageView(requireContext());
        fullRecordButton.setImageResource(R.drawable.dc_ic_main_full_recode);
        fullSwitchCameraButton = new ImageView(requireContext());
        fullSwitchCameraButton.setImageResource(R.drawable.dc_ic_main_full_change);

        fullRecordButton.setTag(TAG_RECORD);
        fullPhotoButton.setTag(TAG_PIC);
        fullSwitchCameraButton.setTag(TAG_CAMERA);
        fullRecordButton.setOnClickListener(this);
        fullPhotoButton.setOnClickListener(this);
        fullSwitchCameraButton.setOnClickListener(this);

        switchCameraButton.setOnClickListener(this);
        recordButton.setTag(TAG_RECORD);
        recordButton.setOnClickListener(this);
        photoButton.setTag(TAG_PIC);
        photoButton.setOnClickListener(this);
        switchCameraButton.setTag(TAG_CAMERA);
        switchCameraButton.setOnClickListener(this);

        micButton.setTag(TAG_MIC);
        micButton.setOnClickListener(this);
        browserButton = view.findViewById(R.id.browser);
        browserButton.setTag(TAG_BROWSER);
        browserButton.setOnClickListener(this);
        settingButton = view.findViewById(R.id.setting);
        settingButton.setTag(TAG_SETTING);
        settingButton.setOnClickListener(this);
        rtspMediaController.setTitle(getP2PActivity().getDeviceName());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(DensityUtils.dp2px(8));
        shape.setColor(ContextCompat.getColor(requireContext(), R.color.white));
        containerView.setBackground(shape);
        browserButton.setBackground(shape);
        settingButton.setBackground(shape);

        browserButton.setVisibility(View.GONE);
        if (getP2PActivity().getCalveRel().supportP2PSetting()){
            settingButton.setVisibility(View.VISIBLE);
        } else {
            settingButton.setVisibility(View.GONE);
        }
        if(isMicSupported()){
            micButton.setVisibility(View.VISIBLE);
        }else{
            micButton.setVisibility(View.GONE);
        }
        settingButton.setEnabled(false);
        dvrStatusView.setDvrStateListener(dvrStateListener);
        player.setMediaController(rtspMediaController);
        // With true, setKeepScreenOn does not reach signalText, which is only bound on the next
        // line; a false here would touch a null field.
        setKeepScreenOn(true);
        signalText = (TextView)view.findViewById(R.id.text_signal);
    }

    /**
     * Confirm-button handler of the stop dialog in onRecordClick; it starts the stop request.
     */
    private void confirmStopRecord(View v) {
        stopShortRecord();
    }

    /**
     * False when the activity is gone, so callers fall back to non-live behaviour.
     */
    public boolean isRemoteLive() {
        return getP2PActivity() != null && getP2PActivity().isLiveFlag();
    }

    @Override
    protected void onStreamStarted() {
        hideStatusPanel();
    }

    /**
     * Restarting only resumes DVR state polling for the current device.
     */
    @Override
    protected void restartStream() {
        dvrStatusView.start(getP2PActivity().getDevice().getDeviceId());
    }

    /**
     * Times a single signal-test download, from restart() to completion, and turns the elapsed
     * time into a signal hint.
     */
    private class DownloadSignalListener implements DownloadListener {

        private long startTime = System.currentTimeMillis();
        private boolean downloading = false;
        /**
         * Deletes only the files directly inside tempDir; listFiles returns null on an I/O error,
         * which leaves the files in place.
         */
        private void deleteTempFiles(){
            if(tempDir.exists()){
                File[] files = tempDir.listFiles();
                if(files!=null){
                    for(File file:files){
                        file.delete();
                    }
                }
            }
        }
        /**
         * Must run before each download so the old file is gone and the timing starts now.
         */
        public void restart(){
            deleteTempFiles();
            startTime = System.currentTimeMillis();
        }
        @Override
        public void onComplete(File file) {
            downloading = false;
            long deltaTime = System.currentTimeMillis() - startTime;
            if (getP2PActivity() == null){
                return;
            }
            // A download taking over 1000 ms, for example 1500 ms, blames the phone signal. One of
            // 800 ms blames the calverel signal.
            String hint = getString(deltaTime > 1000 ? R.string.dc_weak_mobile_phone_signal : R.string.dc_weak_calverel_signal);
            showSignalHint(hint, false);
        }

        @Override
        public void onStart() {

        }

        /**
         * Progress, not onStart, marks the download as running; until the first progress callback,
         * startDownload may start another.
         */
        @Override
        public void onProgress(long progress, long total) {
            downloading = true;
        }

        /**
         * A failed download blames the phone signal; passing true keeps the hint on screen with no
         * auto-hide.
         */
        @Override
        public void onError() {
            downloading = false;
            if (getP2PActivity() == null){
                return;
            }
            String hint = getString(R.string.dc_weak_mobile_phone_signal);
            showSignalHint(hint, true);
        }

        @Override
        public void onCancel() {
            downloading = false;
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onPending() {

        }

        public boolean isDownloading() {
            return downloading;
        }
    }

    /**
     * One listener is reused for all downloads, and a request made while it reports downloading is
     * ignored.
     */
    private void startDownload() throws Exception{
        if(downloadListener == null){
            downloadListener = new DownloadSignalListener();
        }
        if(downloadListener.isDownloading()){
            return;
        }
        downloadListener.restart();
        downloader.download(RouteNavigator.getService(IConfigProvide.class).getSignalTestUrl(), null, downloadListener, false);
    }

    /**
     * The loading dialog stays up until SnapshotConsumer or ErrorConsumer dismisses it. The
     * subscription is added to the fragment's disposables.
     */
    private void capturePhoto() throws Exception{
        showLoadingDialog(_mActivity.getString(R.string.dc_home_capturing));
        addDisposable(loadSnapshotPair().subscribe(
                new SnapshotConsumer(this), new ErrorConsumer(this)));
    }

    /**
     * While recording, a stop is offered only when the device flag is "1", and it goes through a
     * confirm dialog; otherwise a not-supported snack appears. When not recording, a new short
     * recording starts.
     */
    private void onRecordClick() {
        if(recording){
            if("1".equals(supportStopRecord4G)){
                ActionDialog actionDialog = new ActionDialog(_mActivity);
                actionDialog.setMessage(getString(R.string.dc_remote_stop_recording));
                actionDialog.setLeftButton(getString(R.string.cancel), null);
                actionDialog.setRightButton(getString(R.string.confirm), v -> confirmStopRecord(v));
                actionDialog.show();
            } else{
                showNotSupported();
            }
        } else {
            if(recordButton != null){
                recordButton.setSelected(false);
            }
            startShortRecord();
        }
    }

    /**
     * The device refuses this remote action (its 4G flag is off).
     */
    private void showNotSupported() {
        showSnack(R.string.dc_remote_recording_can_not_execute);
    }

    /**
     * Only the exact flag "1" lets a photo go ahead. The capture runs from the permission
     * callback, after storage access is granted.
     */
    private void onPhotoClick() {
        if(TextUtils.isEmpty(supportTakePhoto4g) || !"1".equals(supportTakePhoto4g)){
            showNotSupported();
            return;
        }
        if (getP2PActivity() == null) {
            return;
        }
        getP2PActivity().requestPermissions(() -> P2PMonitorV2Fragment.this.capturePhoto(), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs startDownload only after storage permission is granted.
     */
    private void checkStoragePermissionAndDownload() {
        if (getP2PActivity() == null) {
            return;
        }
        getP2PActivity().requestPermissions(() -> P2PMonitorV2Fragment.this.startDownload(), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Shows the spinner while the device starts a recording. A non-empty file name sets recording
     * and schedules the first progress poll 3000 ms later; an empty name or an error clears the
     * busy state. Error code -6689 gets the not-supported snack, and any other code gets a generic
     * failure toast.
     */
    private void startShortRecord() {
        showCircleProgress();
        new WakeupVideoPathInteractor(getActivity(), new ResultCallback<String>() {
            @Override
            public void onError(int i, String s) {
                if(isInValid() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED){
                    return;
                }
                hideCircleProgress();
                viewModel.statusLiveData.postValue(false);
                recording = false;
                refreshRecordingUi();
                if (i == -6689) {
                    showSnack(R.string.dc_remote_recording_can_not_execute);
                } else {
                    ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
                }
            }

            @Override
            public void onResponse(String fileName) {
                if(isInValid() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED){
                    return;
                }
                hideCircleProgress();
                if (!TextUtils.isEmpty(fileName)) {
                    ToastManager.makeSuccessToast(getContext(),getString(R.string.dc_remote_short_record_success)).show();
                    viewModel.statusLiveData.postValue(true);
                    recording = true;
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_PROGRESS, fileName), 3000);
                } else {
                    ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
                    viewModel.statusLiveData.postValue(false);
                    recording = false;
                }
                refreshRecordingUi();
            }
        }).requestWakeupVideo();


    }

    /**
     * The bar is reset to 0 only on the first poll, while it is still hidden. Rec state "0" ends
     * the recording. State "1" moves the bar when time_progress parses to a positive number; for
     * example, "45" sets 45, while an unparsable value leaves the bar as it is. Any other state,
     * or a null result, just schedules the next poll.
     */
    private void pollRecordProgress(String fileName){
        if(progressBar.getVisibility() != View.VISIBLE){
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
        WakeupVideoStateQuery wakeupVideoStateQuery = new WakeupVideoStateQuery(getActivity(), new ResultCallback<WakeupVideoState>() {
            @Override
            public void onError(int i, String s) {
                // Errors while the view is not resumed schedule another poll after 3000 ms.
                if(isInValid()){
                    return;
                }
                if(getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED){
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_PROGRESS, fileName), 3000);
                    return;
                }
                if(!recording){
                    LogUtils.e(TAG, "shortRecordProgress err not in recording ");
                    return;
                }
                // Error codes -6689, -6690 and -6691 end the recording and hide the bar; any other
                // code keeps the poll loop going.
                if (i == -6689 || i==-6690  || i==-6691 ) {
                    viewModel.statusLiveData.postValue(false);
                    recording = false;
                    refreshRecordingUi();
                    progressBar.setVisibility(View.GONE);
                    ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
                } else {
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_PROGRESS, fileName), 3000);
                }

            }

            @Override
            public void onResponse(WakeupVideoState result) {
                if(isInValid() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED){
                    return;
                }
                if(!recording){
                    LogUtils.e(TAG, "shortRecordProgress not in recording");
                    return;
                }
                if (result != null) {
                    if ("0".equals(result.getRec_state())) {// 已经录制完毕
                        progressBar.setVisibility(View.GONE);
                        getP2PActivity().showToast(R.string.dc_remote_short_record_complete);
                        viewModel.statusLiveData.postValue(false);
                        recording = false;
                        refreshRecordingUi();
                        return;
                    } else if ("1".equals(result.getRec_state())) {// 录制中
                        int progress = 0;
                        try {
                            progress = Integer.parseInt(result.getTime_progress());
                        } catch (Exception ex) {

                        }
                        if (progress > 0) {
                            progressBar.setProgress(progress);
                        }

                    }
                }
                // Reached for every result except rec state "0", so the loop continues until
                // completion, a stop or a fatal error.
                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_PROGRESS, fileName), 3000);
            }
        });
        wakeupVideoStateQuery.fetchWakeupVideoState(fileName);

    }

    /**
     * A successful stop removes any pending MSG_PROGRESS so the poll loop ends now. On error,
     * recording still becomes false, and the next poll drops out on that check.
     */
    private void stopShortRecord() {
        showCircleProgress();
        new QueryFlagFourCommand(_mActivity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int i, String s) {
                if(isInValid()){
                    return;
                }
                hideCircleProgress();
                viewModel.statusLiveData.postValue(false);
                recording = false;
                refreshRecordingUi();
                ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
            }

            @Override
            public void onResponse(Boolean result) {
                if(isInValid()){
                    return;
                }
                hideCircleProgress();
                messageHandler.removeMessages(MSG_PROGRESS);
                viewModel.statusLiveData.postValue(false);
                recording = false;
                refreshRecordingUi();
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                getP2PActivity().showToast(R.string.dc_remote_short_record_complete);
            }

        }).send();


    }

    /**
     * A null LiveData value counts as not busy.
     */
    public boolean isBusy() {
        return viewModel.statusLiveData.getValue() != null && viewModel.statusLiveData.getValue();
    }

    /**
     * Sends sensor "1" when the current state is the front camera and "0" otherwise.
     * SensorUpdateCallback later writes the same value into this same DvrState object. Nothing
     * happens before the first DVR state arrives.
     */
    private void switchCamera() {
        if(dvrStatusView == null || dvrStatusView.getDvrStatus() == null){
            return;
        }
        DvrState curState =  dvrStatusView.getDvrStatus();
        String sensor = curState.isFrontCamera() ? "1" : "0";
        showCircleProgress();
        long sendTime = System.currentTimeMillis();
        new SendSettingInteractor(_mActivity, new SensorUpdateCallback(this, sendTime, curState, sensor)).request("setwifistream.cgi","sensor", sensor);
    }

    /**
     * Does nothing until onMenuLoaded has supplied a menu; the menu goes to the settings screen as
     * JSON.
     */
    private void openSettings(){
        if (menu == null){
            return;
        }
        extraTransaction().startForResult(P2PSettingV2Fragment.newInstance(JsonUtils.toJson(menu)), REQUEST_SETTING);
    }

    /**
     * With full true, the preview gets 16 dp margins on the sides and top, 12 dp at the bottom,
     * and 8 dp rounded corners. With false, margins and corner radius are 0. The radius is
     * captured once in the outline provider.
     */
    private void applyPreviewLayout(boolean full) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
        int p = DensityUtils.dp2px(16);
        int cornerRadius = DensityUtils.dp2px(full ? 8 : 0);
        previewContainer.setClipToOutline(true);
        previewContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0,0,view.getWidth(),view.getHeight(),cornerRadius);
            }
        });
        if(full) {
            params.setMargins(p, p, p, DensityUtils.dp2px(12));
        } else {
            params.setMargins(0, 0, 0, 0);
        }
    }

    private void applyRoundedBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(DensityUtils.dp2px(8));
        shape.setColor(ContextCompat.getColor(requireContext(), R.color.white));
        if (containerView !=null)
            containerView.setBackground(shape);
    }

    /**
     * Skipped in live mode or before the menu is loaded. A mute value equal to the first
     * hisi_mic_values entry shows the voice-on icon, and any other value shows voice-off.
     */
    private void updateMicIcon() {
        if (isRemoteLive() || micButton == null || menu == null || menu.getAudioin_mute() == null) return;
        String[] hisi_mic_values = requireContext().getResources().getStringArray(R.array.hisi_mic_values);
        micButton.setImageResource(menu.getAudioin_mute().equals(hisi_mic_values[0]) ? R.drawable.dc_ic_main_voice : R.drawable.dc_ic_main_voice_close);
    }

    /**
     * Flips between the first two hisi_mic_values entries. The menu and the icon change only after
     * the device confirms, so a failure leaves both as they were.
     */
    private void toggleMic() {
        if (menu == null || menu.getAudioin_mute() == null) return;
        String[] hisi_mic_values = requireContext().getResources().getStringArray(R.array.hisi_mic_values);
        String value = menu.getAudioin_mute().equals(hisi_mic_values[0]) ? hisi_mic_values[1] : hisi_mic_values[0];
        showCircleProgress();
        new SetFlagInteractorOne(requireContext(), new ResultCallback<Boolean>() {
            @Override
            public void onError(int i, String s) {
                if(isInValid()){
                    return;
                }
                hideCircleProgress();
                showSnack(getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean result) {
                if(isInValid()){
                    return;
                }
                hideCircleProgress();
                menu.setAudioin_mute(value);
                showSnack(value.equals(hisi_mic_values[0]) ? getString(R.string.dc_open_record) : getString(R.string.dc_close_record));
                updateMicIcon();
            }
        }).sendFlag(value);

    }

    /**
     * True when the activity is gone, or when the device type is below 86; a null device gives
     * false.
     */
    private boolean isMicSupported() {
        return (getP2PActivity()==null || (getP2PActivity().getDevice() != null && getP2PActivity().getDevice().getType() < 86));
    }

    /**
     * Nothing is shown in landscape. With duration false, any pending hide is replaced by a new
     * one 3000 ms later; with true, the hint stays until hidden elsewhere.
     */
    private void showSignalHint(String msg, boolean duration){
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            return;
        }
        signalText.setText(msg);
        signalText.setVisibility(View.VISIBLE);
        if (!duration){
            if(messageHandler.hasMessages(MSG_HIDE_TEXT)){
                messageHandler.removeMessages(MSG_HIDE_TEXT);
            }
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_TEXT, 3000);
        }
    }

    /**
     * Static with an explicit fragment reference instead of an inner class. A snapshot counts as
     * good only when the first file node exists and has a positive size, and only that node is
     * saved. A null browser result just closes the dialog.
     */
    static class SnapshotConsumer implements Consumer<Pair<HisiFileBrowserResult,SnapshotResult>>{
        final P2PMonitorV2Fragment fragment;

        @Override
        public void accept(Pair<HisiFileBrowserResult, SnapshotResult> result) throws Exception {
            fragment.dismissLoadingDialog();
            HisiFileBrowserResult fileBrowserResult = result.first;
            if (fileBrowserResult != null) {
                List<HisiFileNode> fileNodeList = fileBrowserResult.getFileNodeList();
                if (fileNodeList == null || fileNodeList.size() <= 0 || fileNodeList.get(0)==null || fileNodeList.get(0).getFileSize()<=0) {
                    fragment.getP2PActivity().showSnack(fragment._mActivity.getString(R.string.dc_snapshot_fail));
                } else {
                    HisiCommands.saveSnapshotNode(fileNodeList.get(0));
                    fragment.getP2PActivity().showToast(R.string.dc_remote_take_photo_complete);
                }
            }
        }

        SnapshotConsumer(P2PMonitorV2Fragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * A CustomException shows its own message as a snack; any other error shows the generic
     * network toast.
     */
    static class ErrorConsumer implements Consumer<Throwable> {
        final P2PMonitorV2Fragment fragment;

        @Override
        public void accept(Throwable throwable) throws Exception {
            fragment.dismissLoadingDialog();
            if (throwable instanceof CustomException) {
                fragment.getP2PActivity().showSnack(throwable.getMessage());
            } else {
                fragment.getP2PActivity().showToast(R.string.net_error);
            }
        }

        ErrorConsumer(P2PMonitorV2Fragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Runs on the fragment's mSafeHandler once the minimum delay has passed; it hides the spinner
     * and records the new sensor value in the DvrState.
     */
    static class DelayedSensorUpdate implements Runnable {
        final SensorUpdateCallback callback;

        @Override
        public void run() {
            callback.fragment.hideCircleProgress();
            callback.state.setSensor(callback.sensor);
        }

        DelayedSensorUpdate(SensorUpdateCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Keeps the spinner up for at least 2000 ms after the request was sent. For example, a reply
     * after 700 ms waits 1300 ms more; a reply after 2500 ms gives -500, which is clamped to 0. On
     * error only the spinner is hidden and the state keeps its old sensor.
     */
    static class SensorUpdateCallback implements ResultCallback<Boolean> {
        final P2PMonitorV2Fragment fragment;
        final long startTime;
        final DvrState state;
        final String sensor;

        @Override
        public void onError(int i, String s) {
            fragment.hideCircleProgress();
        }

        @Override
        public void onResponse(Boolean result) {
            long delta = System.currentTimeMillis() - startTime;
            long delay = 2000L - delta;
            P2PMonitorV2Fragment monitor = fragment;
            DelayedSensorUpdate task = new DelayedSensorUpdate(this);
            if (delay <= 0) {
                delay = 0;
            }
            monitor.mSafeHandler.postDelayed(task, delay);
        }

        SensorUpdateCallback(P2PMonitorV2Fragment fragment, long startTime, DvrState state, String sensor) {
            this.fragment = fragment;
            this.startTime = startTime;
            this.state = state;
            this.sensor = sensor;
        }

    }
}
