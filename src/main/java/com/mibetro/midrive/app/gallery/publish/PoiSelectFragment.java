/*
 * Activity, despite its name, that lets the user pick a place on a map and returns it to the
 * caller. onCreate gets the location renderer, and onViewCreated inserts the map view as a child
 * fragment and asks for the current position. onLocated drops a marker wired to poiListener. Its
 * POI results fill the name and address rows and record poiName and poiAddress. The send button
 * returns the coordinates and POI as a result, and it is enabled only while no POI lookup is
 * pending and no finger is on the map.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.MapLocation;
import com.mibetro.midrive.base.map.model.PoiDetail;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.utils.LogUtils;

import listener.LocationListener;
import listener.PoiListener;

import map.view.MapViewAdapter;
import map.view.OverlayRenderer;

@Route(path = "/app_third/publish/poiselector")
public class PoiSelectFragment extends AppBaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate, before onViewCreated calls requestLocation; onDestroy stops it.
     */
    private OverlayRenderer locationManager;
    private MapViewAdapter mapView;
    /**
     * Set only in onLocated; both stay 0 until a location arrives, and onClick sends whatever they
     * hold.
     */
    private double latitude;
    private double longitude;
    private String poiName;
    private String poiAddress;

    private TextView nameView;
    private TextView addressView;
    private ImageView locateButton;
    private ImageView zoomUpButton;
    private ImageView zoomDownButton;
    private TextView sendButton;

    /**
     * Set while a POI lookup is running; touching is set while the map is pressed. The send button
     * is enabled only when both are false.
     */
    private boolean poiLoading;
    private boolean touching;

    /**
     * Example: press the map (disabled), a lookup starts (poiLoading true), lift the finger (still
     * disabled because loading), lookup ends (enabled, since touching is false).
     */
    private final PoiListener poiListener = new PoiListener() {
        @Override
        public void onPoiLoaded(PoiEntity poi, PoiDetail poiDetail) {
            poiLoading = false;
            if (!touching) {
                sendButton.setEnabled(true);
            }
            // Both formatters also store poiName and poiAddress as side effects, which onClick
            // later sends.
            showLocation(formatPoiTitle(getContext(), poiDetail), formatAddress(getContext(), poiDetail));
        }

        @Override
        public void onMapTouch(MotionEvent event) {
            // Actions other than down, up and cancel, such as moves, change nothing, so the button
            // stays disabled for the whole drag.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touching = true;
                    sendButton.setEnabled(false);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    touching = false;
                    if (!poiLoading) {
                        sendButton.setEnabled(true);
                    }
                    break;
                }
            }
        }

        @Override
        public void onPoiLoading() {
            poiLoading = true;
            sendButton.setEnabled(false);
        }
    };

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        inflater.inflate(R.layout.fragment_publish_select_location, parent);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = BaseApplication.fromContext(getContext()).getMapManager().getMapView(getContext(),  3);
        // commitAllowingStateLoss lets the transaction go through even if the host state has
        // already been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapView).commitAllowingStateLoss();
        nameView = view.findViewById(R.id.name);
        addressView = view.findViewById(R.id.address);
        locateButton = view.findViewById(R.id.location);
        zoomUpButton = view.findViewById(R.id.zoom_up);
        zoomDownButton = view.findViewById(R.id.zoom_down);
        sendButton = view.findViewById(R.id.send_location);

        // The map view wires its own zoom in and zoom out handling onto these two buttons.
        mapView.setZoomControls(zoomUpButton, zoomDownButton);

        locateButton.setEnabled(true);
        locateButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Runs on first view creation; the locate button calls it again later.
        requestLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Map lifecycle calls are forwarded by hand because the map view needs them alongside the
        // activity's own.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (locationManager != null) {
            locationManager.stop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void requestLocation() {
        // The spinner is hidden either by onLocated or by the catch below when render throws.
        showCircleProgress();

        try {
            // The true flag is passed to render unchanged. If render throws, the error is logged,
            // the spinner is hidden and the coordinates keep their last values.
            locationManager.render(mLocationListener, true);
        } catch (Exception e) {
            LogUtils.error("PublishLocationSelectFragment location fail", e);
            hideCircleProgress();
        }
    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocated(MapLocation location) {
            hideCircleProgress();
            // 未取得定位时使用默认坐标
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                latitude = 31.2295802518;
                longitude = 121.4742287994;
            } else {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            // The marker reports lookup start, lookup result and map touches back through
            // poiListener.
            mapView.addLocationMarker(latitude, longitude, poiListener);
        }
    };

    private void showLocation(String name, String address) {
        // An empty name falls back to the unknown text; an empty address hides its row instead of
        // showing placeholder text.
        if (TextUtils.isEmpty(name)) {
            nameView.setText(R.string.publish_location_unknow);
        } else {
            nameView.setText(name);
        }
        if (TextUtils.isEmpty(address)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(address);
        }
    }

    /**
     * A failed lookup returns the network error text. An empty name returns the unknown text
     * without touching poiName, so an earlier name stays stored.
     */
    public String formatPoiTitle(Context context, PoiDetail poiDetail) {
        if (poiDetail.isSuccess()) {
            if (TextUtils.isEmpty(poiDetail.getName())) {
                return context.getString(R.string.publish_location_unknow);
            } else {
                poiName = poiDetail.getName();
                return poiDetail.getName();
            }
        } else {
            return context.getString(R.string.publish_location_net_error);
        }
    }

    /**
     * The display string is the address, plus the nearby suffix when isNearby. poiAddress is set
     * to province, or the country if the province is empty, then city, district and street, joined
     * with no separator. Example: province "P", city "C", empty district, street "S" gives "PCS".
     * Failure or an empty address returns a message and leaves poiAddress unchanged.
     */
    public String formatAddress(Context context, PoiDetail poiDetail) {
        if (poiDetail.isSuccess()) {
            if (TextUtils.isEmpty(poiDetail.getAddress())) {
                return context.getString(R.string.publish_location_unknow);
            }
            if (poiDetail.isNearby()) {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(poiDetail.getProvince())) {
                    sb.append(poiDetail.getProvince());
                } else {
                    sb.append(poiDetail.getCountry());
                }
                if (!TextUtils.isEmpty(poiDetail.getCity())) {
                    sb.append(poiDetail.getCity());
                }
                if (!TextUtils.isEmpty(poiDetail.getDistrict())) {
                    sb.append(poiDetail.getDistrict());
                }
                if (!TextUtils.isEmpty(poiDetail.getStreet())) {
                    sb.append(poiDetail.getStreet());
                }
                poiAddress = sb.toString();
                return poiDetail.getAddress() + context.getString(R.string.publish_loocation_nearby);
            } else {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(poiDetail.getProvince())) {
                    sb.append(poiDetail.getProvince());
                } else {
                    sb.append(poiDetail.getCountry());
                }
                if (!TextUtils.isEmpty(poiDetail.getCity())) {
                    sb.append(poiDetail.getCity());
                }
                if (!TextUtils.isEmpty(poiDetail.getDistrict())) {
                    sb.append(poiDetail.getDistrict());
                }
                if (!TextUtils.isEmpty(poiDetail.getStreet())) {
                    sb.append(poiDetail.getStreet());
                }
                poiAddress = sb.toString();
                return poiDetail.getAddress();
            }
        } else {
            return context.getString(R.string.publish_location_net_error);
        }
    }

    @Override
    public String getTitle() {
        return BaseApplication.getAppContext().getString(R.string.publish_add_position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both gating flags start false so the button can be enabled by the first finished lookup.
        poiLoading = false;
        touching = false;
        locationManager = BaseApplication.fromContext(getContext()).getMapManager().getLocationManager(getContext());
    }

    @Override
    public void onClick(View v) {
        // Coordinates are sent as strings; poiName and poiAddress are null if no successful lookup
        // has stored them.
        if (v.getId() == R.id.send_location) {
            Intent intent = new Intent();
            intent.putExtra("latitude", String.valueOf(latitude));
            intent.putExtra("longitude", String.valueOf(longitude));
            intent.putExtra("poiname", poiName);
            intent.putExtra("poi", poiAddress);
            getActivity().setResult(-1, intent);
            getActivity().finish();
        } else if (v.getId() == R.id.location) {
            requestLocation();
        }
    }
}
