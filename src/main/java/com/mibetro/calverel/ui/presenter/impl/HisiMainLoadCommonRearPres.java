/*
 * Presenter for the main live-preview screen that manages two rear-camera toggle buttons and
 * switches the active camera sensor. After onCreate finds the views and starts both toggles
 * disabled, onDvrStateChanged takes DVR state updates at most once per second. Each update sets
 * cameraIndex, the picture and short-record controls, and rearCamOn, which decides whether the
 * toggles are enabled. A toggle click stops the player and sends a PowerSetter request through
 * switchBackCam. While that request is pending, requestInProgress makes state updates get dropped;
 * the callbacks clear it, then restore or confirm cameraIndex and re-enable the toggles.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.PowerSetter;
import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.view.VideoPreviewContainer;
import com.mibetro.calverel.ui.view.rtspMediaController.MediaControllerState;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;

import callback.ResultCallback;

import functions.Consumer;

public class HisiMainLoadCommonRearPres extends HisiMainLoadCommonPres implements DvrStateListener, View.OnClickListener {
    private static final String LOG_TAG = "HisiMainLoadCommonRear";
    /**
     * Used both as the minimum gap between handled state updates and as the delay before a
     * successful switch is finished.
     */
    private static final int REFRESH_INTERVAL_MS = 1000;
    /**
     * Static, so the throttle is shared by every instance of this presenter.
     */
    private static long lastRefreshTime;

    private ImageView commonToggleCameraIv;
    private ImageView landscapeToggleCameraIv;
    /**
     * Holds the common toggle in slot 0 and the landscape toggle in slot 1 once initToggleViews
     * has run.
     */
    private final ImageView[] toggleViews = new ImageView[2];
    /**
     * Starts different from sensor, so the first update reporting "1" counts as a sensor change in
     * applyRearState.
     */
    private String previousSensor = "0";
    private String sensor = "1";
    private boolean bottomVisible;
    private boolean rearCamOn;
    /**
     * True from the moment switchBackCam sends its request until either callback or onStop clears
     * it.
     */
    private boolean requestInProgress;

    public HisiMainLoadCommonRearPres(MainActivity activity, StreamingVideoPlayer player, VideoPreviewContainer previewContainer, CalveRel calveRel) {
        super(activity, player, previewContainer, calveRel);
        bottomVisible = false;
    }

    /**
     * Sets the view's enabled flag and swaps the landscape toggle icon between the enabled and
     * disabled drawables. It also attaches the shared click listener, so any toggle that is
     * refreshed here switches cameras when tapped.
     */
    private void setToggleState(boolean enabled, ImageView imageView) {
        setViewEnabled(enabled, imageView);
        landscapeToggleCameraIv.setImageResource(enabled ? R.mipmap.ic_fullscreen_toggle : R.mipmap.ic_fullscreen_toggle_disable);
        imageView.setOnClickListener(toggleClickListener);
    }

    private final View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both toggles are disabled and the connecting text is shown before cameraIndex
            // changes, so getOppositeSensor still names the target camera.
            forEachToggleView(HisiMainLoadCommonRearPres.this::onToggleClicked);
            player.onStop();
            activity.mediaController.setBottomVisible(false);

            // Any value other than "0" maps to "0", e.g. "1" gives "0" and a null index gives "0".
            String newCameraIndex = "0".equals(cameraIndex) ? "1" : "0";
            switchBackCam(newCameraIndex);
        }
    };

    private void reloadPreview() {
        player.stop();
        player.reLoad();
    }

    private void setViewEnabled(boolean enabled, ImageView imageView) {
        imageView.setEnabled(enabled);
    }

    private void initViews() {
        commonToggleCameraIv = activity.findViewById(R.id.common_toggle_camera_iv);
        landscapeToggleCameraIv = activity.findViewById(R.id.landscape_toggle_camera_iv);
    }

    private void initToggleViews() {
        ImageView[] targets = toggleViews;
        int index = 0;
        targets[index++] = commonToggleCameraIv;
        targets[index] = landscapeToggleCameraIv;

        commonToggleCameraIv.setVisibility(View.VISIBLE);
        // Toggles stay disabled until applyBackcamFlag or resetToggleViews enables them.
        forEachToggleView((view) -> disableToggle(view));
    }

    /**
     * An exception thrown for one view is printed and the loop moves on to the next view.
     */
    private void forEachToggleView(Consumer<ImageView> consumer) {
        for (ImageView view : toggleViews) {
            try {
                consumer.accept(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void enableToggle(ImageView view) {
        setToggleState(true, view);
    }

    public void disableToggle(ImageView view) {
        setToggleState(false, view);
    }

    /**
     * Only the common toggle is gated here, and it needs both the caller's flag and rearCamOn; the
     * landscape toggle is not touched.
     */
    private void updateToggleEnabled(boolean enabled) {
        updateButtons(enabled);
        setToggleEnabled(commonToggleCameraIv, enabled && rearCamOn);
    }

    private void setToggleEnabled(ImageView view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Enables both toggles without checking rearCamOn; it runs when a switch attempt ends, whether
     * it succeeded or failed.
     */
    private void resetToggleViews() {
        updateControls(true);
        previewContainer.showPreview();
        forEachToggleView(this::enableToggle);
    }

    private void switchCameraFromView(ImageView imageView) {
        setViewEnabled(false, imageView);
        updateControls(false);
        previewContainer.showStatusText(CalveRelUtils.getConnectingText(activity, getOppositeSensor()));
    }

    private void refreshToggle(ImageView view) {
        setToggleState(rearCamOn, view);
    }

    private void onToggleClicked(ImageView view) {
        switchCameraFromView(view);
    }

    private String getOppositeSensor() {
        return "0".equals(cameraIndex) ? "1" : "0";
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    public void onModifyFailed() {
        activity.dismissProgressDialog();
        resetToggleViews();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    public void onModifyDone(Boolean success, String cameraIndex) {
        activity.dismissProgressDialog();
        resetToggleViews();
    }

    /**
     * Sets cameraIndex to the requested value before the response arrives and keeps currentIndex
     * so a failed request can restore it.
     */
    protected void switchBackCam(String requestedIndex) {
        requestInProgress = true;
        String currentIndex = cameraIndex;
        cameraIndex = requestedIndex;

        new PowerSetter(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean success) {
                // Only an explicit FALSE takes the failure path; a null response goes on as a
                // success.
                if (Boolean.FALSE.equals(success)) {
                    cameraIndex = currentIndex;
                    requestInProgress = false;
                    player.reLoad();
                    onModifyFailed();
                    return;
                }
                requestInProgress = false;
                player.reLoad();

                // cameraIndex is set again after the delay because requestInProgress is already
                // false, so a state update in that second could have overwritten it.
                handler.postDelayed(() -> {
                    cameraIndex = requestedIndex;
                    // Calls ptzIconClick only when rotateCameraView is visible and selected and
                    // the new camera is "1".
                    if (rotateCameraView.getVisibility() == View.VISIBLE && rotateCameraView.isSelected() && "1".equals(cameraIndex)) {
                        activity.ptzIconClick(rotateCameraView);
                    }
                    onModifyDone(success, cameraIndex);
                }, REFRESH_INTERVAL_MS);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                cameraIndex = currentIndex;
                requestInProgress = false;
                player.reLoad();
                onModifyFailed();
            }
        }).send(requestedIndex);
    }

    /**
     * Copies the reported sensor into the field, which setMediaController reads later.
     */
    public void applyRearState(DvrState dvrState) {
        sensor = dvrState.getSensor();

        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if (sensor != null && sensor.equals("1")) {
                // Hides the picture button only on a change into sensor "1" while in landscape,
                // and only when the device lacks rear-camera photo support.
                if (previousSensor != null && !previousSensor.equals(sensor)) {
                    if (!calveRel.supportRearCamPhoto()) {
                        activity.mediaController.getmPictureBtn().setVisibility(View.GONE);
                    }
                }
            }
        }

        // Example: sensor "1" without rear photo support gives false, so short recording is
        // disabled even when recording is available.
        boolean shouldEnable = (sensor != null && sensor.equals("0")) || calveRel.supportRearCamPhoto();
        shortRecordView.setEnabled(isRecordingAvailable() && shouldEnable);

        // A null sensor leaves previousSensor unchanged, so the next non-null value is still
        // compared with the last known one.
        if (sensor != null) {
            previousSensor = sensor;
        }
    }

    public void applyBackcamFlag(String backcam) {
        // Only the exact string "1" turns the rear camera on; null or any other value turns it
        // off.
        rearCamOn = "1".equals(backcam);
        forEachToggleView(this::refreshToggle);
    }

    @Override
    public void setControlsVisible(boolean visible) {
        bottomVisible = visible;
        super.setControlsVisible(visible);
        // Toggle availability follows recording availability each time control visibility changes.
        updateToggleEnabled(isRecordingAvailable());
    }

    @Override
    public void onDvrStateChanged(DvrState dvrState) {
        // Throttle updates and ignore them while a camera switch request is pending
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime < REFRESH_INTERVAL_MS || requestInProgress) {
            return;
        }
        lastRefreshTime = now;

        String cameraId = dvrState.getBackcam();
        // Notifies only when live preview has started and the backcam value differs from a
        // non-empty previous value. For example, a change from "1" to "0" shows the disconnect
        // message and reloads the preview after 100 ms.
        if (liveStarted && cameraId != null && cameraIdText != null &&
                !cameraIdText.equals(cameraId) && !cameraIdText.isEmpty()) {
            if ("0".equals(cameraId)) {
                activity.showSnack(activity.getString(R.string.dc_switch_camera_disconnect));
            } else {
                activity.showSnack(activity.getString(R.string.dc_switch_camera_connecting));
            }

            activity.handler.postDelayed(this::reloadPreview, 100);
        }

        // This local value shadows the field, which applyRearState has already set from the same
        // state.
        String sensor = dvrState.getSensor();
        applyRearState(dvrState);
        cameraIndex = sensor;
        // Landscape picture status is true only while sensor "0" is active.
        activity.mediaController.setLandScapePicStatus("0".equals(sensor));

        applyBackcamFlag(dvrState.getBackcam());
        // Stored so the next update can detect a backcam change.
        cameraIdText = cameraId;
    }

    /**
     * When the controller is hidden, both the picture button and the landscape toggle are hidden.
     * Otherwise both follow the reported visibility, except that on sensor "1" without rear photo
     * support the picture button is always hidden. Example: VISIBLE on sensor "1" with no support
     * gives GONE.
     */
    @Override
    public void setMediaController(MediaControllerState state) {
        boolean hidden = state.isHidden();
        int visibility = state.getVisibility();
        if (hidden) {
            activity.mediaController.getmPictureBtn().setVisibility(View.GONE);
            landscapeToggleCameraIv.setVisibility(View.GONE);

        } else {
            if (visibility == View.VISIBLE) {
                landscapeToggleCameraIv.setVisibility(View.VISIBLE);
            } else {
                landscapeToggleCameraIv.setVisibility(View.GONE);
            }

            if (sensor != null && sensor.equals("1")) {
                if ((!calveRel.supportRearCamPhoto()) || visibility != View.VISIBLE) {
                    visibility = View.GONE;
                }
            }
            activity.mediaController.getmPictureBtn().setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);
        initViews();
        initToggleViews();
        // Keeps the common toggle disabled until setControlsVisible reports that recording is
        // available.
        updateToggleEnabled(false);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        super.onStop(owner);
        // Clears a pending-switch flag so that state updates are not blocked after the presenter
        // stops.
        requestInProgress = false;
    }

    @Override
    void onStateReady() {
        updateAudioIcon();
    }
}
