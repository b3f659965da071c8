/*
 * Wraps a Mapbox MapView that shows one recorded wheel track, either drawn all at once through a
 * LineManager or replayed as an animation that grows a line point by point while reporting
 * distance and speed. The host must forward lifecycle calls; onCreate asks for the map, onMapReady
 * loads the style, and style, lineManager and symbolManager exist only after onStyleLoaded, so the
 * drawing methods need that first. playRoute smooths and converts the points in an Rx chain, then
 * startRouteAnimation picks per-point or batched replay from how many frames the screen refresh
 * rate allows in the configured duration. fitBounds computes and caches the camera framing, and
 * the camera listeners with ResetHandler move the view back to it three seconds after the user
 * stops panning. setMapStyle fades a tinted background layer in or out and shows or hides the
 * distance label layer according to the stored MapSetting.
 */
package com.mibetro.midrive.app.map;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.mibetro.midrive.app.map.utils.MarkerBitmapFactory;
import com.mibetro.midrive.app.map.utils.WheelPathSmoother;
import com.mibetro.midrive.base.map.model.MapSetting;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.MapSettingStore;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.LineManager;
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.style.layers.BackgroundLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import listener.LocateVisibilityListener;
import listener.LocationListener;
import listener.InfoWindowAdapter;
import listener.MapListener;
import listener.CameraListener;
import listener.RouteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WheelPathMap implements OnMapReadyCallback {

    public static final String LOG_TAG = "c";

    // 距离间隔（默认5公里）
    private int distanceInterval = 5;
    /**
     * Full track stored by fitBounds and read by addMarkers to build distance labels; clearMap
     * sets it back to null.
     */
    private List<WheelPathPoint> wheelPathPoints;

    private MapView mapView;

    private MapboxMap mapboxMap;

    /**
     * Feature property holding the label text; labelTemplate wraps it in braces so the marker
     * layer's text field reads it per feature.
     */
    private final String NAME_PROPERTY = "name";
    private final String BACKGROUND_LAYER_ID = "background_layer";
    private String labelTemplate = "{" + NAME_PROPERTY + "}";
    private final String MARKER_SOURCE_ID = "marker-source";
    private final String MARKER_LAYER_ID = "marker-layer";
    /**
     * 起点与终点标志
     */
    private final String MARKER_BEGIN_ID = "line_marker_begin";
    private final String MARKER_END_ID = "line_marker_end";

    private Context context;

    /**
     * Label bitmaps keyed by the same string as each marker feature's name property; addMarkers
     * passes the whole map to the style.
     */
    private HashMap<String, Bitmap> markerIcons = new HashMap<>();
    private List<Feature> features = new ArrayList<>();
    /**
     * Holds the single background fade animator under the key "background" so later fades reuse
     * it.
     */
    private HashMap<String, ValueAnimator> animators = new HashMap<>();
    private final List<Feature> markerFeatures = new ArrayList<>();
    /**
     * These source and layer ids get "1" appended at the start of each replay, so every replay
     * registers new ids; clearMap removes the ids currently held before that happens.
     */
    private String dotSourceId = "dot-source-id";
    private String lineSourceId = "line-source-id";
    private String lineLayerId = "line-layer-id";

    /**
     * dotSource holds the current head point of a replay and lineSource the line drawn so far;
     * addSources replaces both.
     */
    private GeoJsonSource dotSource;
    private GeoJsonSource lineSource;
    private MapSetting mapSetting;

    private Style style;

    /**
     * Points shown so far during a replay; rebuilt into a LineString after each addition.
     */
    private List<Point> routePoints;
    private CameraListener progressListener;
    private static final float LINE_WIDTH = 6.0f;

    private static final int ROUTE_COLOR = Color.parseColor("#FF631B");
    private MapListener readyListener;
    /**
     * Message code for the delayed camera reset handled by ResetHandler.
     */
    public static final int MSG_RESET = 0x13;
    private final Handler handler = new ResetHandler();
    /**
     * Cached framing of the whole track built by fitBounds; non-null means a track is framed,
     * which also enables the automatic reset.
     */
    private CameraUpdate cameraUpdate;


    private SymbolManager symbolManager;
    private LineManager lineManager;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Background mode last passed to setMapStyle; starts at 1, the mode whose background is fully
     * transparent as created in onMapReady.
     */
    int styleMode = 1;
    /**
     * Next interval multiple to label during a replay, counting from 1; resetMarkers sets it back.
     */
    private int markerIndex = 1;
    private List<LatLng> latLngs;
    private LocationListener finishListener;
    private LocateVisibilityListener locateListener;
    /**
     * Remembered by drawPolyLine; playRoute smooths only when it is "gps", so drawPolyLine must
     * run first for replays to be smoothed.
     */
    private String coordType;
    /**
     * Reason code of the last camera move start, read by the idle listener; -1 until any move
     * happens.
     */
    int cameraState = -1;
    /**
     * Subscription of the running replay, kept so onPause can stop it.
     */
    private Disposable subscription;

    /**
     * Adds one label during replay when the distance in whole kilometres reaches the next interval
     * multiple. Example with interval 5 and markerIndex 1: a point at 7430 m gives distance 7 and
     * nowMarker 1, so a label reading "5" is registered under image id "7" and markerIndex becomes
     * 2; points at 8 or 9 km then give nowMarker 1, below 2, and add nothing until 10 km. At most
     * one label is added per call, so skipped multiples are labelled one per following point.
     */
    private void addDistanceMarker(Point point, WheelPathPoint wheelPathPoint) {
        int distance = (int) (wheelPathPoint.getDistance() / 1000.0);
        boolean b = distance % distanceInterval == 0 || distance % distanceInterval > 0 && distance % distanceInterval < distanceInterval;
        if (b) {
            int nowMarker = distance / distanceInterval;
            if (nowMarker >= markerIndex) {
                Bitmap bitmap = MarkerBitmapFactory.createTextMarker(context, String.valueOf(distanceInterval * markerIndex), 20, 20);
                // The image id is the kilometre count, while the label text is the interval
                // multiple.
                style.addImage(String.valueOf(distance), bitmap);
                symbolManager.create(createSymbolOptions(String.valueOf(distance), point));
                markerIndex++;
            }
        }
    }

    /**
     * Animates the background layer's alpha over 500 ms, from 0 to 1 when show is true and from 1
     * to 0 otherwise, with the tint colour fixed. The same animator is reused and its old update
     * listeners are dropped first, so only the layer passed in this call is written.
     */
    private void fadeBackground(BackgroundLayer backgroundLayer, boolean show) {
        ValueAnimator valueAnimator = animators.get("background");
        if (valueAnimator == null) {
            valueAnimator = new ValueAnimator();
        }
        if (show) {
            valueAnimator.setFloatValues(0, 1);
        } else {
            valueAnimator.setFloatValues(1, 0);
        }
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        ValueAnimator finalValueAnimator = valueAnimator;
        valueAnimator.removeAllUpdateListeners();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Maps the animated fraction to an alpha of 0 to 255; for 0.5 the cast gives 127.
                float f = (float) finalValueAnimator.getAnimatedValue();
                int color = (int) (f * 255);
                int argb = Color.argb(color, 108, 130, 134);
                backgroundLayer.setProperties(PropertyFactory.backgroundColor(argb));
            }
        });
        animators.put("background", valueAnimator);
        valueAnimator.start();
    }

    /**
     * Chooses the label spacing from the total: below 200 gives 20, from 200 up to below 1000
     * gives 200, and 1000 or more gives 500. playRoute passes metres divided by 1000, so a 150000
     * m trip gives 150 and an interval of 20; addMarkers passes its argument unchanged.
     */
    private void updateDistanceInterval(double totalDistance) {
        if (totalDistance < 200) {
            distanceInterval = 20;
        } else if (totalDistance >= 200 && totalDistance < 1000) {
            distanceInterval = 200;
        } else {
            distanceInterval = 500;
        }
    }

    /**
     * @param context 上下文
     */
    public WheelPathMap(Context context) {
        this.context = context;
        // The MapView exists from here but asks for its map only in onCreate.
        this.mapView = new MapView(context);
        // A host that implements MapListener gets onStyleLoaded without calling setReadyListener;
        // a later setReadyListener call replaces it.
        if (context instanceof MapListener) {
            setReadyListener((MapListener) context);
        }
    }

    /**
     * Resets the replay label state so the next replay labels from the first interval multiple
     * again.
     */
    private void resetMarkers() {
        markerFeatures.clear();
        markerIcons.clear();
        markerIndex = 1;
    }

    /**
     * Removes every drawn line, symbol, marker and replay layer and forgets the cached framing and
     * track, so the next fitBounds recomputes the camera and addMarkers builds nothing until
     * fitBounds runs again. Needs the style and both managers, which exist only after
     * onStyleLoaded.
     */
    private void clearMap() {
        lineManager.deleteAll();
        symbolManager.deleteAll();
        cameraUpdate = null;
        wheelPathPoints = null;
        latLngs = null;
        if (!features.isEmpty()) {
            features.clear();
        }
        // Removal uses the ids held now, which addSources and addRouteLayer extend afterwards, so
        // this must run before them.
        style.removeLayer(MARKER_LAYER_ID);
        style.removeSource(MARKER_SOURCE_ID);
        style.removeLayer(lineLayerId);
        style.removeSource(lineSourceId);
        style.removeSource(dotSourceId);
        markerFeatures.clear();
        markerIcons.clear();
        mapboxMap.clear();
    }

    /**
     * Replays the track one point per tick, spreading totalTime evenly: 400 points over 10000 ms
     * give a 25 ms period. The point list must not be empty, because its size divides totalTime
     * and its first element places the start marker.
     */
    private void startMoveMarker(Pair<List<WheelPathPoint>, ArrayList<Point>> pair, long totalTime) {
        List<WheelPathPoint> wheelPathPoints = pair.first;
        ArrayList<Point> points = pair.second;
        long period = totalTime / points.size();
        LogUtils.e(LOG_TAG, "startMoveMarker: period:::" + period);
        // Emits indices 0 to size-1, the first at once and then one per period.
        Observable.intervalRange(0, points.size(), 0, period, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // onSubscribe runs before the first index, so the map is cleared and fresh
                        // sources and the route layer exist before onNext writes to them.
                        subscription = d;
                        clearMap();
                        resetMarkers();
                        addSources(style, points);
                        addRouteLayer();
                        routePoints = new ArrayList<>();
                        if (progressListener != null) {
                            progressListener.onStart();
                        }
                        Point begin = points.get(0);
                        updateBeginMarker(new LatLng(begin.latitude(), begin.longitude()));
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        Point nextPoint = points.get(aLong.intValue());
                        WheelPathPoint nextWheelPoint = wheelPathPoints.get(aLong.intValue());
                        // The dot source is overwritten with only the newest point, while the line
                        // source receives the whole path so far.
                        dotSource.setGeoJson(nextPoint);
                        routePoints.add(nextPoint);
                        lineSource.setGeoJson(Feature.fromGeometry(LineString.fromLngLats(routePoints)));
                        // Labels are added only while MapSetting does not hide them.
                        if (!mapSetting.isHidden()) {
                            addDistanceMarker(nextPoint, nextWheelPoint);
                        }
                        float speed = nextWheelPoint.getSpeed();
                        // Distance is reported in kilometres, e.g. 7430 m as 7.43.
                        double distance = nextWheelPoint.getDistance() / 1000.0;
                        if (progressListener != null) {
                            progressListener.onProgress(distance, speed);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LogUtils.e(LOG_TAG, "===> " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        if (progressListener != null) {
                            progressListener.onComplete();
                        }
                        // The end marker is placed only after the last index, at the final point.
                        updateEndMarker(new LatLng(points.get(points.size() - 1).latitude(), points.get(points.size() - 1).longitude()));
                    }
                });
    }

    /**
     * Builds a symbol for an image already added to the style under symbolId, with the icon
     * shifted 12 units upward from the point.
     */
    private SymbolOptions createSymbolOptions(String symbolId, Point point) {
        return new SymbolOptions().withGeometry(point).withIconOffset(new Float[]{0.0f, -12f}).withIconImage(symbolId).withIconSize(1.0f);
    }

    /**
     * Precomputes the static distance labels for a whole track with the same rule as
     * addDistanceMarker: a feature at the first point whose whole-kilometre distance reaches each
     * next interval multiple, with its name property and icon key both set to that kilometre
     * count. Example with interval 5: points at 4, 5, 6 and 11 km give features named "5" and "11"
     * with labels "5" and "10". A null or empty list leaves both collections empty.
     */
    private void buildMarkers(List<WheelPathPoint> wheelPathPoints) {
        markerIcons.clear();
        markerFeatures.clear();

        if (wheelPathPoints == null || wheelPathPoints.size() <= 0) {
            return;
        }

        int totalDistanceInKm = 0;

        int markerCount = 1;

        for (int i = 0; i < wheelPathPoints.size(); i++) {
            WheelPathPoint current = wheelPathPoints.get(i);
            totalDistanceInKm = (int) (current.getDistance() / 1000.0);
            // 当累计距离达到distanceInterval的整数倍时添加标记
            boolean d = totalDistanceInKm % distanceInterval == 0 || totalDistanceInKm % distanceInterval > 0 && totalDistanceInKm % distanceInterval < distanceInterval;
            if (d) {
                int currentMarker = totalDistanceInKm / distanceInterval;
                if (currentMarker >= markerCount) {
                    Feature feature;
                    feature = Feature.fromGeometry(
                            Point.fromLngLat(current.getWgLon(), current.getWgLat())
                    );
                    Bitmap bitmap = MarkerBitmapFactory.createTextMarker(context, String.valueOf(distanceInterval * markerCount), 20, 20);
                    feature.addStringProperty(NAME_PROPERTY, String.valueOf(totalDistanceInKm));
                    markerIcons.put(String.valueOf(totalDistanceInKm), bitmap);
                    markerFeatures.add(feature);
                    markerCount++;
                }
            }
        }

    }

    /**
     * Creates the label layer reading each feature's name property as text, with overlap allowed
     * so overlapping labels are still drawn; markerTop shifts the text vertically.
     */
    private SymbolLayer createMarkerLayer(String layerId, String sourceId, float markerTop) {
        SymbolLayer symbolLayer = new SymbolLayer(layerId, sourceId);
        return symbolLayer.withProperties(
                PropertyFactory.textField(labelTemplate),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.textSize(1f),
                PropertyFactory.textAllowOverlap(true),
                PropertyFactory.textOffset(new Float[]{0.0f, markerTop})
        );
    }

    /**
     * Returns the display refresh rate truncated to a whole number, e.g. 59.94 Hz becomes 59;
     * startRouteAnimation uses it as frames per second.
     */
    private int getRefreshRate() {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();

        display.getRealMetrics(displayMetrics);
        return (int) windowManager.getDefaultDisplay().getRefreshRate();
    }

    /**
     * Adds the replay line layer for the current lineSourceId under a freshly suffixed layer id,
     * inserted below the background layer in draw order so the background tint is drawn over it.
     */
    private void addRouteLayer() {
        lineLayerId += "1";// 添加线路图层
        LineLayer lineLayer = new LineLayer(lineLayerId, lineSourceId)
                .withProperties(
                        PropertyFactory.lineColor(ROUTE_COLOR),  // 线路颜色
                        PropertyFactory.lineCap("round"),
                        PropertyFactory.lineJoin("round"),
                        PropertyFactory.lineWidth(LINE_WIDTH)       // 线条宽度
                );
        style.addLayerBelow(lineLayer, BACKGROUND_LAYER_ID);
    }

    /**
     * Wires the automatic reset: a gesture start shows the locate control, reports idle and
     * cancels a pending reset, while an idle camera with a framed track schedules one.
     */
    private void addMapListeners(MapboxMap mapboxMap) {
        // 添加地图移动监听
        mapboxMap.addOnCameraMoveStartedListener(new MapboxMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                cameraState = reason;
                // A user gesture takes the camera off the fitted track: offer the locate control.
                if (reason == 1 && locateListener != null) {
                    locateListener.onShow();
                }
                if (reason == 1 && finishListener != null) {
                    finishListener.onIdle();
                    if (handler.hasMessages(MSG_RESET)) {
                        // Clears every pending message and runnable on this handler, not only
                        // MSG_RESET.
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }
        });
        mapboxMap.addOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Moves whose start reason was 3 schedule no reset; otherwise, with a framed track
                // and a finish listener, the camera returns after 3000 ms unless another gesture
                // starts first. Example: the user pans and lets go, the camera stays still for 3
                // s, then ResetHandler moves it back to cameraUpdate.
                if (finishListener != null && cameraState != 3 && cameraUpdate != null) {
                    handler.sendEmptyMessageDelayed(MSG_RESET, 3000);
                }
            }
        });
    }

    /**
     * Turns off the logo, compass and double-tap zoom; other gestures keep their defaults.
     */
    private void disableMapGestures(MapboxMap mapboxMap) {
        mapboxMap.getUiSettings().setLogoEnabled(false);
        mapboxMap.getUiSettings().setCompassEnabled(false);
        mapboxMap.getUiSettings().setDoubleTapGesturesEnabled(false);
    }

    /**
     * Creates the two replay sources under newly suffixed ids. The dot source starts with the
     * whole track as one line, but each replay tick replaces it with a single point; the line
     * source starts empty.
     */
    private void addSources(Style style, List<Point> points) {
        Feature feature = Feature.fromGeometry(LineString.fromLngLats(points));
        FeatureCollection featureCollection = FeatureCollection.fromFeature(feature);
        // 添加小点与线路数据源
        dotSourceId += "1";
        lineSourceId += "1";
        dotSource = new GeoJsonSource(dotSourceId, featureCollection);
        lineSource = new GeoJsonSource(lineSourceId);
        style.addSource(dotSource);
        style.addSource(lineSource);
    }

    // 分批更新轨迹
    private void moveMarkersInBatches(Pair<List<WheelPathPoint>, ArrayList<Point>> pair, int stepLength, long totalTime) {
        List<WheelPathPoint> wheelPathPoints = pair.first;
        ArrayList<Point> points = pair.second;
        int batchCount = points.size() / stepLength;
        long period = totalTime / batchCount;
        List<Point> processedPoints = new ArrayList<>();
        Observable.intervalRange(0, batchCount, 0, period, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        subscription = d;
                        clearMap();
                        resetMarkers();
                        addSources(style, points);
                        addRouteLayer();
                        routePoints = new ArrayList<>();
                        if (progressListener != null) {
                            progressListener.onStart();
                        }
                        Point begin = points.get(0);
                        updateBeginMarker(new LatLng(begin.latitude(), begin.longitude()));
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        int fromIndex = aLong.intValue() * stepLength;
                        int endIndex;

                        // The last batch absorbs the remainder of the integer division.
                        if (aLong == batchCount - 1) {
                            endIndex = points.size();
                        } else {
                            endIndex = fromIndex + stepLength;
                        }

                        List<Point> batchPoints = points.subList(fromIndex, endIndex);

                        // 累积已处理的点
                        processedPoints.addAll(batchPoints);

                        // Progress and labels use the first point of the next batch, or the
                        // track's final point on the last batch.
                        WheelPathPoint currentWheelPathPoint = aLong == batchCount - 1 ? wheelPathPoints.get(endIndex - 1) : wheelPathPoints.get(endIndex);
                        Point currentPoint = aLong == batchCount - 1 ? points.get(endIndex - 1) : points.get(endIndex);

                        // 更新地图显示（使用累积的所有点）
                        for (Point point : batchPoints) {
                            dotSource.setGeoJson(point);
                            routePoints.add(point);
                            lineSource.setGeoJson(Feature.fromGeometry(LineString.fromLngLats(routePoints)));
                        }

                        if (!mapSetting.isHidden()) {
                            addDistanceMarker(currentPoint, currentWheelPathPoint);
                        }

                        float speed = currentWheelPathPoint.getSpeed();
                        double distance = currentWheelPathPoint.getDistance() / 1000.0;
                        if (progressListener != null) {
                            progressListener.onProgress(distance, speed);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        if (progressListener != null) {
                            progressListener.onComplete();
                        }
                        updateEndMarker(new LatLng(points.get(points.size() - 1).latitude(), points.get(points.size() - 1).longitude()));

                    }
                });
    }

    /**
     * 标记绘制
     */
    private void startRouteAnimation(Pair<List<WheelPathPoint>, ArrayList<Point>> pair) {
        LogUtils.e(LOG_TAG, "===> start WheelPathPoint：：" + pair.first.size() + "  Point::" + pair.second.size());
        // Falls back to the stored settings if onMapReady has not loaded them yet.
        if (mapSetting == null) {
            mapSetting = MapSettingStore.getInstance().getMapSetting();
        }
        // 计算总时间（毫秒）
        long totalTime = mapSetting.getIntervalSeconds() * 1000L;
        // 计算总时间内可绘制的点数
        long totalDrawPer = (long) getRefreshRate() * mapSetting.getIntervalSeconds();
        // 计算步长（每次更新的点数）
        int step = (int) (pair.first.size() / totalDrawPer);
        if (step != 0) {
            LogUtils.e(LOG_TAG, "===> start  step！= 0");
            moveMarkersInBatches(pair, step, totalTime);
        } else {
            LogUtils.e(LOG_TAG, "===> start  step == 0");
            startMoveMarker(pair, totalTime);
        }

    }


    /**
     * Builds the static distance labels and the start and end icons for the track stored by
     * fitBounds, so fitBounds must run first and the style must be loaded. The label layer is
     * added here; its source is added by setMapStyle when labels are shown.
     */
    public void addMarkers(Double totalDistance) {

        LogUtils.e(LOG_TAG, "===> addMarker");
        updateDistanceInterval(totalDistance);

        SymbolLayer markerLayer = createMarkerLayer(MARKER_LAYER_ID, MARKER_SOURCE_ID, -12);

        buildMarkers(wheelPathPoints);
        style.addImages(markerIcons);
        style.addLayer(markerLayer);

        // Start and end icons are drawn only for more than two valid points.
        if (latLngs != null && latLngs.size() > 2) {
            LatLng startLatLng = latLngs.get(0);
            LatLng endLatLng = latLngs.get(latLngs.size() - 1);
            Bitmap bitmap = MarkerBitmapFactory.createStartEndIcon(context, true);
            style.addImage(MARKER_BEGIN_ID, bitmap);

            Bitmap bitmap2 = MarkerBitmapFactory.createStartEndIcon(context, false);
            style.addImage(MARKER_END_ID, bitmap2);
            symbolManager.create(createSymbolOptions(MARKER_BEGIN_ID, Point.fromLngLat(startLatLng.getLongitude(), startLatLng.getLatitude())));
            symbolManager.create(createSymbolOptions(MARKER_END_ID, Point.fromLngLat(endLatLng.getLongitude(), endLatLng.getLatitude())));
        }
    }

    /**
     * Registers the end icon under its fixed id, replacing any earlier image, then adds a new
     * symbol; earlier end symbols stay until clearMap.
     */
    public void updateEndMarker(LatLng endLatLng) {
        Bitmap bitmap = MarkerBitmapFactory.createStartEndIcon(context, false);
        style.addImage(MARKER_END_ID, bitmap);
        symbolManager.create(createSymbolOptions(MARKER_END_ID, Point.fromLngLat(endLatLng.getLongitude(), endLatLng.getLatitude())));
    }

    /**
     * Same as updateEndMarker, with the start icon.
     */
    public void updateBeginMarker(LatLng startLatLng) {
        Bitmap bitmap = MarkerBitmapFactory.createStartEndIcon(context, true);
        style.addImage(MARKER_BEGIN_ID, bitmap);
        symbolManager.create(createSymbolOptions(MARKER_BEGIN_ID, Point.fromLngLat(startLatLng.getLongitude(), startLatLng.getLatitude())));
    }

    /**
     * Draws the whole track at once as one LineManager line and remembers coordType for later
     * replays. The list must not be null, since its size is logged after the smoothing check;
     * smoothing runs only for more than two points of type "gps".
     */
    public void drawPolyLine(List<WheelPathPoint> wheelPathPoints, boolean showMarker, int markerInterval, String coordType) {
        this.coordType = coordType;
        if (wheelPathPoints != null && wheelPathPoints.size() > 2 && "gps".equals(coordType)) {
            wheelPathPoints = WheelPathSmoother.smoothTrajectory(wheelPathPoints);
        }
        LogUtils.e(LOG_TAG, "===> drawPolyLine 抽吸后  " + wheelPathPoints.size());
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < wheelPathPoints.size(); i++) {
            WheelPathPoint point = wheelPathPoints.get(i);
            // GeoJSON points take longitude first.
            points.add(Point.fromLngLat(point.getWgLon(), point.getWgLat()));
        }
        LineOptions lineOptions = new LineOptions()
                .withGeometry(LineString.fromLngLats(points))
                .withLineWidth(LINE_WIDTH)
                .withLineJoin("round")
                .withLineColor(com.mapbox.mapboxsdk.utils.ColorUtils.colorToRgbaString(ROUTE_COLOR));

        lineManager.create(lineOptions);
    }

    /**
     * Runs once the MapView has its map after onCreate. The background layer is created fully
     * transparent and added on top only after the style loads, together with both managers;
     * callers must wait for MapListener.onStyleLoaded before drawing, clearing or changing the
     * style.
     */
    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        disableMapGestures(mapboxMap);
        addMapListeners(mapboxMap);
        // load styles
        mapSetting = MapSettingStore.getInstance().getMapSetting();
        BackgroundLayer backgroundLayer = new BackgroundLayer(BACKGROUND_LAYER_ID)
                .withProperties(PropertyFactory.backgroundColor(Color.argb(0 ,108, 130, 134)));
        mapboxMap.setStyle(
                new Style.Builder().fromUri("mapbox://styles/mapbox/light-v10"),
                new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {

                        WheelPathMap.this.style = style;
                        style.addLayer(backgroundLayer);
                        // 初始化Line管理器，用于管理线图层
                        lineManager = new LineManager(mapView, mapboxMap, style);
                        lineManager.setLineCap("round");
                        // 初始化Symbol管理器，用于管理点图层
                        symbolManager = new SymbolManager(mapView, mapboxMap, style);
                        symbolManager.setIconAllowOverlap(true);
                        symbolManager.setTextAllowOverlap(true);
                        if (readyListener != null) {
                            readyListener.onStyleLoaded();
                        }
                    }
                }
        );
    }

    /**
     * Must be called from the host's onCreate; getMapAsync leads to onMapReady.
     */
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        LogUtils.e(LOG_TAG, "===> map onCreate");
    }

    /**
     * Cancels pending resets and the point conversion started by playRoute, then ends the MapView
     * 200 ms later through the same handler; the runnable is posted after the clear, so that clear
     * does not remove it. The replay subscription is stopped in onPause, not here.
     */
    public void onDestroy() {
        LogUtils.e(LOG_TAG, "===> map onDestroy");
        handler.removeCallbacksAndMessages(null);
        disposables.dispose();
        // 延迟释放MapView
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapView.onDestroy();
            }
        }, 200);
    }

    /**
     * Stops a running replay, pauses the map, puts the camera back on the framed track and reports
     * finish, dropping any pending reset.
     */
    public void onPause() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        mapView.onPause();
        if (cameraUpdate != null) {
            mapboxMap.moveCamera(cameraUpdate);
        }
        if (finishListener != null) {
            finishListener.onFinish();
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Centres the camera on the given position at zoom 14.5 over 200 ms; does nothing before the
     * map is ready.
     */
    public void moveCamera(double latitude, double longitude) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(14.5)
                .build();

        if (mapboxMap != null) {
            mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 200);
        }
    }

    /**
     * Mode 0 fades the tinted background in and mode 1 fades it out, only when the mode changes;
     * any other value skips the fade but is still stored. The isHide argument is only logged:
     * label visibility comes from the freshly read MapSetting. While no label source exists, it is
     * added only if labels are shown, using the markerFeatures present at that moment; once it
     * exists, later calls toggle the label layer's visibility instead.
     */
    public void setMapStyle(int style, boolean isHide) {
        if (mapboxMap == null) {
            return;
        }
        mapSetting = MapSettingStore.getInstance().getMapSetting();
        // The int parameter shadows the Style field, hence this.style.
        BackgroundLayer backgroundLayer = (BackgroundLayer) this.style.getLayer(BACKGROUND_LAYER_ID);
        switch (style) {
            case 1:
                if (styleMode != style) {
                    fadeBackground(backgroundLayer, false);
                }
                break;
            case 0:
                if (styleMode != style) {
                    fadeBackground(backgroundLayer, true);
                }
                break;
        }
        styleMode = style;
        LogUtils.e(LOG_TAG, "===> setMapStyle " + isHide + "   isHide::" + mapSetting.isHidden());
        if (this.style.getSource(MARKER_SOURCE_ID) == null) {
            if (!mapSetting.isHidden()) {
                this.style.addSource(new GeoJsonSource(MARKER_SOURCE_ID, FeatureCollection.fromFeatures(markerFeatures)));
            }
        } else {
            SymbolLayer markerLayer = (SymbolLayer) this.style.getLayer(MARKER_LAYER_ID);
            if (markerLayer != null) {
                markerLayer.setProperties(
                        new PropertyValue<>("visibility", !mapSetting.isHidden() ? "visible" : "none")
                );
            }
        }
    }

    /**
     * Starts a replay: smooths the points when coordType is "gps", converts them to GeoJSON points
     * inside an Rx chain kept in disposables, and hands the pair to startRouteAnimation. The two
     * lists in the pair are index-aligned, which both replay modes rely on when they read each at
     * the same index.
     */
    @SuppressLint("CheckResult")
    public void playRoute(List<WheelPathPoint> wheelPathPointList, List<List<WheelPathPoint>> wheelPathPointSectionList, boolean reversed, double totalDistance) {
        // Expects metres; the quotient in kilometres is what updateDistanceInterval compares.
        updateDistanceInterval(totalDistance / 1000);
        WheelPathMap wheelPathMap = this;
        disposables.add(Observable.create(new ObservableOnSubscribe<Pair<List<WheelPathPoint>, ArrayList<Point>>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<List<WheelPathPoint>, ArrayList<Point>>> emitter) throws Exception {

                List<Point> points = new ArrayList<>();

                List<WheelPathPoint> finalWheelPathPointList;
                if ("gps".equals(coordType)) {
                    finalWheelPathPointList = WheelPathSmoother.smoothTrajectory(wheelPathPointList);
                } else {
                    finalWheelPathPointList = wheelPathPointList;
                }
                for (int i = 0; i < finalWheelPathPointList.size(); i++) {
                    WheelPathPoint point = finalWheelPathPointList.get(i);
                    points.add(Point.fromLngLat(point.getWgLon(), point.getWgLat()));
                }
                // 发送结果
                emitter.onNext(Pair.create(finalWheelPathPointList, (ArrayList<Point>) points));
                emitter.onComplete();

            }
        }).compose(RxSchedulers.ioToMainTransformer()).subscribe(pair -> {
            wheelPathMap.startRouteAnimation(pair);
        }));
    }


    /**
     * Frames the whole track, computing the camera update only when none is cached, so later calls
     * move back to the same framing. Points with a latitude at or below -90 or above 90 are logged
     * and skipped. Padding is 38 dp left and right, 110 dp top and 380 dp bottom.
     */
    public void fitBounds(List<WheelPathPoint> wheelPathPointList) {
        if (cameraUpdate == null) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            List<LatLng> latLngs = new ArrayList<>();
            for (int i = 0; i < wheelPathPointList.size(); i++) {
                WheelPathPoint point = wheelPathPointList.get(i);
                if (point.getWgLat() <= -90 || point.getWgLat() > 90) {
                    LogUtils.e(LOG_TAG, "===> ssss " + JsonUtils.toJson(point));
                    continue;
                }
                LatLng latLng = new LatLng(point.getWgLat(), point.getWgLon());
                latLngs.add(latLng);
                boundsBuilder.include(latLng);
            }
            // addMarkers reads these, so they must be set before it runs; the stored track is the
            // list as passed, without smoothing.
            this.latLngs = latLngs;
            this.wheelPathPoints = wheelPathPointList;
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), (int) dpToPx(38), (int) dpToPx(110), (int) dpToPx(38), (int) dpToPx(380));
        }

        // Requires the map to be ready.
        mapboxMap.moveCamera(cameraUpdate);
        // Back on the fitted track: the locate control has nothing to do.
        if (locateListener != null) {
            locateListener.onHide();
        }
    }

    public void setLocateVisibilityListener(LocateVisibilityListener listener) {
        this.locateListener = listener;
    }

    /**
     * Converts dp to pixels with the system display density, e.g. 38 dp at density 3.0 is 114 px.
     */
    public static float dpToPx(int dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Public entry to clearMap; needs the style to be loaded.
     */
    public void clear() {
        clearMap();
    }

    /**
     * The view the host adds to its layout.
     */
    public View getView() {
        return mapView;
    }

    /**
     * Forwards the host's start to MapView.onResume.
     */
    public void onStart() {
        mapView.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Receives onStart, onProgress with kilometres and speed, and onComplete from both replay
     * modes.
     */
    public void setProgressListener(CameraListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setCallback(InfoWindowAdapter callback) {

    }

    /**
     * The listener gets onIdle when a gesture begins and onFinish when the camera is reset or the
     * map pauses; without it no reset is scheduled.
     */
    public void setFinishListener(LocationListener listener) {
        this.finishListener = listener;
    }

    public void setReadyListener(MapListener readyListener) {
        this.readyListener = readyListener;
    }

    /**
     * Passes a bitmap of the current map to the listener when the snapshot is ready; needs the map
     * to be ready.
     */
    public void captureSnapshot(RouteListener listener) {
        mapboxMap.snapshot(new MapboxMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(@NonNull Bitmap bitmap) {
                listener.onSnapshot(bitmap);
            }
        });
    }

    /**
     * Bound to the main looper, so camera resets run on the UI thread.
     */
    private class ResetHandler extends Handler {
        public ResetHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Reports finish and moves back to the framed track if one is cached.
            if (msg.what == MSG_RESET) {
                LogUtils.e(LOG_TAG, "===> handleMessage RESET");
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                if (cameraUpdate != null) {
                    mapboxMap.moveCamera(cameraUpdate);
                }
            }
        }
    }
}
