/*
 * Abstract map fragment whose operations either do nothing or throw RuntimeException by default. A
 * concrete map subclass must override every throwing method that its callers use, or the first
 * call fails at run time. The six no-op defaults are addLabel, clearOverlays, setClickListener,
 * setZoomLevel, showMessage and updateTip; on a subclass that does not override them, those calls
 * have no effect. The class holds no state of its own, so listeners and markers live entirely in
 * subclasses.
 */
package map.view;

import android.graphics.PointF;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.midrive.base.map.model.GeoPoint;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.ui.BaseFragment;

import listener.AddressCallback;
import listener.CameraListener;
import listener.InfoWindowAdapter;
import listener.LocateVisibilityListener;
import listener.LocationCallback;
import listener.MapListener;
import listener.LocationListener;
import listener.RouteListener;

import java.util.List;

public abstract class MapViewAdapter extends BaseFragment {

    /**
     * Types 0 to 2 are deprecated, which leaves MAP_TYPE_NAVI and MAP_TYPE_3D.
     */
    @Deprecated
    public static final int MAP_TYPE_NORMAL = 0;

    @Deprecated
    public static final int MAP_TYPE_SATELLITE = 1;
    @Deprecated
    public static final int MAP_TYPE_NIGHT = 2;

    public static final int MAP_TYPE_NAVI = 3;
    public static final int MAP_TYPE_3D = 4;

    /**
     * Provider name strings, compared against a location source's provider.
     */
    public static final String LOCATION_PROVIDER_GPS = "gps";
    public static final String LOCATION_PROVIDER_GAODE = "GAODE_LEIYIN";

    /**
     * Has no effect by default, so a subclass without an override drops labels without any error.
     */
    public void addLabel(String markerId, PointF relatedOffset, String label, float labelSize) {}

    /**
     * Throws by default. Any marker use requires an override.
     */
    public void addMarker(String markerId, GeoPoint point) {
        throw new RuntimeException("Invalid interface addMarker");
    }

    public void setMarkerAlpha(String markerId, float alpha) {
        throw new RuntimeException("Invalid interface addMarker");
    }

    /**
     * Has no effect by default, so overlays stay on screen unless a subclass overrides this.
     */
    public void clearOverlays() {}

    public void setCameraListener(CameraListener listener) {
        throw new RuntimeException("Invalid interface");
    };

    public void setLocationListener(LocationListener listener) {
        throw new RuntimeException("Invalid interface");
    };

    /**
     * Unlike the other listener setters, which throw, this one does nothing by default. A
     * MapListener passed to a subclass without an override is lost without any error.
     */
    public void setClickListener(MapListener listener) {};

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        throw new RuntimeException("Invalid interface");
    };

    public void setZoomControls(ImageView zoomIn, ImageView zoomOut) {
        throw new RuntimeException("Invalid interface");
    };

    /**
     * Has no effect by default, while setZoom(float) below throws. The two differ in parameter
     * type and in their default.
     */
    public void setZoomLevel(double zoom) {};

    /**
     * Told when the locate control should be hidden or shown (the user moved the map away from,
     * or back to, the fitted view).
     */
    public void setLocateVisibilityListener(LocateVisibilityListener listener) {
        throw new RuntimeException("Invalid interface");
    }

    public void setRouteListener(RouteListener listener) {
        throw new RuntimeException("Invalid interface");
    }

    /**
     * Takes the main path, a list of offset paths, an arrow flag and a zoom level.
     */
    public void drawWheelPath(List<WheelPathPoint> points, List<List<WheelPathPoint>> offsets, boolean addArrow,
                              double zoom) {
        throw new RuntimeException("Invalid interface");
    }

    /**
     * Declares a checked Exception, but the default always throws an unchecked RuntimeException.
     */
    public void requestAddress(double longitude, double latitude, AddressCallback addressCallback) throws Exception {
        throw new RuntimeException("Invalid interface");
    }

    public GeoPoint createMarkerModel(double longitude, double latitude) {
        throw new RuntimeException("Invalid interface");
    }

    public void setZoom(float zoom) {
        throw new RuntimeException("Invalid interface addMarker");
    };

    public void zoomToSpan(List<WheelPathPoint> points) {
        throw new RuntimeException("Invalid interface zoomToSpan");
    };

    public void setBearing(Double bearing) {
        throw new RuntimeException("Invalid interface addMarker");
    };

    public void addCustomMarker(String markerId, boolean hidden, GeoPoint point, View markerView,
                                int selectedColorId, float anchorX, float anchorY, float bearing) {
        throw new RuntimeException("Invalid interface addMarker");
    }

    /**
     * drawRouteAnimated takes the same arguments plus timeInSeconds.
     */
    public void drawRoute(View startView, View endView, List<Pair<Double, Double>> points, List<Integer> mapPadding, int edgePadding, int startOffset, int endOffset, int leftPadding, int topPadding, String iconUrl) {
        throw new RuntimeException("Invalid interface");
    }

    public void drawRouteAnimated(View startView, View endView, List<Pair<Double, Double>> points, List<Integer> mapPadding, int edgePadding, int startOffset, int endOffset, int leftPadding, int topPadding, String iconUrl, float timeInSeconds) {
        throw new RuntimeException("Invalid interface");
    }

    public void drawPolyLine(List<WheelPathPoint> points, boolean hasDestination, int edgePadding, String lineWidth) {
        throw new RuntimeException("Invalid interface drawPolyLine");
    }

    public void clearRoute() {
        throw new RuntimeException("Invalid interface");
    };

    public void addLocationMarker(double startOffset, double endOffset, LocationCallback iconUrl) {
        throw new RuntimeException("Invalid interface");
    };

    public void showInfoView(View view) {
        throw new RuntimeException("Invalid interface");
    };

    /**
     * moveTo takes only a position; moveCameraTo also sets the zoom. Both throw by default.
     */
    public void moveTo(double lat, double lng) {
        throw new RuntimeException("Invalid interface");
    };

    public void moveCameraTo(double lat, double lng, float zoom) {
        throw new RuntimeException("Invalid interface");
    };

    /**
     * showMessage and updateTip have no effect by default, unlike showTip, which throws.
     */
    public void showMessage(String message) {};

    public void setCompassEnabled(boolean enabled) {
        throw new RuntimeException("Invalid interface");
    }

    public void setTrafficEnabled(int type, boolean anchorX) {
        throw new RuntimeException("Invalid interface");
    }

    public void showTip(String textView, View info) {
        throw new RuntimeException("Invalid interface");
    }

    public void updateTip(String textView, View tip, String info) {};

    /**
     * Declares a checked Exception, but the default throws RuntimeException.
     */
    public void showMarkerInfo(double lng, double lat, View info) throws Exception {
        throw new RuntimeException("Invalid interface");
    }
}
