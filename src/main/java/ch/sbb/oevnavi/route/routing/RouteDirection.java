/*
 * Lists three directions: Left, Right and Straight.
 */
package ch.sbb.oevnavi.route.routing;

public enum RouteDirection {
    Left,
    Right,
    Straight
}
