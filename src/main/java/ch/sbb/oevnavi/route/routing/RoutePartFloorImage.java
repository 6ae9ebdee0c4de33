/*
 * Names three ways of changing floor: lift, escalator and stairs.
 */
package ch.sbb.oevnavi.route.routing;

public enum RoutePartFloorImage {
    Lift,
    Escalator,
    Stairs
}
