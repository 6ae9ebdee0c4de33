package android.calterix.com.library.mapbox.webservices.Services.route;

import android.calterix.com.library.mapbox.map.geojson.RouteGeoJsonObject;

/**
 * Listener for route service
 */
public interface RouteServiceListener {
    /**
     * Called when the {@link RouteGeoJsonObject} was received from the route service. If the request to the route
     * service was not successful, the given parameter route is null.
     */
    void onRouteServiceFinished(RouteGeoJsonObject fetchedRoute);
}
