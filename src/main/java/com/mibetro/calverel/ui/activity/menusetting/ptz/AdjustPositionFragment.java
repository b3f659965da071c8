/*
 * Shows a live RTSP preview from the device and lets the user turn its pan head left or right,
 * then saves the resulting angle as the position selected by angleType. onCreate reads an
 * AdjustPositionModel from the arguments, and onViewCreated builds the views, texts and listeners
 * in that order. lazyInit fetches the stored angle. Each onResume reloads the stream. Both
 * direction listeners send press, release and long-press actions through requestAngle, which
 * updates serverAngle and the slider, and for release starts the smoothAdjust timer. The save
 * button writes serverAngle through PTZHelper.setPtzSwitch, and savedAngle versus serverAngle
 * decides whether leaving asks for confirmation.
 */
package com.mibetro.calverel.ui.activity.menusetting.ptz;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;

import com.mibetro.calverel.Mai4800HisiCalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.hisicardvapi.PowerSetter;
import com.mibetro.calverel.model.AdjustPositionModel;
import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.model.hisi.PTZAngle;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.calverel.ui.helper.CompressionSettingsHelper;
import com.mibetro.calverel.ui.view.FlowDialog;
import com.mibetro.calverel.ui.view.LongClickImageView;
import com.mibetro.calverel.ui.view.PTZControlView;
import com.mibetro.calverel.ui.view.PTZSlidingView;
import com.mibetro.calverel.ui.view.VideoPreviewContainer;
import com.mibetro.calverel.ui.view.rtspMediaController.CustomRtspMediaController;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerHost;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import callback.ResultCallback;

import java.util.concurrent.TimeUnit;

import com.mibetro.calverel.ui.helper.DvrStateHolder;
import tv.danmaku.ijk.media.model.VideoPlayStatus;

/**
 * Registered as the player's host through setVideoPalyerActivity, so the VideoPlayerHost callbacks
 * below (progress dialogs, full-screen switching) run on this fragment.
 */
public class AdjustPositionFragment extends BaseFragment implements VideoPlayerHost {

    /**
     * Static, so the one-second debounce in onDvrStateChanged is shared by every instance of this
     * fragment, not reset when a new one is created.
     */
    private static long lastClickTime = 0;
    /**
     * DVR state updates arriving less than this many milliseconds after the last accepted one are
     * dropped.
     */
    private static final int DEBOUNCE_MS = 1000;
    private PTZControlView normalControlView;
    private PTZControlView fullScreenControlView;
    private Runnable onDoneCallback;
    private AdjustPositionModel adjustModel;
    private TextView middleDescText;
    private TextView middleDescText2;
    private TextView middleDescText3;
    /**
     * Last angle the device reported in requestAngle. It stays null until the first reply, and
     * isAngleChanged, saveAngle and onSaveClick each treat null as "never moved".
     */
    private Float serverAngle;
    /**
     * Subscription of the smoothAdjust timer. It is disposed on each new press and when the angle
     * reaches a bound, so only one timer moves the slider at a time.
     */
    private Disposable angleDisposable;
    /**
     * Working angle that smoothAdjust steps each tick. The press branch of requestAngle also
     * compares it against the device angle.
     */
    private float currentAngle;
    private String deviceSerial;
    private CompressionSettingsHelper ptzHelper;
    /**
     * Keeps showAdjustDialog from reopening the dialog on every resume. onInvisible clears it when
     * it dismisses the dialog.
     */
    private boolean adjustDialogShown;
    private FlowDialog adjustDialog;
    private ActionDialog adasDialog;
    private View leftMaskView;
    private View rightMaskView;
    private int screenWidth;
    private boolean isGuideMode;
    private VideoPlayStatus playStatus;
    private ImageView rotateCameraIv;
    private ImageView toggleCameraIv;
    private TextView warningText2;
    private ConstraintLayout rotateCameraLayout;
    private StreamingVideoPlayer videoPlayer;
    private View dividerView;
    private TextView changeButton;
    private VideoPreviewContainer videoPreviewContainer;
    private PTZSlidingView slidingView;
    private Group normalGroup;
    private Group fullScreenGroup;
    private Group normalConfigGroup;
    private Group cameraConfigGroup;
    private BaseActivity activity;

    private LoadingDialog2 circleProgressDialog;
    /**
     * Angle taken as already stored: set by loadAngle and again after a successful save. It is
     * compared with serverAngle to detect unsaved changes.
     */
    private float savedAngle;
    /**
     * Stays -1 when onCreate gets no arguments. Values 0 and 1 pick the title in onVisible, and
     * the value is passed unchanged to setPtzSwitch.
     */
    private int angleType = -1;
    private boolean isFullScreen = false;
    /**
     * Previous backcam value from the DVR state, used to detect a change between two updates.
     */
    private String lastBackcam = "0";
    /**
     * "0" when the DVR state reports the front camera, otherwise "1". oppositeCameraState flips it
     * to choose the mode a toggle tap sends.
     */
    private String cameraState = "0";
    /**
     * Kept in a field so updateCameraToggle can attach and detach the same listener instance.
     */
    private final View.OnClickListener onBackClick = v -> onToggleCameraClick(v);

    /**
     * Drives direction "0". Press sends action "2", release "1" and long press "0". The same
     * instance is shared by the normal and full-screen control views.
     */
    public PTZControlView.DirectionListener firstPtzListener = new PTZControlView.DirectionListener() {

        @Override
        public void onPress(LongClickImageView s) {
            // Stops a running smoothAdjust timer so a pending tick cannot move the slider while
            // this new press is resolved.
            if (angleDisposable != null && !angleDisposable.isDisposed()) {
                angleDisposable.dispose();
            }
            slidingView.resetDrawable();
            PTZHelper.setLeftOrRightFlags(normalControlView, fullScreenControlView, true, false);
            requestAngle("0", "2", isAllow -> onPressResult(isAllow));
        }

        @Override
        public void onRelease(LongClickImageView s) {
            PTZHelper.setLeftOrRightFlags(normalControlView, fullScreenControlView, false, false);
            slidingView.setShowIdleDrawable(false);
            requestAngle("0", "1", isAllow -> onReleaseResult(isAllow));

        }

        @Override
        public void onLongPress(LongClickImageView aView) {
            PTZHelper.setAllFlags(normalControlView, fullScreenControlView, false);
            requestAngle("0", "0", isAllow -> onLongPressResult(isAllow));
        }

        // For direction "0" the enable flag passed as true selects the button that loadAngle
        // disables at angle 0 or below. That button stays enabled only if the device angle is in
        // range, and the opposite button is re-enabled unconditionally.
        private void onPressResult(Boolean isAllow) {
            if (!isAllow) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(normalControlView, fullScreenControlView, true, isAllow);
            PTZHelper.setLeftOrRightEnable(normalControlView, fullScreenControlView, false, true);
        }

        // On refusal the flags and slider drawable are put back the way onPress set them before
        // the snack is shown. Enabling then follows the same rule as onPressResult.
        private void onReleaseResult(Boolean isAllow) {
            if (!isAllow) {
                PTZHelper.setLeftOrRightFlags(normalControlView, fullScreenControlView, true, false);
                activity.showSnackById(R.string.dc_ptz_not_turn);
                slidingView.resetDrawable();
            }
            PTZHelper.setLeftOrRightEnable(normalControlView, fullScreenControlView, true, isAllow);
            PTZHelper.setLeftOrRightEnable(normalControlView, fullScreenControlView, false, true);

        }

        // Runs after a long-press request and applies the same rule: this direction's button
        // follows isAllow and the other one is enabled.
        private void onLongPressResult(Boolean isAllow) {
            if (!isAllow) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(normalControlView, fullScreenControlView, true, isAllow);
            PTZHelper.setLeftOrRightEnable(normalControlView, fullScreenControlView, false, true);
        }
    };

    /**
     * Mirror of firstPtzListener for direction "1". Each setLeftOrRightEnable call passes false
     * for its own side and true for the opposite side.
     */
    public PTZControlView.DirectionListener secondPtzListener = new PTZControlView.DirectionListener() {

        @Override
        public void onPress(LongClickImageView s) {
            if (angleDisposable != null && !angleDisposable.isDisposed()) {
                angleDisposable.dispose();
            }
            PTZHelper.setLeftOrRightFlags(normalControlView, fullScreenControlView, true, true);
            slidingView.resetDrawable();
            requestAngle("1", "2", isAllow -> onPressResult(isAllow));
        }

        @Override
        public void onRelease(LongClickImageView s) {
            PTZHelper.setLeftOrRightFlags(normalControlView, fullScreenControlView, false, true);
            slidingView.setShowIdleDrawable(false);
            requestAngle("1", "1", isAllow -> onReleaseResult(isAllow));

        }

        @Override
        public void onLongPress(LongClickImageView aView) {
            PTZHelper.setAllFlags(normalControlView, fullScreenControlView, false);
            requestAngle("1", "0", isAllow -> onLongPressResult(isAllow));
        }

        // Here the button passed as false, which loadAngle disables at or above angle_max, follows
        // isAllow.
        private void onPressResult(Boolean isAllow) {
            if (!isAllow) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(normalControlView, fullScreenControlView, false, isAllow);
            PTZHelper.setLeftOrRightEnable(normalControlView, fullScreenControlView, true, true);
        }

        // On refusal it restores the flags with true for this side, resets the slider drawable and
        // shows the snack, as the first listener does.
        private void onReleaseResult(Boolean isAllow) {
            if (!isAllow) {
                PTZHelper.setLeftOrRightFlags(normalControlView, fullScreenControlView, true, true);
                activity.showSnackById(R.string.dc_ptz_not_turn);
                slidingView.resetDrawable();
            }
            PTZHelper.setLeftOrRightEnable(normalControlView, fullScreenControlView, false, isAllow);
            PTZHelper.setLeftOrRightEnable(normalControlView, fullScreenControlView, true, true);

        }

        private void onLongPressResult(Boolean isAllow) {
            if (!isAllow) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(normalControlView, fullScreenControlView, false, isAllow);
            PTZHelper.setLeftOrRightEnable(normalControlView, fullScreenControlView, true, true);

        }

    };

    /**
     * Empty public constructor so the framework can recreate the fragment. Callers use newInstance
     * so the model arrives in the arguments.
     */
    public AdjustPositionFragment() {
    }

    /**
     * Disables the toggle while a switch is pending and shows the connecting text for the camera
     * being switched to, not the current one.
     */
    private void resetCameraSwitch() {
        updateCameraToggle(false);
        videoPreviewContainer.showStatusText(CalveRelUtils.getConnectingText(activity, oppositeCameraState()));
    }

    /**
     * The tip cannot be dismissed by an outside touch. Dismissing it by its button runs
     * onDoneCallback through onAdasDismiss, which ends the ADAS save flow.
     */
    private void showAdasAngleTip() {
        adasDialog = new ActionDialog(activity);
        adasDialog.setMessage(activity.getString(R.string.dc_adas_angle_tip));
        adasDialog.setSingleButton(activity.getString(R.string.know), null);
        adasDialog.setCanceledOnTouchOutside(false);
        adasDialog.setOnDismissListener(di -> onAdasDismiss(di));
        adasDialog.show();

    }

    /**
     * With enabled false the click listener is removed as well, so a disabled toggle cannot send a
     * second camera switch. The rotate icon, the second warning and the rotate layout are shown
     * only while cameraState is "0".
     */
    private void updateCameraToggle(boolean enabled) {
        toggleCameraIv.setEnabled(enabled);
        toggleCameraIv.setOnClickListener(enabled ? onBackClick : null);

        if ("0".equals(cameraState)) {
            rotateCameraIv.setEnabled(true);
            rotateCameraIv.setSelected(true);
            warningText2.setVisibility(View.VISIBLE);
        } else {
            rotateCameraIv.setEnabled(false);
            rotateCameraIv.setSelected(false);
            warningText2.setVisibility(View.GONE);
        }
        rotateCameraLayout.setVisibility("0".equals(cameraState) ? View.VISIBLE : View.GONE);
    }

    /**
     * Called after a camera-mode request. The toggle becomes usable again only when the resulting
     * state is "1".
     */
    private void handleCameraSwitch(String state) {
        activity.dismissProgressDialog();
        videoPreviewContainer.showPreview();
        updateCameraToggle("1".equals(state));
    }

    /**
     * Each guard returns early: already shown, no serial set, helper gave no dialog, or the tip is
     * suppressed. In the last two cases adjustDialogShown stays false, so the check runs again on
     * the next showPreview. The dialog's callback reloads the stream through reloadVideoDelayed.
     */
    private void showAdjustDialog() {
        if (adjustDialogShown) {
            return;
        }
        if (deviceSerial == null) {
            return;
        }
        adjustDialog = ptzHelper.createCompressionPopupView(deviceSerial, () -> reloadVideoDelayed());
        if (adjustDialog == null) {
            return;
        }
        if (ptzHelper.isCompressionTipSuppressed()) {
            return;
        }
        adjustDialog.show();
        adjustDialogShown = true;
    }

    /**
     * Accepted updates are at least DEBOUNCE_MS apart. For example, events at 0 ms and 600 ms keep
     * only the first, and one at 1200 ms is accepted. Events that arrive while the fragment is not
     * resumed are dropped without moving lastClickTime.
     */
    private void onDvrStateChanged(DvrState s) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < DEBOUNCE_MS) {
            return;
        }
        if (!isResumed()) {
            return;
        }
        lastClickTime = now;
        String newState = s.getBackcam();
        // A change of backcam restarts the stream only while it is already playing and the
        // previous value was non-empty. If backcam arrives null, lastBackcam becomes null, and the
        // next change is then not announced.
        if (playStatus == VideoPlayStatus.playSuccess && newState != null) {
            if (lastBackcam != null
                    && !lastBackcam.equals(newState)
                    && !lastBackcam.isEmpty()) {
                if ("0".equals(newState)) {
                    activity.showSnack(activity.getString(R.string.dc_switch_camera_disconnect));
                } else {
                    activity.showSnack(activity.getString(R.string.dc_switch_camera_connecting));
                }
                lastBackcam = newState;
                mSafeHandler.postDelayed(() -> restartVideo(), 100);
            }
        }
        // Runs for every accepted update, playing or not. It decides the rotate icon, and the
        // toggle is enabled only when backcam is "1".
        cameraState = s.isFrontCamera() ? "0" : "1";
        updateCameraToggle("1".equals(newState));
        lastBackcam = newState;
    }

    /**
     * Blocks the screen with the calibrating dialog until the stored angle arrives. At or above
     * angle_max the right-hand button is disabled, at or below 0 the left-hand one. gsensor_status
     * equal to 1 is passed to the slider as its flag.
     */
    private void loadAngle() {
        showCircleProgress();
        PTZHelper.getDefaultPtzAngle(new PTZHelper.Callback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle ptzAngle) {
                hideCircleProgress();
                savedAngle = ptzAngle.getCurrent_angle();
                LogUtils.i("888", "getAngle: enterAngle--> " + savedAngle);
                float angleMax = ptzAngle.getAngle_max();
                int forWard = ptzAngle.getGsensor_status();
                if (savedAngle >= angleMax) {
                    //最右
                    PTZHelper.setLeftOrRightEnable(normalControlView, fullScreenControlView, false, false);
                } else if (savedAngle <= 0) {
                    //最左
                    PTZHelper.setLeftOrRightEnable(normalControlView, fullScreenControlView, true, false);
                }
                slidingView.setOffsetFromProgress(savedAngle, angleMax, forWard == 1);
            }

            @Override
            public void onError(String error) {
                hideCircleProgress();
            }
        });
    }

    /**
     * The controller gets the full-screen PTZ view, so fullScreenControlView must already be
     * looked up when this runs, as initViews ensures.
     */
    @NonNull
    private CustomRtspMediaController createMediaController() {
        CustomRtspMediaController mediaController = new CustomRtspMediaController(_mActivity);
        mediaController.setPtzControlView(fullScreenControlView);
        // The player's bottom bar is hidden for the Mai4800HisiCalveRel plugin, whether it is
        // reached through the guide or the device activity.
        if (activity instanceof DeviceGuideActivity) {
            if (((DeviceGuideActivity) activity).getCalveRel() instanceof Mai4800HisiCalveRel) {
                mediaController.setBottomVisible(false);
            }
        } else if (activity instanceof BaseDeviceActivity && ((BaseDeviceActivity) activity).getDevicePlugin() instanceof Mai4800HisiCalveRel) {
            mediaController.setBottomVisible(false);
        }
        return mediaController;
    }

    /**
     * Each text is shown only when the model supplies a non-empty value. The third description is
     * appended to the second text view's current text, and that view is made visible only by the
     * second description.
     */
    private void bindDescTexts() {
        if (!TextUtils.isEmpty(adjustModel.getMiddleDesc())) {
            middleDescText.setVisibility(View.VISIBLE);
            middleDescText.setText(adjustModel.getMiddleDesc());
        }
        if (!TextUtils.isEmpty(adjustModel.getButtonText())) {
            changeButton.setText(adjustModel.getButtonText());
        }
        if (!TextUtils.isEmpty(adjustModel.getMiddleDesc2())) {
            middleDescText2.setVisibility(View.VISIBLE);
            middleDescText2.setText(adjustModel.getMiddleDesc2());
        }
        if (!TextUtils.isEmpty(adjustModel.getMiddleDesc3())) {
            middleDescText2.setText(middleDescText2.getText() + adjustModel.getMiddleDesc3());
        }
    }

    /**
     * Both control views get the same two listeners, so normal and full-screen buttons act on the
     * same shared angle state.
     */
    private void setupListeners() {
        if (isGuideMode) {
            // These observers are registered only in guide mode, so the camera toggle and play
            // status are driven only there. The play status observer is bound to the view's
            // lifecycle.
            LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).observe(getViewLifecycleOwner(), status -> onPlayStatus(status));
            DvrStateHolder.getLiveData().observe(getViewLifecycleOwner(), state -> onDvrStateChanged(state));
        }
        normalControlView.setDirectionListeners(firstPtzListener, secondPtzListener);
        fullScreenControlView.setDirectionListeners(firstPtzListener, secondPtzListener);
        changeButton.setOnClickListener(v -> onSaveClick(v));
        // Slide events are ignored unless the view is valid and resumed. A slide start shows the
        // slider and, in full screen only, the full-screen controls. Hiding removes both.
        slidingView.setOnHideViewCallback(new PTZSlidingView.SlideCallback() {
            @Override
            public void onSlideStart() {
                if (!isInValid() && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    slidingView.setVisibility(View.VISIBLE);
                    if (isFullScreen) {
                        fullScreenControlView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onHideView() {
                if (!isInValid() && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    slidingView.setVisibility(View.GONE);
                    if (fullScreenControlView.getVisibility() == View.VISIBLE) {
                        fullScreenControlView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Runs from onViewCreated before bindDescTexts and setupListeners, which rely on the views
     * looked up here. The check line is shown only in guide mode with the ADAS dialog.
     */
    private void initViews(View rootView) {
        // 视图初始化
        normalConfigGroup = rootView.findViewById(R.id.group_normal_config_layout);
        cameraConfigGroup = rootView.findViewById(R.id.group_camera_config_layout);
        warningText2 = rootView.findViewById(R.id.tvWarning2);
        rotateCameraIv = rootView.findViewById(R.id.rotate_camera_iv);
        toggleCameraIv = rootView.findViewById(R.id.common_toggle_camera_iv);
        rotateCameraLayout = rootView.findViewById(R.id.layout_rotate_camera);


        normalConfigGroup.setVisibility(isGuideMode ? View.GONE : View.VISIBLE);
        cameraConfigGroup.setVisibility(isGuideMode ? View.VISIBLE : View.GONE);

        normalGroup = rootView.findViewById(R.id.normalGroup);
        fullScreenGroup = rootView.findViewById(R.id.fullscreenGroup);

        changeButton = rootView.findViewById(R.id.tvChange);
        slidingView = rootView.findViewById(R.id.normalSlidingView);
        videoPreviewContainer = rootView.findViewById(R.id.video_preview_container);
        leftMaskView = rootView.findViewById(R.id.ptz_left_mask_view);
        rightMaskView = rootView.findViewById(R.id.ptz_right_mask_view);
        ImageView checkLine = rootView.findViewById(R.id.check_line);
        checkLine.setVisibility(isGuideMode && adjustModel.isShowAdasDialog() ? View.VISIBLE : View.GONE);

        // Both stay null when the activity is neither a BaseDeviceActivity nor a
        // DeviceGuideActivity, and are then passed as null to the helper and the viewer.
        String hostname = null;
        String deviceId = null;
        if (activity instanceof BaseDeviceActivity) {
            BaseDeviceActivity baseDeviceActivity = (BaseDeviceActivity) activity;
            // Both uses below (CompressionSettingsHelper's cameraModel, createViewer's deviceModel)
            // take the camera's plugin name; the device's address was handed on here by mistake.
            hostname = baseDeviceActivity.getPluginName();
            deviceId = baseDeviceActivity.deviceId;
        } else if (activity instanceof DeviceGuideActivity) {
            DeviceGuideActivity guideActivity = (DeviceGuideActivity) activity;
            hostname = guideActivity.getPlugin();
            deviceId = guideActivity.getPluginDeviceId();
        }


        // Sets the check line's bottom margin from the preview's measured aspect ratio, then
        // removes itself so this runs once. For 1920x1080 the ratio 1.78 gives 34 dp. A 4:3
        // preview (ratio 1.33) is also within 0.5 of 16/9 (difference 0.44) and gets 34 dp as
        // well.
        videoPreviewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = videoPreviewContainer.getMeasuredWidth();
                int height = videoPreviewContainer.getMeasuredHeight();
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) checkLine.getLayoutParams();
                float ratio = (float) width / height;
                if (Math.abs(ratio - 16f / 9) < 0.5) {//16:9
                    layoutParams.bottomMargin = CalveRelUtils.dpToPx(34);
                } else if (Math.abs(ratio - 4f / 3) < 0.5) {//4:3
                    layoutParams.bottomMargin = CalveRelUtils.dpToPx(46);
                } else {
                    layoutParams.bottomMargin = CalveRelUtils.dpToPx(46);
                }
                checkLine.setLayoutParams(layoutParams);
                videoPreviewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        ptzHelper = new CompressionSettingsHelper(activity, hostname, deviceId);

        videoPlayer = CalveRelUtils.createViewer(activity, hostname);
        //guide 通过showPreviewChildFragment显示videoPlayer
        if (!isGuideMode) {
            // Outside guide mode the player is placed directly into the preview container as a
            // child fragment.
            getChildFragmentManager().beginTransaction().replace(R.id.video_preview_container, videoPlayer).commit();
        }


        normalControlView = rootView.findViewById(R.id.ptzControlViewNormal);
        fullScreenControlView = rootView.findViewById(R.id.fullScreenLeftRightControl);

        CustomRtspMediaController mediaController = createMediaController();
        videoPlayer.setMediaController(mediaController);


        middleDescText = rootView.findViewById(R.id.middle_desc_tv);
        middleDescText2 = rootView.findViewById(R.id.camera_adjudst_pos_info_tv2);
        middleDescText3 = rootView.findViewById(R.id.camera_adjudst_pos_info_tv3);
        fullScreenControlView.setBgSelector(true);
        videoPlayer.setVideoPalyerActivity(this);
        if (isGuideMode) {
            videoPreviewContainer.showPreviewChildFragment(this, videoPlayer);
            // In guide mode the toggle starts disabled until a DVR state update enables it.
            updateCameraToggle(false);
        }
        layoutPtzSlider();
        if (adjustModel.isShowAdasDialog()) {
            showMaskViews();
        }
    }

    /**
     * Forwards to the player's onBackPressed.
     */
    @Override
    public void dismissLoading() {
        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
    }

    @Override
    public String getResourceString(String id) {
        return null;
    }

    /**
     * Clears the field after dismissing so showCircleProgress and showAdasCalibrating never stack
     * a second dialog on a stale one.
     */
    @Override
    public void hideCircleProgress() {
        if (circleProgressDialog != null) {
            circleProgressDialog.dismiss();
            circleProgressDialog = null;
        }
    }

    @Override
    public boolean isActivityVisible() {
        return false;
    }

    @Override
    public void refreshOptionsMenu() {
        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
    }

    /**
     * The stored angle is fetched on lazy initialisation rather than in onResume, so returning to
     * the screen does not reset the slider.
     */
    @Override
    public void lazyInit() {
        super.lazyInit();
        loadAngle();
    }

    /**
     * keepScreen false means full screen: isFullScreen is set to the inverse, the normal group and
     * save button are hidden, and the full-screen group is shown.
     */
    @Override
    public void setKeepScreenOn(boolean keepScreen) {
        isFullScreen = !keepScreen;
        CalveRelUtils.setFullScreen(activity, keepScreen);
        if (keepScreen) {
            normalGroup.setVisibility(View.VISIBLE);
            changeButton.setVisibility(View.VISIBLE);
            fullScreenGroup.setVisibility(View.GONE);
        } else {
            normalGroup.setVisibility(View.GONE);
            changeButton.setVisibility(View.GONE);
            fullScreenGroup.setVisibility(View.VISIBLE);
        }

        ConstraintLayout.LayoutParams videoParams = (ConstraintLayout.LayoutParams) videoPreviewContainer.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) slidingView.getLayoutParams();
        // With keepScreen true the slider is tied to both parent edges with a 13 dp bottom margin,
        // and the video gets 16/12/16/0 dp margins. Otherwise it is anchored to the start only, 46
        // dp in from the left (or right under RTL) and 68 dp up, and the video fills the parent.
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        boolean reverse = ActivityNavigator.isRtl();
        if (keepScreen) {
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomMargin = CalveRelUtils.dpToPx(13);
            videoParams.setMargins(CalveRelUtils.dpToPx(16), CalveRelUtils.dpToPx(12), CalveRelUtils.dpToPx(16), 0);

        } else {
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            if (reverse) {
                layoutParams.rightMargin = CalveRelUtils.dpToPx(46);
            } else {
                layoutParams.leftMargin = CalveRelUtils.dpToPx(46);
            }

            layoutParams.bottomMargin = CalveRelUtils.dpToPx(68);
            videoParams.setMargins(0, 0, 0, 0);
        }
        slidingView.setLayoutParams(layoutParams);
        videoPreviewContainer.setLayoutParams(videoParams);

    }

    /**
     * The host context must be a BaseActivity, because the cast throws otherwise.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    /**
     * In ADAS mode back is never intercepted. Otherwise an angle that differs from savedAngle
     * opens a confirm dialog and returns true, so back is consumed until the user confirms.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (adjustModel.isShowAdasDialog()) {
            return super.onBackPressedSupport();
        }
        if (isAngleChanged()) {
            ActionDialog dialog = new ActionDialog(activity);
            dialog.setMessage(getString(R.string.dc_changes_do_not_save));
            dialog.setLeftButton(activity.getString(R.string.cancel), null);
            dialog.setRightButton(activity.getString(R.string.confirm), (v) -> onConfirmBack(v));
            dialog.show();
            return true;
        }
        return super.onBackPressedSupport();
    }

    /**
     * Expects the model under "key_param1", as newInstance stores it. Without arguments
     * adjustModel stays null, while initViews, onVisible and the save paths read it
     * unconditionally.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 参数解析
        Bundle args = getArguments();
        if (args != null) {
            adjustModel = args.getParcelable("key_param1");
            angleType = adjustModel.getAngleType();
            isGuideMode = adjustModel.isGuideAdjustPosition();
        }
    }

    /**
     * Dismisses a showing adjust dialog and clears adjustDialogShown, so the next showPreview may
     * show it again.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        Dialog dialog = adjustDialog;
        if (dialog != null && dialog.isShowing()) {
            adjustDialog.clearAndDismiss();
            adjustDialogShown = false;
        }
    }

    /**
     * Each resume reloads the stream: showPreview runs 100 ms later and resets the URL and loads.
     * In guide mode the preview container is made visible after 300 ms.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((BaseProjectActivity) _mActivity).applyBarBackgroundColor(getResources().getColor(R.color.dc_bg_color_f7f7f7));
        if (isGuideMode) {
            videoPreviewContainer.postDelayed(() -> startPlayback(), 300);
            videoPreviewContainer.updateLoadingState();
        }
        if (videoPlayer != null) {
            mSafeHandler.postDelayed(() -> showPreview(), 100);
        }
        if (activity instanceof DeviceGuideActivity) {
            activity.setTitleBarReturnIcon(R.drawable.ic_home);
            activity.hideTitleBarNext();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.applyBarBackgroundColor(getResources().getColor(R.color.dc_bg_color_f7f7f7));
        // 视图初始化
        initViews(view);
        bindDescTexts();
        setupListeners();
        // PTZ view events are observed with the view lifecycle owner, so they stop when the view
        // is destroyed and do not pile up across view recreations.
        LiveDataBus.getInstance().with("key_control_ptz_view", Pair.class).observe(getViewLifecycleOwner(), data -> onPtzControlEvent(data));

    }

    /**
     * Titles are set only outside ADAS mode and only for angleType 0 or 1. Other values leave the
     * title as it is.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (adjustModel.isShowAdasDialog()) {
            return;
        }
        if (angleType == 0) {
            activity.setTitle(getString(R.string.dc_ptz_adjust_boot_position));
        } else if (angleType == 1) {
            activity.setTitle(getString(R.string.dc_ptz_adjust_stop_position));
        }
    }

    /**
     * Dismisses any previous dialog before creating a new non-cancellable one with the calibrating
     * message.
     */
    @Override
    public void showCircleProgress() {
        if (circleProgressDialog != null) {
            circleProgressDialog.dismiss();
            circleProgressDialog = null;
        }
        circleProgressDialog = new LoadingDialog2(activity);
        circleProgressDialog.setCancelable(false);
        circleProgressDialog.setMessage(getString(R.string.dc_ptz_calibrating));
        circleProgressDialog.show();
    }

    /**
     * On failure the stream is reloaded and the toggle updated from the requested mode without
     * changing cameraState. On success cameraState takes the new mode only after a one-second
     * delay, so the toggle stays disabled until then.
     */
    protected void sendCameraMode(String mode) {
        new PowerSetter(activity, new ResultCallback<Boolean>() {
            private void applyCameraState(String stateVal) {
                cameraState = stateVal;
                handleCameraSwitch(stateVal);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                videoPlayer.reLoad();
                handleCameraSwitch(mode);
                showSnack(getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean data) {
                videoPlayer.reLoad();
                mSafeHandler.postDelayed(() -> applyCameraState(mode), 1000);
            }
        }).send(mode);
    }

    /**
     * Same dialog handling as showCircleProgress, with the ADAS calibration message. Only
     * saveAngle shows it, in ADAS mode.
     */
    public void showAdasCalibrating() {
        if (circleProgressDialog != null) {
            circleProgressDialog.dismiss();
            circleProgressDialog = null;
        }
        circleProgressDialog = new LoadingDialog2(activity);
        circleProgressDialog.setCancelable(false);
        circleProgressDialog.setMessage(getString(R.string.dc_adas_angle_caling));
        circleProgressDialog.show();
    }

    /**
     * Replies are dropped unless the view is valid and resumed. Action "0" re-enables all buttons,
     * animates the slider and reports whether the angle is in range.
     */
    private void requestAngle(String direction, String action, Consumer<Boolean> changeListener) {
        PTZHelper.getPtzAngle(direction, action, new PTZHelper.Callback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle ptzAngle) {
                if (isInValid() || getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                serverAngle = (float) ptzAngle.getCurrent_angle();
                float angleMax = ptzAngle.getAngle_max();
                int forward = ptzAngle.getGsensor_status();
                LogUtils.i("888", "adjustAngle: serverAngle-->" + String.valueOf(serverAngle));
                if ("0".equals(action)) {
                    PTZHelper.setAllFlags(normalControlView, fullScreenControlView, true);
                    slidingView.moveToProgress(serverAngle, angleMax, forward == 1);
                    changeListener.accept(PTZHelper.isInRange(serverAngle, angleMax));
                } else if ("2".equals(action)) {
                    if ("0".equals(direction) && (currentAngle > serverAngle)) {
                        slidingView.setOffsetFromProgress(serverAngle, angleMax, (forward == 1));
                    } else if ("1".equals(direction) && (currentAngle < serverAngle)) {
                        slidingView.setOffsetFromProgress(serverAngle, angleMax, (forward == 1));
                    }
                    changeListener.accept(PTZHelper.isInRange(serverAngle, angleMax));
                } else {
                    smoothAdjust(direction, forward, angleMax, changeListener);
                }

            }

            @Override
            public void onError(String error) {
                if (isInValid() || getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                // On error all buttons are re-enabled so the controls cannot stay locked after a
                // failed request.
                PTZHelper.setAllFlags(normalControlView, fullScreenControlView, true);
                activity.showSnackById(R.string.dc_setting_passport_error);
            }
        });
    }

    /**
     * Maps "0" to "1" and any other value to "0".
     */
    private String oppositeCameraState() {
        return "0".equals(cameraState) ? "1" : "0";
    }

    /**
     * False until the device has reported an angle. The comparison is an exact float match:
     * savedAngle 90 and serverAngle 90.0 count as unchanged.
     */
    private boolean isAngleChanged() {
        return this.serverAngle != null && savedAngle != serverAngle.floatValue();
    }

    /**
     * The callback is held only in a field, not in the arguments bundle that carries the model.
     */
    public static AdjustPositionFragment newInstance(AdjustPositionModel model, Runnable onDoneCallback) {
        AdjustPositionFragment fragment = new AdjustPositionFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_param1", model);
        fragment.setArguments(args);
        fragment.setOnDoneCallback(onDoneCallback);
        return fragment;
    }

    private void startPlayback() {
        videoPreviewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Seeds currentAngle from serverAngle, which is set just before the only call in requestAngle.
     * Observable.interval ticks on RxJava's computation scheduler, so currentAngle is stepped
     * there and the results are delivered on the main thread.
     */
    @SuppressLint("CheckResult")
    private void smoothAdjust(String direction, int forWard, float angleMax, Consumer<Boolean> changeListener) {
        currentAngle = serverAngle;
        if (angleDisposable != null && !angleDisposable.isDisposed()) {
            angleDisposable.dispose();
        }
        // Step the angle by 25 every second until a bound is reached
        Observable.interval(1L, TimeUnit.SECONDS).map(new Function<Long, Float>() {
            @Override
            public Float apply(@NonNull Long aLong) throws Exception {
                // gsensor_status 2 makes direction "0" decrease the angle, and 1 makes it
                // increase. Any other value leaves the angle unchanged on every tick, so the timer
                // runs until disposed.
                if (forWard == 2) {
                    currentAngle = direction.equals("0") ? (currentAngle - 25) : (currentAngle + 25);
                } else if (forWard == 1) {
                    currentAngle = direction.equals("0") ? (currentAngle + 25) : (currentAngle - 25);
                }
                return currentAngle;
            }
        }).observeOn(RxSchedulers.mainThread()).subscribe(new Observer<Float>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                angleDisposable = d;
            }

            @Override
            public void onNext(@NonNull Float pTZAngle) {
                // Crossing a bound clamps the angle, stops the timer and reports false. For
                // example, with seed 60, status 2 and direction "0", the ticks give 35, 10, then
                // -15, which is clamped to 0.
                if (pTZAngle <= 0) {
                    pTZAngle = 0f;
                    angleDisposable.dispose();
                    changeListener.accept(false);
                } else if (pTZAngle >= angleMax) {
                    pTZAngle = angleMax;
                    angleDisposable.dispose();
                    changeListener.accept(false);
                } else {
                    changeListener.accept(true);
                }
                currentAngle = pTZAngle;
                slidingView.moveToProgress(currentAngle, angleMax, (forWard == 1));
            }

            // Errors and completion are not handled. Completion cannot come from interval, and the
            // timer ends only through disposal.
            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Centres the slider horizontally 13 dp above the bottom, matching the non-full-screen layout
     * of setKeepScreenOn. screenWidth is recorded here.
     */
    private void layoutPtzSlider() {
        // 设置方向控制器位置
        ConstraintLayout.LayoutParams slideLp = (ConstraintLayout.LayoutParams) slidingView.getLayoutParams();
        screenWidth = CalveRelUtils.getRealScreenWidth(activity);
        slideLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        slideLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        slideLp.bottomMargin = CalveRelUtils.dpToPx(13);
        slidingView.setLayoutParams(slideLp);
    }

    private void reloadVideo() {
        videoPlayer.stop();
        videoPlayer.reLoad();
    }

    /**
     * Skips the reload unless resumed. Otherwise the stream is stopped and reloaded 100 ms later
     * through the safe handler.
     */
    private void reloadVideoDelayed() {
        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        mSafeHandler.postDelayed(() -> reloadVideo(), 100);
    }

    /**
     * Sends serverAngle, or savedAngle when the device never reported one, as a string such as
     * "90.0". The progress dialog is shown only in ADAS mode, but both outcomes hide it.
     */
    private void saveAngle() {
        if (adjustModel.isShowAdasDialog()) {
            showAdasCalibrating();
        }
        PTZHelper.setPtzSwitch(angleType, String.valueOf(serverAngle == null ? savedAngle : serverAngle), new PTZHelper.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // A reply after the view is gone is ignored. Otherwise savedAngle takes the sent
                // value, so isAngleChanged turns false and back no longer prompts.
                if (isInValid()) {
                    return;
                }
                hideCircleProgress();
                savedAngle = serverAngle == null ? savedAngle : serverAngle.floatValue();
                activity.showSnackById(R.string.dc_save_success);
                if (adjustModel.isShowAdasDialog()) {
                    showAdasAngleTip();
                } else if (onDoneCallback != null) {
                    onDoneCallback.run();
                }
            }

            @Override
            public void onError(String error) {
                hideCircleProgress();
                activity.showSnackById(R.string.dc_save_error);
            }
        });
    }

    /**
     * Stops before reloading, as reloadVideo does. The camera-change path in onDvrStateChanged
     * uses this one.
     */
    private void restartVideo() {
        videoPlayer.stop();
        videoPlayer.reLoad();
    }

    /**
     * Stored status gates the restart in onDvrStateChanged, which restarts only after playSuccess.
     */
    private void onPlayStatus(VideoPlayStatus s) {
        playStatus = s;
        videoPreviewContainer.showPreview();
    }

    /**
     * In ADAS mode the angle is always sent. Otherwise, if the device never reported an angle,
     * nothing is saved and the done callback runs directly.
     */
    private void onSaveClick(View v) {
        if (adjustModel.isShowAdasDialog()) {
            saveAngle();
            return;
        }
        if (serverAngle == null) {
            if (onDoneCallback != null) {
                onDoneCallback.run();
            }
            return;
        }
        saveAngle();
    }

    /**
     * The UI is disabled before the player stops and the opposite mode is sent, so a second tap
     * cannot send before the reply arrives.
     */
    private void onToggleCameraClick(View v) {
        resetCameraSwitch();
        videoPlayer.onStop();
        sendCameraMode(oppositeCameraState());
    }

    /**
     * In the guide the fragment is popped only while visible. Elsewhere the activity's own back
     * handling is invoked, which leaves the screen.
     */
    private void onConfirmBack(View v) {
        if (activity instanceof DeviceGuideActivity) {
            if (isSupportVisible()) {
                pop();
            }
        } else {
            activity.onBackPressedSupport();
        }
    }

    private void showMaskViews() {
        leftMaskView.setVisibility(View.VISIBLE);
        rightMaskView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the stream URL from the device IP on port 554, loads it, and then checks whether the
     * adjust dialog should appear.
     */
    private void showPreview() {
        videoPlayer.showController(false);
        videoPlayer.setMediaUrl("rtsp://" + HisiCommands.getDeviceIp() + ":554/livestream/12");
        videoPlayer.load();
        showAdjustDialog();
    }

    /**
     * Expects a Pair of Boolean and Integer, because the casts throw for other types. While the
     * slider is visible in full screen the controls stay shown. Otherwise true hides them, and
     * false applies the second value as the visibility.
     */
    private void onPtzControlEvent(Pair data) {
        LogUtils.i("888", "onViewCreated: " + data.first + "   " + data.second);

        if (slidingView.getVisibility() == View.VISIBLE && isFullScreen) {
            fullScreenControlView.setVisibility(View.VISIBLE);
        } else {
            fullScreenControlView.setVisibility(((Boolean) data.first).booleanValue() ? View.GONE : ((Integer) data.second).intValue());
        }
    }

    /**
     * Reached only from showAdasAngleTip after an ADAS save, and requires onDoneCallback to be
     * non-null.
     */
    private void onAdasDismiss(DialogInterface di) {
        onDoneCallback.run();
    }

    private void setOnDoneCallback(Runnable callback) {
        this.onDoneCallback = callback;
    }

    /**
     * Must be set before showPreview runs, because showAdjustDialog returns early while the serial
     * is null.
     */
    public void setDeviceSerial(String serial) {
        this.deviceSerial = serial;
    }

    @Override
    public void exitActivity() {

    }

    /**
     * Inflates with attachToRoot true, so the layout is added straight into the given container.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savesInstance) {
        inflater.inflate(R.layout.dc_fragment_default_position, container, true);
    }
}
