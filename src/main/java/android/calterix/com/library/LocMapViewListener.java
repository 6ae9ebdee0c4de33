/*
 * Callbacks a LocMapView host implements; init passes the listener to LocMap, and both
 * displayRoute overloads take one too.
 */
package android.calterix.com.library;

import com.mapbox.geojson.Feature;

public interface LocMapViewListener {

    void onTrackingModeChanged(boolean active);

    void positionReceived(double latitude, double longitude, int level);

    boolean isTrackingAllowed();

    void poisDeselected();

    boolean poiClicked(Feature feature);

    void initializationFailed();

    void onReady();

    void finishedRouteCalculation(boolean gotRoute);
}
