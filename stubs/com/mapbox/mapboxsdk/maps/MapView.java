// Stand-in for the Mapbox Maps SDK MapView (the SDK is not served, nor are map tiles): a plain view
// that draws a light ground with a graticule, the style's layers and the annotations at the camera
// the code sets; a drag pans and a tap reports the point.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.BackgroundLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.mapboxsdk.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapView extends View {
    /** What an annotation manager draws over the style. */
    public interface Overlay {
        void drawOverlay(Canvas canvas, MapboxMap map);

        void clearOverlay();
    }

    private static final int GROUND = Color.rgb(242, 243, 240);
    private static final int GRID = Color.rgb(225, 227, 222);
    private static final Pattern TOKEN = Pattern.compile("\\{([^}]+)\\}");

    private final MapboxMap mapboxMap = new MapboxMap(this);
    private final List<OnMapReadyCallback> pendingReady = new ArrayList<>();
    private final List<Overlay> overlays = new ArrayList<>();
    private boolean destroyed;
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private final int touchSlop;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The map is handed over once the view is attached to a window. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (isAttachedToWindow()) {
            post(() -> {
                if (!destroyed) callback.onMapReady(mapboxMap);
            });
        } else {
            pendingReady.add(callback);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mapboxMap.startAtPhone(getContext());
        if (!pendingReady.isEmpty()) {
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingReady);
            pendingReady.clear();
            post(() -> {
                for (OnMapReadyCallback callback : callbacks) {
                    if (!destroyed) callback.onMapReady(mapboxMap);
                }
            });
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
        mapboxMap.cancelTransitions();
    }

    public void onStop() {
        mapboxMap.cancelTransitions();
    }

    public void onLowMemory() {
    }

    /**
     * Writes nothing, and onCreate ignores its bundle, so the camera is not restored after the
     * activity is recreated; the SDK's MapView saves its camera and settings into the bundle and
     * reads them back.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /** Stops callbacks and animations; what was drawn stays until the view goes. */
    public void onDestroy() {
        destroyed = true;
        pendingReady.clear();
        mapboxMap.cancelTransitions();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void addOverlay(Overlay overlay) {
        overlays.add(overlay);
        invalidate();
    }

    public void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        invalidate();
    }

    void clearAnnotations() {
        for (Overlay overlay : new ArrayList<>(overlays)) overlay.clearOverlay();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMap(canvas);
    }

    void drawMap(Canvas canvas) {
        canvas.drawColor(GROUND);
        drawGraticule(canvas);
        Style style = mapboxMap.getStyle();
        if (style != null && style.loaded) {
            // Only background, line and symbol layers are drawn, and line and symbol layers only
            // from GeoJSON sources; fill, circle and every other layer kind draw nothing here,
            // unlike the SDK, which renders all of them.
            for (Layer layer : new ArrayList<>(style.layers())) {
                if (Property.NONE.equals(layer.getVisibility().value)) continue;
                if (layer instanceof BackgroundLayer) {
                    Object color = layer.getProperty("background-color");
                    if (color != null) canvas.drawColor(ColorUtils.rgbaToColor((String) color));
                } else if (layer instanceof LineLayer) {
                    drawLineLayer(canvas, style, (LineLayer) layer);
                } else if (layer instanceof SymbolLayer) {
                    drawSymbolLayer(canvas, style, (SymbolLayer) layer);
                }
            }
        }
        for (Overlay overlay : new ArrayList<>(overlays)) overlay.drawOverlay(canvas, mapboxMap);
    }

    /** Meridians and parallels at a step that suits the zoom. */
    private void drawGraticule(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(GRID);
        paint.setStrokeWidth(1f);
        Projection projection = mapboxMap.getProjection();
        LatLng topLeft = projection.fromScreenLocation(new PointF(0, 0));
        LatLng bottomRight = projection.fromScreenLocation(new PointF(mapboxMap.viewWidth(), mapboxMap.viewHeight()));
        double span = Math.max(1e-6, bottomRight.getLongitude() - topLeft.getLongitude());
        double step = Math.pow(10, Math.floor(Math.log10(span / 2)));
        for (double lng = Math.floor(topLeft.getLongitude() / step) * step; lng <= bottomRight.getLongitude(); lng += step) {
            float x = projection.toScreenLocation(new LatLng(topLeft.getLatitude(), lng)).x;
            canvas.drawLine(x, 0, x, mapboxMap.viewHeight(), paint);
        }
        for (double lat = Math.floor(bottomRight.getLatitude() / step) * step; lat <= topLeft.getLatitude(); lat += step) {
            float y = projection.toScreenLocation(new LatLng(lat, topLeft.getLongitude())).y;
            canvas.drawLine(0, y, mapboxMap.viewWidth(), y, paint);
        }
    }

    private void drawLineLayer(Canvas canvas, Style style, LineLayer layer) {
        Source source = style.getSource(layer.getSourceId());
        if (!(source instanceof GeoJsonSource)) return;
        Object color = layer.getProperty("line-color");
        Object width = layer.getProperty("line-width");
        float density = getResources().getDisplayMetrics().density;
        for (Feature feature : ((GeoJsonSource) source).getFeatures()) {
            Geometry geometry = feature.geometry();
            if (geometry instanceof LineString) {
                drawPolyline(canvas, mapboxMap, ((LineString) geometry).coordinates(), (String) color,
                        width == null ? 1f : (Float) width, (String) layer.getProperty("line-cap"),
                        (String) layer.getProperty("line-join"), density);
            }
        }
    }

    private void drawSymbolLayer(Canvas canvas, Style style, SymbolLayer layer) {
        Source source = style.getSource(layer.getSourceId());
        if (!(source instanceof GeoJsonSource)) return;
        float density = getResources().getDisplayMetrics().density;
        Object size = layer.getProperty("text-size");
        Object offset = layer.getProperty("text-offset");
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Labels are always black in this stub; the layer's text colour, halo and anchor are not
        // read, while the SDK applies them.
        text.setColor(Color.BLACK);
        text.setTextAlign(Paint.Align.CENTER);
        float textSize = (size == null ? 16f : (Float) size) * density;
        text.setTextSize(textSize);
        for (Feature feature : ((GeoJsonSource) source).getFeatures()) {
            if (!(feature.geometry() instanceof Point)) continue;
            Point point = (Point) feature.geometry();
            PointF p = mapboxMap.getProjection().toScreenLocation(new LatLng(point.latitude(), point.longitude()));
            if (offset instanceof Float[] && ((Float[]) offset).length == 2) {
                // text offsets are in ems
                p.offset(((Float[]) offset)[0] * textSize, ((Float[]) offset)[1] * textSize);
            }
            String icon = resolve((String) layer.getProperty("icon-image"), feature);
            if (icon != null && style.getImage(icon) != null) {
                android.graphics.Bitmap b = style.getImage(icon);
                canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight() / 2f, null);
            }
            String label = resolve((String) layer.getProperty("text-field"), feature);
            if (label != null && !label.isEmpty()) {
                canvas.drawText(label, p.x, p.y - (text.ascent() + text.descent()) / 2, text);
            }
        }
    }

    /** Replaces "{name}" tokens with the feature's properties. */
    private static String resolve(String template, Feature feature) {
        if (template == null) return null;
        JsonObject props = feature.properties();
        Matcher m = TOKEN.matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            JsonElement value = props == null ? null : props.get(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null || value.isJsonNull() ? "" : value.getAsString()));
        }
        m.appendTail(out);
        return out.toString();
    }

    public static void drawPolyline(Canvas canvas, MapboxMap map, List<Point> points, String color, float widthDp,
                                    String cap, String join, float density) {
        if (points == null || points.size() < 2) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color == null ? Color.BLACK : ColorUtils.rgbaToColor(color));
        paint.setStrokeWidth(widthDp * density);
        paint.setStrokeCap("round".equals(cap) ? Paint.Cap.ROUND : "square".equals(cap) ? Paint.Cap.SQUARE : Paint.Cap.BUTT);
        paint.setStrokeJoin("round".equals(join) ? Paint.Join.ROUND : "bevel".equals(join) ? Paint.Join.BEVEL : Paint.Join.MITER);
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point pt = points.get(i);
            PointF p = map.getProjection().toScreenLocation(new LatLng(pt.latitude(), pt.longitude()));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger panning and taps are handled in this stub; the SDK's view also zooms,
        // rotates and tilts by gesture, zooms on a double tap and keeps moving after a fling.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop
                        && mapboxMap.getUiSettings().isScrollGesturesEnabled()) {
                    dragging = true;
                    mapboxMap.cancelTransitions();
                    mapboxMap.notifyMoveStarted(MapboxMap.OnCameraMoveStartedListener.REASON_API_GESTURE);
                }
                if (dragging) {
                    mapboxMap.panBy(lastX - event.getX(), lastY - event.getY());
                    mapboxMap.notifyMove();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    mapboxMap.notifyIdle();
                } else {
                    mapboxMap.notifyClick(mapboxMap.getProjection().fromScreenLocation(new PointF(event.getX(), event.getY())));
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) mapboxMap.notifyIdle();
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
