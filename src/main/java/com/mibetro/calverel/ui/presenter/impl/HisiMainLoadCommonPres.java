/*
 * Drives the main live-preview screen: it enables the record, short-record, rotate-camera and
 * title-bar controls only while the preview is both visible and playing. onCreate must run first;
 * it looks up the views, wires the click listeners and observes "live_con_status" on LiveDataBus.
 * Each status update goes through onPlayStatusChanged and setControlsVisible, and both call
 * updateControls. updateControls forwards the state to the fragment helper's LoadingListener, to
 * the buttons and to PreviewReadyBus. The audio button sends the opposite mute value to the device
 * and changes menu only when the device accepts it.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorOne;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.DeviceSettingActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.presenter.LoadingListener;
import com.mibetro.calverel.ui.view.VideoPreviewContainer;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;

import bus.PreviewReadyBus;
import callback.ResultCallback;

import tv.danmaku.ijk.media.model.VideoPlayStatus;

public class HisiMainLoadCommonPres extends HisiMainLoadSuperPresenter implements View.OnClickListener {
    protected View shortRecordView;

    protected ImageView recordView;

    protected ImageView rotateCameraView;

    protected String cameraIdText = "";

    /**
     * Stays null unless set elsewhere; only the value "0" unlocks short record and rotate camera
     * under their rear-camera rules.
     */
    protected String cameraIndex = null;


    private boolean previewPlaying = false;
    /**
     * Starts disconnected, so isRecordingAvailable is false until a playSuccess status arrives.
     */
    private VideoPlayStatus playStatus = VideoPlayStatus.playDisconnect;

    public HisiMainLoadCommonPres(MainActivity activity, StreamingVideoPlayer player, VideoPreviewContainer videoPreviewContainer, CalveRel calveRel) {
        super(activity, player, videoPreviewContainer, calveRel);
    }

    /**
     * Has an effect only when the fragment helper implements LoadingListener; otherwise the call
     * does nothing.
     */
    private void setPanelVisible(boolean controlsVisible) {

        if (activity == null) return;

        if (activity.getFragmentHelper() instanceof LoadingListener) {
            ((LoadingListener) this.activity.getFragmentHelper()).onLoadingChanged(controlsVisible);
        }
    }

    /**
     * updateControls first runs with the old previewPlaying, then setControlsVisible stores the
     * new one and runs it again. For example, playSuccess after a disconnect disables the
     * controls, then enables them once previewPlaying becomes true.
     */
    private void onPlayStatusChanged(VideoPlayStatus videoPlayStatus) {
        playStatus = videoPlayStatus;
        updateControls(isRecordingAvailable());
        setControlsVisible(videoPlayStatus == VideoPlayStatus.playSuccess);
        activity.mediaController.setBottomVisible(videoPlayStatus == VideoPlayStatus.playSuccess);
    }

    private void toggleAudio() {
        // The button stays disabled while the request is pending and is enabled again on both
        // success and failure.
        setRecordEnabled(false);
        final String value = CalveRelUtils.getOppositeV6Value(menu.getAudioin_mute());
        new SetFlagInteractorOne(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                setRecordEnabled(true);
                // menu, the snackbar and the icon change only when the device reports success, so
                // a refused change leaves the old value in place.
                if (result) {
                    menu.setAudioin_mute(value);
                    showSnack(CalveRelConstants.STRING_ZERO.equals(value) ? R.string.dc_open_record : R.string.dc_close_record);
                    updateAudioIcon();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                setRecordEnabled(true);
            }
        }).sendFlag(value);
    }

    private void updateVoiceIcon(boolean enable) {
        if (recordView != null)
            recordView.setImageResource(enable ? R.drawable.dc_ic_main_voice : R.drawable.dc_ic_main_voice_close);
    }

    private void setShortRecordEnabled(boolean enabled) {
        // Example: a device with a rear camera but no rear-camera photo support, and cameraIndex
        // "1", keeps short record disabled even while the preview plays.
        if (shortRecordView != null)
            shortRecordView.setEnabled(enabled && (!activity.getCalveRel().supportRearCamera() || (activity.getCalveRel().supportRearCamPhoto() || "0".equals(cameraIndex))));

    }

    private void initViews() {
        // onCreate uses shortRecordView without a null check, so the layout must contain
        // short_record; the other two views are checked for null where used.
        shortRecordView = activity.findViewById(R.id.short_record);
        recordView = activity.findViewById(R.id.record_iv);
        rotateCameraView = activity.findViewById(R.id.rotate_camera_iv);
        activity.findViewById(R.id.rootRl).setBackgroundColor(getColorRes(R.color.dc_bg_color_f7f7f7));
        activity.mediaController.initialize();
    }

    private void onMoreClick(View more) {
        // Fast repeated taps are ignored, so only one settings screen opens.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        activity.startActivity(activity.createDeviceIntent(DeviceSettingActivity.class));
    }

    @Override
    public void setControlsVisible(boolean visible) {

        // Stores the visible flag, which isRecordingAvailable combines with the play status before
        // the controls are refreshed.
        previewPlaying = visible;

        updateControls(isRecordingAvailable());
    }

    protected void updateAudioIcon() {
        if (menu != null) {
            String muteStr = menu.getAudioin_mute();
            if (!TextUtils.isEmpty(muteStr)) {
                // The voice icon is shown when the mute value equals the first Hisi value of
                // AUDIO_N; an empty or null value leaves the icon unchanged.
                updateVoiceIcon(SettingMenu.AUDIO_N.getHisiValues()[0].equals(muteStr));
            }
        }
    }

    public void updateControls(boolean enable) {
        setPanelVisible(enable);
        updateButtons(enable);
        // Posts the same flag so observers of PreviewReadyBus follow the controls' state.
        PreviewReadyBus.get().postValue(enable);
    }

    protected void updateButtons(boolean enable) {
        updateShortRecord(enable);
        setRecordEnabled(enable);
        updateRotateCamera(enable);
        setBottomBarEnabled(enable);
    }

    protected void setRecordEnabled(boolean enable) {
        if (recordView != null)
            recordView.setEnabled(enable);
    }

    protected void updateRotateCamera(boolean microLiveReady) {
        if (rotateCameraView != null) {
            // On category 3 devices with a rear camera, rotation also requires cameraIndex "0";
            // elsewhere it follows the ready flag alone.
            if (activity.getCalveRel().supportRearCamera() && 3 == calveRel.getCalveRelCategory()) {
                rotateCameraView.setEnabled(microLiveReady && "0".equals(cameraIndex));
            } else {
                rotateCameraView.setEnabled(microLiveReady);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // short_record calls reset(); the audio toggle runs only after menu has loaded and while
        // the button is enabled.
        if (id == R.id.short_record) {
            reset();
        } else if (id == R.id.record_iv) {
            if (menu != null && view.isEnabled())
                toggleAudio();
        }
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

        activity.mediaController.setBottomVisible(false);

        initViews();

        // Everything starts disabled until a playSuccess status arrives.
        updateButtons(false);

        shortRecordView.setOnClickListener(this);
        if (recordView != null)
            recordView.setOnClickListener(this);

        // The title-bar more action is added only when the device type is not one that
        // isSupportedCode accepts.
        if (!CalveRelUtils.isSupportedCode(activity.getDeviceType())) {
            activity.setTitleBarMoreAction(R.drawable.ic_home_more, this::onMoreClick);
        }

        // Observing with the activity as lifecycle owner ties the status updates to the activity's
        // lifecycle.
        LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).observe(activity, this::onPlayStatusChanged);
        if (!activity.getCalveRel().supportRTSPRecord()) {
            recordView.setVisibility(View.GONE);
        }
    }

    private int getColorRes(@ColorRes int colorRes) {
        return activity.getResources().getColor(colorRes);
    }

    private boolean isPlaySuccess() {
        return VideoPlayStatus.playSuccess == playStatus;
    }

    private void showToast(String text) {
        activity.showMessage(text);
    }

    private void setBottomBarEnabled(boolean enable) {
        if (activity != null) {
            activity.setTitleBarMoreEnabled(enable);
        }
    }

    private void updateShortRecord(boolean enable) {
        setShortRecordEnabled(enable);
    }

    private void showSnack(@StringRes int textId) {
        activity.showSnack(activity.getString(textId));
    }

    public boolean isRecordingAvailable() {
        // Both conditions must hold: the preview is marked visible, and the last bus status was
        // playSuccess.
        return previewPlaying && isPlaySuccess();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        super.onResume(owner);
    }

    /**
     * Refreshes the audio icon from menu each time this hook runs.
     */
    @Override
    void onStateReady() {
        updateAudioIcon();
    }
}
