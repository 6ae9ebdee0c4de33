/*
 * Direction of a level change at a route point; None is the default.
 */
package com.calterix.routes;

public enum RoutePointLevelChangeKind {
	None,
	Up,
	Down
}
