/*
 * Wraps a Mapbox MapView that shows a geofence (a pin icon, an address label and a circle sized by
 * a radius in kilometres), a device marker drawn from a snapshot View, pulsing rings and optional
 * zoom buttons. Callers forward lifecycle calls and may set the fence or device before the map is
 * ready: the setters store the values and either draw at once or leave pending flags that the
 * style-loaded callback replays after the annotation managers exist. When a LocationCallback is
 * set, map clicks are reverse-geocoded through MapBoxGeocodeManager, and the answer moves the
 * fence to the clicked point. Circle radii are in screen pixels, so camera-idle events recompute
 * the fence circle's radius from metres.
 */
package com.mibetro.midrive.app.map;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.mibetro.midrive.app.map.utils.MarkerBitmapFactory;
import com.mibetro.midrive.base.map.model.GeocodeResult;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.Circle;
import com.mapbox.mapboxsdk.plugins.annotation.CircleManager;
import com.mapbox.mapboxsdk.plugins.annotation.CircleOptions;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.utils.ColorUtils;

import java.lang.ref.WeakReference;

import listener.GeocodeCallback;
import listener.LocationCallback;
import listener.MapListener;
import listener.InfoWindowAdapter;
import map.view.MapViewBase;

public class DMapView implements
        OnMapReadyCallback, MapboxMap.OnCameraMoveListener, MapboxMap.OnMapClickListener, MapboxMap.OnCameraIdleListener {
    private static final String TAG = "DMapView";

    private Double fenceLat, fenceLng;
    /**
     * Radius in kilometres; it is multiplied by 1000 wherever metres are needed, for both the
     * circle's pixel size and the camera bounds.
     */
    private int radiusKm = 1;
    private String fenceAddress;
    private int fenceIconRes;
    private String fenceLabel;
    private int labelColor;
    private int fenceFillRes;
    private int fenceStrokeRes;
    /**
     * Zoom level used only when the camera follows the device in updateDeviceIcon.
     */
    private float zoom = 16f;
    private Style mapStyle;
    private SymbolManager symbolManager;
    private Symbol fenceSymbol;
    private Symbol deviceSymbol;
    private Symbol labelSymbol;
    private CircleManager circleManager;
    private Circle fenceCircle;
    private Double deviceLat, deviceLng;
    private View snapshotView;
    private MapBoxGeocodeManager geocodeManager;
    private MapViewBase.MapClickListener listener;
    private AnimatorSet pulseAnimator;
    private static final String FENCE_ICON_ID = "fence_icon";
    private static final String DEVICE_ICON_ID = "device_icon";
    private boolean moveCamera = false;
    /**
     * Point the zoom buttons keep centred; updateDeviceIcon sets it to the device, and updateFence
     * sets it to the fence or to the middle of the fence-plus-device box.
     */
    private double cameraLat, cameraLng;

    private final MapView mapView;
    private MapboxMap mapboxMap;
    private final Context context;
    private ImageView zoomInButton, zoomOutButton;
    private MapListener mapLoadedListener;
    private InfoWindowAdapter statusListener;
    private boolean destroyed;
    /**
     * Becomes true only inside onStyleLoaded, after mapStyle and both managers exist; the drawing
     * helpers dereference those without checking, so they must not run while this is false.
     */
    private boolean mapReady;
    /**
     * Set when a fence or device arrives before the style has loaded; onStyleLoaded draws the
     * stored values and clears them.
     */
    private boolean pendingDevice, pendingFence;

    public DMapView(Context context) {
        this.context = context;
        mapView = new MapView(context);
    }

    private LocationCallback clickListener;

    public View getView() {
        return mapView;
    }

    /**
     * Must run before anything else: getMapAsync leads to onMapReady, which loads the style that
     * every drawing step needs.
     */
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    public void onStart() {
        mapView.onPause();
    }

    public void onResume() {

    }

    public void onPause() {
        mapView.onDestroy();
        if (circleManager != null) {
            circleManager.onDestroy();
        }
        if (symbolManager != null) {
            symbolManager.onDestroy();
        }
    }

    public void onStop() {
        mapView.onResume();
    }

    public void setMapLoadedListener(MapListener mapLoadedListener) {
        this.mapLoadedListener = mapLoadedListener;
    }

    public void setStatusListener(InfoWindowAdapter statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Deletes every symbol and circle in both managers, pulse rings included, and clears the
     * coordinates, so a later updateOverlays draws nothing until setFence or setDevice is called
     * again.
     */
    public void clearAnnotations() {
        if (symbolManager != null) {
            symbolManager.deleteAll();
        }
        if (circleManager != null) {
            circleManager.deleteAll();
        }
        fenceLat = null;
        fenceLng = null;
        deviceLat = null;
        deviceLng = null;
        fenceSymbol = null;
        deviceSymbol = null;
        labelSymbol = null;
        fenceCircle = null;
    }

    public void markDestroyed() {
        destroyed = true;
    }

    /**
     * Latitudes beyond ±90 are dropped without effect, but longitude is not checked. The fill and
     * stroke arguments are later passed as colour ints to colorToRgbaString, and an icon of -1
     * means nothing is drawn at all.
     */
    public void setFence(double lat, double lng, int radius, String city, int iconImg, int labelColor, int fenceFillRes, int fenceStrokeRes) {
        if (Math.abs(lat) > 90) return;
        pendingFence = true;
        this.fenceLat = lat;
        this.fenceLng = lng;
        this.radiusKm = radius;
        this.fenceAddress = city;
        this.fenceIconRes = iconImg;
        this.labelColor = labelColor;
        this.fenceFillRes = fenceFillRes;
        this.fenceStrokeRes = fenceStrokeRes;
        if (mapReady) {
            updateFence();
        }
    }

    /**
     * Runs when a click's reverse geocoding returns. The click listener gets a PoiEntity holding
     * only the clicked coordinates together with the result. The fence then moves to the clicked
     * point, and the address comes from the result. A failed lookup leaves the address empty, so
     * updateFence skips the label step and any earlier label stays where it was.
     */
    private void onFenceLocated(double lat, double lng, GeocodeResult result) {
        if (clickListener != null) {
            PoiEntity poi = new PoiEntity();
            poi.setLatitude(lat);
            poi.setLongitude(lng);
            clickListener.onPointSelect(poi, result);
        }
        if (listener != null) {
            listener.onMapClick(lat, lng, result);
        }
        this.fenceLat = lat;
        this.fenceLng = lng;
        this.fenceAddress = result.getAddress();
        updateFence();
    }

    /**
     * Acts only once the fence circle exists. The pixel radius is metres divided by
     * metres-per-pixel at the fence latitude: 2 km at 10 m/px gives 200 px. The manager receives
     * the new radius when onCameraIdle recomputes it after the camera animation settles.
     */
    public void setRadius(int radius) {
        if (fenceCircle != null) {
            radiusKm = radius;
            fenceCircle.setCircleRadius((float) ((radius * 1000f)/mapboxMap.getProjection().getMetersPerPixelAtLatitude(fenceLat)));
            LatLngBounds latLngBounds = createRadiusBounds(new LatLngBounds.Builder(), new LatLng(fenceLat, fenceLng), radiusKm * 1000d);
            mapboxMap.animateCamera(boundsCameraUpdate(latLngBounds));
        }
    }

    /**
     * The snapshot view is kept and turned into a bitmap on every device update, so changes made
     * to it appear on the next update. Unlike setFence, the pending flag is set only when the map
     * is not yet ready.
     */
    public void setDevice(double lat, double lng, View snapshotView, boolean moveCamera) {
        if (Math.abs(lat) > 90) return;
        this.snapshotView = snapshotView;
        this.deviceLat = lat;
        this.deviceLng = lng;
        this.moveCamera = moveCamera;
        if (mapReady) {
            updateDeviceIcon();
        } else {
            pendingDevice = true;
        }
    }

    /**
     * The fence takes priority: when it is valid, only updateFence runs. That method frames the
     * device position but does not redraw the device icon.
     */
    public void updateOverlays() {
        if (fenceLat != null && Math.abs(fenceLat) <= 90) {
            updateFence();
        } else if (deviceLat != null && Math.abs(deviceLat) <= 90) {
            updateDeviceIcon();
        }
    }

    /**
     * Runs only with deviceLat and deviceLng set and the map ready. To replace an existing bitmap,
     * the image is removed and re-added under the same id, and the symbol is pointed at it again
     * so that it shows the new snapshot.
     */
    private void updateDeviceIcon() {
        Bitmap deviceBitmap = MarkerBitmapFactory.viewToBitmap(snapshotView);
        if (deviceSymbol == null) {
            mapStyle.addImage(DEVICE_ICON_ID, deviceBitmap);
            SymbolOptions symbol = new SymbolOptions()
                    .withLatLng(new LatLng(deviceLat, deviceLng))
                    .withIconAnchor("bottom")
                    .withDraggable(false)
                    .withIconImage(DEVICE_ICON_ID);
            deviceSymbol = symbolManager.create(symbol);
        } else {
            mapStyle.removeImage(DEVICE_ICON_ID);
            mapStyle.addImage(DEVICE_ICON_ID, deviceBitmap);
            deviceSymbol.setIconImage(DEVICE_ICON_ID);
            deviceSymbol.setLatLng(new LatLng(deviceLat, deviceLng));
            symbolManager.update(deviceSymbol);
        }
        if (moveCamera) {
            cameraLat = deviceLat;
            cameraLng = deviceLng;
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(deviceLat, deviceLng), zoom));
        }

    }

    private void updateFence() {
        // If the icon resource does not resolve to a drawable (-1: none given), nothing is drawn,
        // not even the circle.
        Drawable fenceDrawable = fenceIconRes == -1 ? null : ContextCompat.getDrawable(context, fenceIconRes);
        if (fenceDrawable == null) {
            return;
        }
        // The pin is created once and then moved in place. Its bottom anchor puts the icon above
        // the point.
        if (fenceSymbol == null) {
            SymbolOptions symbol = new SymbolOptions()
                    .withLatLng(new LatLng(fenceLat, fenceLng))
                    .withDraggable(false)
                    .withIconAnchor("bottom")
                    .withIconImage(FENCE_ICON_ID);
            mapStyle.addImage(FENCE_ICON_ID, fenceDrawable);
            fenceSymbol = symbolManager.create(symbol);
        } else {
            mapStyle.removeImage(FENCE_ICON_ID);
            mapStyle.addImage(FENCE_ICON_ID, fenceDrawable);
            fenceSymbol.setIconImage(FENCE_ICON_ID);
            fenceSymbol.setLatLng(new LatLng(fenceLat, fenceLng));
            symbolManager.update(fenceSymbol);
        }

        // The circle is created without a radius; its pixel size is set by onCameraIdle once the
        // camera animation below has settled.
        if (fenceCircle == null) {
            CircleOptions options = new CircleOptions()
                    .withLatLng(new LatLng(fenceLat, fenceLng))
                    .withDraggable(false)
                    .withCircleStrokeWidth(1f)
                    .withCircleColor(ColorUtils.colorToRgbaString(fenceFillRes))
                    .withCircleStrokeColor(ColorUtils.colorToRgbaString(fenceStrokeRes));
            fenceCircle = circleManager.create(options);
        } else {
            fenceCircle.setLatLng(new LatLng(fenceLat, fenceLng));
            circleManager.update(fenceCircle);
        }

        // Box around the fence that is one radius out in each direction, used to frame the camera.
        LatLngBounds latLngBounds = createRadiusBounds(new LatLngBounds.Builder(), new LatLng(fenceLat, fenceLng), radiusKm * 1000d);
        // The label is anchored at its top, so the text sits below the point while the pin sits
        // above it. With an empty address no label is created or updated.
        if (!TextUtils.isEmpty(fenceAddress)) {
            if (labelSymbol == null) {
                SymbolOptions symbolOptions = new SymbolOptions();
                symbolOptions.withTextField(fenceAddress);
                symbolOptions.withTextSize(10f);
                symbolOptions.withTextColor(ColorUtils.colorToRgbaString(labelColor));
                symbolOptions.withTextAnchor("top");
                symbolOptions.withLatLng(new LatLng(fenceLat, fenceLng));
                labelSymbol = symbolManager.create(symbolOptions);
            } else {
                labelSymbol.setTextField(fenceAddress);
                labelSymbol.setLatLng(new LatLng(fenceLat, fenceLng));
                labelSymbol.setTextColor(labelColor);
                symbolManager.update(labelSymbol);
            }
        }

        // With a known device the box grows to include it, and the camera point is the box's
        // middle. For example, bounds spanning latitudes 10.00 to 10.20 give cameraLat 10.10.
        if (deviceLat != null && deviceLng != null) {
            latLngBounds = latLngBounds.include(new LatLng(deviceLat, deviceLng));
            cameraLat = (latLngBounds.getNorthEast().getLatitude() + latLngBounds.getSouthWest().getLatitude()) / 2;
            cameraLng = (latLngBounds.getNorthEast().getLongitude() + latLngBounds.getSouthWest().getLongitude()) / 2;
        } else {
            cameraLat = fenceLat;
            cameraLng = fenceLng;
        }
        mapboxMap.animateCamera(boundsCameraUpdate(latLngBounds));
    }

    /**
     * The style loads asynchronously, so every step that needs mapStyle or the managers runs in
     * onStyleLoaded. The camera-move and click listeners are added right away, and
     * updateZoomButtons checks mapReady for that reason.
     */
    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        LogUtils.e(TAG, " onMapLoaded ");

        mapboxMap.setStyle(new Style.Builder()
                        .fromUri("mapbox://styles/mapbox/light-v10")
                ,
                new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {
                        mapStyle = style;
                        configureUiSettings();
                        mapboxMap.addOnCameraIdleListener(DMapView.this);

                        // The managers need the loaded style, so they are created here and not in
                        // the constructor.
                        circleManager = new CircleManager(mapView, mapboxMap, mapStyle);
                        symbolManager = new SymbolManager(mapView, mapboxMap, mapStyle);
                        symbolManager.setIconAllowOverlap(true);
                        symbolManager.setTextAllowOverlap(true);
                        // mapReady is set before onMapLoaded is called, so setters invoked from
                        // that callback draw at once instead of waiting.
                        mapReady = true;
                        if (mapLoadedListener != null) {
                            mapLoadedListener.onMapLoaded();
                        }
                        // The device is drawn before the fence, so the fence's camera animation is
                        // issued last and takes over from any move to the device.
                        if (pendingDevice) {
                            updateDeviceIcon();
                            pendingDevice = false;
                        }
                        if (pendingFence) {
                            updateFence();
                            pendingFence = false;
                        }
                        // The zoom buttons may have been set before the map was ready;
                        // updateZoomButtons ignores them until now.
                        if (zoomOutButton != null) {
                            zoomOutButton.setEnabled(true);
                        }
                        if (zoomInButton != null) {
                            zoomInButton.setEnabled(true);
                        }
                    }
                });

        addMapListeners();
    }

    private void configureUiSettings() {
        mapboxMap.getUiSettings().setLogoEnabled(false);
        mapboxMap.getUiSettings().setCompassEnabled(false);
        mapboxMap.getUiSettings().setDoubleTapGesturesEnabled(false);
    }

    private void addMapListeners() {
        mapboxMap.addOnCameraMoveListener(this);
        mapboxMap.addOnMapClickListener(this);
    }

    @Override
    public void onCameraMove() {
        LogUtils.e(TAG, " onCameraMove ");
        updateZoomButtons();
    }

    @Override
    public void onCameraIdle() {
        // The circle's radius is in pixels, so it has to be recomputed after every zoom change to
        // keep matching radiusKm. For example, 1 km at 5 m/px is 200 px, and one zoom level out
        // doubles metres-per-pixel to 10, giving 100 px.
        LogUtils.e(TAG, "onCameraIdle " + mapboxMap.getCameraPosition().zoom + " " + (fenceLat != null ? mapboxMap.getProjection().getMetersPerPixelAtLatitude(fenceLat) : " null"));
        if (fenceCircle != null) {
            fenceCircle.setCircleRadius((float) ((radiusKm * 1000f)/mapboxMap.getProjection().getMetersPerPixelAtLatitude(fenceLat)));
            circleManager.update(fenceCircle);
        }
    }

    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        if (clickListener != null) {
            clickListener.onMapMoved();
            if (geocodeManager == null) {
                geocodeManager = MapBoxGeocodeManager.getInstance(context);
            }
            geocodeManager.onLocationEnd(point.getLatitude(), point.getLongitude(), new GeocodeResultCallback(this, point.getLatitude(), point.getLongitude()));
        }
        return false;
    }

    /**
     * Does nothing until the style and circle manager exist. A running set is ended first, which
     * lets each old ring's end listener delete its circle. Each PulseCircle adds its circle at
     * construction, even before its start delay. With a 2100 ms duration the second and third
     * rings start 700 ms and 1400 ms later, and all of them repeat until stopPulse or another
     * startPulse call.
     */
    public void startPulse(double lat, double lng) {
        if (mapStyle == null || circleManager == null) return;
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.end();
        }
        ValueAnimator pulseAnim1 = new PulseCircle(lat, lng).createAnimator();
        ValueAnimator pulseAnim2 = new PulseCircle(lat, lng).createAnimator();
        ValueAnimator pulseAnim3 = new PulseCircle(lat, lng).createAnimator();

        pulseAnim2.setStartDelay(pulseAnim1.getDuration() / 3);
        pulseAnim3.setStartDelay(pulseAnim1.getDuration() * 2 / 3);

        pulseAnimator = new AnimatorSet();
        pulseAnimator.play(pulseAnim1);
        pulseAnimator.play(pulseAnim2);
        pulseAnimator.play(pulseAnim3);

        pulseAnimator.start();
    }

    /**
     * end() finishes the repeating animators and fires their end listeners, which remove the ring
     * circles from the map.
     */
    public void stopPulse() {
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.end();
            pulseAnimator = null;
        }
    }

    /**
     * Padding of 60 dp on the left and right and 100 dp on the top and bottom keeps the fence box
     * clear of the view edges.
     */
    private CameraUpdate boundsCameraUpdate(LatLngBounds latLngBounds) {
        int left = (int) DensityUtils.dp2px(context.getResources(), 60);
        int top = (int) DensityUtils.dp2px(context.getResources(), 100);
        DensityUtils.dp2px(context.getResources(), 150);

        // Horizontal and vertical paddings are applied symmetrically
        return CameraUpdateFactory.newLatLngBounds(latLngBounds, left, top, left, top);
    }

    /**
     * Degrees per metre: 360 divided by earthCircle for latitude, and by earthCircle times
     * cos(lat) for longitude. The four included points lie west and east of the centre at its
     * latitude, and north and south at its longitude. For example, 1000 m is about 0.009° of
     * latitude, and at latitude 60 (cos 0.5) the longitude span doubles to about 0.018°.
     */
    private LatLngBounds createRadiusBounds(LatLngBounds.Builder boundsBuilder, LatLng center, Double radius) {
        double lat = center.getLatitude();
        double lon = center.getLongitude();
        Double earthCircle = 4.003017359204114E7d;
        Double lonRadius = earthCircle * Math.cos(Math.PI * lat / 180);
        double longitudeDegree = 360.0 / lonRadius;
        double latitudeDegree = 360.0 / earthCircle;
        double left = lon - radius * longitudeDegree;
        double right = lon + radius * longitudeDegree;
        double top = lat + radius * latitudeDegree;
        double bottom = lat - radius * latitudeDegree;

        LatLng leftTop = new LatLng(lat, left);
        LatLng rightTop = new LatLng(lat, right);
        LatLng leftBottom = new LatLng(top, lon);
        LatLng rightBottom = new LatLng(bottom, lon);

        boundsBuilder.include(leftTop);
        boundsBuilder.include(rightTop);
        boundsBuilder.include(leftBottom);
        boundsBuilder.include(rightBottom);

        return boundsBuilder.build();
    }

    public void setListener(MapViewBase.MapClickListener listener) {
    }


    /**
     * Setting a callback turns on click-to-geocode in onMapClick; null turns it off.
     */
    public void setClickListener(LocationCallback listener) {
        this.clickListener = listener;
    }

    /**
     * Both buttons are dereferenced, so neither may be null. Each click steps one zoom level
     * around cameraLat and cameraLng.
     */
    public void setZoomButtons(ImageView zoomInButton, ImageView zoomOutButton) {
        this.zoomInButton = zoomInButton;
        this.zoomOutButton = zoomOutButton;
        this.zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomIn();
            }
        });
        this.zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomOut();
            }
        });
        updateZoomButtons();
    }

    /**
     * Each button is disabled at its limit. For example, a current zoom equal to the minimum
     * disables zoom-out only.
     */
    private void updateZoomButtons() {
        if (!mapReady || mapboxMap == null || zoomInButton == null || zoomOutButton == null
                || mapboxMap.getCameraPosition() == null) {
            return;
        }
        double maxZoom = mapboxMap.getMaxZoomLevel();
        double minZoom = mapboxMap.getMinZoomLevel();
        double currentZoom = mapboxMap.getCameraPosition().zoom;
        if (currentZoom <= minZoom) {
            zoomOutButton.setEnabled(false);
        } else {
            zoomOutButton.setEnabled(true);
        }
        if (currentZoom >= maxZoom) {
            zoomInButton.setEnabled(false);
        } else {
            zoomInButton.setEnabled(true);
        }
    }

    /**
     * Clamps at the minimum: zoom 2.5 goes to 1.5, but 0.4 with a minimum of 0 goes to 0. The
     * camera recentres on the stored point, not on the current centre, so a pan the user made is
     * undone.
     */
    private void zoomOut() {
        if (!mapReady || mapboxMap == null) return;
        double minZoom = mapboxMap.getMinZoomLevel();
        double zoom = mapboxMap.getCameraPosition().zoom - 1;
        if (zoom < minZoom) {
            zoom = minZoom;
        }
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cameraLat, cameraLng), zoom));
    }

    private void zoomIn() {
        if (!mapReady || mapboxMap == null) return;
        double maxZoom = mapboxMap.getMaxZoomLevel();
        double zoom = mapboxMap.getCameraPosition().zoom + 1;
        if (zoom > maxZoom) {
            zoom = maxZoom;
        }
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cameraLat, cameraLng), zoom));
    }

    /**
     * One expanding ring with a transparent fill. Its circle is added to the manager as soon as
     * the object is built.
     */
    class PulseCircle {
        Circle circle;
        double startRadius = 0;
        float strokeWidth = 2f;
        double radiusGrowth = 30;
        int maxAlpha = 250;

        PulseCircle(double lat, double lng) {
            CircleOptions options = new CircleOptions();
            options.withLatLng(new LatLng(lat, lng));
            options.withCircleRadius((float) startRadius);
            options.withCircleColor(ColorUtils.colorToRgbaString(Color.argb(0, 0, 0, 0)));
            options.withCircleStrokeWidth(strokeWidth);
            options.withCircleStrokeColor(ColorUtils.colorToRgbaString(Color.argb(maxAlpha, 239, 39, 39)));
            circle = circleManager.create(options);
        }

        /**
         * The animated value 0..100 drives both stroke alpha and radius. At 50 percent the alpha
         * is 250*50/100 = 125 and the radius is 0*2 + 2*30*50/100 = 30 px; at 100 the ring is
         * fully transparent at 60 px. The end and cancel listeners delete the circle once and null
         * it, so a second notification does nothing.
         */
        ValueAnimator createAnimator() {
            ValueAnimator pulseAnim = ValueAnimator.ofInt(0, 100);
            pulseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int percent = (int) (animation.getAnimatedValue());
                    circle.setCircleStrokeColor(ColorUtils.colorToRgbaString(Color.argb(maxAlpha * (100 - percent) / 100, 239, 39, 39)));
                    circle.setCircleRadius((float) (startRadius * 2 + 2 * radiusGrowth * percent / 100));
                    circleManager.update(circle);
                }
            });
            pulseAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (circle != null) {
                        circleManager.delete(circle);
                        circle = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (circle != null) {
                        circleManager.delete(circle);
                        circle = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            pulseAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            pulseAnim.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnim.setDuration(2100);
            return pulseAnim;
        }

        Circle getCircle() {
            return circle;
        }
    }

    /**
     * Static, and it holds the view only weakly, so a pending network request does not keep a
     * discarded DMapView alive; if the view has been collected, the result is dropped.
     */
    private static class GeocodeResultCallback implements GeocodeCallback {
        private WeakReference<DMapView> viewRef;
        private double lat, lng;

        private GeocodeResultCallback(DMapView view, double lat, double lng) {
            this.viewRef = new WeakReference<>(view);
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        public void onGeocodeResult(GeocodeResult result) {
            DMapView view = viewRef.get();
            if (view != null) {
                view.onFenceLocated(lat, lng, result);
            }
        }
    }
}
