package android.calterix.com.library.mapbox.routing_help;

import android.location.Location;

/**
 * Implement this to your client and give it to the SDK to decide if a location is usable or not.
 *
 */
public interface LocationValidator {
    /**
     * Returning false makes RouteSyncThread skip this location for the current two-second cycle.
     */
    public boolean isLocationValid(Location loc);
}
