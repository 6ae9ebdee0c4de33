/*
 * Builds a padded bounding box around a list of step positions. The constructor finds the extreme
 * latitudes and longitudes, stores them as a low corner and a high corner, then enlarges the box
 * about its centre through scale. A box whose corner distance is under 20 is enlarged by at least
 * that ratio so that tiny routes still get usable room; any other box has its width and height
 * tripled.
 */
package android.calterix.com.library.mapbox.map.routeManager;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public class ZoomRect {
    private LatLng first;
    private LatLng second;

    private final int MINIMUM_BOUNDING_BOX_DIAGONAL = 20;
    private final double SCALE_FACTOR = 3;

    /**
     * An empty list returns early and leaves both corners null, so getFirst and getSecond then
     * return null.
     */
    public ZoomRect(List<StepLocation> stepLocations) {
        if (stepLocations.size() == 0)
            return;
        double minLatitude = stepLocations.get(0).latitude;
        double maxLatitude = stepLocations.get(0).latitude;
        double minLongitude = stepLocations.get(0).longitude;
        double maxLongitude = stepLocations.get(0).longitude;

        for (StepLocation location : stepLocations) {
            if (location.latitude < minLatitude)
                minLatitude = location.latitude;
            if (location.latitude > maxLatitude)
                maxLatitude = location.latitude;
            if (location.longitude < minLongitude)
                minLongitude = location.longitude;
            if (location.longitude > maxLongitude)
                maxLongitude = location.longitude;
        }
        // first holds the lowest latitude and longitude and second the highest; the two need not
        // be points of the route.
        first = new LatLng(Math.min(minLatitude, maxLatitude), Math.min(minLongitude, maxLongitude));
        second = new LatLng(Math.max(minLatitude, maxLatitude), Math.max(minLongitude, maxLongitude));

        double diagonal = first.distanceTo(second);
        // Example: a diagonal of 5 gives 20 / 5 = 4, above 3, so scale(4); a diagonal of 10 gives
        // 2, which is raised to 3. A diagonal of 0 (all points equal) takes the else branch, and
        // scaling zero extents leaves the box a single point.
        if (diagonal > 0 && diagonal < MINIMUM_BOUNDING_BOX_DIAGONAL) {
            double diff = MINIMUM_BOUNDING_BOX_DIAGONAL / diagonal;
            if (diff < SCALE_FACTOR)
                diff = SCALE_FACTOR;
            scale(diff);
        } else {
            scale(SCALE_FACTOR);
        }
    }

    /**
     * Keeps the centre fixed and multiplies each half-extent by factor, e.g. latitudes 10..12 with
     * factor 3: centre 11, half-extent 1, new range 8..14. It changes the stored LatLng objects in
     * place, so LatLng references already returned by the getters change too.
     */
    public void scale(double factor) {
        LatLng center = new LatLng(first.getLatitude() + (second.getLatitude() - first.getLatitude()) / 2,
                first.getLongitude() + (second.getLongitude() - first.getLongitude()) / 2, 0.0);
        double diffLatitude = (second.getLatitude() - first.getLatitude()) / 2;
        double diffLongitude = (second.getLongitude() - first.getLongitude()) / 2;

        double newLatFirst = center.getLatitude() - (diffLatitude * factor);
        double newLatSecond = center.getLatitude() + (diffLatitude * factor);
        double newLonFirst = center.getLongitude() - (diffLongitude * factor);
        double newLonSecond = center.getLongitude() + (diffLongitude * factor);

        first.setLatitude(newLatFirst);
        first.setLongitude(newLonFirst);
        second.setLatitude(newLatSecond);
        second.setLongitude(newLonSecond);
    }

    public LatLng getFirst() {
        return first;
    }

    public LatLng getSecond() {
        return second;
    }
}
