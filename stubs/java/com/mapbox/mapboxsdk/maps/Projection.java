package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Stand-in for the Mapbox Maps SDK's projection (the SDK's renderer cannot run on a JVM): Web
 * Mercator with 512-pixel tiles, the camera target at the centre of the map view, north up (bearing
 * and tilt are not drawn, so they are not projected).
 */
public class Projection {
    private final MapboxMap mapboxMap;

    Projection(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double scale = 512 * Math.pow(2, camera.zoom);
        double x = (x(latLng.getLongitude()) - x(camera.target.getLongitude())) * scale + mapboxMap.getWidth() / 2.0;
        double y = (y(latLng.getLatitude()) - y(camera.target.getLatitude())) * scale + mapboxMap.getHeight() / 2.0;
        return new PointF((float) x, (float) y);
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double scale = 512 * Math.pow(2, camera.zoom);
        double x = x(camera.target.getLongitude()) + (point.x - mapboxMap.getWidth() / 2.0) / scale;
        double y = y(camera.target.getLatitude()) + (point.y - mapboxMap.getHeight() / 2.0) / scale;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
