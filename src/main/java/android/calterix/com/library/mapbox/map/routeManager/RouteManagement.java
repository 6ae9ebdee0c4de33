package android.calterix.com.library.mapbox.map.routeManager;

import android.content.Context;
import android.calterix.com.library.LocMapViewListener;
import android.calterix.com.library.mapbox.webservices.Services.route.RouteDefinition;

/**
 * Step-by-step route navigation on the map. A route comes either from the route service or from a
 * Route passed in.
 */
public interface RouteManagement {

    void previousStep(); //Previous step of route instructions

    void nextStep(); //Next step of route instructions

    void setStep(int stepIndex); //Sets route instruction to step

    void animateToRouteOverview(); //Animates to route overview camera position

    void animateToCurrentStep(); //Animates map to current step

    void displayRoute(Context context, String token, RouteDefinition routeDefinition, LocMapViewListener callback); //Requests the route from the route services

    void displayRoute(Route route, LocMapViewListener callback); //Displays route on map

    void removeRoute(); //Removes route

    Route getRoute(); //Returns route
    String getInstruction(); // Returns current instruction
    /**
     * Distance text of the current step.
     */
    String getDistance();
    /**
     * True from a service request until its result or failure arrives.
     */
    boolean isCalculatingRoute();
    void setCalculatingRoute(boolean calculatingRoute);
}
