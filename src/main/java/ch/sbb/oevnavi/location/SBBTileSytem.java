/*
 * Projects a latitude and longitude onto a flat metre plane near a reference point. It uses an
 * equirectangular approximation based on the circle of latitude of the projected point.
 */
package ch.sbb.oevnavi.location;

import com.calterix.geoitems.GeoPoint;

public class SBBTileSytem {
    public static SBBPos2D latLongToLocationPos(final GeoPoint pos0, final GeoPoint pos1) {
        final double refx = pos0.getLongitude();
        final double refy = pos0.getLatitude();
        final double x = pos1.getLongitude();
        final double y = pos1.getLatitude();

        // length of the circle of latitude of pos1 in meters
        final double scale = Math.cos(y * Math.PI / 180.0) * (2 * Math.PI) * 6378137.0;
        // length of a meridian circle in meters
        final double meridian = 3.994065274070464E07;
        final double offset = 5000.0;

        final double dx = x * scale / 360.0;
        final double dy = y * meridian / 360.0;

        // Example at latitude 47: 0.001° east of the reference is about 75.9 m, giving x ≈ 5075.9,
        // and 0.001° north is about 110.9 m, giving y ≈ 5110.9. Both north and east increase the
        // coordinates.
        final float difx = (float) (dx - refx * scale / 360.0 + offset);
        final float dify = (float) -(refy / 360.0 * meridian - offset - dy);
        return new SBBPos2D(difx, dify);
    }
}
