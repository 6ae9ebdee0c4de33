package com.mapbox.mapboxsdk.maps;

/**
 * Stand-in for the Mapbox Maps SDK's map-ready callback (the SDK's renderer cannot run on a JVM).
 */
public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
