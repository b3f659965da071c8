// Stand-in for the Mapbox Maps SDK MapboxMap (the SDK is not served): camera state (at first over the
// phone's place), listeners and the style; the owning MapView draws it.
package com.mapbox.mapboxsdk.maps;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    public static final double MIN_ZOOM = 0;
    public static final double MAX_ZOOM = 25.5;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 1, 0, 0);
    private boolean cameraSet;
    private Style style;
    private ValueAnimator animator;
    private final List<OnCameraIdleListener> idleListeners = new ArrayList<>();
    private final List<OnCameraMoveListener> moveListeners = new ArrayList<>();
    private final List<OnCameraMoveStartedListener> moveStartedListeners = new ArrayList<>();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) { idleListeners.add(listener); }
    public void removeOnCameraIdleListener(OnCameraIdleListener listener) { idleListeners.remove(listener); }
    public void addOnCameraMoveListener(OnCameraMoveListener listener) { moveListeners.add(listener); }
    public void removeOnCameraMoveListener(OnCameraMoveListener listener) { moveListeners.remove(listener); }
    public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { moveStartedListeners.add(listener); }
    public void addOnMapClickListener(OnMapClickListener listener) { clickListeners.add(listener); }
    public void removeOnMapClickListener(OnMapClickListener listener) { clickListeners.remove(listener); }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public double getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public double getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style.Builder builder) {
        setStyle(builder, null);
    }

    /** Like the SDK, the style "loads" asynchronously: the callback runs on the next main-loop turn. */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        Style newStyle = builder.build(mapView);
        style = newStyle;
        mapView.post(() -> {
            if (style != newStyle) return;
            newStyle.loaded = true;
            mapView.invalidate();
            if (callback != null) callback.onStyleLoaded(newStyle);
        });
    }

    public void moveCamera(CameraUpdate update) {
        cancelTransitions();
        notifyMoveStarted(OnCameraMoveStartedListener.REASON_API_ANIMATION);
        setCamera(update.getCameraPosition(this));
        notifyMove();
        notifyIdle();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 300);
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        cancelTransitions();
        CameraPosition from = camera;
        CameraPosition to = update.getCameraPosition(this);
        notifyMoveStarted(OnCameraMoveStartedListener.REASON_API_ANIMATION);
        if (durationMs <= 0) {
            setCamera(to);
            notifyMove();
            notifyIdle();
            return;
        }
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(durationMs);
        a.addUpdateListener(anim -> {
            float f = (float) anim.getAnimatedValue();
            LatLng target = new LatLng(from.target.getLatitude() + (to.target.getLatitude() - from.target.getLatitude()) * f,
                    from.target.getLongitude() + (to.target.getLongitude() - from.target.getLongitude()) * f);
            setCamera(new CameraPosition(target, from.zoom + (to.zoom - from.zoom) * f,
                    from.tilt + (to.tilt - from.tilt) * f, from.bearing + (to.bearing - from.bearing) * f));
            notifyMove();
            if (f >= 1f && animator == anim) {
                animator = null;
                notifyIdle();
            }
        });
        animator = a;
        a.start();
    }

    public void cancelTransitions() {
        if (animator != null) {
            ValueAnimator a = animator;
            animator = null;
            a.cancel();
        }
    }

    /** Removes every annotation drawn through the annotation managers. */
    public void clear() {
        mapView.clearAnnotations();
    }

    public void snapshot(SnapshotReadyCallback callback) {
        int w = Math.max(1, viewWidth());
        int h = Math.max(1, viewHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mapView.drawMap(new Canvas(bitmap));
        mapView.post(() -> callback.onSnapshotReady(bitmap));
    }

    /** The camera that shows the bounds inside the view less the paddings. */
    public CameraPosition cameraForBounds(LatLngBounds bounds, int left, int top, int right, int bottom) {
        double w = Math.max(1, viewWidth() - left - right);
        double h = Math.max(1, viewHeight() - top - bottom);
        double spanX = Projection.worldX(bounds.longitudeEast, 0) - Projection.worldX(bounds.longitudeWest, 0);
        double spanY = Projection.worldY(bounds.latitudeSouth, 0) - Projection.worldY(bounds.latitudeNorth, 0);
        double zoomX = spanX <= 0 ? MAX_ZOOM : Math.log(w / spanX) / Math.log(2);
        double zoomY = spanY <= 0 ? MAX_ZOOM : Math.log(h / spanY) / Math.log(2);
        double zoom = Math.max(MIN_ZOOM, Math.min(Math.min(zoomX, zoomY), 20));
        // centre of the padded box, moved back to the view centre
        double cx = (Projection.worldX(bounds.longitudeEast, zoom) + Projection.worldX(bounds.longitudeWest, zoom)) / 2
                - (left - right) / 2.0;
        double cy = (Projection.worldY(bounds.latitudeSouth, zoom) + Projection.worldY(bounds.latitudeNorth, zoom)) / 2
                - (top - bottom) / 2.0;
        double scale = Projection.TILE_SIZE * Math.pow(2, zoom);
        double lng = cx / scale * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * cy / scale)));
        return new CameraPosition(new LatLng(lat, lng), zoom, camera.tilt, 0);
    }

    /**
     * Where a map the code has not moved yet looks: the phone's last known place (where the car is) at a
     * town's zoom. The SDK shows its style's default camera; the stand-in has no style to take one from.
     */
    void startAtPhone(android.content.Context context) {
        android.location.LocationManager locations = (android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        try {
            for (String provider : locations.getProviders(true)) {
                android.location.Location here = locations.getLastKnownLocation(provider);
                if (here != null && !cameraSet) {
                    setCamera(new CameraPosition(new LatLng(here.getLatitude(), here.getLongitude()), 15, 0, 0));
                }
            }
        } catch (SecurityException noLocation) {
            // it stays at 0,0
        }
    }

    void setCamera(CameraPosition position) {
        cameraSet = true;
        // Only zoom is clamped in this stub; the SDK's map also keeps tilt within its allowed
        // range and wraps bearing into 0–360.
        double zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        mapView.invalidate();
    }

    /** A drag of the user's finger, in pixels. */
    void panBy(float dx, float dy) {
        LatLng target = projection.fromScreenLocation(new android.graphics.PointF(viewWidth() / 2f + dx, viewHeight() / 2f + dy));
        setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }

    void notifyMoveStarted(int reason) {
        for (OnCameraMoveStartedListener l : new ArrayList<>(moveStartedListeners)) l.onCameraMoveStarted(reason);
    }

    void notifyMove() {
        for (OnCameraMoveListener l : new ArrayList<>(moveListeners)) l.onCameraMove();
    }

    void notifyIdle() {
        for (OnCameraIdleListener l : new ArrayList<>(idleListeners)) l.onCameraIdle();
    }

    boolean notifyClick(LatLng point) {
        for (OnMapClickListener l : new ArrayList<>(clickListeners)) {
            if (l.onMapClick(point)) return true;
        }
        return false;
    }

    Projection.CameraPositionState state() {
        return new Projection.CameraPositionState(camera.target.getLatitude(), camera.target.getLongitude(), camera.zoom);
    }

    int viewWidth() {
        int w = mapView.getWidth();
        return w > 0 ? w : mapView.getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        int h = mapView.getHeight();
        return h > 0 ? h : mapView.getResources().getDisplayMetrics().heightPixels;
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_API_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 2;
        int REASON_API_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
