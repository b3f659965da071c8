// Stand-in for the Mapbox annotation plug-in's SymbolManager (the plug-in is not served): draws each
// symbol's icon (a style image) and text at its position.
package com.mapbox.mapboxsdk.plugins.annotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.utils.ColorUtils;

public class SymbolManager extends AnnotationManager<Symbol, SymbolOptions> {
    private boolean iconAllowOverlap;
    private boolean textAllowOverlap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        super(mapView, mapboxMap, style);
    }

    /**
     * Both overlap flags are only stored: every symbol is drawn even where symbols collide, unlike
     * the plug-in, which hides colliding icons or text when overlap is not allowed.
     */
    public void setIconAllowOverlap(boolean value) { iconAllowOverlap = value; }
    public boolean getIconAllowOverlap() { return iconAllowOverlap; }
    public void setTextAllowOverlap(boolean value) { textAllowOverlap = value; }
    public boolean getTextAllowOverlap() { return textAllowOverlap; }

    @Override
    protected Symbol build(long id, SymbolOptions options) {
        return new Symbol(id, options);
    }

    @Override
    protected void draw(Canvas canvas, MapboxMap map, Symbol s) {
        if (s.latLng == null) return;
        PointF p = map.getProjection().toScreenLocation(s.latLng);
        float density = mapView.getResources().getDisplayMetrics().density;
        Bitmap icon = s.iconImage == null ? null : style.getImage(s.iconImage);
        if (icon != null) {
            float w = icon.getWidth() * s.iconSize;
            float h = icon.getHeight() * s.iconSize;
            float left = p.x - w / 2;
            float top = p.y - h / 2;
            // Only "bottom" and "top" move the icon; any other anchor, such as "left" or
            // "top-left", is drawn centred, unlike the plug-in, which honours each anchor.
            if ("bottom".equals(s.iconAnchor)) top = p.y - h;
            else if ("top".equals(s.iconAnchor)) top = p.y;
            if (s.iconOffset != null && s.iconOffset.length == 2) {
                left += s.iconOffset[0] * s.iconSize * density;
                top += s.iconOffset[1] * s.iconSize * density;
            }
            canvas.save();
            canvas.rotate(s.iconRotate, left + w / 2, top + h / 2);
            canvas.drawBitmap(icon, null, new android.graphics.RectF(left, top, left + w, top + h), paint);
            canvas.restore();
        }
        if (s.textField != null && !s.textField.isEmpty()) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setTextSize(s.textSize * density);
            text.setColor(s.textColor == null ? Color.BLACK : ColorUtils.rgbaToColor(s.textColor));
            text.setTextAlign(Paint.Align.CENTER);
            float y = p.y - (text.ascent() + text.descent()) / 2;
            if ("top".equals(s.textAnchor)) y = p.y - text.ascent();
            else if ("bottom".equals(s.textAnchor)) y = p.y - text.descent();
            canvas.save();
            canvas.rotate(s.textRotate, p.x, p.y);
            canvas.drawText(s.textField, p.x, y, text);
            canvas.restore();
        }
    }
}
