/*
 * Lets the user pick a fence centre and radius on a map, then creates or updates the fence through
 * FenceRequest. onCreate copies the incoming or saved DeviceFence into a private working instance,
 * and createView builds the title bar, the map child fragment and the radius controls. onMapLoaded
 * then decides whether the fence is new, meaning it has no coordinates, and enables the controls
 * to match. Map taps, map-centre selection and the POI picker result all rewrite the centre and
 * redraw the marker, while the seek bar and up/down buttons rewrite the radius. Saving sends the
 * working copy and, on success, hands it back as a fragment result before popping.
 */
package com.mibetro.calverel.ui.activity.fence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.calverelApi.FenceRequest;
import com.mibetro.calverel.model.DeviceFence;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.GeoPoint;
import com.mibetro.midrive.base.map.model.GeocodeResult;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;


import callback.ResultCallback;

import listener.LocationCallback;
import listener.MapListener;

import map.view.MapViewBase;

import org.json.JSONObject;

/**
 * 编辑电子围栏
 * Use the {@link EditFenceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditFenceFragment extends BaseFragment implements View.OnClickListener, MapListener, MapViewBase.MapClickListener {

    /**
     * Result code that saveFence returns to the caller, together with the saved fence.
     */
    private static final int RESULT_FENCE_SAVED = 1;

    public static String EXTRA_DEVICE_FENCE = "extra_device_fence";

    public static int MIN_RADIUS = 1;
    /**
     * Upper bound of the radius; progress and radius convert as radius * 100 / MAX_RADIUS, so
     * radius 150 gives progress 50.
     */
    public static int MAX_RADIUS = 300;

    /**
     * Set in onMapLoaded when the fence has no coordinates; it chooses createFence over
     * updateFence and the create or update messages, and it lets onMapClick set the centre.
     */
    private boolean isNewFence;
    private View titleContainer;
    private ImageView titleBackground;
    private ImageView backButton;
    private TextView titleText;
    private TextView nextButton;
    private MapViewBase mapFragment;
    private View locationButton;
    private ImageView zoomUpButton;
    private ImageView zoomDownButton;

    /**
     * Working copy built by copyFence; every control edits it, and it is what gets sent and
     * returned.
     */
    private DeviceFence fence;

    private View seekContainer;
    private ImageView upButton;
    private ImageView downButton;
    private SeekBar seekBar;
    private TextView radiusText;
    private View editPoiContainer;


    /**
     * Reads fence, so onCreate must have run copyFence before this is called.
     */
    private void initViews(View view, Bundle savedInstanceState) {
        titleContainer = view.findViewById(R.id.title_container);
        View pad = titleContainer.findViewById(R.id.pad);
        backButton = titleContainer.findViewById(R.id.title_bar_return);
        titleText = titleContainer.findViewById(R.id.title_bar_title);
        nextButton = titleContainer.findViewById(R.id.title_bar_next);

        titleBackground = titleContainer.findViewById(R.id.title_bg);
        titleBackground.setImageResource(R.drawable.dc_bg_map_title_bar);


        // The pad view is sized to the status bar height so the title content sits below the
        // status bar.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) pad.getLayoutParams();
        lp.height = StatusBarUtils.getStatusBarHeight(_mActivity);
        pad.setLayoutParams(lp);

        // The map view comes from the application's map manager. This fragment receives map-loaded
        // and click events, and mapListener tracks touches and centre selection.
        mapFragment = BaseApplication.fromContext(_mActivity).getMapManager().getDMapView(_mActivity);
        mapFragment.setMapListener(this);
        mapFragment.setLocationListener(mapListener);
        mapFragment.setMapClickListener(this);
        getChildFragmentManager().beginTransaction().add(R.id.edie_map, mapFragment).commit();

        locationButton = view.findViewById(R.id.location);
        locationButton.setOnClickListener(this);

        zoomUpButton = view.findViewById(R.id.zoom_up);
        zoomDownButton = view.findViewById(R.id.zoom_down);

        setTitle(getString(R.string.dc_el_fence_edit));

        seekContainer = view.findViewById(R.id.seek_container);
        seekContainer.setClickable(true);
        upButton = view.findViewById(R.id.up);
        downButton = view.findViewById(R.id.down);
        seekBar = view.findViewById(R.id.seek);
        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        radiusText = view.findViewById(R.id.text1);

        ImageView parkMarkImg = new ImageView(_mActivity);
        parkMarkImg.setImageResource(R.mipmap.dc_bg_remote_park_mark);
        // Shows the park mark image as an info window at a fixed coordinate pair.
        mapFragment.showInfoWindow(31.114371, 121.498144, parkMarkImg, false);

        // Progress is the radius as a percentage of MAX_RADIUS using integer division, so radius
        // 100 gives progress 33.
        seekBar.setProgress(fence.getRadius() * 100 / MAX_RADIUS);
        radiusText.setText(getString(R.string.dc_el_fence_edit_text2, fence.getRadius()));

        nextButton.setText(R.string.common_save);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setBackground(ContextCompat.getDrawable(_mActivity, R.drawable.dc_bg_ff631b_round15));
        nextButton.setOnClickListener(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        editPoiContainer = view.findViewById(R.id.edit_poi_container);
        editPoiContainer.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts progress back to a radius: progress 33 gives 99. Progress 0 gives 0,
                // which Math.max lifts to 1. The marker and label are then redrawn with the new
                // radius.
                int radius = Math.max(1, progress * 300 / 100);
                fence.setRadius(radius);
                mapFragment.drawCarMarker(fence.getCoordinatesLat(), fence.getCoordinatesLng(), fence.getRadius(), fence.getPoi(), R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, R.color.black), ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
                radiusText.setText(getString(R.string.dc_el_fence_edit_text2, fence.getRadius()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }

    /**
     * Enables the save button only when the finger is up and the map has settled on a selected
     * point.
     */
    private final LocationCallback mapListener = new LocationCallback() {
        private boolean isMapMoving;

        private boolean isTouching;

        @Override
        public void onPointSelect(PoiEntity poiEntity, GeocodeResult geocodeResult) {
            // Fills the POI name and address from the geocode result. It then converts the point
            // with CoordinateConverter, stores it as the fence centre, and redraws the marker with
            // the current radius.
            poiEntity.setAddress(ActivityNavigator.getAddressDetail(_mActivity, geocodeResult));
            poiEntity.setName(ActivityNavigator.getAddressName(_mActivity, geocodeResult));
            // The move is cleared first. The button returns here only if the finger is already up;
            // otherwise the ACTION_UP branch re-enables it.
            isMapMoving = false;
            if (!isTouching) {
                nextButton.setEnabled(true);
            }
            GeoPoint geoPoint = CoordinateConverter.convert(poiEntity.getLat(), poiEntity.getLng());
            fence.setCoordinatesLat(geoPoint.getLat());
            fence.setCoordinatesLng(geoPoint.getLng());
            fence.setPoi(poiEntity.getName());
            fence.setAddress(poiEntity.getAddress());
            mapFragment.drawCarMarker(fence.getCoordinatesLat(), fence.getCoordinatesLng(), fence.getRadius(), fence.getPoi(), R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, R.color.black), ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
            LogUtils.e(" map ", " onPointSelect " + poiEntity);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // ACTION_DOWN disables saving. UP or CANCEL re-enable it only when no map move is
            // pending; otherwise onPointSelect does it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouching = true;
                    nextButton.setEnabled(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isTouching = false;
                    if (!isMapMoving) {
                        nextButton.setEnabled(true);
                    }
                    break;
            }
        }

        @Override
        public void onMapMoved() {
            // Marks a pending move so that lifting the finger does not re-enable saving before
            // onPointSelect runs.
            isMapMoving = true;
        }
    };

    public EditFenceFragment() {
    }

    /**
     * A null fence leaves the key out, so onCreate reads null and copyFence produces an empty
     * fence, which onMapLoaded treats as new.
     */
    public static EditFenceFragment newInstance(DeviceFence fence) {
        EditFenceFragment fragment = new EditFenceFragment();
        Bundle args = new Bundle();
        if (fence != null) {
            args.putParcelable(EXTRA_DEVICE_FENCE, fence);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void saveFence() {
        // No request is sent and no message is shown unless both coordinates are positive, and a
        // new fence starts at 0,0 until a centre is chosen.
        if (fence.getCoordinatesLat() <= 0 || fence.getCoordinatesLng() <= 0) {
            return;
        }
        showCircleProgress();
        FenceRequest<Boolean> request = new FenceRequest<Boolean>(_mActivity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorType, String responseString) {
                // On error the progress indicator is hidden and a failure message is shown, and
                // the fragment stays open.
                hideCircleProgress();
                if (isNewFence) {
                    showSnack(getString(R.string.dc_el_fence_create_fail));
                } else {
                    showSnack(getString(R.string.dc_el_fence_update_fail));
                }
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                hideCircleProgress();
                // A true body marks the fence active and returns it under EXTRA_DEVICE_FENCE with
                // RESULT_FENCE_SAVED; false shows the failure message. The fragment pops in both
                // cases.
                if (aBoolean) {
                    if (isNewFence) {
                        showSnack(getString(R.string.dc_el_fence_create_success));
                    } else {
                        showSnack(getString(R.string.dc_el_fence_update_success));
                    }
                    Bundle resultData = new Bundle();
                    fence.setStatus(true);
                    resultData.putParcelable(EXTRA_DEVICE_FENCE, fence);
                    setFragmentResult(RESULT_FENCE_SAVED, resultData);
                } else {
                    if (isNewFence) {
                        showSnack(getString(R.string.dc_el_fence_create_fail));
                    } else {
                        showSnack(getString(R.string.dc_el_fence_update_fail));
                    }
                }
                pop();
            }
        }) {

            @Override
            public Boolean parseResponse(JSONObject response) {
                // optBoolean yields false when the key is absent or not readable as a boolean, and
                // onResponse treats that as failure.
                return response.optBoolean("resultBodyObject");
            }
        };
        if (isNewFence) {
            request.createFence(fence);
        } else {
            request.updateFence(fence);
        }

    }


    /**
     * Returns at radius 1 or below. The step comes from radiusStep on the current progress: radius
     * 60 has progress 20, so the step is 10, the new radius is 50 and the progress is
     * (int)(50/300*100) = 16.
     */
    private void decreaseRadius() {
        int radius = fence.getRadius();
        if (radius <= 1) {
            return;
        }
        int step = radiusStep(seekBar.getProgress());
        radius = Math.max(radius - step, 0);
        seekBar.setProgress((int) (radius / 300.0F * 100.0F));
        LogUtils.e("map", "seekDown " + radius + "    " + (radius / 300.0F * 100.0F));
        fence.setRadius(radius);
        // The fence, marker and label are updated together with the seek bar so that all four show
        // the same radius.
        mapFragment.drawCarMarker(fence.getCoordinatesLat(), fence.getCoordinatesLng(), fence.getRadius(), fence.getPoi(), R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, R.color.black), ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
        radiusText.setText(getString(R.string.dc_el_fence_edit_text2, radius));

    }

    /**
     * Radius 30 has progress 10, so the step is 5, the new radius is 35 and the progress is 11.
     * Math.min caps the result, so 290 plus a step of 25 gives 300.
     */
    private void increaseRadius() {
        int radius = fence.getRadius();
        if (radius >= 300) {
            return;
        }
        int step = radiusStep(seekBar.getProgress());
        radius = Math.min(radius + step, 300);
        seekBar.setProgress((int) (radius / 300.0F * 100.0F));
        LogUtils.e("map", "seekUp " + radius + "    " + (radius / 300.0F * 100.0F));
        fence.setRadius(radius);
        mapFragment.drawCarMarker(fence.getCoordinatesLat(), fence.getCoordinatesLng(), fence.getRadius(), fence.getPoi(), R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, R.color.black), ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
        radiusText.setText(getString(R.string.dc_el_fence_edit_text2, radius));

    }

    /**
     * Larger radii move in coarser steps: progress below 5 steps by 1, below 20 by 5, below 50 by
     * 10, and otherwise by 25.
     */
    private int radiusStep(int progress) {
        if (progress < 5) {
            return 1;
        }
        if (progress < 20) {
            return 5;
        }
        if (progress < 50) {
            return 10;
        }
        return 25;
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_edit_fence, container);
        initViews(view, savedInstanceState);
    }

    @Override
    public void onMapLoaded() {
        // Runs once the map is ready, which is the earliest point at which the zoom buttons and
        // the marker can be applied.
        mapFragment.setZoomButtons(zoomUpButton, zoomDownButton);
        // A fence with both coordinates at 0 counts as new. Its radius controls stay disabled and
        // the camera moves to the current location until a map tap or the POI picker supplies a
        // centre.
        if (fence == null || (fence.getCoordinatesLat() == 0 && fence.getCoordinatesLng() == 0)) {
            isNewFence = true;
            seekBar.setEnabled(false);
            downButton.setEnabled(false);
            upButton.setEnabled(false);
            mapFragment.moveToCurrent();
        } else {
            isNewFence = false;
            seekBar.setEnabled(true);
            downButton.setEnabled(true);
            upButton.setEnabled(true);
            // An existing fence gets its seek position and marker restored from the stored radius
            // and centre.
            seekBar.setProgress(fence.getRadius() * 100 / MAX_RADIUS);
            mapFragment.drawCarMarker(fence.getCoordinatesLat(), fence.getCoordinatesLng(), fence.getRadius(), fence.getPoi(), R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, R.color.black), ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.up) {
            increaseRadius();
        } else if (v.getId() == R.id.down) {
            decreaseRadius();
        } else if (v.getId() == R.id.location) {
            mapFragment.moveToCurrent();
        } else if (v.getId() == R.id.title_bar_next) {
            saveFence();
        } else if (v.getId() == R.id.edit_poi_container) {
            // Request code 1 is matched in onFragmentResult.
            startForResult(FencePoiFragment.newInstance(), 1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceFence savedFence;

        // Saved state takes priority over the arguments so that edits survive recreation. Both
        // paths go through copyFence, so fence is always a fresh instance, left empty when nothing
        // was passed.
        if (savedInstanceState != null) {
            savedFence = savedInstanceState.getParcelable(EXTRA_DEVICE_FENCE);
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                savedFence = bundle.getParcelable(EXTRA_DEVICE_FENCE);
            } else {
                savedFence = null;
            }
        }

        copyFence(savedFence);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Handles only the POI picker's selection. Its lat/lng pass through CoordinateConverter
        // like map-selected points, and the radius controls are enabled now that the fence has a
        // centre.
        if (requestCode == 1 && resultCode == FencePoiFragment.RESULT_POI_SELECTED) {
            if (data != null) {
                double lat = data.getDouble("lat");
                double lng = data.getDouble("lng");
                String poiName = data.getString("name");
                String address = data.getString("address");

                fence.setPoi(poiName);
                fence.setAddress(address);
                GeoPoint geoPoint = CoordinateConverter.convert(lat, lng);
                fence.setCoordinatesLat(geoPoint.getLat());
                fence.setCoordinatesLng(geoPoint.getLng());

                // The marker redraw is posted on mSafeHandler to run 200 ms later instead of
                // inside this callback.
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        mapFragment.drawCarMarker(fence.getCoordinatesLat(), fence.getCoordinatesLng(), fence.getRadius(), fence.getPoi(), R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, R.color.black), ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
                    }
                };
                mSafeHandler.postDelayed(task, 200);

                downButton.setEnabled(true);
                upButton.setEnabled(true);
                seekBar.setEnabled(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the edited working copy, which onCreate restores ahead of the arguments.
        outState.putParcelable(EXTRA_DEVICE_FENCE, fence);
    }

    private void setTitle(String name) {
        titleText.setText(name);
    }

    /**
     * Always replaces fence with a new instance, and a null input leaves it with DeviceFence
     * defaults. Only the seven fields set below are carried over.
     */
    public void copyFence(DeviceFence dataFence) {
        fence = new DeviceFence();
        if (dataFence == null) {
            return;
        }
        fence.setDeviceId(dataFence.getDeviceId());
        fence.setAddress(dataFence.getAddress());
        fence.setPoi(dataFence.getPoi());
        fence.setRadius(dataFence.getRadius());
        fence.setCoordinatesLat(dataFence.getCoordinatesLat());
        fence.setCoordinatesLng(dataFence.getCoordinatesLng());
        fence.setStatus(dataFence.getStatus());
    }

    @Override
    public void onMapClick(double lat, double lng, GeocodeResult result) {
        // Map taps set the centre only for a new fence; an existing fence ignores them. The radius
        // restarts at 1, and the marker is labelled with the address rather than the POI name.
        if (isNewFence) {
            seekBar.setEnabled(true);
            downButton.setEnabled(true);
            upButton.setEnabled(true);
            fence.setRadius(1);
            fence.setAddress(result.getAddress());
            fence.setPoi(result.getPoiName());
            GeoPoint geoPoint = CoordinateConverter.convert(lat, lng);
            fence.setCoordinatesLat(geoPoint.getLat());
            fence.setCoordinatesLng(geoPoint.getLng());
            mapFragment.drawCarMarker(fence.getCoordinatesLat(), fence.getCoordinatesLng(), fence.getRadius(), fence.getAddress(), R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, R.color.black), ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));

        }
    }
}
