/*
 * A media controller that passes every visibility change of the view to observers through a
 * LiveData of MediaControllerState. Unlike CustomRtspMediaController it records no controlsVisible
 * flag and manages no picture button or PTZ panel. The state object and LiveData are both created
 * lazily on first use.
 */
package com.mibetro.calverel.ui.view.rtspMediaController;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.mibetro.midrive.viewer.RtspMediaController;

public class CustomRtspMediaControllerWithAngleCheck extends RtspMediaController {


    public CustomRtspMediaControllerWithAngleCheck(@NonNull Context context) {
        super(context);
    }

    public CustomRtspMediaControllerWithAngleCheck(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRtspMediaControllerWithAngleCheck(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private MediaControllerState visibleModel;
    private MutableLiveData<MediaControllerState> visibleLiveData;

    /**
     * Created on first use and reused, so each post sends the same object with only its visibility
     * overwritten.
     */
    private MediaControllerState getVisibleModel() {
        if (visibleModel == null) {
            visibleModel = new MediaControllerState();
        }
        return visibleModel;
    }

    /**
     * Lazily created so callers can start observing before any visibility change; the same
     * instance is returned on every call.
     */
    public MutableLiveData<MediaControllerState> getVisibleLiveData() {
        if (this.visibleLiveData == null){
            visibleLiveData = new MutableLiveData<>();
        }
        return visibleLiveData;
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        getVisibleModel().setVisibility(visibility);
        // postValue hands the update to the main thread, so observers may see only the latest of
        // several quick changes.
        getVisibleLiveData().postValue(visibleModel);
    }
}
