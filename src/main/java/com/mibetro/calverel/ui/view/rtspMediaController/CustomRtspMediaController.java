/*
 * Extends the RTSP player's media controller so that full-screen and visibility changes also drive
 * a picture button, a PTZ control panel and observers of a shared state object. The host supplies
 * the views and flags through setters. setFullScreen records controlsVisible, and setVisibility
 * later uses it to hide the button and report PTZ visibility. The PTZ panel is never touched
 * directly: its visibility is posted on a LiveDataBus channel keyed by PTZ_VIEW_KEY, as a pair of
 * controlsVisible and a visibility value. One MediaControllerState instance is reused and posted
 * through a lazily created LiveData on each change.
 */
package com.mibetro.calverel.ui.view.rtspMediaController;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;

import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.viewer.RtspMediaController;

public class CustomRtspMediaController extends RtspMediaController {
    /**
     * Bus key shared with the PTZ panel's subscriber; the value posted on it is a Pair of
     * (controlsVisible, visibility).
     */
    public static final String PTZ_VIEW_KEY = "key_control_ptz_view";

    private View pictureBtn;
    private View ptzControlView;
    /**
     * Holds the last setFullScreen argument; it is true before any call.
     */
    private boolean controlsVisible = true;
    private boolean supportRearCam = false;
    private boolean isPtz = false;
    /**
     * When false, setFullScreen keeps the picture button hidden in both modes.
     */
    private boolean landScapePicStatus = true;

    private MutableLiveData<MediaControllerState> visibleLiveData;
    private MediaControllerState visibleModel;

    public CustomRtspMediaController(@NonNull Context context) {
        super(context);
    }

    public CustomRtspMediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRtspMediaController(@NonNull Context context, @Nullable AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getmPictureBtn() {
        return pictureBtn;
    }

    @Override
    public void show() {
        super.show();
    }

    public void setLandScapePicStatus(boolean landScapePicStatus){
        this.landScapePicStatus = landScapePicStatus;
    }

    public void setPictureBtn(View pictureBtn) {
        this.pictureBtn = pictureBtn;
    }

    public void setSupportRearCam(boolean supportRearCam) {
        this.supportRearCam = supportRearCam;
    }

    public void setPtzControlView(View ptzControlView) {
        this.ptzControlView = ptzControlView;
    }

    /** Posts the PTZ view's visibility for the current mode again, e.g. after a new view is set. */
    public void refreshPtzControl() {
        if (ptzControlView != null) {
            // Posts the same pair as setFullScreen: full screen gives (true, GONE), otherwise
            // (false, VISIBLE).
            LiveDataBus.getInstance()
                    .with(PTZ_VIEW_KEY, Pair.class)
                    .postValue(Pair.create(controlsVisible, controlsVisible ? View.GONE : View.VISIBLE));
        }
    }

    /**
     * Created on first use and then reused, so every post carries the same mutable object with its
     * fields overwritten.
     */
    private MediaControllerState getVisibleModel() {
        if (visibleModel == null) {
            visibleModel = new MediaControllerState();
        }
        return visibleModel;
    }

    public MutableLiveData<MediaControllerState> getVisibleLiveData() {
        if (this.visibleLiveData == null) {
            visibleLiveData = new MutableLiveData<>();
        }
        return visibleLiveData;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        super.setFullScreen(fullScreen);
        // Stored before the posts below and read later by setVisibility and refreshPtzControl.
        controlsVisible = fullScreen;

        if (ptzControlView != null) {
            LiveDataBus.getInstance()
                    .with(PTZ_VIEW_KEY, Pair.class)
                    .postValue(Pair.create(controlsVisible, controlsVisible ? View.GONE : View.VISIBLE));
        }
        if ( pictureBtn != null){
            // With landScapePicStatus set, the button shows only outside full screen; otherwise it
            // is always hidden.
            if(landScapePicStatus)
                pictureBtn.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
            else
                pictureBtn.setVisibility(View.GONE);
        }
        // Full-screen changes always report VISIBLE to observers, whatever the view's actual
        // visibility.
        getVisibleModel().setVisibility(View.VISIBLE);
        getVisibleModel().setControlsVisible(controlsVisible);
        getVisibleLiveData().postValue(visibleModel);
    }

    /**
     * Start state of the main screen's common layout: no bottom bar until the stream plays
     * (the presenter shows it again on a successful play).
     */
    public void initialize() {
        setBottomVisible(false);
    }

    /**
     * Style of the main screen's common operate layout: the controller stays shown in portrait.
     */
    public void applyCommonStyle() {
        setAlwaysShowInPortrait();
    }

    /**
     * Applies the current visibility again, so the picture button and the PTZ panel catch up
     * after the camera's state changed.
     */
    public void refresh() {
        setVisibility(getVisibility());
    }

    public void setmIsPtz(boolean mIsPtz) {
        this.isPtz = mIsPtz;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // With rear-camera support, observers get the new state first. The button and PTZ updates
        // then apply only for PTZ cameras, and the method returns without them otherwise.
        if (supportRearCam) {
            getVisibleModel().setVisibility(visibility);
            getVisibleModel().setControlsVisible(controlsVisible);
            getVisibleLiveData().postValue(visibleModel);

            if (isPtz) {
                applyVisibility(visibility);
            }

            return;
        }

        applyVisibility(visibility);
    }

    private void applyVisibility(int visibility) {
        if (pictureBtn != null) {
            // In full screen the button is hidden whatever visibility is requested; otherwise it
            // follows the controller.
            pictureBtn.setVisibility(controlsVisible ? View.GONE : visibility);
        }

        if (ptzControlView != null) {
            LiveDataBus.getInstance()
                    .with(PTZ_VIEW_KEY, Pair.class)
                    .postValue(Pair.create(controlsVisible, visibility));
        }
    }
}
