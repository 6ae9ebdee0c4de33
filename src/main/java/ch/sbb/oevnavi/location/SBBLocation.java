/*
 * Holds one position fix: coordinates in degrees, floor level, accuracy, orientation and a
 * millisecond timestamp. Distances are found by projecting both points onto a flat plane around
 * this fix and taking the straight-line distance between them.
 */
package ch.sbb.oevnavi.location;

import android.content.Context;

import ch.sbb.oevnavi.data.AppLocation;

import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;

public class SBBLocation {
    public double latitude;
    public double longitude;
    public double accuracy;
    public double orientation;
    public int level;
    public long ts;

    /**
     * Returns false when no AppLocation exists. Otherwise the site position is read from its info,
     * which must be a GeoPosItem.
     */
    public boolean isOnSite(final Context context) {

        final AppLocation appLocation = AppLocation.getInstance(context);
        if (appLocation == null)
            return false;

        final GeoPosItem gpos = (GeoPosItem) appLocation.info;
        final double distanceInMeters = this.distanceTo(gpos.getPos().getLatitude(), gpos.getPos().getLongitude());
        // Only a distance strictly under 2000 m counts as on site, so exactly 2000 m does not.
        return (distanceInMeters < 2000);
    }

    public double distanceTo(final double lat, final double lon) {
        final GeoPoint point1 = new GeoPoint(this.latitude, this.longitude);
        final GeoPoint point2 = new GeoPoint(lat, lon);

        // This fix is its own reference, so pos1 is always (5000, 5000), and the offset cancels in
        // the difference.
        final SBBPos2D pos1 = SBBTileSytem.latLongToLocationPos(point1, point1);
        final SBBPos2D pos2 = SBBTileSytem.latLongToLocationPos(point1, point2);
        return this.distance(pos1, pos2);
    }

    private double distance(final SBBPos2D pos1, final SBBPos2D pos2) {
        final double difx = pos1.x - pos2.x;
        final double dify = pos1.y - pos2.y;
        return Math.sqrt((difx*difx) + (dify*dify));
    }
}
