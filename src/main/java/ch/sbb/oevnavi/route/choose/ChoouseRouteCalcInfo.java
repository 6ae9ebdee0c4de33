package ch.sbb.oevnavi.route.choose;

import com.calterix.routes.RouteProvider;

/**
 * Helper class to store async load information.
 */
public class ChoouseRouteCalcInfo {
    /**
     * True, if the load was successfully for normal way ways.
     */
    public boolean successfullyNormal;

    /**
     * True, if the load was successfully for accessibility.
     */
    public boolean successfullyAccessibility;

    /**
     * The provider that calculated the normal route.
     */
    public RouteProvider routeProviderNormal;

    /**
     * The provider that calculated the accessible route.
     */
    public RouteProvider routeProviderAccessibility;
}
