/*
 * Immutable latitude and longitude in degrees plus an integer level, which the two-argument
 * constructor sets to 0. toString writes the form GeoPoint{[lat|lon|level]}, and the String
 * constructor parses that same form back.
 */
package com.calterix.geoitems;

import java.io.Serializable;

public class GeoPoint implements Serializable {

    private final double latitude;
    private final double longitude;
    private final int level;

    public GeoPoint(double latitude, double longitude) {

        this.latitude = latitude;
        this.longitude = longitude;
        this.level = 0;
    }

    public GeoPoint(GeoPoint org, int flevel) {
        latitude = org.getLatitude();
        longitude = org.getLongitude();
        level = flevel;
    }

    public GeoPoint(double latitude, double longitude, int level) {

        this.latitude = latitude;
        this.longitude = longitude;
        this.level = level;
    }

    /**
     * Strips the wrapper and splits on the separator; input without three numeric parts throws
     * NumberFormatException or ArrayIndexOutOfBoundsException.
     */
    public GeoPoint(String serialized) {

        String rep = serialized.replace("GeoPoint{[", "");
        rep = rep.replace("]}", "");
        rep = rep.replace("|", "#");

        String[] reps = rep.split("#");
        latitude = Double.parseDouble(reps[0]);
        longitude = Double.parseDouble(reps[1]);
        level = Integer.parseInt(reps[2]);
    }

    public double getLatitude() {

        return latitude;
    }

    public double getLongitude() {

        return longitude;
    }

    public int getLevel() {

        return level;
    }

    /**
     * Projects both points into a flat metre grid centred on this point, which lands at (5000,
     * 5000), and takes the grid distance; the longitude scale uses this point's latitude, so it
     * suits short distances. Level is ignored.
     */
    public double getDistanceInMeters(GeoPoint b) {
        Pos2D posB = MapTileSystem.latLongToLocationPos(b, this);
        Pos2D posA = MapTileSystem.latLongToLocationPos(this, this);
        double meters = posB.distance(posA);
        return meters;
    }

    @Override
    public String toString() {

        final StringBuilder out = new StringBuilder();
        out.append("GeoPoint{");
        out.append("[").append(latitude).append("|").append(longitude).append("|").append(level).append("]");
        out.append("}");
        return out.toString();
    }
}
