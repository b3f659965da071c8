// Stand-in for the Mapbox Maps SDK Layer (the SDK is not served): an id and its property values.
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {
    private final String id;
    private final Map<String, Object> properties = new HashMap<>();
    private Runnable onChange;

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value.value);
        }
        if (onChange != null) onChange.run();
    }

    public PropertyValue<String> getVisibility() {
        Object v = properties.get("visibility");
        return new PropertyValue<>("visibility", v == null ? Property.VISIBLE : (String) v);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /** Called by the style that holds the layer, to redraw on change. */
    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }
}
