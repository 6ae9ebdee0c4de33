package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Stand-in for the Mapbox Maps SDK's camera update factory (the SDK's renderer cannot run on a
 * JVM). A bounds update asks the map for its size and gives the centre of the bounds with the
 * largest zoom at which the bounds, plus padding, fit into the map (Web Mercator, 512-pixel tiles).
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                return cameraPosition;
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final double bearing, final double tilt,
                                               final int padding) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                double width = Math.max(1, mapboxMap.getWidth() - 2 * padding);
                double height = Math.max(1, mapboxMap.getHeight() - 2 * padding);
                double dx = (bounds.getLonEast() - bounds.getLonWest()) / 360;
                double dy = Math.abs(mercatorY(bounds.getLatNorth()) - mercatorY(bounds.getLatSouth()));
                double zoom = Math.log(Math.min(width / Math.max(dx, 1e-12), height / Math.max(dy, 1e-12)) / 512)
                        / Math.log(2);
                LatLng centre = bounds.getCenter();
                return new CameraPosition.Builder().target(centre).zoom(zoom).bearing(bearing).tilt(tilt).build();
            }
        };
    }

    /** The Web Mercator y (0 at the top, 1 at the bottom of the world) of a latitude. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
