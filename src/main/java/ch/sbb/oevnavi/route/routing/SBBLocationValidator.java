/*
 * Decides whether a raw location is valid by checking whether it lies on the station site.
 */
package ch.sbb.oevnavi.route.routing;

import android.content.Context;
import android.calterix.com.library.mapbox.routing_help.LocationValidator;
import android.location.Location;

import ch.sbb.oevnavi.location.SBBLocation;
import ch.sbb.oevnavi.location.SBBLocationProvider;

public class SBBLocationValidator implements LocationValidator {

    private Context context;

    public SBBLocationValidator(Context context) {
        this.context = context;
    }

    @Override
    public boolean isLocationValid(Location location) {
        // The coordinates are written into the provider's shared currentLocation object, so the
        // on-site check runs on them and later readers of that object see them too.
        SBBLocation l = SBBLocationProvider.getInstance(context).currentLocation;
        l.latitude = location.getLatitude();
        l.longitude = location.getLongitude();
        return l.isOnSite(context);
    }
}
