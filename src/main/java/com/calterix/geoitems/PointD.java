package com.calterix.geoitems;

/**
 * A point with double coordinates.
 */
public class PointD {
    public double x;
    public double y;
}
