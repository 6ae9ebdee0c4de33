/*
 * Direction of a level change at a route point, or none.
 */
package ch.sbb.oevnavi.route.routing;

public enum RoutePointLevelChangeKind {
    None, Up, Down
}
