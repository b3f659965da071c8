/*
 * Abstract map fragment whose four setters store callbacks in public fields for subclasses to
 * read. Every other operation throws RuntimeException until a subclass overrides it. Because the
 * fields are public, they can also be assigned directly, bypassing the setters.
 */
package map.view;

import android.view.View;
import android.widget.ImageView;

import com.mibetro.midrive.base.map.model.GeocodeResult;
import com.mibetro.midrive.base.ui.BaseFragment;

import listener.InfoWindowAdapter;
import listener.LocationCallback;
import listener.MapListener;

public abstract class MapViewBase extends BaseFragment {
    /**
     * All four fields start as null and stay null unless their setter is called, so subclasses
     * must check for null before invoking them.
     */
    public LocationCallback locationListener;
    public InfoWindowAdapter infoWindowAdapter;
    public MapClickListener mapClickListener;
    public MapListener mapListener;

    public void moveCamera(double latitude, double longitude) {
        throw new RuntimeException("Invalid interface");
    }

    public void moveToCurrent() {
        throw new RuntimeException("Invalid interface");
    }

    public void setZoomButtons(ImageView zoomInButton, ImageView zoomOutButton) {
        throw new RuntimeException("Invalid interface");
    }

    /**
     * Stores the adapter without validating it; passing null clears it.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    /**
     * Takes a LocationCallback, whereas MapViewAdapter's setLocationListener takes a
     * LocationListener, so the two bases do not share these setter signatures.
     */
    public void setLocationListener(LocationCallback listener) {
        this.locationListener = listener;
    }

    public void zoomIn() {
        throw new RuntimeException("Invalid interface");
    }

    public void zoomOut() {
        throw new RuntimeException("Invalid interface");
    }

    public void setMapType(int mapType) {
        throw new RuntimeException("Invalid interface");
    }

    public void startTracking() {
        throw new RuntimeException("Invalid interface");
    }

    public void stopTracking() {
        throw new RuntimeException("Invalid interface");
    }

    /**
     * The visible flag is part of the call, so one method is meant to both show and hide the
     * window.
     */
    public void showInfoWindow(double longitude, double latitude, View infoWindowView, boolean visible) {
        throw new RuntimeException("Invalid interface");
    }

    public void drawCarMarker(double longitude, double latitude, int bearing, String title, int carColor, int speed, int lastOnlineTime, int batteryLevel) {
        throw new RuntimeException("Invalid interface");
    }

    public void setMapClickListener(MapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setMapListener(MapListener listener) {
        this.mapListener = listener;
    }

    /**
     * Click callback stored by setMapClickListener. It passes the clicked longitude and latitude
     * along with a GeocodeResult.
     */
    public interface MapClickListener {
        void onMapClick(double longitude, double latitude, GeocodeResult position);
    }
}
