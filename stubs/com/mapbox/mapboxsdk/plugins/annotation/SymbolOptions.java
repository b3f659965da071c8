// Stand-in for the Mapbox annotation plug-in's SymbolOptions (the plug-in is not served).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class SymbolOptions {
    LatLng latLng;
    String iconImage;
    float iconSize = 1f;
    String iconAnchor = "center";
    Float[] iconOffset;
    float iconRotate;
    float symbolSortKey;
    /**
     * Stored only: nothing in these stubs lets a symbol be dragged, unlike the plug-in, which
     * moves draggable symbols on a drag gesture.
     */
    boolean draggable;
    String textField;
    float textSize = 16f;
    String textColor;
    String textAnchor = "center";

    public SymbolOptions withLatLng(LatLng latLng) { this.latLng = latLng; return this; }
    public SymbolOptions withGeometry(Point point) { this.latLng = new LatLng(point.latitude(), point.longitude()); return this; }
    public SymbolOptions withIconImage(String iconImage) { this.iconImage = iconImage; return this; }
    public SymbolOptions withIconSize(float iconSize) { this.iconSize = iconSize; return this; }
    public SymbolOptions withIconAnchor(String iconAnchor) { this.iconAnchor = iconAnchor; return this; }
    public SymbolOptions withIconOffset(Float[] iconOffset) { this.iconOffset = iconOffset; return this; }
    public SymbolOptions withIconRotate(float iconRotate) { this.iconRotate = iconRotate; return this; }
    public SymbolOptions withSymbolSortKey(float symbolSortKey) { this.symbolSortKey = symbolSortKey; return this; }
    public SymbolOptions withDraggable(boolean draggable) { this.draggable = draggable; return this; }
    public SymbolOptions withTextField(String textField) { this.textField = textField; return this; }
    public SymbolOptions withTextSize(float textSize) { this.textSize = textSize; return this; }
    public SymbolOptions withTextColor(String textColor) { this.textColor = textColor; return this; }
    public SymbolOptions withTextAnchor(String textAnchor) { this.textAnchor = textAnchor; return this; }
}
