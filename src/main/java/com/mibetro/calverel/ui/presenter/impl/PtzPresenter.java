/*
 * Keeps a pan-tilt head, two sets of left/right buttons (one in the root layout, one on the
 * activity) and a sliding angle indicator in step. The constructor finds the views and subscribes
 * to LiveData: camera-ready enables the controls and loads the default angle, while view events
 * and DVR state decide when the activity's buttons show in full screen. Each press, release and
 * long press sends a direction and an action through sendPtzCommand. The reply sets currentAngle
 * and either redraws the slider at once or starts a one-second timer that estimates the angle
 * until it reaches 0 or the maximum.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.model.hisi.PTZAngle;
import com.mibetro.calverel.ui.activity.MainActivity;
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

import livedata.CameraReadyHolder;
import livedata.DvrStateHolder;

/**
 * 云台 Presenter
 * 处理云台相关的业务逻辑：左右摇操作、角度同步、角度校准等
 */
public class PtzPresenter implements View.OnClickListener{

    // ==================== Fields ====================

    private final MainActivity activity;

    /** 校准按钮 */
    private View ptzAdjustView;

    /** 滑动滴道 */
    private PTZSlidingView ptzSlidingView;

    /** 左右摇控制按钮 */
    private PTZControlView ptzControlView;

    /** 是否全屏播放 */
    private boolean fullScreen = false;
    /** sensor 状态，来自 DvrState.getSensor() */
    private String sensorStatus = "0";

    /**
     * Angle reported by the last calibration or default-angle load; it decides which direction
     * buttons start enabled.
     */
    private float enterAngle;
    /**
     * Angle from the last command reply; the estimating timer starts from it and action "2"
     * compares it with sliderAngle.
     */
    private float currentAngle;

    /**
     * At most one timer is live: it is disposed before a new one starts, on any button press, on
     * reaching a bound, and when a tick finds the activity destroyed.
     */
    private Disposable angleDisposable; // 角度定时订阅
    /**
     * Angle the slider was last drawn at by the timer; reset to currentAngle whenever a timer
     * starts.
     */
    private float sliderAngle;

    // ==================== Constructor ====================

    public PtzPresenter(MainActivity activity, View root) {
        // Views are found before the observers are registered because the handlers read the view
        // fields, and LiveData may deliver a stored value as soon as the activity is started.
        this.activity = activity;
        initViews(root);
        observeLiveData();
    }

    /**
     * Switches both button sets, the calibrate button and the activity's own controls together;
     * only enabling also closes the activity's loading indicator.
     */
    private void setPtzEnabled(Boolean isEnable) {
        ptzAdjustView.setEnabled(isEnable);
        ptzControlView.setEnable(isEnable);
        activity.ptzControlView.setEnable(isEnable);
        activity.enablePtzControls(isEnable);
        if(isEnable) {
            activity.dismissLoading2();
        }
    }

    private void initViews(View root) {
        ptzAdjustView = root.findViewById(R.id.ptzAdjust);
        // The slider is looked up on the activity, not on root.
        ptzSlidingView = activity.findViewById(R.id.ptzSlidingView);
        ptzControlView = root.findViewById(R.id.ptzControl);
    }

    /**
     * Outside full screen only the sensor value is recorded. In full screen the activity's buttons
     * change only when the back camera is "1" and the sensor value differs from the stored one:
     * "1" hides them, anything else shows them, and "0" also refreshes the media controller. For
     * example, stored "0" and a state with backcam "1", sensor "1" hides the buttons without a
     * refresh.
     */
    private void onDvrStateChanged(DvrState dvrState) {
        if (!fullScreen) {
            sensorStatus = dvrState.getSensor();
            return;
        }
        if ("1".equals(dvrState.getBackcam()) && !sensorStatus.equals(dvrState.getSensor())) {
            sensorStatus = dvrState.getSensor();
            activity.ptzControlView.setVisibility("1".equals(sensorStatus) ? View.GONE : View.VISIBLE);
            if ("0".equals(sensorStatus)) {
                activity.mediaController.refresh();
            }
        }
    }

    private void observeLiveData() {
        LiveDataBus.getInstance().with("key_control_ptz_view", Pair.class)
                .observe(activity, this::onPtzViewEvent);
        CameraReadyHolder.get()
                .observe(activity, this::onCameraReady);

        // Without rear camera support no DVR state arrives, so sensorStatus keeps its initial "0".
        if(activity.getCalveRel().supportRearCamera()) {
            DvrStateHolder.getLiveData()
                    .observe(activity, this::onDvrStateChanged);
        }
    }


    /**
     * event.first is read as a Boolean hide flag and event.second as an Integer visibility value,
     * and the casts throw on other types. Events are ignored unless the activity is resumed.
     */
    private void onPtzViewEvent(Pair event) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        LogUtils.i("888", "onCreate: " + event.first + "    " + event.second);

        // 播放全屏了就显示
        if (ptzSlidingView.getVisibility() == View.VISIBLE && fullScreen) {
            // While the slider is visible in full screen the buttons are shown whatever the event
            // says.
            activity.ptzControlView.setVisibility(View.VISIBLE);

        } else {
            // 非全屏时不处理
            if (!fullScreen) {
                return;
            }

            // A request to show (second 0, which is View.VISIBLE) is dropped while the sensor is
            // "1", matching onDvrStateChanged hiding the buttons in that state.
            if (!(Boolean) event.first) {
                if((Integer) event.second == 0 && "1".equals(sensorStatus)) {
                    return;
                }
            }
            // A true flag hides the buttons; otherwise the event's own value becomes the
            // visibility.
            activity.ptzControlView.setVisibility((Boolean) event.first ? View.GONE : (Integer) event.second);
        }
    }

    /**
     * Each camera-ready notification enables the controls and reloads the default angle; the
     * Boolean itself is not read.
     */
    private void onCameraReady(Boolean isReady) {
        setPtzEnabled(true);
        loadDefaultAngle();
    }

    /**
     * Simulates the head's motion after a release: each second the estimate moves 25, with the
     * sign taken from direction and gSensorStatus, and any status other than 1 or 2 leaves it
     * unchanged. The slider follows each estimate and callback gets true while strictly between 0
     * and maxAngle; on reaching a bound the value is clamped, the timer stops and callback gets
     * false. Example: currentAngle 100, direction "0", status 2 gives 75, 50, 25, then 0, which
     * stops with false.
     */
    private void startAngleTimer(String direction, int gSensorStatus, float maxAngle, Consumer<Boolean> callback) {
        sliderAngle = currentAngle;

        // Cancels a still-running timer so two never move the slider at once.
        Disposable lastDisposable = angleDisposable;
        if (lastDisposable != null && !lastDisposable.isDisposed()) {
            lastDisposable.dispose();
        }
        // One-element array so the anonymous mapper can keep a running estimate across ticks while
        // the captured local stays effectively final.
        final float[] estimatedAngle = {currentAngle};
        // The first estimate arrives one second after the command reply, not immediately.
        Observable.interval( 1, TimeUnit.SECONDS)
                .map(new io.reactivex.functions.Function<Long, Float>() {
                    @Override
                    public Float apply(@NonNull Long aLong) throws Exception {
                        // 每秒按 gsensor 状态和方向估算角度变化
                        if (gSensorStatus == 2) {
                            estimatedAngle[0] = direction.equals("0") ? estimatedAngle[0] - 25 : estimatedAngle[0] + 25;
                        } else if (gSensorStatus == 1) {
                            estimatedAngle[0] = direction.equals("0") ? estimatedAngle[0] + 25 : estimatedAngle[0] - 25;
                        }
                        return estimatedAngle[0];
                    }
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Observer<Float>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Kept in the field so button presses and the next timer can cancel this
                        // one.
                        angleDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Float angle) {
                        // Stops the timer once the activity is gone instead of touching its views.
                        if (activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                            angleDisposable.dispose();
                            return;
                        }
                        // Bounds are inclusive: an estimate of exactly 0 or maxAngle also stops
                        // the timer.
                        if (angle <= 0) {
                            angle = 0F;
                            angleDisposable.dispose();
                            callback.accept(false);
                            LogUtils.i("888", "onNext: integer<=0");
                        } else if (angle >= maxAngle) {
                            angle = maxAngle;
                            angleDisposable.dispose();
                            callback.accept(false);
                            LogUtils.i("888", "onNext: integer>=mMaxAngle");
                        } else {
                            callback.accept(true);
                        }
                        // sliderAngle holds the clamped value, which sendPtzCommand compares for
                        // action "2".
                        sliderAngle = angle;
                        LogUtils.i("888", "onNext: " + sliderAngle + "   mGSensorStatus::: " + gSensorStatus);
                        ptzSlidingView.moveToProgress(sliderAngle, maxAngle, gSensorStatus == 1);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LogUtils.i("888", "onError: interval " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.i("888", "onComplete: interval");
                    }
                });
    }

    /**
     * 切换播放屏幕模式
     *
     * @param displayVertically true=竖屏，false=横屏全屏
     */
    public void switchPlayScreen(boolean displayVertically) {
        // fullScreen is the inverse of displayVertically; the LiveData handlers read it.
        fullScreen = !displayVertically;
        // 更新滑动视图布局
        LogUtils.i("888", "switchPlayScreen: " + (fullScreen ? "全屏" : "正常"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ptzSlidingView.getLayoutParams();
        // Portrait drops the left alignment set by landscape and centers the slider with a 13dp
        // bottom margin; landscape uses 46dp left and 68dp bottom margins.
        if (displayVertically) {
            params.removeRule(RelativeLayout.ALIGN_LEFT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = CalveRelUtils.dpToPx(13);
        } else {
            // 横屏时与 camera_preview 左对齐
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.camera_preview);
            params.leftMargin = CalveRelUtils.dpToPx(46);
            params.bottomMargin = CalveRelUtils.dpToPx(68);
        }
        ptzSlidingView.setLayoutParams(params);

        // The activity's buttons are visible only in full screen with sensor "0".
        activity.ptzControlView.setVisibility(displayVertically || !"0".equals(sensorStatus) ? View.GONE : View.VISIBLE);
    }

    /**
     * 左摇按钮监听器
     */
    public final PTZControlView.DirectionListener ptzLeftListener = new PTZControlView.DirectionListener() {

        // A false result shows the cannot-turn snack and leaves the left side (third argument
        // true) disabled, while the right side is always re-enabled.
        private void handleLeftStopResult(Boolean handleResult) {
            if (!handleResult) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, true, handleResult);
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, false, true);
        }

        // Same handling as the stop result, used for the press reply.
        private void handleLeftStartResult(Boolean handleResult) {
            if (!handleResult) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, true, handleResult);
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, false, true);
        }

        // Release reply, delivered once per timer tick. A false result, from the timer reaching a
        // bound, also resets the left flags and clears the slider's progress drawing.
        private void handleLeftIdleResult(Boolean handleResult) {
            if (!handleResult) {
                PTZHelper.setLeftOrRightFlags(ptzControlView, activity.ptzControlView, true, false);
                activity.showSnackById(R.string.dc_ptz_not_turn);
                // 异常时，清除进度条
                ptzSlidingView.resetDrawable();
            }
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, true, handleResult);
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, false, true);
        }

        @Override
        public void onPress(LongClickImageView v) {
            // Pressing stops any estimating timer left from an earlier release before asking the
            // device to move.
            Disposable lastAngleDisposable = angleDisposable;
            if (lastAngleDisposable != null && !lastAngleDisposable.isDisposed()) {
                lastAngleDisposable.dispose();
            }
            ptzSlidingView.resetDrawable();
            // 加载左按钮异常状态
            PTZHelper.setLeftOrRightFlags(ptzControlView, activity.ptzControlView, true, false);
            // Direction "0" is left; action "2" is the press, answered in sendPtzCommand by a
            // slider offset check.
            sendPtzCommand("0", "2", this::handleLeftStartResult);
        }

        @Override
        public void onRelease(LongClickImageView v) {
            PTZHelper.setLeftOrRightFlags(ptzControlView, activity.ptzControlView, false, false);
            ptzSlidingView.setShowIdleDrawable(false);
            // Action "1" is the release; its reply starts the estimating timer, which calls
            // handleLeftIdleResult each tick.
            sendPtzCommand("0", "1", this::handleLeftIdleResult);
        }

        @Override
        public void onLongPress(LongClickImageView v) {
            // Long press clears every flag and sends action "0", whose reply restores all flags
            // and moves the slider to the reported angle.
            PTZHelper.setAllFlags(ptzControlView, activity.ptzControlView, false);
            sendPtzCommand("0", "0", this::handleLeftStopResult);
        }
    };

    /**
     * Mirror of ptzLeftListener with direction "1": the right side is enabled from the result and
     * the left side is always re-enabled.
     */
    public final PTZControlView.DirectionListener ptzRightListener = new PTZControlView.DirectionListener() {

        private void handleRightStopResult(Boolean handleResult) {
            if (!handleResult) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, false, handleResult);
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, true, true);

        }

        private void handleRightStartResult(Boolean handleResult) {
            if (!handleResult) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, false, handleResult);
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, true, true);
        }

        // On a false result the right flags are reset and the slider's progress drawing is cleared
        // before the buttons are updated.
        private void handleRightIdleResult(Boolean handleResult) {
            if (!handleResult) {
                PTZHelper.setLeftOrRightFlags(ptzControlView, activity.ptzControlView, true, true);
                activity.showSnackById(R.string.dc_ptz_not_turn);
                // 异常时，清除进度条
                ptzSlidingView.resetDrawable();
            }
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, false, handleResult);
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, true, true);
        }

        @Override
        public void onPress(LongClickImageView v) {
            Disposable angleDisp = angleDisposable;
            if (angleDisp != null && !angleDisp.isDisposed()) {
                angleDisposable.dispose();
            }
            PTZHelper.setLeftOrRightFlags(ptzControlView, activity.ptzControlView, true, true);
            ptzSlidingView.resetDrawable();
            sendPtzCommand("1", "2", this::handleRightStartResult);
        }

        @Override
        public void onRelease(LongClickImageView v) {
            PTZHelper.setLeftOrRightFlags(ptzControlView, activity.ptzControlView, false, true);
            ptzSlidingView.setShowIdleDrawable(false);
            sendPtzCommand("1", "1", this::handleRightIdleResult);
        }

        @Override
        public void onLongPress(LongClickImageView v) {
            PTZHelper.setAllFlags(ptzControlView, activity.ptzControlView, false);
            sendPtzCommand("1", "0", this::handleRightStopResult);
        }
    };
    /**
     * 校准按钮点击事件（View.OnClickListener）
     */
    @Override
    public void onClick(View v) {
        // Only the calibrate button is handled; clicks on other views are ignored.
        int id = v.getId();
        if (id == R.id.ptzAdjust) {
            calibratePtz();
        }
    }

    /**
     * 触发 PTZ 角度校准，从设备获取角度后更新滑动条与左右摇启用状态
     */
    public void calibratePtz() {
        activity.showSnackById(R.string.dc_ptz_calibration_in_progress);
        // Reads the angle with type 0 and no direction. The left buttons stay enabled unless the
        // angle is exactly 0, and the right ones unless it equals the maximum, so with max 180 and
        // angle 0 only the right side is enabled. The comparison is exact, so an angle of 179.9
        // leaves both enabled.
        PTZHelper.getPtzAngleByType(0, null, new PTZHelper.Callback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle data) {
                // Replies after the activity is destroyed are dropped.
                if (activity == null || activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                final float maxAngle = data.getAngle_max();
                final float rightAngle = maxAngle;
                activity.showSnackById(R.string.dc_ptz_calibrate_success);
                // Uses the current angle, the maximum and the gsensor status from this response.
                PtzPresenter.this.enterAngle = data.getCurrent_angle();
                ptzSlidingView.setOffsetFromProgress(enterAngle, rightAngle, data.getGsensor_status() == 1);
                LogUtils.i("888", "onSuccess: mEnterAngle ::" + enterAngle);
                float enterAngle = PtzPresenter.this.enterAngle;
                ptzControlView.setLeftEnable((enterAngle != 0));
                activity.ptzControlView.setLeftEnable((enterAngle != 0));

                ptzControlView.setRightEnable((enterAngle != rightAngle));
                activity.ptzControlView.setRightEnable((enterAngle != rightAngle));
            }

            @Override
            public void onError(String msg) {
                // On failure the slider and buttons keep their current state.
                activity.showSnackById(R.string.dc_ptz_calibrate_fail);

            }
        });
    }

    /**
     * 向设备发送 PTZ 左右摇指令，并处理响应（角度更新、异常状态、达到边缘限制提示）
     *
     * @param direction      方向，"0"=左 "1"=右
     * @param actionType     动作类型
     * @param handleResponse 接收是否仍在可转动范围内
     */
    private void sendPtzCommand(final String direction, String actionType, final Consumer<Boolean> handleResponse) {
        // Routes the reply by action. "0" (long press) restores all flags, moves the slider and
        // reports whether the angle is in range. "2" (press) moves the slider offset only when the
        // timer's estimate overshot the device in the moving direction, then reports range: left
        // with sliderAngle 100 and a reply of 90 snaps to 90, while a reply of 110 is left alone.
        // Any other action (release) hands off to startAngleTimer, which reports once per tick.
        PTZHelper.getPtzAngle(direction, actionType, new PTZHelper.Callback<PTZAngle>() {
            @Override
            public void onError(String msg) {
                if (activity == null || activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                // A failed command re-enables every flag and shows modify_fail; handleResponse is
                // not called on this path.
                PTZHelper.setAllFlags(ptzControlView, activity.ptzControlView, true);
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(PTZAngle data) {
                if (activity == null || activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                // Stored before branching so the timer and later press replies start from the
                // device's reported angle.
                currentAngle = data.getCurrent_angle();
                final float maxAngle = data.getAngle_max();
                final int gSensorStatus = data.getGsensor_status();
                LogUtils.i("888", "onSuccess: " + currentAngle + "   mGSensorStatus:::" + gSensorStatus);
                if ("0".equals(actionType)) {
                    PTZHelper.setAllFlags(ptzControlView, activity.ptzControlView, true);
                    ptzSlidingView.moveToProgress(currentAngle, maxAngle, gSensorStatus == 1);
                    handleResponse.accept(PTZHelper.isInRange(currentAngle, maxAngle));
                } else {
                    if ("2".equals(actionType)) {
                        if ("0".equals(direction) && sliderAngle > currentAngle) {
                            ptzSlidingView.setOffsetFromProgress(currentAngle, maxAngle, gSensorStatus == 1);
                        } else if ("1".equals(direction) && sliderAngle < currentAngle) {
                            ptzSlidingView.setOffsetFromProgress(currentAngle, maxAngle, gSensorStatus == 1);
                        }
                        handleResponse.accept(PTZHelper.isInRange(currentAngle, maxAngle));
                    } else {
                        startAngleTimer(direction, gSensorStatus, maxAngle, handleResponse);
                    }
                }
            }
        });

    }

    // ==================== 私有辅助方法 ====================

    private int getColorValue(@ColorRes int id) {
        return activity.getResources().getColor(id);
    }

    /**
     * 加载默认 PTZ 角度，更新滑动条并同步左右摇启用状态
     */
    private void loadDefaultAngle() {
        PTZHelper.getDefaultPtzAngle(new PTZHelper.Callback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle data) {
                final float maxAngle = data.getAngle_max();
                enterAngle = data.getCurrent_angle();
                final int gSensorStatus = data.getGsensor_status();
                LogUtils.i("888", "onSuccess: 默认角度 " + enterAngle + "  maxAngle: " + maxAngle);
                // 角度到达边界时禁用对应方向按钮
                final boolean isRight2Max = enterAngle >= maxAngle;
                // Reaching or passing the maximum disables the right buttons, and 0 or less
                // disables the left; in between the enabled state is not touched.
                if (isRight2Max) {
                    PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, false, false);
                } else if (enterAngle <= 0) {
                    PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, true, false);
                }
                ptzSlidingView.setOffsetFromProgress(enterAngle, maxAngle, gSensorStatus == 1);
            }

            @Override
            public void onError(String msg) {
                // A failed load only logs, so the slider and buttons stay as they were.
                LogUtils.d("===> 获取默认值失败");
            }
        });
    }

    /**
     * true switches to landscape full screen, since switchPlayScreen takes the opposite meaning.
     */
    public void setFullScreen(boolean fullScreen) {
        switchPlayScreen(!fullScreen);
    }
}
