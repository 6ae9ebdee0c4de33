/*
 * Converts between geographic coordinates and screen pixels, and scales meter distances to pixels
 * at the equator.
 */
package com.calterix.map.map;

import android.graphics.Point;

import com.calterix.geoitems.GeoPoint;

public interface Projection {

    Point toPixels(GeoPoint in, Point out);

    Point toPixels(GeoPoint in);

    Point toPixels(double latitude, double longitude);

    GeoPoint fromPixels(int x, int y);

    float metersToEquatorPixels(float meters);
    
}
