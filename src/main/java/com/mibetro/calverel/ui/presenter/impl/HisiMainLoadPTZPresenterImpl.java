/*
 * Drives the pan-tilt controls on the main preview screen. onCreate finds the slider, the adjust
 * button and the control view, and attaches the same left and right listeners to that control view
 * and to the activity's own one. onResume disables the controls, and onStateReady turns them back
 * on, binds the user's birthday and loads the starting angle. Each press, release or long press
 * sends a direction and type through sendPtzCommand. The returned PTZAngle moves the slider cursor
 * and decides which arrows stay enabled. Release starts a one-second interval that estimates the
 * angle. currentAngle, intervalAngle, disposable and isFullScreen are shared across these
 * callbacks.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.HisiEdogPairInteractor;
import com.mibetro.calverel.model.hisi.PTZAngle;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.menusetting.ptz.PTZHelper;
import com.mibetro.calverel.ui.view.LongClickImageView;
import com.mibetro.calverel.ui.view.PTZControlView;
import com.mibetro.calverel.ui.view.PTZSlidingView;
import com.mibetro.calverel.ui.view.VideoPreviewContainer;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@Deprecated
public class HisiMainLoadPTZPresenterImpl extends HisiMainLoadSuperPresenter {
    private static final String TAG7 =  HisiMainLoadPTZPresenterImpl.class.getSimpleName();
    private View tvAdjust;
    private PTZControlView ptzControlView;
    private PTZSlidingView ptzSlidingView;
    /**
     * Set from the device by loadDefaultAngle and startCalibration, and compared with 0 and the
     * maximum to pick which arrows are enabled.
     */
    private float enterAngle; //默认角度
    /**
     * Last angle reported in a command reply; runAngleInterval uses it as the first value of its
     * estimate.
     */
    private float currentAngle; //当前角度
    /**
     * Written by each interval tick; on a press, sendPtzCommand compares it with the reported
     * angle to decide whether to resync the cursor.
     */
    private float intervalAngle; //是小游标的当前位置

    /**
     * The running estimate interval. It is disposed before each press, at either limit, when a new
     * interval starts and in onDestroy, so only one estimate moves the cursor.
     */
    private Disposable disposable;
    /**
     * Set by showProgress to the inverse of largePreview. While true, the activity's control view
     * is shown whenever the slider is.
     */
    private boolean isFullScreen = false;

    public HisiMainLoadPTZPresenterImpl(MainActivity activity, StreamingVideoPlayer playerView, VideoPreviewContainer playerViewContainer,
                                        CalveRel calveRel) {
        super(activity, playerView, playerViewContainer, calveRel);
    }

    // ======================================
    // =================绑定生日==============
    // ======================================

    private void bindUserBirthday() {
        // The session key is parsed as JSON and must carry a non-zero birthday field; otherwise no
        // request is made.
        String newSessionId = BaseApplication.fromContext(activity).getSessionKey();
        try {
            if (TextUtils.isEmpty(newSessionId)) {
                return;
            }
            // optLong yields 0 when the field is absent or not numeric, so the check below covers
            // both cases.
            long birthday = new JSONObject(newSessionId).optLong("birthday");
            if (birthday == 0) {
                return;
            }
            // The birthday is read as epoch milliseconds in the device's default time zone, so the
            // day sent can shift near midnight.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(birthday);
            // For example, a timestamp in March gives MONTH 2, which is sent as 3.
            int month = calendar.get(Calendar.MONTH) + 1; //月份比calendar小1 所有+1
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // The pairing call runs on an RxJava io thread rather than the calling thread; nothing
            // here subscribes to its result.
            Observable.<Object>create(emitter -> bindBirthdayToServer(month, day, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe();
        } catch (Exception e) {
            // Any failure, such as a session key that is not valid JSON, is only printed.
            e.printStackTrace();
        }

    }

    /**
     * Builds a new interactor for each call and sends month and day as decimal strings, so 3 and 7
     * become "3" and "7"; the outcome reaches only BirthdayBindCallback.
     */
    private void bindBirthdayToServer(int month, int day, ObservableEmitter<Object> emitter) throws Exception {
        HisiEdogPairInteractor hisiBirthdayPairInteractor = new HisiEdogPairInteractor(activity, new BirthdayBindCallback(this));
        hisiBirthdayPairInteractor.applyPair(String.valueOf(month), String.valueOf(day));
    }

    private void onControlPtzViewChanged(LifecycleOwner lifecycleOwner, Pair ptzVisibilityEvent) {
        // Events that arrive while the owner is not RESUMED are dropped.
        if (lifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
        LogUtils.i("888", "onCreate: " + ptzVisibilityEvent.first +"    " + ptzVisibilityEvent.second);
        // In full screen with the slider showing, the activity's control view stays visible
        // whatever the event says.
        if (ptzSlidingView.getVisibility() == View.VISIBLE && isFullScreen) {
            activity.ptzControlView.setVisibility(View.VISIBLE);
        } else {
            // first is read as a hide flag and second as a View visibility constant; for example
            // (false, View.VISIBLE) shows the view and (true, anything) hides it.
            activity.ptzControlView.setVisibility((Boolean) ptzVisibilityEvent.first ? View.GONE : (Integer) ptzVisibilityEvent.second);
        }
    }

    // ==================================================
    // ================  云台拖动  ========================
    // ==================================================

    /**
     * 校正
     */
    private void startCalibration() {
        // Asks the device for the angle with type 0 and no second argument, then re-seeds
        // enterAngle and the slider from the reply.
        activity.showSnackById(R.string.dc_ptz_calibration_in_progress);
        PTZHelper.getPtzAngleByType(0, null, new PTZHelper.Callback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle ptzAngle) {
                // The reply can arrive after the activity is destroyed, so views are only touched
                // while it is alive.
                if (activity != null && activity.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    float tmpMaxAngle = ptzAngle.getAngle_max();
                    activity.showSnackById(R.string.dc_ptz_calibrate_success);
                    enterAngle = ptzAngle.getCurrent_angle();
                    ptzSlidingView.setOffsetFromProgress(enterAngle, tmpMaxAngle, ptzAngle.getGsensor_status() == 1);

                    LogUtils.i("888", "onSuccess: mEnterAngle ::" + enterAngle);

                    //判断默认值是不是在左边/不显示
                    ptzControlView.setLeftEnable(enterAngle != 0f);
                    activity.ptzControlView.setLeftEnable(enterAngle != 0f);

                    ptzControlView.setRightEnable(enterAngle != tmpMaxAngle);
                    activity.ptzControlView.setRightEnable(enterAngle != tmpMaxAngle);

                }
            }

            @Override
            public void onError(String error) {
                // On failure only a message is shown; the slider and arrows keep their state.
                activity.showSnackById(R.string.dc_ptz_calibrate_fail);
            }
        });
    }

    /**
     * 拖动
     *
     * @param ptzDirection 方向
     * @param gSensor  什么模式
     * @param callback     回调
     * @param maxAngle     最大值
     */
    private void runAngleInterval(final String ptzDirection, final int gSensor, float maxAngle, final Consumer<Boolean> callback) {
        // The estimate restarts from the device's last reported angle, not from where an earlier
        // interval stopped.
        intervalAngle = currentAngle;
        // Stops any earlier interval so two estimates never move the cursor at once.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // A one-element array gives the lambda a mutable value that persists across ticks.
        final float[] estimatedAngle = {currentAngle};
        // The first tick comes after one second, then one tick each second until disposed.
        Observable.interval(1, TimeUnit.SECONDS)
                .map(aLong -> {
                    // gSensor 2 with direction "0" subtracts 25 per tick and adds otherwise;
                    // gSensor 1 reverses this. For example, from 100 with gSensor 2 and "0", the
                    // ticks give 75, 50, 25 and then 0, which stops. Any other status leaves the
                    // estimate fixed.
                    if (gSensor == 2) {
                        // 运行固定值 mPtzDirection 0是向右游标左移，游标的数值减小，游标左移到0说明达到左极限。1游标的数值增大，游标右移。
                        estimatedAngle[0] = ptzDirection.equals("0") ? estimatedAngle[0] - 25f : estimatedAngle[0] + 25f;
                    } else if (gSensor == 1) {
                        estimatedAngle[0] = ptzDirection.equals("0") ? estimatedAngle[0] + 25f : estimatedAngle[0] - 25f;
                    }
                    return estimatedAngle[0];
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Observer<Float>() {

                    @Override
                    public void onSubscribe(Disposable disposable1) {
                        // Kept so presses, limits and onDestroy can stop this interval.
                        disposable = disposable1;
                    }

                    @Override
                    public void onNext(Float angle) {
                        // The estimate is clamped to [0, maxAngle] and reaching either bound stops
                        // the interval and reports false; for example, 200 with max 180 is drawn
                        // at 180. Values in between report true on every tick.
                        if (angle <= 0) {
                            angle = 0f;
                            disposable.dispose();
                            callback.accept(false);
                            LogUtils.i("888", "onNext: integer<=0");
                        } else if (angle >= maxAngle) {
                            angle = maxAngle;
                            disposable.dispose();
                            callback.accept(false);
                            LogUtils.i("888", "onNext: integer>=mMaxAngle");
                        } else {
                            callback.accept(true);
                        }
                        // The clamped value is what the next press compares against.
                        intervalAngle = angle;
                        LogUtils.i("888", "onNext: " + intervalAngle + "   mGSensorStatus::: " + gSensor);
                        ptzSlidingView.moveToProgress(intervalAngle, maxAngle, gSensor == 1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the interval ends and the cursor stays where it
                        // was.
                        LogUtils.i("888", "onError: interval " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.i("888", "onComplete: interval");
                    }
                });
    }

    /**
     * 一个控件可用性的维护
     *
     * @param enable 控制是否可用
     */
    private void setControlsEnabled(Boolean enable) {
        // Called with false in onResume and true in onStateReady, so the controls stay locked
        // until state is ready; the loading view is dismissed only on enabling.
        tvAdjust.setEnabled(enable);
        ptzControlView.setEnable(enable);
        activity.ptzControlView.setEnable(enable);
        shortRecordButton.setEnabled(enable);
        setBrowserEnabled(enable);
        activity.setTitleBarMoreEnabled(enable);
        if (enable) {
            activity.dismissLoading2();
        }
    }

    @Override
    public void setControlsVisible(boolean visible) {
        super.setControlsVisible(visible);
        // Besides the base class, only the adjust button and this presenter's control view follow
        // the visibility flag, not the activity's control view.
        tvAdjust.setEnabled(visible);
        ptzControlView.setEnable(visible);
    }

    @Override
    public void showProgress(boolean largePreview) {
        super.showProgress(largePreview);
        // largePreview true means normal size, so isFullScreen becomes false.
        isFullScreen = !largePreview;
        LogUtils.i("888", "switchPlayScreen: " + (isFullScreen ? "全屏" : "正常"));
        // The slider's parent must be a RelativeLayout for this cast to hold.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ptzSlidingView.getLayoutParams();
        // Large preview centres the slider 13dp above the bottom; otherwise it aligns left with
        // camera_preview at 46dp and sits 68dp up.
        if (largePreview) {
            params.removeRule(RelativeLayout.ALIGN_LEFT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = CalveRelUtils.dpToPx(13f);
        } else {
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.camera_preview);
            params.leftMargin = CalveRelUtils.dpToPx(46f);
            params.bottomMargin = CalveRelUtils.dpToPx(68f);
        }
        // Setting the params again applies the rule and margin changes.
        ptzSlidingView.setLayoutParams(params);
        // The activity's control view is shown only in full screen.
        activity.ptzControlView.setVisibility(largePreview ? View.GONE : View.VISIBLE);
    }

    // ======================================================
    // =================    点击事件   ========================
    // ======================================================
    @Override
    public void onClick(View v) {
        // The adjust button starts calibration; every other click goes to the base presenter.
        if (v.getId() == R.id.ptzAdjust) {
            startCalibration();
        } else {
            super.onClick(v);
        }
    }

    // ======================================================
    // =================    生命周期   ========================
    // ======================================================
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);
        // Views are looked up only after the base onCreate has run.
        tvAdjust = activity.findViewById(R.id.ptzAdjust);
        ptzSlidingView = activity.findViewById(R.id.ptzSlidingView);
        ptzControlView = activity.findViewById(R.id.ptzControl);
        tvAdjust.setOnClickListener(this);

        // International builds hide the three description labels.
        if (CalveRelUtils.isIntlBuild()) {
            activity.findViewById(R.id.tvPtzAlbumDesc).setVisibility(View.GONE);
            activity.findViewById(R.id.tvTakePhotoDesc).setVisibility(View.GONE);
            activity.findViewById(R.id.tvPtzAdjustDesc).setVisibility(View.GONE);
        }

        // Both control views share one listener per side, so either one sends the same commands.
        ptzControlView.setDirectionListeners(leftControlListener, rightControlListener);
        activity.ptzControlView.setDirectionListeners(leftControlListener, rightControlListener);

        ptzSlidingView.setOnHideViewCallback(new PTZSlidingView.SlideCallback() {
            @Override
            public void onSlideStart() {
                // Slide callbacks can fire while the activity is finishing, so views change only
                // while it is alive.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    ptzSlidingView.setVisibility(View.VISIBLE);
                    // The activity's control view follows the slider only in full screen.
                    if (isFullScreen) {
                        activity.ptzControlView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onHideView() {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    // Hiding the slider also hides the activity's control view.
                    ptzSlidingView.setVisibility(View.GONE);
                    activity.ptzControlView.setVisibility(View.GONE);
                }
            }
        });

        // Visibility events come from the bus keyed "key_control_ptz_view" and are observed with
        // this owner.
        LiveDataBus.getInstance().with("key_control_ptz_view", Pair.class).observe(owner, ptzVisibilityEvent -> {
            onControlPtzViewChanged(owner, ptzVisibilityEvent);
        });
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        super.onDestroy(owner);
        // Stops the estimate interval so it no longer updates the slider after teardown.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        super.onResume(owner);
        // The slider shows its idle drawable and the controls are locked until onStateReady.
        ptzSlidingView.setShowIdleDrawable(true);
        setControlsEnabled(false);
    }

    @Override
    void onStateReady() {
        // Controls are enabled first, then the birthday is bound and the starting angle loaded.
        LogUtils.i("888", "onAfterGetMenuSetting: ");
        setControlsEnabled(true);
        bindUserBirthday();
        loadDefaultAngle();
    }

    private void loadDefaultAngle() {
        /*第一次进入的角度*/
        PTZHelper.getDefaultPtzAngle(new PTZHelper.Callback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle ptzAngle) {
                // The device reply gives the starting angle, the maximum and the g-sensor status.
                float tmpMaxAngle = ptzAngle.getAngle_max();
                enterAngle = ptzAngle.getCurrent_angle();
                int gSensorStatus = ptzAngle.getGsensor_status();
                LogUtils.i("888", "onSuccess: 默认角度 " + enterAngle + "  maxAngle: " + tmpMaxAngle);

                //判断默认值是不是在左边/不显示
                if (enterAngle >= tmpMaxAngle) {//最右边
                    PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, false, false);
                } else if (enterAngle <= 0) {//左边
                    PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, true, false);
                }

                // The cursor is placed at the starting angle; status 1 is passed as a flag to the
                // slider.
                ptzSlidingView.setOffsetFromProgress(enterAngle, tmpMaxAngle, gSensorStatus == 1);
            }

            @Override
            public void onError(String error) {
                // On failure the slider and arrows keep their current state.
                LogUtils.d("===> 获取默认值失败");
            }
        });
    }

    /**
     * The left side sends direction "0": a press sends type "2", a release "1" and a long press
     * "0".
     */
    private final PTZControlView.DirectionListener leftControlListener = new PTZControlView.DirectionListener() {
        @Override
        public void onPress(LongClickImageView v) {
            // A running estimate is stopped before a new press moves the camera.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            ptzSlidingView.resetDrawable();
            PTZHelper.setLeftOrRightFlags(ptzControlView, activity.ptzControlView, true, false);
            sendPtzCommand("0", "2", this::onPressResult);
        }

        @Override
        public void onRelease(LongClickImageView v) {
            PTZHelper.setLeftOrRightFlags(ptzControlView, activity.ptzControlView, false, false);
            ptzSlidingView.setShowIdleDrawable(false);
            // Release uses type "1", which makes sendPtzCommand start the one-second estimate.
            sendPtzCommand("0", "1", this::onReleaseResult);
        }

        @Override
        public void onLongPress(LongClickImageView v) {
            PTZHelper.setAllFlags(ptzControlView, activity.ptzControlView, false);
            // Long press uses type "0", so the reply makes the cursor jump straight to the
            // reported angle.
            sendPtzCommand("0", "0", this::onLongPressResult);
        }

        // b is false when the reported angle is out of range. This side is then disabled and a
        // message is shown, while the right side is always re-enabled.
        private void onPressResult(Boolean b) {
            //运行到极限时弹出提示
            if (!b) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, true, b);
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, false, true);
        }

        private void onReleaseResult(Boolean b) {
            if (!b) {
                // At a limit the press flags and slider drawable are reset as well as disabling
                // this side.
                PTZHelper.setLeftOrRightFlags(ptzControlView, activity.ptzControlView, true, false);
                activity.showSnackById(R.string.dc_ptz_not_turn);
                ptzSlidingView.resetDrawable();
            }
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, true, b);
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, false, true);
        }

        private void onLongPressResult(Boolean b) {
            if (!b) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, true, b);
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, false, true);
        }
    };


    /**
     * The right side mirrors the left with direction "1", and the side flags passed to PTZHelper
     * are swapped.
     */
    private final PTZControlView.DirectionListener rightControlListener = new PTZControlView.DirectionListener() {
        @Override
        public void onPress(LongClickImageView v) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            PTZHelper.setLeftOrRightFlags(ptzControlView, activity.ptzControlView, true, true);
            ptzSlidingView.resetDrawable();
            sendPtzCommand("1", "2", this::onPressResult);
        }


        @Override
        public void onRelease(LongClickImageView v) {
            PTZHelper.setLeftOrRightFlags(ptzControlView, activity.ptzControlView, false, true);
            ptzSlidingView.setShowIdleDrawable(false);
            sendPtzCommand("1", "1", this::onReleaseResult);

        }

        @Override
        public void onLongPress(LongClickImageView v) {
            PTZHelper.setAllFlags(ptzControlView, activity.ptzControlView, false);
            sendPtzCommand("1", "0", this::onLongPressResult);
        }

        // Disables the right side when b is false and always re-enables the left.
        private void onPressResult(Boolean b) {
            //运行到极限时弹出提示
            if (!b) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, false, b);
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, true, true);
        }

        private void onReleaseResult(Boolean b) {
            if (!b) {
                // At a limit the right side's flags and the slider drawable are reset.
                PTZHelper.setLeftOrRightFlags(ptzControlView, activity.ptzControlView, true, true);
                activity.showSnackById(R.string.dc_ptz_not_turn);
                ptzSlidingView.resetDrawable();
            }
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, false, b);
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, true, true);
        }

        // Same as the press result: right follows b, left is re-enabled.
        private void onLongPressResult(Boolean b) {
            if (!b) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, false, b);
            PTZHelper.setLeftOrRightEnable(ptzControlView, activity.ptzControlView, true, true);
        }
    };


    /**
     * 下发云台命令 并且获取到当前值，设置进度条游标
     *
     * @param ptzDirection 方向
     * @param type  模式
     * @param result  返回结果
     */
    @SuppressLint("CheckResult")
    private void sendPtzCommand(String ptzDirection, String type, Consumer<Boolean> result) {
        //设置一下方向
        PTZHelper.getPtzAngle(ptzDirection, type, new PTZHelper.Callback<PTZAngle>() {
            @Override
            public void onError(String error) {
                // On failure both control views are reset with setAllFlags(true) and a failure
                // message is shown; result is never called.
                if (activity != null && activity.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    PTZHelper.setAllFlags(ptzControlView, activity.ptzControlView, true);
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }

            @Override
            public void onSuccess(PTZAngle ptzAngle) {
                if (activity != null && activity.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    // Stored so a following release starts its estimate from this angle.
                    currentAngle = ptzAngle.getCurrent_angle();
                    float maxAngle = ptzAngle.getAngle_max();
                    int gSensorStatus = ptzAngle.getGsensor_status();
                    LogUtils.i("888", "onSuccess: " + currentAngle + "   mGSensorStatus:::" + gSensorStatus);
                    //如果模式是0 直接跳转，
                    if ("0".equals(type)) {
                        // Type "0" moves the cursor directly to the reported angle and reports
                        // whether it is in range.
                        PTZHelper.setAllFlags(ptzControlView, activity.ptzControlView, true);
                        ptzSlidingView.moveToProgress(currentAngle, maxAngle, gSensorStatus == 1);
                        result.accept(PTZHelper.isInRange(currentAngle,maxAngle));
                    } else if ("2".equals(type)) {
                        // Type "2" resyncs the cursor only when the estimate passed the reported
                        // angle in the direction of travel. For example, with direction "0",
                        // intervalAngle 75 and a reported 60, the cursor is set to 60, but with a
                        // reported 80 it stays put.
                        if ("0".equals(ptzDirection) && intervalAngle > currentAngle) { //如果是游标在移动到极限，就不能设置之后在位数值了
                            ptzSlidingView.setOffsetFromProgress(currentAngle, maxAngle, gSensorStatus == 1);
                        } else if ("1".equals(ptzDirection) && intervalAngle < currentAngle) {
                            ptzSlidingView.setOffsetFromProgress(currentAngle, maxAngle, gSensorStatus == 1);
                        }
                        result.accept(PTZHelper.isInRange(currentAngle,maxAngle));
                    } else {
                        // Any other type, here "1" from a release, starts the interval, which
                        // calls result on every tick.
                        runAngleInterval(ptzDirection, gSensorStatus, maxAngle, result);
                    }

                }
            }
        });
    }

}
