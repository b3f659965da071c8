/*
 * Shows a remote camera's live view with pan-tilt controls. A normal and a fullscreen
 * PTZControlView share the same pair of direction listeners, and a PTZSlidingView tracks the
 * reported angle. A press, release or long press sends one PTZ command through sendPtzCommand. Its
 * reply updates currentAngle and either moves the slider at once or, for action "1", starts
 * scheduleAngleStep, a one-second interval that moves targetAngle and the slider until a bound is
 * reached. A Consumer then resets the buttons. Controls start disabled until updateMenu or
 * onVideoPrepared enables them, and recording refuses release, long press and calibration.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.model.hisi.PTZAngle;
import com.mibetro.calverel.ui.activity.menusetting.ptz.PTZHelper;
import com.mibetro.calverel.ui.view.LongClickImageView;
import com.mibetro.calverel.ui.view.PTZControlView;
import com.mibetro.calverel.ui.view.PTZSlidingView;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class PtzFragment extends RemoteMonitorFragment {
    private static final String TAG = "P2PMonitorPTZFragment";
    private View adjustView;
    private PTZControlView normalControlView;
    private PTZControlView fullscreenControlView;
    private PTZSlidingView slidingView;
    /**
     * Angle from the latest successful reply in sendPtzCommand; scheduleAngleStep copies it into
     * targetAngle before stepping.
     */
    private float currentAngle;
    /**
     * Stepped angle shared by the interval's map and onNext in scheduleAngleStep; onNext writes
     * back the clamped value, and action "2" replies compare it with currentAngle.
     */
    private float targetAngle;
    private ImageView recordIcon;
    /**
     * Subscription of the running step interval, set in onSubscribe; disposed when a new step
     * starts, on any direction press, at a bound and in onDestroyView.
     */
    private Disposable disposable;
    /**
     * Holds the inverse of the last setKeepScreenOn value; while it is true and the slider is
     * visible, the fullscreen control view is kept visible.
     */
    private boolean controlsHidden = false;

    /**
     * Applies a visibility request from the bus: a true first hides the fullscreen controls and
     * otherwise second is used directly as the View visibility, except that a visible slider with
     * controlsHidden set always keeps them visible.
     */
    private void updateControlVisibility(Pair event) {
        if (slidingView.getVisibility() == View.VISIBLE && controlsHidden) {
            fullscreenControlView.setVisibility(View.VISIBLE);
        } else {
            // The raw Pair is cast without checks, so first must be a Boolean and second an
            // Integer, or this line throws ClassCastException.
            fullscreenControlView.setVisibility((Boolean) event.first ? View.GONE : (Integer) event.second);
        }
    }

    /**
     * The label follows the recording state; recordIcon, when the layout gives one, changes with
     * it, as in onResume.
     */
    private void updateRecordButton(Boolean isRecording) {
        // recordText comes from the superclass; when it is absent nothing, not even recordIcon, is
        // updated.
        if (recordText == null) {
            return;
        }
        recordText.setText(getString(isRecording ? R.string.dc_stop : R.string.dc_short_record));
        if (isRecording) {
            LogUtils.i(TAG, "initView: recording....");
            recordText.setTextColor(Color.parseColor("#ffff6a6a"));
            if (recordIcon != null) {
                recordIcon.setImageResource(R.mipmap.dc_ic_ptz_recording);
            }
        } else {
            LogUtils.i(TAG, "initView: record stop");
            recordText.setTextColor(getResources().getColorStateList(R.color.dc_ptz_text_color_selector));
            if (recordIcon != null) {
                recordIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_ptz_remote_recording, null));
            }
        }
    }

    public static PtzFragment newInstance() {
        PtzFragment fragment = new PtzFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews(View view) {
        slidingView = view.findViewById(R.id.ptzSlidingView);
        fullscreenControlView = view.findViewById(R.id.ptzControlViewFullscreen);
        fullscreenControlView.setBgSelector(true);
        adjustView = view.findViewById(R.id.ptzAdjust);
        normalControlView = view.findViewById(R.id.ptzControlViewNormal);
        mediaController.setPtzControlView(fullscreenControlView);
        Prefetcher.bind(mediaController);
        // Called only after adjustView and both control views are found, because this class's
        // override disables them as well.
        setRemoteControlsEnabled(false);
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), this::updateRecordButton);
    }

    private void bindListeners() {
        adjustView.setOnClickListener(this::onCalibrateClick);
        // Both views get the same two listeners, so a command from either view goes through the
        // same listener and carries the same direction string.
        normalControlView.setDirectionListeners(ptzListener, fullscreenPtzListener);
        fullscreenControlView.setDirectionListeners(ptzListener, fullscreenPtzListener);
        slidingView.setOnHideViewCallback(new PTZSlidingView.SlideCallback() {

            @Override
            public void onSlideStart() {
                // Callbacks can arrive after the fragment is no longer usable, so views change
                // only while isInValid() is false and the lifecycle is not DESTROYED.
                if (!isInValid() && getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    slidingView.setVisibility(View.VISIBLE);
                    if (controlsHidden) {
                        fullscreenControlView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onHideView() {
                if (!isInValid() && getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    slidingView.setVisibility(View.GONE);
                    if (fullscreenControlView.getVisibility() == View.VISIBLE) {
                        fullscreenControlView.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Requests published under this key are handled by updateControlVisibility for as long as
        // the view lifecycle owner is active.
        LiveDataBus.getInstance().with("key_control_ptz_view", Pair.class).observe(getViewLifecycleOwner(), this::updateControlVisibility);
    }

    /**
     * Completion callback of calibration: a null angle leaves the slider untouched; otherwise it
     * moves to current out of angle_max, with gsensor status 1 passed as the flag.
     */
    private void applyAngle(PTZAngle ptzAngle) {
        if (ptzAngle == null) {
            return;
        }
        float maxAngle = ptzAngle.getAngle_max();
        float current = ptzAngle.getCurrent_angle();
        int gsensorMode = ptzAngle.getGsensor_status();
        this.slidingView.moveToProgress(current, maxAngle, gsensorMode == 1);
    }

    private void onCalibrateClick(View view) {
        if (isRecording()) {
            getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
            return;
        }
        // Calibration is refused while recording; otherwise the activity runs it with an
        // in-progress message and returns the resulting angle to applyAngle.
        getP2PActivity().calibratePtz(1, null, getP2PActivity().getString(R.string.dc_ptz_calibration_in_progress), this::applyAngle);
    }

    /**
     * Sends commands with direction "0": a press sends action "2", a release action "1" (which
     * starts stepping) and a long press action "0", each with its own result handler.
     */
    private final PTZControlView.DirectionListener ptzListener = new PTZControlView.DirectionListener() {
        @Override
        public void onPress(LongClickImageView view) {
            // A press stops any stepping left from an earlier release, so the interval cannot move
            // the slider after this new command.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            slidingView.resetDrawable();
            PTZHelper.setLeftOrRightFlags(normalControlView, fullscreenControlView, true, false);
            sendPtzCommand("0", "2", this::onPressResult);
        }

        @Override
        public void onRelease(LongClickImageView view) {
            if (isRecording()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            PTZHelper.setLeftOrRightFlags(normalControlView, fullscreenControlView, false, false);
            slidingView.setShowIdleDrawable(false);
            // The reply to action "1" goes to scheduleAngleStep, which then calls onReleaseResult
            // each second with whether the angle is still inside its range.
            sendPtzCommand("0", "1", this::onReleaseResult);

        }

        @Override
        public void onLongPress(LongClickImageView view) {
            if (isRecording()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            PTZHelper.setAllFlags(normalControlView, fullscreenControlView, false);
            // All flags are cleared before action "0"; its reply sets them back to true and moves
            // the slider straight to the reported angle.
            sendPtzCommand("0", "0", this::onLongPressResult);
        }

        // Failure shows a toast; the true side of setLeftOrRightEnable takes the success value and
        // the false side is always set to true.
        private void onPressResult(Boolean success) {
            if (!success) {
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(normalControlView, fullscreenControlView, true, success);
            PTZHelper.setLeftOrRightEnable(normalControlView, fullscreenControlView, false, true);
        }

        // Stepping calls run(false) at either bound, so reaching an edge also takes this branch:
        // true-side flags set, toast shown, slider drawable reset and the true side given false.
        private void onReleaseResult(Boolean success) {
            if (!success) {
                PTZHelper.setLeftOrRightFlags(normalControlView, fullscreenControlView, true, false);
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
                slidingView.resetDrawable();
            }
            PTZHelper.setLeftOrRightEnable(normalControlView, fullscreenControlView, true, success);
            PTZHelper.setLeftOrRightEnable(normalControlView, fullscreenControlView, false, true);
        }

        private void onLongPressResult(Boolean success) {
            if (!success) {
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(normalControlView, fullscreenControlView, true, success);
            PTZHelper.setLeftOrRightEnable(normalControlView, fullscreenControlView, false, true);
        }
    };

    /**
     * Mirror of ptzListener with direction "1": its setLeftOrRightEnable sides are swapped and
     * setLeftOrRightFlags gets true as its last argument, so its bound gives the false side false.
     */
    private final PTZControlView.DirectionListener fullscreenPtzListener = new PTZControlView.DirectionListener() {
        @Override
        public void onPress(LongClickImageView view) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            PTZHelper.setLeftOrRightFlags(normalControlView, fullscreenControlView, true, true);
            slidingView.resetDrawable();
            sendPtzCommand("1", "2", this::onPressResult);
        }

        @Override
        public void onRelease(LongClickImageView view) {
            if (isRecording()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            PTZHelper.setLeftOrRightFlags(normalControlView, fullscreenControlView, false, true);
            slidingView.setShowIdleDrawable(false);
            sendPtzCommand("1", "1", this::onReleaseResult);
        }

        @Override
        public void onLongPress(LongClickImageView view) {
            if (isRecording()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            PTZHelper.setAllFlags(normalControlView, fullscreenControlView, false);
            sendPtzCommand("1", "0", this::onLongPressResult);
        }

        private void onPressResult(Boolean success) {
            if (!success) {
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(normalControlView, fullscreenControlView, false, success);
            PTZHelper.setLeftOrRightEnable(normalControlView, fullscreenControlView, true, true);
        }

        private void onReleaseResult(Boolean success) {
            if (!success) {
                PTZHelper.setLeftOrRightFlags(normalControlView, fullscreenControlView, true, true);
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
                slidingView.resetDrawable();
            }
            PTZHelper.setLeftOrRightEnable(normalControlView, fullscreenControlView, false, success);
            PTZHelper.setLeftOrRightEnable(normalControlView, fullscreenControlView, true, true);
        }

        private void onLongPressResult(Boolean success) {
            if (!success) {
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(normalControlView, fullscreenControlView, false, success);
            PTZHelper.setLeftOrRightEnable(normalControlView, fullscreenControlView, true, true);
        }
    };

    @Override
    public void updateMenu(HisiMenu hisiMenu) {
        LogUtils.log(TAG, "onGetAllMenu");
        setRemoteControlsEnabled(true);
        PTZHelper.getDefaultPtzAngle(new PTZHelper.Callback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle ptzAngle) {
                float maxAngle = ptzAngle.getAngle_max();
                float current = ptzAngle.getCurrent_angle();
                int gsensorMode = ptzAngle.getGsensor_status();
                // Example: angle_max 180 with current 180 affects the false side, current 0 the
                // true side, 90 neither; the maximum is checked first, so angle_max 0 with current
                // 0 affects only the false side.
                if (current >= maxAngle) {
                    PTZHelper.setLeftOrRightEnable(normalControlView, fullscreenControlView, false, false);
                } else if (current <= 0) {
                    PTZHelper.setLeftOrRightEnable(normalControlView, fullscreenControlView, true, false);
                }
                slidingView.setOffsetFromProgress(current, maxAngle, gsensorMode == 1);
            }

            @Override
            public void onError(String error) {
                LogUtils.e(TAG, "getPTZAngle onFailure: " + error);
            }
        });
    }

    @Override
    public void onVideoPrepared() {
        super.onVideoPrepared();
        // A prepared video also enables the controls, independent of the menu reply.
        setRemoteControlsEnabled(true);
    }

    @Override
    public void setRemoteControlsEnabled(boolean enabled) {
        // Besides the superclass controls this touches the record view, the calibrate view and
        // both direction views, so all of them must exist before it is called.
        super.setRemoteControlsEnabled(enabled);
        shortRecordView.setEnabled(enabled);
        adjustView.setEnabled(enabled);
        normalControlView.setEnable(enabled);
        fullscreenControlView.setEnable(enabled);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass sets rootView, which the lookups need; listeners are bound only after
        // initViews has found every view they use.
        super.createView(inflater, container, savedInstanceState);
        initViews(rootView);
        bindListeners();
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        super.setKeepScreenOn(keepScreenOn);

        controlsHidden = !keepScreenOn;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slidingView.getLayoutParams();
        // When keepScreenOn is true the slider is centered horizontally with a 13 dp bottom margin
        // and the fullscreen controls hidden; otherwise it is aligned to the left of
        // camera_preview with 46 dp and 68 dp margins and the fullscreen controls shown.
        if (keepScreenOn) {
            layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.bottomMargin = CalveRelUtils.dpToPx(13);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.camera_preview);
            layoutParams.leftMargin = CalveRelUtils.dpToPx(46);
            layoutParams.bottomMargin = CalveRelUtils.dpToPx(68);
        }
        slidingView.setLayoutParams(layoutParams);
        fullscreenControlView.setVisibility(keepScreenOn ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the step interval so its onNext no longer moves slidingView once the view is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title bar's more action, which opens the menu settings, is added only when the
        // device supports P2P settings.
        if (getP2PActivity().getCalveRel().supportP2PSetting()) {
            getP2PActivity().setTitleBarMoreAction(R.drawable.ic_home_more, this::onMoreClick);
        }
        slidingView.setShowIdleDrawable(true);
        LogUtils.e(TAG, "===> resume isRecord " + viewModel.statusLiveData.getValue());
        // Only a known, true recording state recolors the label here; its text and the false state
        // are left to the observer set in initViews.
        if (viewModel.statusLiveData.getValue() == null) return;
        if (!viewModel.statusLiveData.getValue()) {
            return;
        }
        recordText.setTextColor(Color.parseColor("#ffff6a6a"));
        if (recordIcon != null) {
            recordIcon.setImageResource(R.mipmap.dc_ic_ptz_recording);
        }
    }

    private void onMoreClick(View view) {
        openMenuSetting();
    }

    // 每秒按25度推进角度，到达边界时停止
    private void scheduleAngleStep(final String direction, final int mode, final float maxAngle, final Consumer<Boolean> run) {
        // Stepping starts from the angle in the reply just received, not from the previous step's
        // target.
        targetAngle = currentAngle;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The first tick fires one second after subscription. Each tick moves 25: in gsensor mode
        // 2, direction "0" decreases and "1" increases; mode 1 reverses this; any other mode
        // leaves the angle unchanged, so run(true) repeats each second until disposed.
        Observable.interval(1L, TimeUnit.SECONDS).map(new io.reactivex.functions.Function<Long, Float>() {
            @Override
            public Float apply(@NonNull Long aLong) throws Exception {
                if (mode == 2) {
                    targetAngle = direction.equals("0") ? targetAngle - 25f : targetAngle + 25f;
                } else if (mode == 1) {
                    targetAngle = direction.equals("0") ? targetAngle + 25f : targetAngle - 25f;
                }
                return targetAngle;
            }
        }).compose(RxSchedulers.ioToMainTransformer()).subscribe(new Observer<Float>() {
            @Override
            public void onNext(@NonNull Float angle) {
                // Clamps to [0, angle_max] and stops at the bound. Example: angle 40, max 100,
                // mode 2, direction "0" gives 15 after one second with run(true), then -10,
                // clamped to 0 with the interval disposed and run(false).
                if (angle <= 0) {
                    angle = 0f;
                    disposable.dispose();
                    run.accept(false);
                } else if (angle >= maxAngle) {
                    angle = maxAngle;
                    disposable.dispose();
                    run.accept(false);
                } else {
                    run.accept(true);
                }
                targetAngle = angle;
                slidingView.moveToProgress(targetAngle, maxAngle, mode == 1);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(@NonNull Throwable t) {
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
            }
        });
    }

    /**
     * On error all flags are set back to true and a failure snack is shown; on success, actions
     * "0" and "2" pass isInRange of the reported angle to run, and any other action hands run to
     * scheduleAngleStep.
     */
    private void sendPtzCommand(final String direction, final String action, final Consumer<Boolean> run) {
        final boolean stopAction = "0".equals(action);
        PTZHelper.getPtzAngle(direction, action, new PTZHelper.Callback<PTZAngle>() {
            @Override
            public void onError(String error) {
                // Replies that arrive after the fragment becomes invalid or its view is destroyed
                // are dropped; isInValid() is checked first, before the view lifecycle owner is
                // read.
                if (!isInValid() && getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    PTZHelper.setAllFlags(normalControlView, fullscreenControlView, true);
                    getP2PActivity().showSnack(getP2PActivity().getString(R.string.modify_fail));
                }
            }

            @Override
            public void onSuccess(PTZAngle ptz) {
                if (!isInValid() && getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    currentAngle = ptz.getCurrent_angle();
                    int gsensorMode = ptz.getGsensor_status();
                    float maxAngle = ptz.getAngle_max();
                    if (stopAction) {
                        PTZHelper.setAllFlags(normalControlView, fullscreenControlView, true);
                        slidingView.moveToProgress(currentAngle, maxAngle, gsensorMode == 1);
                        run.accept(PTZHelper.isInRange(currentAngle, maxAngle));
                    } else if ("2".equals(action)) {
                        // The offset is refreshed only when a stepped target lies past the
                        // reported angle for this direction; example for "0": target 60 with
                        // reported 45 refreshes it, target 30 leaves the slider.
                        if ("0".equals(direction) && targetAngle > currentAngle) {
                            slidingView.setOffsetFromProgress(currentAngle, maxAngle, gsensorMode == 1);
                        } else if ("1".equals(direction) && targetAngle < currentAngle) {
                            slidingView.setOffsetFromProgress(currentAngle, maxAngle, gsensorMode == 1);
                        }
                        run.accept(PTZHelper.isInRange(currentAngle, maxAngle));
                    } else {
                        scheduleAngleStep(direction, gsensorMode, maxAngle, run);
                    }
                }
            }
        });
    }
}
