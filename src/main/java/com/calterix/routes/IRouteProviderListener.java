/*
 * Callback telling a listener that a RouteProvider has finished calculating a route and whether it
 * succeeded.
 */
package com.calterix.routes;

public interface IRouteProviderListener
{
	void onRouteCalced(RouteProvider sender, boolean aSuccess);
}
