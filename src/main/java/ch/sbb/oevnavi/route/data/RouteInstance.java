/*
 * Holds one route's state: its points, the RouteParts built from them, a destination point and a
 * flag for starting at the user's location. createInstance stores a new instance in GlobalData and
 * replaces any earlier one there. getInstance returns whichever instance GlobalData holds at that
 * moment.
 */
package ch.sbb.oevnavi.route.data;

import android.content.Context;

import ch.sbb.oevnavi.GlobalData;
import ch.sbb.oevnavi.data.NamedGeoPoint;

import com.calterix.routes.RouteParts;
import com.calterix.routes.RoutePoints;

public class RouteInstance {
	private RouteParts routeParts;
	private RoutePoints routePoints;
	private NamedGeoPoint dest;
	private boolean isStartMyLocation = false;
	
	/**
	 * Every new set of points rebuilds the parts, so the points and parts returned by the getters
	 * always describe the same route.
	 */
	public void setRoutePoints(RoutePoints routePoints) {
		this.routePoints = routePoints;
		this.routeParts = new RouteParts(routePoints);
	}
	public RoutePoints getRoutePoints() {
		return this.routePoints;
	}
	public RouteParts getRouteParts() {
		return this.routeParts;
	}

	public static RouteInstance getInstance(Context context) {
		GlobalData gd = GlobalData.getInstance(context);
		return gd.routeInstance;
	}
	public static RouteInstance createInstance(Context context) {
		RouteInstance route = new RouteInstance();
		GlobalData gd = GlobalData.getInstance(context);
		gd.routeInstance = route;
		return route;
	}
	/**
	 * wenn das Start(!)-Flag gesetzt ist, ist der Start mit "Mein Standort"
	 */
	public boolean isStartMyLocation() {
		return isStartMyLocation;
	}
	public void setStartMyLocation(boolean b) {
		this.isStartMyLocation = b;
	}
	
	/** Ziel-Punkt zur Suche */
	public NamedGeoPoint getDest() {
		return dest;
	}
	public void setDest(NamedGeoPoint dest) {
		this.dest = dest;
	}
}
