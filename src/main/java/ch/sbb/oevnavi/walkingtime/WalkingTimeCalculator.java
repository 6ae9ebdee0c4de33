package ch.sbb.oevnavi.walkingtime;

import android.content.Context;

import ch.sbb.oevnavi.location.SBBLocation;
import ch.sbb.oevnavi.location.SBBLocationProvider;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;

import java.util.ArrayList;

/**
 * Walking Time calculator class
 */
public class WalkingTimeCalculator {

    // walking speed in m/s (about 4 km/h)
    private static double WALKING_SPEED = 1.2d;
    /**
     * Sentinel returned when no walking time can be computed. It is above the 100-minute display
     * limit, so it always shows as "...". A real time of 10000 s or more also counts as not valid.
     */
    private static int UndefWalkingTime = 10000; // in sec

    /**
     * Get Walking Time value (in Sec.) between place and loc
     *
     * @param pos : place (POI)
     * @param loc : location, where User is
     * @return walking time in sec.
     */
    private static float getSeconds(Context context, GeoPosItem pos, SBBLocation loc) {

        // No current location, or a location not on site, gives the sentinel.
        if (loc == null) {
            return UndefWalkingTime;
        }
        if (!loc.isOnSite(context)) {
            return UndefWalkingTime;
        }

        GeoPoint loc_pos = pos.getPos();
        if (loc_pos == null) {
            return UndefWalkingTime;
        }
        // distance in meters, rounded up
        int dist_m = (int) Math.ceil(loc.distanceTo(loc_pos.getLatitude(), loc_pos.getLongitude()));
        // Example: 50 m away and two levels apart gives 50 + 2 * 210 = 470 m, and 470 / 1.2 ≈
        // 391.7 s.
        double filtered_dist = dist_m;

        // each level difference adds 210 m of walking distance
        if (loc_pos.getLevel() != loc.level) {
            filtered_dist += Math.abs(loc_pos.getLevel() - loc.level) * 210;
        }

        // Callers cast this to int, which drops the fraction (391.7 becomes 391).
        return (float) (filtered_dist / WALKING_SPEED);
    }

    /**
     * Format Walking Time string
     * (i.e.: < 1 min	 for t < 60sec)
     *
     * @param walkingTimeS : walking time in sec
     * @return formated walking time string
     */
    public static String formatWalkingTimeFromSec(int walkingTimeS) {
        String walkingTimeString = "...";
        int minutes = 0;
        // Exactly 6000 s still shows "100 mins"; only longer times show "...".
        if (walkingTimeS > 100 * 60) { // greater 100 min
            walkingTimeString = "...";
        } else if (walkingTimeS >= 2 * 60) {
            // Integer division rounds down, e.g. 179 s shows "2 mins".
            minutes = walkingTimeS / 60;
            walkingTimeString = "" + minutes + " mins";
        } else if (walkingTimeS >= 60) {
            minutes = walkingTimeS / 60;
            walkingTimeString = "" + minutes + " min";
        } else {
            walkingTimeString = "< 1 min";
        }
        return walkingTimeString;
    }

    /**
     * Whole minutes, rounded down, e.g. 119 s gives 1.
     */
    public static int formatWalkingTimeFromSecWithoutMin(int walkingTimeS) {
        return walkingTimeS / 60;
    }

    /**
     * Calculates walking time for places, set WALKING_TIME_VALID, WALKING_TIME and WALKING_TIME_DISPLAY
     * properties to GeoItems
     *
     * @param context
     * @param pos_list : places (i.e. POIs)
     */
    public static void calculateWalkingTimesFor(Context context, ArrayList<GeoItem> pos_list) {

        SBBLocationProvider lp = SBBLocationProvider.getInstance(context);
        SBBLocation loc = lp.getCurrentLocation(); // get current Location (or null)
        // calculate walking time and store time values and formatted
        // strings as item properties
        int walkingTimeS = 0;
        for (GeoItem poi : pos_list) {
            // The location is read once for the whole list. Each item must be a GeoPosItem or the
            // cast throws.
            walkingTimeS = (int) WalkingTimeCalculator.getSeconds(context, (GeoPosItem) poi, loc);
            // Stored as "TRUE" or "FALSE"; WalkingTimeHelper compares against "TRUE".
            poi.addProperty("WALKING_TIME_VALID", ("" + (walkingTimeS < WalkingTimeCalculator.UndefWalkingTime)).toUpperCase());
            // Zero-padded to 8 digits so string order matches numeric order, e.g. 391 becomes
            // "00000391".
            poi.addProperty("WALKING_TIME", String.format("%08d", walkingTimeS));
            String displayedWalkingTime = WalkingTimeCalculator.formatWalkingTimeFromSec(walkingTimeS);
            poi.addProperty("WALKING_TIME_DISPLAY", displayedWalkingTime);
        } // for
    }

    /**
     * Single-item variant; writes the same three properties as the list version.
     */
    public static void calculateWalkingTimesFor(Context context, GeoItem poi) {

        SBBLocationProvider lps = SBBLocationProvider.getInstance(context);
        SBBLocation loc = lps.getCurrentLocation(); // get current Location (or null)
        // calculate walking time and store time values and formatted
        // strings as item properties
        int walkingTimeS = 0;

        walkingTimeS = (int) WalkingTimeCalculator.getSeconds(context, (GeoPosItem) poi, loc);
        poi.addProperty("WALKING_TIME_VALID", ("" + (walkingTimeS < WalkingTimeCalculator.UndefWalkingTime)).toUpperCase());
        poi.addProperty("WALKING_TIME", String.format("%08d", walkingTimeS));
        String displayedWalkingTime = WalkingTimeCalculator.formatWalkingTimeFromSec(walkingTimeS);
        poi.addProperty("WALKING_TIME_DISPLAY", displayedWalkingTime);

    }

    /**
     * Straight distance only: no rounding and no level penalty, unlike getSeconds.
     */
    public static double getWalkingTimeInSecsForDistanceInMeters(double distanceInMeters) {
        return distanceInMeters / WALKING_SPEED;
    }

}
