/*
 * Wraps a WheelPathMap inside a TouchBlockLayout and adapts MapViewAdapter calls to it. createView
 * builds the map, puts it in the wrapper, gives it the saved state, adds the wrapper to the given
 * container at full size and reapplies a stored click listener. Setters and drawing calls return
 * early while mapView is null; the lifecycle overrides do not check, so they rely on createView
 * having run. setCompassEnabled sets touchBlocked, which the wrapper reads on each touch to decide
 * whether the map receives it.
 */
package com.mibetro.midrive.app.map.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.map.WheelPathMap;
import com.mibetro.midrive.base.map.model.WheelPathPoint;

import listener.CameraListener;
import listener.InfoWindowAdapter;
import listener.LocateVisibilityListener;
import listener.LocationListener;
import listener.MapListener;
import listener.RouteListener;

import map.view.MapViewAdapter;

import java.util.List;

public class WheelPathMapFragment extends MapViewAdapter {
    private WheelPathMap mapView;
    /**
     * The TouchBlockLayout wrapper, not the container passed to createView.
     */
    private RelativeLayout container;
    /**
     * Kept so a listener set before createView can be applied once the map exists.
     */
    private MapListener style;
    /**
     * Shared with the inner TouchBlockLayout, which reads it on every dispatched touch.
     */
    private boolean touchBlocked;

    @Override
    public void setTrafficEnabled(int mapType, boolean isTrafficEnabled) {
        if (mapView == null) {
            return;
        }
        mapView.setMapStyle(mapType, isTrafficEnabled);
    }

    @Override
    public void setCameraListener(CameraListener listener) {
        if (mapView == null) {
            return;
        }
        mapView.setProgressListener(listener);
    }

    @Override
    public void setLocationListener(LocationListener locationListener) {
        if (mapView == null) {
            return;
        }
        mapView.setFinishListener(locationListener);
    }

    @Override
    public void setClickListener(MapListener style) {
        // Stored before the null check so createView can pass it on later.
        this.style = style;
        if (mapView == null) {
            return;
        }
        mapView.setReadyListener(style);
    }

    @Override
    public void setInfoWindowAdapter(InfoWindowAdapter callback) {
        if (mapView == null) {
            return;
        }
        mapView.setCallback(callback);
    }

    @Override
    public void setLocateVisibilityListener(LocateVisibilityListener listener) {
        if (mapView == null) {
            return;
        }
        mapView.setLocateVisibilityListener(listener);
    }

    @Override
    public void setRouteListener(RouteListener listener) {
        if (mapView == null) {
            return;
        }
        mapView.captureSnapshot(listener);
    }

    @Override
    public void drawWheelPath(List<WheelPathPoint> points, List<List<WheelPathPoint>> segments, boolean isProgress, double circuit) {
        if (mapView == null) {
            return;
        }
        mapView.playRoute(points, segments, isProgress, circuit);
    }

    @Override
    public void zoomToSpan(List<WheelPathPoint> points) {
        if (mapView == null) {
            return;
        }
        mapView.fitBounds(points);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new WheelPathMap(getContext());
        // this.container is the new wrapper; the unqualified container in this method is the
        // parameter the wrapper is added to.
        this.container = new TouchBlockLayout(getContext());
        this.container.addView(mapView.getView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mapView.onCreate(savedInstanceState);
        container.addView(this.container, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Re-calling setClickListener now reaches the map, since mapView has just been set.
        if (style != null) {
            setClickListener(style);
        }
    }

    @Override
    public void setBearing(Double circuit) {
        if (mapView == null) {
            return;
        }
        mapView.addMarkers(circuit);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onStart();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void clearOverlays() {
        // super runs even before createView; only clearing the map itself is skipped.
        super.clearOverlays();
        if (mapView == null) {
            return;
        }
        mapView.clear();
    }

    @Override
    public void drawPolyLine(List<WheelPathPoint> points, boolean shouldReset, int color, String id) {
        if (mapView == null) {
            return;
        }
        mapView.drawPolyLine(points, shouldReset, color, id);
    }

    @Override
    public void moveTo(double latitude, double longitude) {
        if (mapView == null) {
            return;
        }
        mapView.moveCamera(latitude, longitude);
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        // true makes the wrapper refuse all touches, so the map can't be panned or tapped; false
        // restores normal dispatch.
        touchBlocked = enabled;
    }

    /**
     * A non-static inner class, so each instance reads touchBlocked from the fragment that created
     * it.
     */
    class TouchBlockLayout extends RelativeLayout {
        public TouchBlockLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (touchBlocked) {
                // Nothing is passed to the children, the map included. Because the first event of
                // a gesture is refused too, Android sends the rest of that gesture elsewhere.
                return false;
            }
            return super.dispatchTouchEvent(ev);
        }

        /**
         * Only the single-argument constructor is used in createView; these two support inflation
         * with attributes.
         */
        public TouchBlockLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TouchBlockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }
}
