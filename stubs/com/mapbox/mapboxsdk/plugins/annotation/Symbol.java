// Stand-in for the Mapbox annotation plug-in's Symbol (the plug-in is not served).
package com.mapbox.mapboxsdk.plugins.annotation;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.utils.ColorUtils;

public class Symbol extends Annotation {
    LatLng latLng;
    String iconImage;
    float iconSize;
    String iconAnchor;
    Float[] iconOffset;
    float iconRotate;
    float textRotate;
    /**
     * Stored but never read when drawing, so symbols are drawn in creation order, unlike the
     * plug-in, which orders them by this key.
     */
    float symbolSortKey;
    String textField;
    float textSize;
    String textColor;
    String textAnchor;

    Symbol(long id, SymbolOptions o) {
        super(id);
        latLng = o.latLng;
        iconImage = o.iconImage;
        iconSize = o.iconSize;
        iconAnchor = o.iconAnchor;
        iconOffset = o.iconOffset;
        iconRotate = o.iconRotate;
        symbolSortKey = o.symbolSortKey;
        textField = o.textField;
        textSize = o.textSize;
        textColor = o.textColor;
        textAnchor = o.textAnchor;
    }

    public LatLng getLatLng() { return latLng; }
    public void setLatLng(LatLng latLng) { this.latLng = latLng; }
    public String getIconImage() { return iconImage; }
    public void setIconImage(String iconImage) { this.iconImage = iconImage; }
    public void setIconAnchor(String iconAnchor) { this.iconAnchor = iconAnchor; }
    public void setIconOffset(PointF offset) { this.iconOffset = new Float[]{offset.x, offset.y}; }
    public void setIconRotate(float iconRotate) { this.iconRotate = iconRotate; }
    public void setTextRotate(float textRotate) { this.textRotate = textRotate; }
    public String getTextField() { return textField; }
    public void setTextField(String textField) { this.textField = textField; }
    public void setTextColor(int color) { this.textColor = ColorUtils.colorToRgbaString(color); }
}
