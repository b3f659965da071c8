/*
 * Runs a three-step camera angle calibration over a live RTSP preview from the device. The
 * starting step comes from saved state or the launch intent. Each step change goes through
 * showStepInfo, which sends a PowerSetter command. On success, that command re-subscribes to
 * device status, and every status update restarts the stream through CheckController. A six-second
 * countdown holds the Next button disabled on steps 1 and 2. Play-status events from LiveDataBus
 * add the overlay for the current step. Next on step 3 finishes with result 20, and back on step 3
 * finishes with 10.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.hisicardvapi.PowerSetter;
import com.mibetro.calverel.manager.CardvStateManager;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.view.SettingVideoPreviewContainer;
import com.mibetro.calverel.ui.view.rtspMediaController.CustomRtspMediaControllerWithEmptyView;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerHost;

import callback.ResultCallback;

import tv.danmaku.ijk.media.model.VideoPlayStatus;

/**
 * 摄像头角度校准
 *
 */

public class SettingDeviceCameraAngleCheckActivity extends BaseDeviceActivity implements VideoPlayerHost {

    private static final String LOG_TAG = "SettingDeviceCameraAngleCheckActivity";
    /**
     * Key for the starting step, used in both the intent and the saved bundle; a missing key
     * yields -1.
     */
    public static final String EXTRA_STEP = "step";
    /**
     * Every stream restart and retry prompt is routed through this CheckController.
     */
    private CheckCallbacks stepHandler;
    private TextView nextButton;
    private TextView infoText;
    private TextView infoText2;
    private View checkLine;
    private SettingVideoPreviewContainer previewContainer;
    private StreamingVideoPlayer videoPlayer;
    private View scanLeftTopView, scanLeftBottomView, scanRightTopView, scanRightBottomView;
    private CountDownTimer countDownTimer;
    private VideoPlayStatus playStatus = VideoPlayStatus.playDisconnect;
    /**
     * Only onFinish of the countdown sets this to true. A playSuccess event enables Next only when
     * it is true, so a reconnect during the countdown cannot skip the wait.
     */
    private boolean countdownFinished = false;

    /**
     * Calibration step, 1-based; onNextClicked and onBackPressedSupport move it within 1..3.
     */
    int currentStep = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting_camera_angle_check);
        setTitle(R.string.dc_70mai_setting_device_guide_camera_angle_check_title);
        stepHandler = new CheckController();
        videoPlayer = CalveRelUtils.createViewer(this, getPluginName());
        videoPlayer.setVideoPalyerActivity(this);
        CustomRtspMediaControllerWithEmptyView cusWithEmptyView = new CustomRtspMediaControllerWithEmptyView(this);
        videoPlayer.setMediaController(cusWithEmptyView);
        // Saved state wins over the intent; -1 is used when the key is absent.
        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt(EXTRA_STEP, -1);
        } else {
            currentStep = getIntent().getIntExtra(EXTRA_STEP, -1);
        }
        // initViews needs videoPlayer to exist for attachPreviewToActivity, and needs currentStep
        // set because it shows that step's text and starts the countdown.
        initViews();
        observeLiveStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        previewContainer.stopScanAnimation();
        // Cancelling keeps onTick and onFinish from touching nextButton after the activity is
        // destroyed.
        countDownTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-subscribing on every resume means the next device status update restarts the preview
        // stream.
        subscribeDeviceStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoPlayer != null) videoPlayer.onBackPressed();
    }

    private void subscribeDeviceStatus() {
        // Both callback arguments are ignored downstream, so any status update at all leads to a
        // stream restart.
        CardvStateManager.getInstance(this).startRecording((connected, status) -> SettingDeviceCameraAngleCheckActivity.this.onDeviceStatusUpdate(connected, status));
    }

    private void onDeviceStatusUpdate(Boolean isConnect, Integer status) throws Exception {
        // The restart is posted to the inherited handler instead of running inside the status
        // callback.
        handler.post(() -> SettingDeviceCameraAngleCheckActivity.this.restartStream());
    }

    private void restartStream() {
        stepHandler.startPlayback();
    }

    private void observeLiveStatus() {
        LiveDataBus
                .getInstance()
                .with("live_con_status", VideoPlayStatus.class)
                .observe(this, status -> SettingDeviceCameraAngleCheckActivity.this.onPlayStatusChanged(status));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * On playSuccess, Next is enabled if the countdown is done, and then the overlay is chosen
     * from the factory's step. Step one gets side masks plus the check line, step two gets
     * top/bottom masks, and step three gets nothing. Any other status hides the check line and
     * stops the scan animation.
     */
    private void onPlayStatusChanged(VideoPlayStatus status) {
        playStatus = status;
        if (status == VideoPlayStatus.playSuccess) {
            if (countdownFinished) {
                nextButton.setEnabled(true);
            }
            // The overlay follows CalibrationStepFactory.currentStep, not this activity's
            // currentStep field.
            CalibrationStep step = CalibrationStepFactory.currentStep;
            if (step instanceof CalibrationStepThree) {
                return;
            }
            if (step instanceof CalibrationStepOne) {
                previewContainer.showSideMasks();
                checkLine.setVisibility(View.VISIBLE);
            } else if (step instanceof CalibrationStepTwo) {
                previewContainer.showTopBottomMasks();
            }
            return;
        }
        checkLine.setVisibility(View.GONE);
        previewContainer.stopScanAnimation();
    }

    /**
     * Example: at step 1, Next moves to step 2, shows its text, disables Next and restarts the 6 s
     * countdown. At step 2 it moves to step 3 and relabels Next at once. At step 3 it finishes
     * with result 20.
     */
    private void onNextClicked(View view) {
        checkLine.setVisibility(View.GONE);
        previewContainer.hideMasks();
        int step = currentStep;
        if (step >= 3) {
            finishWithResult(20);
            return;
        }
        step++;
        currentStep = step;
        CalibrationStep calibrationStep = CalibrationStepFactory.createStep(step, this);
        showStepInfo(calibrationStep);
        // Step 3 gets no countdown. Next stays enabled and only takes the step's button text.
        if (currentStep != 3) {
            nextButton.setEnabled(false);
            countdownFinished = false;
            countDownTimer.start();
        } else {
            nextButton.setText(getString(calibrationStep.getButtonTextRes()));
        }
    }

    private void setScanBoxVisibility(int visibility) {
        scanLeftTopView.setVisibility(visibility);
        scanLeftBottomView.setVisibility(visibility);
        scanRightTopView.setVisibility(visibility);
        scanRightBottomView.setVisibility(visibility);
    }

    /**
     * Used by the player host as a stop signal: the player is stopped and a retry panel is shown
     * through handleStop.
     */
    @Override
    public void refreshOptionsMenu() {
        if (videoPlayer != null) videoPlayer.onBackPressed();
        stepHandler.handleStop();
    }

    @Override
    public boolean isActivityVisible() {
        return false;
    }

    @Override
    public void dismissLoading() {
        if (videoPlayer != null) videoPlayer.onBackPressed();
        stepHandler.handleBack();
    }

    @Override
    public String getResourceString(String s) {
        return null;
    }

    @Override
    public void exitActivity() {

    }

    @Override
    public void setKeepScreenOn(boolean b) {

    }

    /**
     * Lets the activity forward playback start, handler messages and stop/back events to one
     * controller.
     */
    interface CheckCallbacks {
        void startPlayback();

        void handleMessage(Message message);

        void handleBack();

        void handleStop();
    }

    /**
     * Acts both as the step handler and as the retry panel's click listener; a click simply
     * restarts playback.
     */
    private class CheckController implements CheckCallbacks, View.OnClickListener {

        @Override
        public void startPlayback() {
            String playUrl = "rtsp://" + HisiCommands.getDeviceHost() + ":554/livestream/12";
            SettingDeviceCameraAngleCheckActivity.this.previewContainer.hideStatusPanel();
            if (SettingDeviceCameraAngleCheckActivity.this.videoPlayer != null) {
                SettingDeviceCameraAngleCheckActivity.this.videoPlayer.setMediaUrl(playUrl);
                // Calling stop before load makes a stream that is already running restart on the
                // freshly set URL.
                SettingDeviceCameraAngleCheckActivity.this.videoPlayer.stop();
                SettingDeviceCameraAngleCheckActivity.this.videoPlayer.load();
                SettingDeviceCameraAngleCheckActivity.this.videoPlayer.showController(false);
            }
        }

        @Override
        public void handleMessage(Message message) {

        }

        @Override
        public void handleBack() {
            SettingDeviceCameraAngleCheckActivity.this.setNextListener(this);
        }

        @Override
        public void handleStop() {
            SettingDeviceCameraAngleCheckActivity.this.setNextListener(this);
        }

        @Override
        public void onClick(View v) {
            startPlayback();
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        stepHandler.handleMessage(msg);
    }

    /**
     * Next stays disabled until a later playSuccess, after the countdown has finished, enables it
     * again.
     */
    public void setNextListener(View.OnClickListener connectListener) {
        nextButton.setEnabled(false);
        previewContainer.showConnectRetry(connectListener);
    }

    public void pausePreview() {
        nextButton.setEnabled(false);
        previewContainer.showNetworkError();
    }

    private void finishWithResult(int result) {
        setResult(result);
        finish();
    }

    /**
     * The caller receives 20 after a completed calibration, or 10 when the user backs out of step
     * 3, through its activity-result callback.
     */
    public static void start3(Activity act, String deviceId, int step, int requestCode) {
        Intent intent = new Intent(act, SettingDeviceCameraAngleCheckActivity.class);
        intent.putExtra(EXTRA_STEP, step);
        intent.putExtra("deviceId", deviceId);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * On success this re-subscribes to device status, which restarts the stream; a failure is
     * ignored.
     */
    private void sendCameraAngleCommand() {
        new PowerSetter(this, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean isSuccess) {
                subscribeDeviceStatus();
            }

            @Override
            public void onFailure(int state, String msg) {

            }
        }).send("0");
    }

    /**
     * Each step change therefore sends the command and, on success, restarts the stream.
     */
    private void showStepInfo(CalibrationStep calibrationStep) {
        sendCameraAngleCommand();
        infoText.setText(calibrationStep.getTitle());
        infoText2.setText(calibrationStep.getDescription());
    }

    /**
     * All overlays are cleared first. Step 1 leaves normally and step 3 finishes with 10. Step 2
     * drops to step 1 and re-shows its text, without restarting the countdown or changing Next.
     */
    @Override
    public void onBackPressedSupport() {
        checkLine.setVisibility(View.GONE);
        setScanBoxVisibility(View.GONE);
        previewContainer.hideMasks();
        if (currentStep == 1) {
            super.onBackPressedSupport();
        } else if (currentStep == 3) {
            finishWithResult(10);
        } else {
            currentStep--;
            showStepInfo(CalibrationStepFactory.createStep(currentStep, this));
        }
    }

    private void initViews() {
        infoText = findViewById(R.id.camera_angle_check_info_tv);
        infoText2 = findViewById(R.id.camera_angle_check_info_tv2);
        nextButton = findViewById(R.id.next);
        previewContainer = (SettingVideoPreviewContainer) findViewById(R.id.video_preview_container);
        previewContainer.attachPreviewToActivity(this, videoPlayer);
        checkLine = findViewById(R.id.check_line);
        scanLeftTopView = findViewById(R.id.scan_bg_left_top_iv);
        scanLeftBottomView = findViewById(R.id.scan_bg_left_bottom_iv);
        scanRightTopView = findViewById(R.id.scan_bg_right_top_iv);
        scanRightBottomView = findViewById(R.id.scan_bg_right_bottom_iv);
        RelativeLayout cameraPreview = findViewById(R.id.camera_preview);
        // Places the check line from the preview's aspect ratio on every layout pass. Ratios
        // within 0.5 of 16/9 (about 1.28 to 2.28) get a 34 dp bottom margin, so 1920x1080 (1.78)
        // gets 34 dp. All other ratios get 46 dp.
        cameraPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = cameraPreview.getMeasuredWidth();
                int height = cameraPreview.getMeasuredHeight();
                Log.i(LOG_TAG, width + " " + height);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkLine.getLayoutParams();
                float proportion = (float) width / height;
                if (Math.abs(proportion - 16f / 9f) < 0.5) {
                    params.bottomMargin = CalveRelUtils.dpToPx(34.0F);
                } else if (Math.abs(proportion - 4f / 3f) < 0.5) {
                    params.bottomMargin = CalveRelUtils.dpToPx(46.0F);
                } else {
                    params.bottomMargin = CalveRelUtils.dpToPx(46.0F);
                }
                checkLine.setLayoutParams(params);
            }
        });
        // Six-second countdown ticking once per second. Each tick labels Next with the current
        // step's button text plus the whole seconds left, truncated.
        countDownTimer = new CountDownTimer(6000L, 1000L) {
            @Override
            public void onFinish() {
                countdownFinished = true;
                nextButton.setEnabled(true);
                CalibrationStep nextCalibrationStep = CalibrationStepFactory.createStep(currentStep, SettingDeviceCameraAngleCheckActivity.this);
                nextButton.setText(getString(nextCalibrationStep.getButtonTextRes()));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                CalibrationStep nextCalibrationStep = CalibrationStepFactory.createStep(currentStep, SettingDeviceCameraAngleCheckActivity.this);
                nextButton.setText(getString(nextCalibrationStep.getButtonTextRes()) + "(" + millisUntilFinished / 1000L + "s)");
            }
        };
        // Started here so the first step shown also waits the full countdown.
        countDownTimer.start();
        nextButton.setOnClickListener(this::onNextClicked);
        showStepInfo(CalibrationStepFactory.createStep(currentStep, this));
    }
}
