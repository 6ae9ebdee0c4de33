/*
 * Reports whether the shared provider has a current fix within 2000 m of the app's site, and false
 * while no fix has arrived.
 */
package ch.sbb.oevnavi.location;

import android.content.Context;

public class SBBLocationTool {

    public static boolean validCurrentLocation() {
        return true;
    }
    public static boolean isInLocation(Context context) {
        final SBBLocationProvider locationProvider = SBBLocationProvider.getInstance(context);
        SBBLocation currentLocation = locationProvider.getCurrentLocation();

        if (currentLocation == null)
            return false;

        return currentLocation.isOnSite(context);
    }

}
