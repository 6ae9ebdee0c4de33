/*
 * Parses a style JSON into plain Source and Layer lists that getLayer and getSource search in
 * order. Builder.build fetches the style over HTTP and blocks, where the SDK loads styles in its
 * native renderer. Only GeoJSON data, layer type, filter and layout visibility are read.
 */
package com.mapbox.mapboxsdk.maps;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.FillExtrusionLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Mapbox Maps SDK's map style (the SDK's renderer cannot run on a JVM): the
 * sources and layers of a style JSON (version 8) fetched from its URI. A GeoJSON source takes its
 * "data" inline or from the URL given there; a layer takes its type, source, filter and layout
 * visibility.
 */
public class Style {
    private final String uri;
    private final List<Source> sources = new ArrayList<>();
    private final List<Layer> layers = new ArrayList<>();

    private Style(String uri, String json) throws IOException {
        this.uri = uri;
        JsonObject style = JsonParser.parseString(json).getAsJsonObject();
        if (style.has("sources")) {
            for (Map.Entry<String, JsonElement> entry : style.getAsJsonObject("sources").entrySet()) {
                JsonObject source = entry.getValue().getAsJsonObject();
                if ("geojson".equals(string(source, "type"))) {
                    JsonElement data = source.get("data");
                    // A string "data" is resolved against the style URI and fetched while the
                    // style is parsed. A source without "data" gets no features.
                    String geoJson = data == null ? "" : data.isJsonPrimitive()
                            ? fetch(new URL(new URL(uri), data.getAsString()).toString()) : data.toString();
                    sources.add(new GeoJsonSource(entry.getKey(), geoJson));
                } else {
                    sources.add(new Source(entry.getKey()));
                }
            }
        }
        if (style.has("layers")) {
            for (JsonElement element : style.getAsJsonArray("layers")) {
                layers.add(layer(element.getAsJsonObject()));
            }
        }
    }

    private static Layer layer(JsonObject json) {
        String id = string(json, "id");
        String source = string(json, "source");
        Layer layer;
        switch (String.valueOf(string(json, "type"))) {
            case "symbol":
                layer = new SymbolLayer(id, source);
                break;
            case "fill":
                layer = new FillLayer(id, source);
                break;
            case "fill-extrusion":
                layer = new FillExtrusionLayer(id, source);
                break;
            case "line":
                layer = new LineLayer(id, source);
                break;
            default:
                // Layer types with no class here, such as raster or circle, become a plain Layer,
                // where the SDK has a subclass for each.
                layer = new Layer(id, source);
        }
        if (json.has("filter")) {
            layer.setFilter(Expression.Converter.convert(json.getAsJsonArray("filter")));
        }
        if (json.has("layout") && json.getAsJsonObject("layout").has("visibility")) {
            layer.setProperties(PropertyFactory.visibility(string(json.getAsJsonObject("layout"), "visibility")));
        }
        return layer;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : null;
    }

    static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    public String getUri() {
        return uri;
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public List<Source> getSources() {
        return new ArrayList<>(sources);
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    public Source getSource(String id) {
        for (Source source : sources) {
            if (source.getId().equals(id)) {
                return source;
            }
        }
        return null;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static class Builder {
        private String uri;

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        public String getUri() {
            return uri;
        }

        /** Fetches and reads the style; blocking. */
        Style build() throws IOException {
            return new Style(uri, fetch(uri));
        }
    }
}
