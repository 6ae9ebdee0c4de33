package com.calterix.geoitems;

public class MapTileSystem {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final double MinLatitude = -85.05112878;
    private static final double MaxLatitude = 85.05112878;
    private static final double MinLongitude = -180;
    private static final double MaxLongitude = 180;

    /**
     * The equatorial radius scales east-west distances and the polar radius scales north-south
     * ones.
     */
    private static final double radiusEquator = 6378137; // meters;
    private static final double radiusPol = 6356752.314; // meters;

    // ===========================================================
    // Methods
    // ===========================================================

    private static double clip(final double n, final double minValue,
                               final double maxValue) {
        return Math.min(Math.max(n, minValue), maxValue);
    }


    // Converts WGS84 latitude, longitude to 0-1 range relative point
    public static RelPoint latLongToRelPoint(double latitude, double longitude) {
        latitude = clip(latitude, MinLatitude, MaxLatitude);
        longitude = clip(longitude, MinLongitude, MaxLongitude);

        final double x = (longitude + 180) / 360;
        final double sinLatitude = Math.sin(latitude * Math.PI / 180);
        // y is 0 at the northern limit and 1 at the southern, so (0,0) maps to (0.5,0.5).
        final double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);

        return new RelPoint(x, y);
    }

    public static GeoPoint relPointToLatLong(RelPoint a) {
        return relPointToLatLong(a.x, a.y);
    }

    /**
     * Converts a relative point on the map to a geo point, the coordinate system used is WGS84.
     */
    public static GeoPoint relPointToLatLong(double x, double y) {
        // Inverse of latLongToRelPoint. x is not clipped, so values outside 0..1 give longitudes
        // beyond ±180.
        y = (0.5 - y) * 2 * Math.PI;
        final double lat1 = Math.atan(Math.exp(-y));
        y = (lat1 * 360) / Math.PI;
        y = 90 - y;
        x = (x - 0.5) * 360;
        return new GeoPoint(y, x);
    }


    public static GeoPoint pixelPosToLatLong(final double refLat, final double pixelPosX, final double refLatProjX, final double refLatProjY) {
        // Convert back to meters
        final double circum = 2 * Math.PI * Math.cos(refLat * Math.PI / 180) * radiusEquator;
        final double projX = (pixelPosX * circum / 360) + refLatProjX;
        final double projHeight = (2 * Math.PI * radiusPol);
        final double projY = (refLat * projHeight) / 360;
        // Latitude depends only on refLat and refLatProjY. Longitude works out to pixelPosX +
        // refLatProjX * 360 / circum.
        final double lat = ((projY - refLatProjY) * 360) / projHeight;
        final double lon = (projX * 360) / circum;
        return new GeoPoint(lat, lon);
    }

    /**
     * Converts geo point in WGS84 to a coordinate in meters relative to the reference point (x to east, y to south).
     * The reference point is placed at 5000,5000.
     */
    public static Pos2D latLongToLocationPos(GeoPoint gp, GeoPoint refGeoPoint) {
        // Compute the circumference in meters at the given latitude
        final double circum = 2 * Math.PI * Math.cos(refGeoPoint.getLatitude() * Math.PI / 180) * radiusEquator;
        // One degree of longitude spans circum/360 metres at the reference latitude, and one
        // degree of latitude about 110946 m.
        final double refLatProjX = (refGeoPoint.getLongitude() * circum) / 360;
        final double projHeight = (2 * Math.PI * radiusPol);
        final double refLatProjY = (refGeoPoint.getLatitude() * projHeight) / 360;

        final double projX = (((gp.getLongitude() * circum) / 360) + (float) 5000 - refLatProjX);
        // y is negated so it grows southward. A point 0.001 degrees north of the reference gives y
        // ≈ 5000 - 110.95 = 4889.05.
        final double projY = -(((gp.getLatitude() / 360) * projHeight) - (float) 5000 - refLatProjY);
        // Stored as float, so each coordinate keeps only about seven significant digits.
        return new Pos2D((float) projX, (float) projY);
    }


    /**
     * Convert position relative to refGeoPoint back to geo point, approximation
     * should be okay but changes slightly, use small distances between these points
     */
    public static GeoPoint locationPosToLatLong(final double refPosX, final double refPosY, final GeoPoint refGeoPoint) {
        // Compute the circumference in meters at the given latitude
        final double circum = 2 * Math.PI * Math.cos(refGeoPoint.getLatitude() * Math.PI / 180) * radiusEquator;
        final double refLatProjX = (refGeoPoint.getLongitude() * circum) / 360;
        final double projHeight = (2 * Math.PI * radiusPol);
        final double refLatProjY = (refGeoPoint.getLatitude() * projHeight) / 360;

        // Algebraic inverse of latLongToLocationPos for the same reference. Near ±90 reference
        // latitude, circum approaches 0 and the longitude blows up.
        final double lat = ((5000 - refPosY + refLatProjY) * 360) / projHeight;
        final double lon = ((refPosX - 5000 + refLatProjX) * 360) / circum;

        return new GeoPoint(lat, lon);
    }


    /**
     * Same projection as the GeoPoint overload, taking plain degrees.
     */
    public static Pos2D latLongToLocationPos(final double latitude, final double longitude,
                                             final double refLatitude, final double refLongitude) {
        // Compute the projection width in meters at the given latitude
        final double circum = 2 * Math.PI * Math.cos(refLatitude * Math.PI / 180) * radiusEquator;

        final double refLatProjX = (refLongitude * circum) / 360;
        final double projHeight = (2 * Math.PI * radiusPol);
        final double refLatProjY = (refLatitude * projHeight) / 360;

        final double projX = (((longitude * circum) / 360) + (float) 5000 - refLatProjX);
        final double projY = -(((latitude / 360) * projHeight) - (float) 5000 - refLatProjY);
        return new Pos2D((float) projX, (float) projY);
    }
}
