/*
 * Nothing is rendered, so every camera change jumps at once, unlike the SDK, which animates eased
 * and animated moves. Feature queries are answered from GeoJSON source data by this class's own
 * hit test, not from drawn tiles.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox Maps SDK's map (the SDK's renderer cannot run on a JVM; nothing is
 * drawn). It keeps the camera (zoom held within the zoom preferences), the UI settings, the markers,
 * the location component and the style, which setStyle fetches on a background thread before it
 * calls back on the main thread. A tap on the map view goes to the marker click listener for a
 * marker within reach, then to the map click listeners; a drag moves the camera.
 * queryRenderedFeatures answers with the features of the layers' GeoJSON sources that pass the
 * layers' filters, are visible and lie under the point.
 */
public final class MapboxMap {
    /** How near a tap must be to a point feature or marker, in pixels. */
    private static final float TOUCH_RADIUS = 24;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new ArrayList<>();
    private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
    private final List<OnCameraMoveStartedListener> cameraMoveStartedListeners = new ArrayList<>();
    private final LocationComponent locationComponent;
    private OnMarkerClickListener markerClickListener;
    private CameraPosition camera = new CameraPosition.Builder()
            .target(new LatLng(0, 0)).zoom(0).tilt(0).bearing(0).build();
    private double minZoom = 0;
    private double maxZoom = 25.5;
    private Style style;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        locationComponent = new LocationComponent(this);
    }

    public void setStyle(final Style.Builder builder, final Style.OnStyleLoaded callback) {
        style = null;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Style loaded = builder.build();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            style = loaded;
                            if (callback != null) {
                                callback.onStyleLoaded(loaded);
                            }
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    Log.e("MapboxMap", "style " + builder.getUri() + " failed to load", e);
                }
            }
        }, "style-loader").start();
    }

    /** The loaded style, or null while none is loaded. */
    public Style getStyle() {
        return style;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public int getWidth() {
        return mapView.getWidth();
    }

    public int getHeight() {
        return mapView.getHeight();
    }

    /* Camera */

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.getCameraPosition(this), OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    /** Moves at once: nothing is drawn, so there is nothing to animate. */
    public void easeCamera(CameraUpdate update, int durationMs) {
        moveTo(update.getCameraPosition(this), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * durationMs is ignored and the camera jumps to the target, unlike the SDK, which animates
     * over that duration; move-started listeners still hear REASON_DEVELOPER_ANIMATION.
     */
    public void animateCamera(CameraUpdate update, int durationMs) {
        moveTo(update.getCameraPosition(this), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
        moveTo(camera, OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    public double getMaxZoomLevel() {
        return maxZoom;
    }

    public void setMinZoomPreference(double minZoom) {
        this.minZoom = minZoom;
        moveTo(camera, OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    public double getMinZoomLevel() {
        return minZoom;
    }

    /** A gesture: moves the camera target by the given pixels. */
    void panBy(float dx, float dy) {
        PointF centre = new PointF(getWidth() / 2f + dx, getHeight() / 2f + dy);
        moveTo(new CameraPosition.Builder().target(projection.fromScreenLocation(centre)).build(),
                OnCameraMoveStartedListener.REASON_API_GESTURE);
    }

    private void moveTo(CameraPosition position, int reason) {
        for (OnCameraMoveStartedListener listener : new ArrayList<>(cameraMoveStartedListeners)) {
            listener.onCameraMoveStarted(reason);
        }
        double zoom = Double.isNaN(position.zoom) ? camera.zoom : position.zoom;
        camera = new CameraPosition.Builder()
                .target(position.target != null ? position.target : camera.target)
                .zoom(Math.max(minZoom, Math.min(maxZoom, zoom)))
                .tilt(Double.isNaN(position.tilt) ? camera.tilt : position.tilt)
                .bearing(Double.isNaN(position.bearing) ? camera.bearing : position.bearing)
                .build();
    }

    public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListeners.add(listener);
    }

    /* Markers */

    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /* Taps */

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    /** A tap at a pixel of the map view. */
    void onTap(PointF pixel) {
        for (Marker marker : getMarkers()) {
            if (markerClickListener != null && near(projection.toScreenLocation(marker.getPosition()), pixel)
                    && markerClickListener.onMarkerClick(marker)) {
                return;
            }
        }
        LatLng point = projection.fromScreenLocation(pixel);
        for (OnMapClickListener listener : new ArrayList<>(mapClickListeners)) {
            if (listener.onMapClick(point)) {
                return;
            }
        }
    }

    /**
     * Unlike the SDK, which queries what its renderer drew for any source type, only layers backed
     * by a GeoJsonSource count here. Of their features, only points within TOUCH_RADIUS pixels and
     * polygons by their outer ring can match, and line features never match.
     */
    public List<Feature> queryRenderedFeatures(PointF pixel, String... layerIds) {
        List<Feature> found = new ArrayList<>();
        if (style == null) {
            return found;
        }
        for (String layerId : layerIds) {
            Layer layer = style.getLayer(layerId);
            if (layer == null || Property.NONE.equals(layer.getVisibility().getValue())) {
                continue;
            }
            Source source = style.getSource(layer.getSourceId());
            if (!(source instanceof GeoJsonSource)) {
                continue;
            }
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(layer.getFilter())) {
                if (covers(feature, pixel)) {
                    found.add(feature);
                }
            }
        }
        return found;
    }

    private boolean covers(Feature feature, PointF pixel) {
        if (feature.geometry() instanceof Point) {
            Point point = (Point) feature.geometry();
            return near(projection.toScreenLocation(new LatLng(point.latitude(), point.longitude())), pixel);
        }
        if (feature.geometry() instanceof Polygon) {
            List<Point> ring = ((Polygon) feature.geometry()).outer().coordinates();
            boolean inside = false;
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                PointF a = projection.toScreenLocation(new LatLng(ring.get(i).latitude(), ring.get(i).longitude()));
                PointF b = projection.toScreenLocation(new LatLng(ring.get(j).latitude(), ring.get(j).longitude()));
                if ((a.y > pixel.y) != (b.y > pixel.y) && pixel.x < (b.x - a.x) * (pixel.y - a.y) / (b.y - a.y) + a.x) {
                    inside = !inside;
                }
            }
            return inside;
        }
        return false;
    }

    private static boolean near(PointF a, PointF b) {
        return Math.hypot(a.x - b.x, a.y - b.y) <= TOUCH_RADIUS;
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_API_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 2;
        int REASON_API_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }
}
