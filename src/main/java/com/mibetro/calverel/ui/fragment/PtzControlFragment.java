/*
 * Hosts the pan-tilt controls of the main screen: a calibrate button, a direction control and a
 * sliding panel found in the host MainActivity's layout rather than this fragment's. createView
 * inflates the layout, binds the views and builds a PtzPresenter, then wires the presenter's left
 * and right listeners to both this fragment's control and the activity's own control view. The
 * enabled state of all three controls comes from onLoadingChanged and the PreviewReadyBus, and
 * whichever reports last wins. Orientation changes reach the presenter as full screen on or off.
 */
package com.mibetro.calverel.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.presenter.LoadingListener;
import com.mibetro.calverel.ui.presenter.impl.PtzPresenter;
import com.mibetro.calverel.ui.view.PTZControlView;
import com.mibetro.calverel.ui.view.PTZSlidingView;
import com.mibetro.midrive.base.ui.BaseFragment;

import bus.PreviewReadyBus;

public class PtzControlFragment extends BaseFragment implements View.OnClickListener, LoadingListener, View.OnTouchListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View ptzAdjustView;
    private PTZSlidingView slidingView;
    private PTZControlView controlView;
    private PtzPresenter ptzPresenter;

    private boolean controlShown = false;
    private boolean connected = false;
    /**
     * Compared in onOrientationChanged to skip repeats, and read by the slide callback to decide
     * whether the activity's control view is shown too.
     */
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
    BaseDeviceActivity deviceActivity;


    private void setAdjustEnabled(boolean enable) {
        if (ptzAdjustView != null) {
            ptzAdjustView.setEnabled(enable);
        }
    }

    /**
     * Each setter checks for null, so views not yet bound are simply skipped.
     */
    private void setControlsEnabled(boolean enable) {
        setAdjustEnabled(enable);
        setSlidingViewEnabled(enable);
        setControlViewEnabled(enable);
    }

    private void setControlViewEnabled(boolean enable) {
        if (controlView != null) {
            controlView.setEnabled(enable);
        }
    }

    /**
     * Landscape means full screen for the presenter; any other value, including undefined, means
     * not full screen.
     */
    private void applyOrientation(int orientation) {
        currentOrientation = orientation;
        boolean fullScreen = orientation == Configuration.ORIENTATION_LANDSCAPE;
        ptzPresenter.setFullScreen(fullScreen);
    }

    private void setSlidingViewEnabled(boolean enable) {
        if (slidingView != null) {
            slidingView.setEnabled(enable);
        }
    }

    /**
     * 先绑定所有View对象
     */
    private void bindViews(View rootView) {
        ptzAdjustView = rootView.findViewById(R.id.ptzAdjust);
        // Looked up in the activity's layout rather than rootView, and the cast requires the host
        // to be a MainActivity.
        slidingView = ((MainActivity) _mActivity).findViewById(R.id.ptzSlidingView);
        controlView = rootView.findViewById(R.id.ptzControl);
        // setupListeners reads this presenter's listeners, so it must exist before setupListeners
        // runs.
        ptzPresenter = new PtzPresenter((MainActivity) _mActivity, rootView);
    }

    private void setupListeners() {
        if (_mActivity instanceof BaseDeviceActivity) {
            deviceActivity = (BaseDeviceActivity) _mActivity;
        }
        ptzAdjustView.setOnClickListener(this);
        // Both the fragment's control and the activity's control view send taps to the same
        // presenter listeners.
        controlView.setDirectionListeners(ptzPresenter.ptzLeftListener, ptzPresenter.ptzRightListener);
        ((MainActivity) _mActivity).ptzControlView.setDirectionListeners(ptzPresenter.ptzLeftListener, ptzPresenter.ptzRightListener);
        slidingView.setOnHideViewCallback(new PTZSlidingView.SlideCallback() {
            @Override
            public void onSlideStart() {
                // The callback can fire after the activity starts finishing; the guard skips view
                // changes then.
                if (_mActivity == null || _mActivity.isFinishing() || _mActivity.isDestroyed()) {
                    return;
                }
                slidingView.setVisibility(View.VISIBLE);
                // In landscape the activity's own control view is shown along with the panel; in
                // portrait only the panel appears.
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ((MainActivity) _mActivity).ptzControlView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHideView() {
                if (_mActivity == null || _mActivity.isFinishing() || _mActivity.isDestroyed()) {
                    return;
                }
                // Hiding removes both the panel and the activity's control view, whatever the
                // orientation.
                slidingView.setVisibility(View.GONE);
                ((MainActivity) _mActivity).ptzControlView.setVisibility(View.GONE);
            }
        });
        // The fragment view is the lifecycle owner here, so this observer lives as long as the
        // fragment view.
        PreviewReadyBus.get().observe(getViewLifecycleOwner(), enabled -> setControlsEnabled((boolean) enabled));
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // Stores the flag and enables or disables every control with it.
        connected = loading;
        updateControls(loading);
    }

    @Override
    public void createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rotate_cam, container, true);
        setupPtzView(root);
        setupListeners();
    }

    private void setupPtzView(final View rootView) {
        bindViews(rootView);
        rootView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.ptzAdjust) {
            ptzPresenter.calibratePtz();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the orientation from the fragment's resources after the super call rather than
        // from newConfig, then applies it even if unchanged.
        int cfg = this.getResources().getConfiguration().orientation;
        applyOrientation(cfg);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Unlike onConfigurationChanged, this path skips the presenter call when the orientation
     * equals the stored one.
     */
    public void onOrientationChanged(int orientation) {
        if (currentOrientation != orientation) {
            applyOrientation(orientation);
        }
    }

    public static PtzControlFragment newInstance() {
        PtzControlFragment fragment = new PtzControlFragment();
        return fragment;
    }

    private void updateControls(boolean enable) {
        setControlsEnabled(enable);
    }

    // Consumes all touches so they do not reach views below
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
