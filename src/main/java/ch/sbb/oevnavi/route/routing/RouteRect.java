/*
 * Latitude/longitude bounds on one level, giving their midpoint and a map zoom level that fits
 * their larger span.
 */
package ch.sbb.oevnavi.route.routing;

import android.content.Context;

import com.calterix.geoitems.GeoPoint;

public class RouteRect {
    public double minLatitude;
    public double maxLatitude;
    public double minLongitude;
    public double maxLongitude;
    public int level;

    public GeoPoint getCentre() {
        double lat = minLatitude + (maxLatitude - minLatitude) / 2;
        double lon = minLongitude + (maxLongitude - minLongitude) / 2;
        return (new GeoPoint(lat, lon, level));
    }

    public int getZoomLevel(Context context) {
        int ret;
        float density = context.getResources().getDisplayMetrics().density;
        // The larger span is scaled by 130000 and divided by screen density. Each doubling of the
        // result lowers the zoom by one, between 21 and 15. Example: a span of 0.001 at density 2
        // gives 65, so zoom 19.
        double dist = 130000D * Math.max(Math.abs(minLatitude - maxLatitude), Math.abs(minLongitude - maxLongitude)) / density;
        int itemDist = (int) dist;
        if (itemDist < 20) ret = 21;
        else if (itemDist < 40) ret = 20;
        else if (itemDist < 80) ret = 19;
        else if (itemDist < 160) ret = 18;
        else if (itemDist < 320) ret = 17;
        else if (itemDist < 640) ret = 16;
        else ret = 15;
        return ret;
    }
}
