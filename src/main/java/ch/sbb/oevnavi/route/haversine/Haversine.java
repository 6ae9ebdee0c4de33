/*
 * Computes the great-circle distance in kilometres between two latitude/longitude points given in
 * degrees, using the haversine formula. The helper haversin supplies the sin² of a half angle.
 */
package ch.sbb.oevnavi.route.haversine;

public class Haversine {
    
    /**
     * Radius in kilometres, so distance() also returns kilometres.
     */
    private final static int EARTH_RADIUS = 6371; // Approx Earth radius in KM
    
    public static double distance(double startLat, double startLong,
                                   double endLat, double endLong) {
                                    
        double dLat  = Math.toRadians((endLat - startLat));
        double dLong = Math.toRadians((endLong - startLong));
                                    
        startLat = Math.toRadians(startLat);
        endLat   = Math.toRadians(endLat);
                                    
        // Worked example: one degree of latitude apart on the same meridian gives dLat ≈ 0.01745
        // rad, a ≈ 7.6e-5 and c ≈ 0.01745, so the result is about 111.2 km.
        double a = haversin(dLat) + Math.cos(startLat) * Math.cos(endLat) * haversin(dLong);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
                                    
        return EARTH_RADIUS * c;
    }
    
    /**
     * Returns sin²(val/2) for an angle in radians.
     */
    public static double haversin(double val) {
        return Math.pow(Math.sin(val / 2), 2);
    }

}
