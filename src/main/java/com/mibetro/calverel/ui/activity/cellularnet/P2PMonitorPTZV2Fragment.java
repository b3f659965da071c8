/*
 * Adds pan-tilt camera controls on top of the base P2P monitor screen: an up and a down direction
 * listener shared by a normal and a fullscreen PTZControlView, a sliding view that shows the
 * current angle, and buttons to open the controls, calibrate and save the angle. Each press,
 * release or long press sends a direction code and an action code through requestPtzAngle. The
 * device's reply updates currentAngle and moves the sliding view, or, for the action the release
 * handlers send, starts a local one-second stepping animation in startRotation. The listeners
 * report success back so both control views can enable or disable each direction side, and the
 * stepping subscription is disposed on a new press and in onDestroyView.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.TwoArgSetter;
import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.model.hisi.PTZAngle;
import com.mibetro.calverel.ui.activity.menusetting.ptz.PTZHelper;
import com.mibetro.calverel.ui.view.LongClickImageView;
import com.mibetro.calverel.ui.view.PTZControlView;
import com.mibetro.calverel.ui.view.PTZSlidingView;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import callback.ResultCallback;

import java.util.concurrent.TimeUnit;

public class P2PMonitorPTZV2Fragment extends P2PMonitorV2Fragment {

    private static final String TAG = "P2PMonitorPTZV2Fragment";
    /**
     * Last angle reported by the device, from requestPtzAngle or onMenuLoaded; saveAngle sends
     * this value and startRotation starts stepping from it.
     */
    private float currentAngle;
    private View ptzActContainer;
    private TextView adjustText;
    private TextView saveText;
    private PTZSlidingView ptzSlidingView;
    /**
     * Subscription of the running startRotation interval; only one is kept, because each new
     * rotation, each press and onDestroyView dispose the previous one.
     */
    private Disposable angleDisposable;
    private PTZControlView fullscreenPtzControlView;
    private PTZControlView normalPtzControlView;
    /**
     * Angle stepped by startRotation and clamped to the 0..max range; it is left over after a
     * rotation and compared with the reported angle in requestPtzAngle's "2" branch.
     */
    private float targetAngle;
    private ImageView ptzButton;
    /**
     * Handles the up control on both PTZ views with direction "0"; its result handlers pass true
     * as the side argument to PTZHelper, while downListener passes false.
     */
    private final PTZControlView.DirectionListener upListener = new PTZControlView.DirectionListener() {

        // A failed result shows a toast; the side tied to this direction is enabled only on
        // success, while the opposite side is always re-enabled.
        private void onLongPressResult(Boolean succ) {
            if (!succ) {
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, true, succ);
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, false, true);
        }

        private void onPressResult(Boolean succ) {
            if (!succ) {
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, true, succ);
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, false, true);
        }

        // On failure the flags for this side are reset and the sliding view drawable is restored
        // before the enable state is applied as in the other handlers.
        private void onReleaseResult(Boolean succ) {
            if (!succ) {
                PTZHelper.setLeftOrRightFlags(normalPtzControlView, fullscreenPtzControlView, true, false);
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
                ptzSlidingView.resetDrawable();
            }
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, true, succ);
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, false, true);
        }

        @Override
        public void onPress(LongClickImageView iv) {
            // Stops any stepping animation left from an earlier release so it cannot keep moving
            // the sliding view while the new request is pending.
            if (null != angleDisposable && !angleDisposable.isDisposed()) {
                angleDisposable.dispose();
            }

            ptzSlidingView.resetDrawable();
            PTZHelper.setLeftOrRightFlags(normalPtzControlView, fullscreenPtzControlView, true, false);
            // Action "2" reaches the requestPtzAngle branch that only snaps the slider in some
            // cases and reports whether the reported angle is in range.
            requestPtzAngle("0", "2", succ -> onPressResult(succ));
        }

        @Override
        public void onRelease(LongClickImageView iv) {
            if (isBusy()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            // The idle drawable is switched off here and stays off until onResume turns it back
            // on.
            PTZHelper.setLeftOrRightFlags(normalPtzControlView, fullscreenPtzControlView, false, false);
            ptzSlidingView.setShowIdleDrawable(false);
            // Action "1" falls through to startRotation, so onReleaseResult runs on every
            // one-second tick and shows the toast when a limit is reached.
            requestPtzAngle("0", "1", succ -> onReleaseResult(succ));
        }

        @Override
        public void onLongPress(LongClickImageView iv) {
            if (isBusy()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            // All flags on both views are cleared before the long-press request; the "0" reply or
            // an error sets them all back to true.
            PTZHelper.setAllFlags(normalPtzControlView, fullscreenPtzControlView, false);
            requestPtzAngle("0", "0", succ -> onLongPressResult(succ));

        }
    };

    /**
     * Mirror of upListener with direction "1" and side argument false; in its press and release
     * flag calls the last argument is true where upListener passes false.
     */
    private final PTZControlView.DirectionListener downListener = new PTZControlView.DirectionListener() {

        private void onLongPressResult(Boolean succ) {
            if (!succ) {
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, false, succ);
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, true, true);
        }

        private void onPressResult(Boolean succ) {
            if (!succ) {
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, false, succ);
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, true, true);
        }

        private void onReleaseResult(Boolean succ) {
            if (!succ) {
                PTZHelper.setLeftOrRightFlags(normalPtzControlView, fullscreenPtzControlView, true, true);
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
                ptzSlidingView.resetDrawable();
            }
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, false, succ);
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, true, true);

        }

        @Override
        public void onPress(LongClickImageView iv) {
            if (null != angleDisposable && !angleDisposable.isDisposed()) {
                angleDisposable.dispose();
            }

            PTZHelper.setLeftOrRightFlags(normalPtzControlView, fullscreenPtzControlView, true, true);
            ptzSlidingView.resetDrawable();
            requestPtzAngle("1", "2", succ -> onPressResult(succ));
        }

        @Override
        public void onRelease(LongClickImageView iv) {
            if (isBusy()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            PTZHelper.setLeftOrRightFlags(normalPtzControlView, fullscreenPtzControlView, false, true);
            ptzSlidingView.setShowIdleDrawable(false);
            requestPtzAngle("1", "1", succ -> onReleaseResult(succ));
        }

        @Override
        public void onLongPress(LongClickImageView iv) {
            if (isBusy()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            PTZHelper.setAllFlags(normalPtzControlView, fullscreenPtzControlView, false);
            requestPtzAngle("1", "0", succ -> onLongPressResult(succ));
        }
    };
    private boolean isPortrait = false;

    /**
     * Calibration is refused while busy; otherwise the activity runs calibratePtz and the
     * resulting angle is passed to applyAngle to move the slider.
     */
    private void showCalibrationDialog() {
        if (isBusy()) {
            getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
            return;
        }
        getP2PActivity().calibratePtz(1, null, getP2PActivity().getString(R.string.dc_ptz_calibration_in_progress), angle -> applyAngle(angle));
    }

    /**
     * Sends the stored currentAngle as text, e.g. 45.0f becomes "45.0", with null as the first
     * argument; both outcomes hide the progress indicator before showing their toast.
     */
    private void saveAngle() {
        showCircleProgress(R.string.saving);
        new TwoArgSetter(getP2PActivity(), new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                getP2PActivity().showToast(R.string.dc_save_success);
            }

            @Override
            public void onFailure(int code, String body) {
                hideCircleProgress();
                getP2PActivity().showToast(R.string.dc_save_error);
            }
        }).send(null, String.valueOf(currentAngle));
    }

    private void setupPtzListeners() {
        // The same two listener objects serve both control views, so normal and fullscreen
        // controls run identical logic and share the same state.
        normalPtzControlView.setDirectionListeners(upListener, downListener);
        fullscreenPtzControlView.setDirectionListeners(upListener, downListener);
        ptzSlidingView.setOnHideViewCallback(new PTZSlidingView.SlideCallback() {
            @Override
            public void onSlideStart() {
                // Slide callbacks can arrive after the fragment is invalid or destroyed, so they
                // return early instead of touching views.
                if (isInValid() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                ptzSlidingView.setVisibility(View.VISIBLE);
                // In portrait the fullscreen control follows only the camera while the slider is
                // showing.
                if (isPortrait) {
                    fullscreenPtzControlView.setVisibility(frontCamera ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onHideView() {
                if (isInValid() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                LogUtils.e(TAG, " ptzSlidingView onHide ");
                ptzSlidingView.setVisibility(View.GONE);
                if (frontCamera && fullscreenPtzControlView.getVisibility() == View.VISIBLE)
                    fullscreenPtzControlView.setVisibility(View.GONE);
            }
        });
        // Pairs posted on this key reach updateControlVisibility only while the view lifecycle is
        // active.
        LiveDataBus.getInstance()
                .with("key_control_ptz_view", Pair.class)
                .observe(getViewLifecycleOwner(), this::updateControlVisibility);
    }

    /**
     * The local currentAngle shadows the field, so a calibration result only moves the slider and
     * the value saveAngle sends stays as it was; gsensor_status 1 is passed as true.
     */
    private void applyAngle(PTZAngle angle) {
        if (angle == null) return;
        float angleMax = angle.getAngle_max();
        float currentAngle = angle.getCurrent_angle();
        int gsensor_status = angle.getGsensor_status();
        ptzSlidingView.moveToProgress(currentAngle, angleMax, gsensor_status == 1);
    }

    // event.first: whether the control is hidden, event.second: visibility to apply otherwise
    private void updateControlVisibility(Pair event) {
        // While the sliding view is shown in portrait the event contents are not read and
        // visibility follows frontCamera.
        if (ptzSlidingView.getVisibility() == View.VISIBLE && isPortrait) {
            fullscreenPtzControlView.setVisibility(frontCamera ? View.VISIBLE : View.GONE);
            return;
        }

        if (frontCamera) {
            // The pair must hold a Boolean and an Integer; a null in either throws on unboxing.
            // For example (false, View.VISIBLE) shows the control and (true, anything) hides it.
            Boolean hiddenFromPTZView = (Boolean) event.first;
            Integer visibilityFromPTZView = (Integer) event.second;
            int finalVisibility = hiddenFromPTZView ? View.GONE : visibilityFromPTZView;
            fullscreenPtzControlView.setVisibility(finalVisibility);
        } else {
            fullscreenPtzControlView.setVisibility(View.GONE);
        }
    }

    public static P2PMonitorPTZV2Fragment newInstance(){
        P2PMonitorPTZV2Fragment fragment = new P2PMonitorPTZV2Fragment();
        // The fragment takes no arguments; the bundle is left empty.
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    private void togglePtz() {
        // The button's selected state is the only record of whether the PTZ panel is open;
        // toggling flips it and applies the matching layout.
        ptzButton.setSelected(!ptzButton.isSelected());
        if (ptzButton.isSelected()) {
            showPtzControls();
        } else {
            hidePtzControls();
        }
    }

    private void hidePtzControls() {
        ptzActContainer.setVisibility(View.GONE);
        adjustText.setVisibility(View.GONE);
        saveText.setVisibility(View.GONE);
        // containerView is set outside this class; closed mode wraps its content with no margin,
        // while showPtzControls stretches it to MATCH_PARENT with a 16 dp bottom margin.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) containerView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.bottomMargin = 0;
        normalPtzControlView.setVisibility(View.GONE);
    }

    private void showPtzControls() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) containerView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.bottomMargin = DensityUtils.dp2px(16);
        ptzActContainer.setVisibility(View.VISIBLE);
        adjustText.setVisibility(View.VISIBLE);
        saveText.setVisibility(View.VISIBLE);
        normalPtzControlView.setVisibility(View.VISIBLE);
    }

    // Steps the shown angle by 25 every second until it reaches 0 or the maximum
    private void startRotation(String angle, int gsensor_status, float max_angle, Consumer<Boolean> callback) {
        // Stepping starts from the last reported angle, and the earlier subscription is disposed
        // so a single interval drives targetAngle.
        targetAngle = currentAngle;
        if (null != angleDisposable && !angleDisposable.isDisposed()) {
            angleDisposable.dispose();
        }

        Observable.interval(1, TimeUnit.SECONDS)
                .map(new Function<Long, Float>() {
                    @Override
                    public Float apply(@NonNull Long aLong) throws Exception {
                        // Direction "0" lowers the angle when gsensor_status is 2 and raises it
                        // when 1, direction "1" the reverse; with any other status the value stays
                        // the same each tick and the interval runs until disposed elsewhere.
                        if (gsensor_status == 2) {
                            targetAngle = angle.equals("0") ? targetAngle - 25 : targetAngle + 25;
                        } else if (gsensor_status == 1) {
                            targetAngle = angle.equals("0") ? targetAngle + 25 : targetAngle - 25;
                        }
                        return targetAngle;
                    }
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Observer<Float>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        angleDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Float value) {
                        // Example: start 60, status 2, direction "0": ticks give 35 and 10, each
                        // reporting true, then -15, which is clamped to 0, disposes the interval
                        // and reports false.
                        if (value <= 0) {
                            value = 0f;
                            angleDisposable.dispose();
                            callback.accept(false);
                        } else if (value >= max_angle) {
                            value = max_angle;
                            angleDisposable.dispose();
                            callback.accept(false);
                        } else {
                            callback.accept(true);
                        }
                        // Stores the clamped value so the slider shows exactly the limit rather
                        // than an overshoot.
                        targetAngle = value;
                        ptzSlidingView.moveToProgress(targetAngle, max_angle, gsensor_status == 1);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void onSaveClick() {
        // Saving is refused while busy; otherwise the user must confirm in a dialog first.
        if (isBusy()) {
            getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
            return;
        }

        showSaveDialog();
    }
    private void showSaveDialog() {
        ActionDialog actionDialog = new ActionDialog(getP2PActivity());
        actionDialog.setMessage(getP2PActivity().getString(R.string.dc_ptz_save_tip));
        // Cancel has no listener, so only the confirm button reaches saveAngle.
        actionDialog.setLeftButton(getP2PActivity().getString(R.string.cancel), null);
        actionDialog.setRightButton(getP2PActivity().getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAngle();
            }
        });
        actionDialog.show();
    }

    @Override
    public void setControlsEnabled(boolean enable) {
        // The PTZ button shares the enable state of the base controls; bindViews starts them
        // disabled and onVideoPrepared or onMenuLoaded enables them.
        ptzButton.setEnabled(enable);
        super.setControlsEnabled(enable);
    }

    @Override
    protected void refreshRecordingUi() {
        super.refreshRecordingUi();
        // The PTZ button is disabled while recording.
        ptzButton.setEnabled(!recording);
    }

    @Override
    protected void handleDvrState(DvrState state) {
        super.handleDvrState(state);
        // After the base class handles the state, adjust and save are disabled while recording,
        // and the PTZ button also needs the front camera; for another camera the panel is closed
        // and deselected.
        adjustText.setEnabled(!recording);
        saveText.setEnabled(!recording);
        ptzButton.setEnabled(frontCamera && !recording);
        if (frontCamera) {
            if (isPortrait) fullscreenPtzControlView.setVisibility(View.VISIBLE);
        } else {
            ptzButton.setSelected(false);
            hidePtzControls();
            if (isPortrait) fullscreenPtzControlView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoPrepared() {
        super.onVideoPrepared();
        setControlsEnabled(true);
    }

    @Override
    protected void onMenuLoaded(HisiMenu hisiMenu) {
        super.onMenuLoaded(hisiMenu);
        setControlsEnabled(true);
        // Loads the starting angle: at or above the maximum the side false is disabled, at or
        // below zero the side true is disabled, and the slider offset is set directly instead of
        // animated.
        PTZHelper.getDefaultPtzAngle(new PTZHelper.Callback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle angle) {
                float angleMax = angle.getAngle_max();
                float currentAngle = angle.getCurrent_angle();
                P2PMonitorPTZV2Fragment.this.currentAngle = currentAngle;
                int gsensor_status = angle.getGsensor_status();
                if (currentAngle >= angleMax) {
                    PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, false, false);
                } else if (currentAngle <= 0) {
                    PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, true, false);
                }
                ptzSlidingView.setOffsetFromProgress(currentAngle, angleMax, gsensor_status == 1);
            }

            @Override
            public void onError(String msg) {
                LogUtils.e(TAG, "getPTZAngle onFailure: " + msg);
            }
        });
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.createView(inflater, container, savedInstanceState);
        // Runs after super.createView; the listeners dereference the views assigned in bindViews,
        // which must already have run.
        setupPtzListeners();
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        super.setKeepScreenOn(keepScreenOn);
        // keepScreenOn true is treated as landscape and false as portrait; isPortrait gates the
        // fullscreen control visibility in the slide callbacks, updateControlVisibility and
        // handleDvrState.
        isPortrait = !keepScreenOn;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ptzSlidingView.getLayoutParams();
        if (keepScreenOn) {
            // Landscape
            params.removeRule(RelativeLayout.ALIGN_LEFT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = CalveRelUtils.dpToPx(13);
        } else {
            // Portrait
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.camera_preview);
            // Portrait pins the slider to the left edge of the camera preview with 46 dp left and
            // 68 dp bottom margins.
            params.leftMargin = CalveRelUtils.dpToPx(46);
            params.bottomMargin = CalveRelUtils.dpToPx(68);
        }
        ptzSlidingView.setLayoutParams(params);
        LogUtils.e(TAG, " switchPlayScreen portrait " + frontCamera + " " + frontCamera);
        // Visible only in portrait with the front camera, e.g. keepScreenOn false and frontCamera
        // true gives VISIBLE; every other combination gives GONE.
        fullscreenPtzControlView.setVisibility(keepScreenOn || !frontCamera ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        ptzButton = view.findViewById(R.id.iv_ptz);
        ptzButton.setVisibility(View.VISIBLE);
        ptzActContainer = view.findViewById(R.id.ptz_act_container);
        adjustText = view.findViewById(R.id.tv_ptz_adjust);
        saveText = view.findViewById(R.id.tv_ptz_save);
        ptzSlidingView = view.findViewById(R.id.ptzSlidingView);
        fullscreenPtzControlView = view.findViewById(R.id.ptzControlViewFullscreen);
        fullscreenPtzControlView.setBgSelector(true);
        normalPtzControlView = view.findViewById(R.id.ptzControlViewNormal);
        // The fullscreen control is handed to the media controller and refreshed there.
        rtspMediaController.setPtzControlView(fullscreenPtzControlView);
        rtspMediaController.refreshPtzControl();
        Prefetcher.prefetch(rtspMediaController);
        // Controls start disabled until the video is prepared or the menu is loaded.
        setControlsEnabled(false);
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), P2PMonitorPTZV2Fragment::onRecordStateChanged);
        // These tags are the keys onClick dispatches on.
        ptzButton.setTag("ptz");
        ptzButton.setOnClickListener(this);
        saveText.setTag("save");
        saveText.setOnClickListener(this);
        adjustText.setTag("adjust");
        adjustText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every view routed here must carry a String tag: another type fails the cast and a null
        // tag makes the switch throw NullPointerException; unknown tags fall to default.
        String tag = (String) v.getTag();
        LogUtils.e(TAG, " onClick " +tag);
        switch (tag) {
            case "ptz":
                togglePtz();
                break;
            case "save":
                onSaveClick();
                break;
            case "adjust":
                showCalibrationDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the stepping interval so its ticks no longer move the sliding view.
        if (null != angleDisposable && !angleDisposable.isDisposed()) {
            angleDisposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the idle drawable that the release handlers switch off.
        ptzSlidingView.setShowIdleDrawable(true);
        LogUtils.e(TAG, "resume isRecord " + viewModel.statusLiveData.getValue());
    }

    /**
     * Handles the reply by action: "0" re-enables all flags, animates the slider to the reported
     * angle and reports whether it is in range; "2" reports range after a conditional snap; any
     * other action starts startRotation, whose ticks call the callback.
     */
    private void requestPtzAngle(String direction, String act, Consumer<Boolean> callback) {
        PTZHelper.getPtzAngle(direction, act, new PTZHelper.Callback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle angle) {
                // Replies can arrive after the view is destroyed; the error path never calls the
                // callback, so the listener result handlers do not run there.
                if (isInValid() || getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                currentAngle = angle.getCurrent_angle();
                int gsensor_status = angle.getGsensor_status();
                float max_angle = angle.getAngle_max();
                if ("0".equals(act)) {
                    PTZHelper.setAllFlags(normalPtzControlView, fullscreenPtzControlView, true);
                    ptzSlidingView.moveToProgress(currentAngle, max_angle, gsensor_status == 1);
                    callback.accept(PTZHelper.isInRange(currentAngle, max_angle));
                } else if ("2".equals(act)) {
                    // Example: direction "0", targetAngle 40 left by an earlier rotation and a
                    // reported 30 sets the slider offset to 30; with targetAngle 20 the slider is
                    // left as it is.
                    if ("0".equals(direction) && targetAngle > currentAngle) {
                        ptzSlidingView.setOffsetFromProgress(currentAngle, max_angle, gsensor_status == 1);
                    } else if ("1".equals(direction) && targetAngle < currentAngle) {
                        ptzSlidingView.setOffsetFromProgress(currentAngle, max_angle, gsensor_status == 1);
                    }
                    callback.accept(PTZHelper.isInRange(currentAngle, max_angle));
                } else {
                    startRotation(direction, gsensor_status, max_angle, callback);
                }
            }

            @Override
            public void onError(String msg) {
                if (isInValid() || getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                PTZHelper.setAllFlags(normalPtzControlView, fullscreenPtzControlView, true);
                getP2PActivity().showSnack(getP2PActivity().getString(com.mibetro.calverel.R.string.modify_fail));
            }
        });
    }

    private static void onRecordStateChanged(Boolean recording) {
    }
}
