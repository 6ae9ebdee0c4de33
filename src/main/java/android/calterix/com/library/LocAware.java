/*
 * Declares the operations a host uses to drive an indoor map: initialising it, placing markers,
 * moving the camera, choosing levels, and showing and stepping through a route. The Integer and
 * Boolean results are boxed, so an implementation can return null. LocMap, for example, returns
 * null from its methods of the same shape until its map, level buttons or route exist.
 */
package android.calterix.com.library;

import android.app.Activity;
import android.content.Context;
import android.calterix.com.library.mapbox.Position;
import android.calterix.com.library.mapbox.map.routeManager.Route;
import android.calterix.com.library.mapbox.map.routeManager.Step;
import android.calterix.com.library.mapbox.map.routeManager.StepLocation;
import android.calterix.com.library.mapbox.webservices.Services.route.RouteDefinition;
import android.location.Location;

public interface LocAware {
    void init(Activity activity, Context context, LocMapViewListener locMapViewListener, String apiKey, String mapId, boolean uiVisibility);

    void putMarker(double latitude, double longitude, int level, String markerInformation);

    void setTrackingButtonVisibility(boolean visibility);

    void animateTo(double latitude, double longitude, int level, float zoom);

    void selectNextStep();

    void selectPreviousStep();

    void setInitialPosition(Position initialPosition);

    Integer getUserLevel();

    Route getRoute();

    Boolean hasPreviousStep();

    Boolean hasNextStep();

    StepLocation getRouteDestination();

    void animateToCurrentStep();

    void animateToRouteOverview();

    Location getLastUserLocation();

    Boolean isCalculatingRoute();

    boolean isRoutingInitialized();

    void setRouteStep(int id);

    Integer getNearestStep(Location location, int normalInt);

    /**
     * This overload starts from a RouteDefinition plus a profile string; the overload below takes
     * a Route object that already exists.
     */
    void displayRoute(Context context, String profile, RouteDefinition start, LocMapViewListener locMapViewListener);

    void setMaxZoomPreference(float maxZoom);

    void setMinZoomPreference(float minZoom);

    void displayRoute(Route osrmRoute, LocMapViewListener locMapViewListener);

    void setTrackingActive(boolean activateTracking);

    Boolean isTrackingModeActive();

    void removeRoute();

    Integer getCurrentStepId();

    /**
     * In LocMap's method of the same shape, stepID indexes the route's step array directly, so a
     * value out of range throws.
     */
    Step getStep(int stepID);

    void setUiTopMargin(int margin);
}
