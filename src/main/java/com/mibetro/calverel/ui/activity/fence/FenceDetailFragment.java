/*
 * Shows one device's geofence over a map and lets the user create, edit, switch on or off, and
 * delete it. onCreate restores deviceId and fence, createView builds the views and attaches the
 * map, and only onMapLoaded calls refreshFence, which picks between the create panel and the fence
 * info panel. Creating and editing open EditFenceFragment for a result, and onFragmentResult
 * replaces the fence and redraws it. Status changes and deletion go through FenceRequest, whose
 * JSON field "resultBodyObject" is read as a boolean success flag. The fence field is shared by
 * nearly every method: it is null when no fence exists, and most display methods require it to be
 * non-null.
 */
package com.mibetro.calverel.ui.activity.fence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.calverelApi.FenceRequest;
import com.mibetro.calverel.model.DeviceFence;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import callback.ResultCallback;

import listener.MapListener;

import map.view.MapViewBase;

import org.json.JSONObject;

public class FenceDetailFragment extends BaseFragment implements View.OnClickListener, MapListener {

    /**
     * Request codes passed to startForResult; onFragmentResult handles both codes the same way.
     */
    private static final int REQUEST_EDIT_FENCE = 1;
    private static final int REQUEST_CREATE_FENCE = 2;

    private View titleContainer;
    private ImageView titleBackground;
    private ImageView returnButton;
    private TextView nextText;
    private TextView titleText;

    private View locationButton;
    private TextView tipText;
    private MapViewBase mapView;
    private ImageView zoomUpButton;
    private ImageView zoomDownButton;

    private View statusContainer;
    private View createContainer;
    private TextView createText;
    private View editContainer;
    private TextView radiusText;
    private TextView poiText;
    private TextView addressText;
    private TextView editText;
    private TextView deleteText;

    /**
     * deviceId is read only by createFence; fence is null when there is no fence, is replaced by
     * each edit result and is set back to null after a delete.
     */
    private String deviceId;
    private DeviceFence fence;

    /**
     * Clears the text as well as hiding the button, so a later setNextButton call always sets a
     * fresh label.
     */
    private void hideNextButton() {
        nextText.setVisibility(View.GONE);
        nextText.setText("");
    }

    private void initViews(View view, Bundle savedInstanceState) {
        titleContainer = view.findViewById(R.id.title_container);
        View pad = titleContainer.findViewById(R.id.pad);
        returnButton = titleContainer.findViewById(R.id.title_bar_return);
        titleText = titleContainer.findViewById(R.id.title_bar_title);
        nextText = titleContainer.findViewById(R.id.title_bar_next);
        titleBackground = titleContainer.findViewById(R.id.title_bg);
        titleBackground.setImageResource(R.drawable.dc_bg_map_title_bar);
        // The pad reserves the status bar height above the title bar
        ConstraintLayout.LayoutParams padParams = (ConstraintLayout.LayoutParams) pad.getLayoutParams();
        padParams.height = StatusBarUtils.getStatusBarHeight(_mActivity);
        pad.setLayoutParams(padParams);

        // The map view comes from the application's map manager. It registers this fragment as its
        // listener, which is what later triggers onMapLoaded, and is placed as a child fragment in
        // the map container.
        mapView = BaseApplication.fromContext(_mActivity).getMapManager().getDMapView(_mActivity);
        mapView.setMapListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapView).commit();
        locationButton = view.findViewById(R.id.location);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.zoomOut();
            }
        });
        tipText = view.findViewById(R.id.tip);
        zoomUpButton = view.findViewById(R.id.zoom_up);
        zoomDownButton = view.findViewById(R.id.zoom_down);

        statusContainer = view.findViewById(R.id.status_container);
        // A clickable view consumes touches, so taps on the status panel do not pass through to
        // the views behind it.
        statusContainer.setClickable(true);

        createContainer = view.findViewById(R.id.create_container);
        createText = createContainer.findViewById(R.id.create_tv);

        editContainer = view.findViewById(R.id.edit_container);
        radiusText = editContainer.findViewById(R.id.text1);
        poiText = editContainer.findViewById(R.id.text2);
        addressText = editContainer.findViewById(R.id.text3);
        deleteText = editContainer.findViewById(R.id.delete_tv);
        editText = editContainer.findViewById(R.id.edit_tv);

        setTitle(getString(R.string.dc_el_fence));
        createText.setOnClickListener(this);
        editText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });

    }

    /**
     * The argument keys must match the ones read in onCreate and written in onSaveInstanceState.
     */
    public static FenceDetailFragment newInstance(String deviceId, DeviceFence fence) {
        FenceDetailFragment fragment = new FenceDetailFragment();
        Bundle args = new Bundle();
        args.putString("extra_device", deviceId);
        args.putParcelable("extra_fence", fence);
        fragment.setArguments(args);
        return fragment;
    }

    private void showCreateState() {
        setTitle(getString(R.string.dc_el_fence_not_create));
        createContainer.setVisibility(View.VISIBLE);
        editContainer.setVisibility(View.GONE);
    }

    /**
     * Only the confirm button starts the delete request. The cancel listener does nothing beyond
     * the button press itself.
     */
    private void showDeleteDialog() {
        ActionDialog actionDialog = new ActionDialog(_mActivity);
        actionDialog.setMessage(getString(R.string.dc_el_fence_delete));
        actionDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        actionDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFence();
            }
        });
        actionDialog.show();
    }

    /**
     * Requires a non-null fence. Refreshes the title and status button, swaps to the edit panel,
     * and dims every text when the fence is off: the accent color becomes its 30 variant, and the
     * primary text color becomes the hint color.
     */
    private void showFenceInfo() {
        refreshStatusButton();

        createContainer.setVisibility(View.GONE);
        editContainer.setVisibility(View.VISIBLE);
        if (fence.getStatus()) {
            radiusText.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorAccent));
        } else {
            radiusText.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorAccent_30));
        }

        if (fence.getStatus()) {
            poiText.setTextColor(ContextCompat.getColor(_mActivity, R.color.textColorPrimary));
        } else {
            poiText.setTextColor(ContextCompat.getColor(_mActivity, R.color.textColorHint));
        }

        if (fence.getStatus()) {
            addressText.setTextColor(ContextCompat.getColor(_mActivity, R.color.textColorPrimary));
        } else {
            addressText.setTextColor(ContextCompat.getColor(_mActivity, R.color.textColorHint));
        }
        // The radius is formatted through a string resource that takes the radius as its argument.
        radiusText.setText(getString(R.string.dc_el_fence_edit_text1, fence.getRadius()));
        poiText.setText(fence.getPoi());
        addressText.setText(fence.getAddress());
    }

    private void setNextButton(String text, int bg, View.OnClickListener listener) {
        nextText.setVisibility(View.VISIBLE);
        nextText.setText(text);
        nextText.setBackground(ContextCompat.getDrawable(_mActivity, bg));
        nextText.setOnClickListener(listener);
    }


    /**
     * A fence counts as missing when it is null or when either coordinate is exactly 0. For
     * example, lat 0 with lng 114 shows the create panel, and nothing is drawn on the map.
     */
    private void refreshFence() {
        if (fence == null || fence.getCoordinatesLat() == 0 || fence.getCoordinatesLng() == 0) {
            showCreateState();
        } else {
            showFenceInfo();
            updateMapFence();
        }
    }

    /**
     * The local fence status changes only when the server returns true. A false or null result, or
     * an error, only hides the progress indicator and leaves the old state on screen.
     */
    private void updateStatus(boolean status) {
        showCircleProgress();
        new FenceRequest<Boolean>(_mActivity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                hideCircleProgress();
                if (result != null && result) {
                    fence.setStatus(status);
                    refreshStatusButton();

                    updateMapFence();

                    showFenceInfo();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                hideCircleProgress();
            }
        }) {
            @Override
            public Boolean parseResult(JSONObject json) {
                // optBoolean yields false when the key is missing or not a boolean, so such a
                // response counts as a failure.
                return json.optBoolean("resultBodyObject");
            }
        }.updateFenceStatus(fence.getDeviceId(), status);
    }

    /**
     * An active fence and an inactive one are drawn with the same position, radius and POI label,
     * but with a different icon and set of colors. With no fence, the map stops tracking instead.
     */
    private void updateMapFence() {
        if (fence != null) {
            if (fence.getStatus()) {
                mapView.drawCarMarker(fence.getCoordinatesLat(), fence.getCoordinatesLng(), fence.getRadius(), fence.getPoi(), R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, R.color.black), ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
            } else {
                mapView.drawCarMarker(fence.getCoordinatesLat(), fence.getCoordinatesLng(), fence.getRadius(), fence.getPoi(), R.mipmap.dc_ic_fence_map_grey, ContextCompat.getColor(_mActivity, R.color.textColorTertiary), ContextCompat.getColor(_mActivity, R.color.dc_color_1a666666), ContextCompat.getColor(_mActivity, R.color.dc_color_a4a4a4));
            }
        } else {
            mapView.stopTracking();
        }
    }

    /**
     * The local variable shadows the field, so this.fence stays untouched until EditFenceFragment
     * returns a result. The radius of 1 is only the starting value handed to the editor.
     */
    private void createFence() {
        DeviceFence fence = new DeviceFence();
        fence.setDeviceId(deviceId);
        fence.setRadius(1);
        startForResult(EditFenceFragment.newInstance(fence), REQUEST_CREATE_FENCE);
    }

    /**
     * The device id is taken from the current fence when the request is built, so fence must be
     * non-null here. The field is cleared only after the UI has switched to the create state.
     */
    private void deleteFence() {
        showCircleProgress();
        new FenceRequest<Boolean>(_mActivity, new ResultCallback<Boolean>() {

            @Override
            public void onResponse(Boolean result) {
                hideCircleProgress();
                if (result != null && result) {
                    showSnack(getString(R.string.delete_success));
                    showCreateState();
                    hideNextButton();
                    tipText.setVisibility(View.GONE);

                    // The map's tracking is started and then stopped right away, as part of the
                    // success path that follows a delete.
                    mapView.startTracking();
                    mapView.stopTracking();

                    FenceDetailFragment.this.fence = null;
                } else {
                    showSnack(getString(R.string.delete_fail));
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                hideCircleProgress();

                // When there is no internet access, the generic network message is shown instead
                // of the server's error text.
                if (!WifiNetworkUtils.hasInternetAccess()) {
                    showSnack(getString(R.string.common_hint_network_unavailable));
                } else {
                    showSnack(error);
                }
            }
        }) {
            @Override
            public Boolean parseResult(JSONObject json) {
                return json.optBoolean("resultBodyObject");
            }
        }.deleteFence(fence.getDeviceId());
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_fence, container);
        initViews(view, savedInstanceState);
    }

    @Override
    public void onMapLoaded() {
        refreshFence();

        mapView.setZoomButtons(zoomUpButton, zoomDownButton);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_tv) {
            createFence();
        } else if (v.getId() == R.id.edit_tv) {
            editFence();
        } else if (v.getId() == R.id.delete_tv) {
            showDeleteDialog();
        }
    }

    /**
     * The title shows the current state, while the button offers the opposite action. An open
     * fence shows "close" with one background, and a closed fence shows "open" with the other.
     * Pressing it sends the flipped status, and the tip is shown only while the fence is open.
     */
    public void refreshStatusButton() {
        setTitle(getString(fence.getStatus() ? R.string.dc_el_fence_open : R.string.dc_el_fence_close));
        setNextButton(fence.getStatus() ? getString(R.string.dc_action_close) : getString(R.string.dc_action_open), fence.getStatus() ? R.drawable.dc_bg_ff4657_round15 : R.drawable.dc_bg_ff631b_round15, new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                updateStatus(!fence.getStatus());
            }
        });
        tipText.setVisibility(fence.getStatus() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments. Without either, deviceId and fence stay
        // null and the create state is shown.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        if (state != null) {
            deviceId = state.getString("extra_device");
            fence = state.getParcelable("extra_fence");
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes with the same keys that onCreate reads. A null fence is saved as null, so a
        // deleted fence stays deleted after recreation.
        super.onSaveInstanceState(outState);
        outState.putString("extra_device", deviceId);
        outState.putParcelable("extra_fence", fence);
    }

    /**
     * A resultCode of 1 is treated as success. The info panel updates at once, while the map
     * redraw is posted 500 ms later on mSafeHandler.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_CREATE_FENCE || requestCode == REQUEST_EDIT_FENCE) && resultCode == 1) {
            fence = data.getParcelable(EditFenceFragment.EXTRA_DEVICE_FENCE);
            showFenceInfo();
            mSafeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateMapFence();
                }
            }, 500);
        }
    }

    /**
     * Passes the current fence to the editor; the edited copy comes back through onFragmentResult
     * under REQUEST_EDIT_FENCE.
     */
    private void editFence() {
        startForResult(EditFenceFragment.newInstance(fence), REQUEST_EDIT_FENCE);
    }

    private void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
