/*
 * Gives the great-circle distance between two points whose latitudes and longitudes are in
 * degrees, using the haversine formula on a sphere of radius 6371, in kilometres per the radius
 * comment.
 */
package android.calterix.com.library.mapbox.routing_help;

public class Haversine {
    private static final int EARTH_RADIUS = 6371; // Approx Earth radius in KM

    public static double distance(double startLatitude, double startLongitude, double endLatitude, double
            endLongitude) {

        double dLatitude = Math.toRadians((endLatitude - startLatitude));
        double dLongitude = Math.toRadians((endLongitude - startLongitude));

        startLatitude = Math.toRadians(startLatitude);
        endLatitude = Math.toRadians(endLatitude);

        double a = haversin(dLatitude) + Math.cos(startLatitude) * Math.cos(endLatitude) * haversin(dLongitude);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return EARTH_RADIUS * c;
    }

    /**
     * haversin(x) = sin²(x/2); for example, haversin(π) = 1.
     */
    public static double haversin(double val) {
        return Math.pow(Math.sin(val / 2), 2);
    }
}
