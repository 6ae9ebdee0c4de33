package com.calterix.geoitems;

/**
 * A point on the whole Web-Mercator map in relative coordinates: x and y run from 0 to 1.
 */
public class RelPoint {
    public double x;
    public double y;

    public RelPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
