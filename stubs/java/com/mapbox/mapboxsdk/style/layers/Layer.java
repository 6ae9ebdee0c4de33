package com.mapbox.mapboxsdk.style.layers;

import com.google.gson.JsonArray;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Mapbox Maps SDK's style layer (the SDK's renderer cannot run on a JVM; this one
 * draws nothing). It keeps its source, its properties and its filter. The filter is kept in JSON
 * form, as the renderer keeps it, so getFilter hands back a new expression whose numbers are Floats.
 */
public class Layer {
    private final String id;
    private final String sourceId;
    private final Map<String, Object> properties = new HashMap<>();
    private JsonArray filter;

    public Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value.value);
        }
    }

    public PropertyValue<String> getVisibility() {
        Object value = properties.get("visibility");
        return new PropertyValue<>("visibility", value == null ? Property.VISIBLE : (String) value);
    }

    /** The filter, or null if the layer has none. */
    public Expression getFilter() {
        return filter == null ? null : Expression.Converter.convert(filter);
    }

    public void setFilter(Expression filter) {
        this.filter = Expression.Converter.toJson(filter.toArray());
    }
}
