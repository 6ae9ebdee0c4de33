package ch.sbb.oevnavi.route.choose;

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
}
