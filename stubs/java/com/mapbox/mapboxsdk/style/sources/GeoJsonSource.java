/*
 * Keeps parsed GeoJSON features in memory and filters them by walking the expression's array form.
 */
package com.mapbox.mapboxsdk.style.sources;

import com.google.gson.JsonElement;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox Maps SDK's GeoJSON source (the SDK's renderer cannot run on a JVM): it
 * keeps the features it is given and answers which of them pass a filter expression (all, any, !,
 * comparisons, get, has, geometry-type, literal).
 */
public class GeoJsonSource extends Source {
    private List<Feature> features = new ArrayList<>();

    public GeoJsonSource(String id) {
        super(id);
    }

    public GeoJsonSource(String id, String geoJson) {
        super(id);
        setGeoJson(geoJson);
    }

    /** A FeatureCollection, a Feature or "" (no features). */
    public void setGeoJson(String json) {
        if (json == null || json.trim().isEmpty()) {
            features = new ArrayList<>();
        } else if (json.contains("\"FeatureCollection\"")) {
            List<Feature> list = FeatureCollection.fromJson(json).features();
            features = list == null ? new ArrayList<Feature>() : new ArrayList<>(list);
        } else {
            features = new ArrayList<>();
            features.add(Feature.fromJson(json));
        }
    }

    /** The features that pass the filter; all of them for a null filter. */
    public List<Feature> querySourceFeatures(Expression filter) {
        List<Feature> result = new ArrayList<>();
        for (Feature feature : features) {
            // Each stored feature is tested whole. The SDK's query returns only features from
            // loaded tiles, which may be split or repeated across tiles.
            if (filter == null || Boolean.TRUE.equals(evaluate(filter.toArray(), feature))) {
                result.add(feature);
            }
        }
        return result;
    }

    private static Object evaluate(Object node, Feature feature) {
        if (!(node instanceof Object[])) {
            return node;
        }
        Object[] array = (Object[]) node;
        String op = String.valueOf(array[0]);
        switch (op) {
            case "all":
                for (int i = 1; i < array.length; i++) {
                    if (!Boolean.TRUE.equals(evaluate(array[i], feature))) {
                        return false;
                    }
                }
                return true;
            case "any":
                for (int i = 1; i < array.length; i++) {
                    if (Boolean.TRUE.equals(evaluate(array[i], feature))) {
                        return true;
                    }
                }
                return false;
            case "!":
                return !Boolean.TRUE.equals(evaluate(array[1], feature));
            case "literal":
                return array[1];
            case "get":
                return value(feature.getProperty(String.valueOf(evaluate(array[1], feature))));
            case "has":
                return feature.hasProperty(String.valueOf(evaluate(array[1], feature)));
            case "geometry-type":
                return feature.geometry() == null ? null : feature.geometry().type();
            case "==":
            case "!=":
            case "<":
            case "<=":
            case ">":
            case ">=":
                return compare(op, evaluate(array[1], feature), evaluate(array[2], feature));
            default:
                // Operators not handled here, such as in or match, give false instead of being
                // evaluated as the SDK would.
                return false;
        }
    }

    private static Object value(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            return element.getAsDouble();
        }
        if (element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        return element.getAsString();
    }

    private static boolean compare(String op, Object a, Object b) {
        int order;
        if (a instanceof Number && b instanceof Number) {
            order = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a != null && b != null && a.getClass() == b.getClass()) {
            order = String.valueOf(a).compareTo(String.valueOf(b));
        } else {
            return op.equals("!=");
        }
        switch (op) {
            case "==":
                return order == 0;
            case "!=":
                return order != 0;
            case "<":
                return order < 0;
            case "<=":
                return order <= 0;
            case ">":
                return order > 0;
            default:
                return order >= 0;
        }
    }
}
