package com.calterix.routes;

import java.util.Comparator;

/**
 * Compare two vertexes by distance.
 */
class RouteVertexComparator implements Comparator<RouteVertex> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(RouteVertex v1, RouteVertex v2) {
		// Sorts by ascending distance, so unreached vertices with infinite distance come last.
		if (v1.distance < v2.distance) {
			return -1;
		}
		if (v1.distance == v2.distance) {
			return 0;
		}
		return 1;
	}
}
