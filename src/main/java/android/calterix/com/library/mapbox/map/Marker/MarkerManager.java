/*
 * Shows a selection marker on a Mapbox map for clicked points of interest and keeps it across
 * level changes. addClickListener wires map clicks: a click that hits a rendered feature in the
 * POI layer clears all markers and, if the listener accepts the feature, places a marker at its
 * point; a click elsewhere removes the drawn markers and reports deselection. The marker field
 * holds the last placed marker's position, level and uid, and onLevelSet uses it to redraw or hide
 * markers when the shown level changes. putMarker places a marker directly from coordinates.
 */
package android.calterix.com.library.mapbox.map.Marker;

import android.graphics.PointF;
import android.calterix.com.library.LocMap;
import android.calterix.com.library.LocMapViewListener;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.io.IOException;
import java.util.List;

public class MarkerManager {

    /**
     * Only features rendered in the style layer with this id count as POI hits in onMapClick.
     */
    private final String POI_LAYER_ID = "locls-pois";

    private LocMarker marker;
    private LocMap locMap;
    private LocMapViewListener listener;

    public MarkerManager(LocMap locMap, LocMapViewListener listener) {
        this.locMap = locMap;
        this.listener = listener;
    }

    private void setUserPositionForDebugPurposes(MapboxMap mapboxMap, LatLng latLng) {

        int level = locMap.getLevelButtons().getDisplayedLevel();

        locMap.updateUserPositionDebug(latLng.getLatitude(), latLng.getLongitude(), level);
        locMap.debugStopListeningToLocationUpdates();
    }

    public void addClickListener(final MapboxMap innerMapBox) {

        //Klick auf Marker
        innerMapBox.setOnMarkerClickListener(new MapboxMap.OnMarkerClickListener() {
            // Returning true marks the marker click as handled, so the map's default marker click
            // handling does not run.
            @Override
            public boolean onMarkerClick(@NonNull Marker marker) {
                return true;
            }
        });


        //Klick auf Karte
        innerMapBox.addOnMapClickListener(new MapboxMap.OnMapClickListener() {

            //Klick
            @Override
            public boolean onMapClick(@NonNull LatLng point) {

                // Rendered features are queried at the screen pixel of the clicked coordinate, so
                // only features drawn at that spot are hit.
                PointF pixel = innerMapBox.getProjection().toScreenLocation(point);

                List<Feature> featureList = innerMapBox.queryRenderedFeatures(pixel, POI_LAYER_ID);

                if (!featureList.isEmpty()) {

                    if (listener != null) {
                        // When several POIs overlap at the pixel, only the first returned feature
                        // is used; the stored marker is cleared before poiClicked, so a rejected
                        // feature leaves no marker at all.
                        Feature feature = featureList.get(0);

                        //alles weg
                        deleteMarkers(innerMapBox);

                        //Marker zeichnen
                        if (listener.poiClicked(feature))
                            addMarker(feature, innerMapBox);
                    }
                    // The click counts as handled whenever a POI was hit, even with no listener
                    // set.
                    return true;
                }
                //Delete old markers
                removeMarkers(innerMapBox);


                // Missing a POI removes the drawn markers but keeps the marker field, so getMarker
                // and onLevelSet still see the last selection.
                if (listener != null)
                    listener.poisDeselected();

                return false;
            }
        });

    }

    /**
     * Forgets the stored marker and removes every map marker; hideMarker only removes them from
     * the map, so onLevelSet can bring the marker back.
     */
    private void deleteMarkers(MapboxMap innerMapBox) {
        marker = null;
        removeMarkers(innerMapBox);
    }

    private void hideMarker(MapboxMap innerMapBox) {
        removeMarkers(innerMapBox);
    }

    /**
     * Removes every marker the map holds, not only the ones this class placed.
     */
    private void removeMarkers(MapboxMap innerMapBox) {
        List<Marker> all = innerMapBox.getMarkers();
        for (Marker m : all)
            innerMapBox.removeMarker(m);
    }

    /**
     * Replaces any previous marker; createMarker takes longitude before latitude, hence the
     * swapped argument order.
     */
    public void putMarker(MapboxMap mapboxMap, double latitude, double longitude, int level, String uid) {
        deleteMarkers(mapboxMap);
        createMarker(mapboxMap, uid, longitude, latitude, level);
    }

    private void addMarker(Feature feature, MapboxMap innerMapBox) {

        Geometry g = feature.geometry();

        ObjectMapper oMapper = new ObjectMapper();
        oMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

        AnnotationPoint point = null;

        try {
            // The geometry is turned into GeoJSON text and read back to get its raw coordinates;
            // on a parse failure the stack trace is printed and no marker is added.
            point = oMapper.readValue(g.toJson(), AnnotationPoint.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // A feature without a string uid property gets no marker, since createMarker skips a null
        // uid.
        String uid = feature.getStringProperty("uid");


        // The marker takes the level shown on the level buttons at click time, not a level read
        // from the feature.
        int level = locMap.getLevelButtons().getDisplayedLevel();

        // GeoJSON positions list longitude first, so coordinates [lng, lat] map straight onto
        // createMarker's (longitude, latitude) order.
        createMarker(innerMapBox, uid, point.coordinates[0], point.coordinates[1], level);
    }

    /**
     * Does nothing when uid is null; otherwise records the marker state and adds a map marker
     * titled with the uid at latitude, longitude.
     */
    private void createMarker(MapboxMap innerMapBox, String uid, double longitude, double latitude, int level) {

        if (uid != null) {
            marker = new LocMarker(longitude, latitude, level, uid);

            innerMapBox.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .title(uid)
            );

            List<Marker> all = innerMapBox.getMarkers();

        }
    }

    /**
     * Needs a stored marker, which is drawn again at its saved position with the level currently
     * shown.
     */
    private void redrawMarker(MapboxMap innerMapBox) {
        int level = locMap.getLevelButtons().getDisplayedLevel();
        createMarker(innerMapBox, marker.getUid(), marker.getLongitude(), marker.getLatitude(), level);
    }

    /**
     * Acts only when a marker is stored: a matching level redraws it, and any other level removes
     * the map markers while keeping the stored marker for later.
     */
    public void onLevelSet(MapboxMap mapboxMap, int levelSet) {

        if (this.marker != null) {
            if (levelSet == this.marker.getMarkerLevel()) {
                redrawMarker(mapboxMap);
            } else {
                hideMarker(mapboxMap);
            }
        }
    }

    public LocMarker getMarker() {
        return marker;
    }
}
