/*
 * Splits a RoutePoints sequence into RoutePart pieces when constructed, then links the kept pieces
 * into a doubly linked chain with running indices. A new piece begins at a stop, at a change of
 * level or at a point that carries a landmark. Pieces with fewer than two points are dropped. The
 * kept pieces then answer nearest-part and distance queries for a position on a given level.
 */
package com.calterix.routes;

import java.util.ArrayList;

public class RouteParts {

	private final ArrayList<RoutePart> items = new ArrayList<RoutePart>();
	private final RoutePoints routePoints;
	
	public RouteParts( RoutePoints routePoints ) { this.routePoints = routePoints; create(); }
	
	protected static boolean startNewRoutePart( RoutePoint current, RoutePoint prev )
	{
		// The first point never starts a part; the part created before the loop takes it.
		if( prev == null ) return false;
		if( current.isStop() ) return true;
		if( current.getLevel() != prev.getLevel() ) return true;
		return (current.getLandmarkPOI() != null);
	}
	
	protected void addRoutePart( RoutePart part )
	{
		if( part.getRoutePoints().size() < 2 ) return;
		items.add(part);
	}
	
	public RoutePart getNearestRoutePart( double latitude, double longitude, int level )
	{
		RoutePart bestPart = null;
		double mp, mpmin = 1e7;
		for( RoutePart rp : items )
		{
			mp = rp.getDistanceTo(latitude, longitude, level);
			
			// On equal distance the later part wins; parts farther than 1e7, including empty parts
			// at infinity, are never chosen, so the result can be null.
			if( mp > mpmin ) continue;
			
			bestPart = rp;
			mpmin = mp;
		}
		return bestPart;
	}

	public double getDistanceTo( double latitude, double longitude, int level )
	{
		RoutePart rp = getNearestRoutePart(latitude, longitude, level);
		if( rp == null ) return Double.POSITIVE_INFINITY;
		return rp.getDistanceTo(latitude, longitude, level);
	}
	
	
	protected void create()
	{
		RoutePart lastRoutePart = new RoutePart();
		RoutePart routePart = null;
		RoutePoint prevRoutePoint = null;
		RoutePoint curRoutePoint = null;
		for( int i=0; i<routePoints.size(); i++ )
		{
			curRoutePoint = routePoints.get(i);
			
			if( startNewRoutePart( curRoutePoint, prevRoutePoint ))
			{
				// A landmark point closes the current part and also opens the next, so both share
				// it; e.g. points A, B, C (landmark L), D give [A,B,C] ending at L and [C,D]
				// starting at L. A stop or level change without a landmark puts the point only in
				// the new part.
				lastRoutePart.destLinkedLandmarkPOI = curRoutePoint.landmarkPOI;
				if( lastRoutePart.destLinkedLandmarkPOI != null ) {
					lastRoutePart.getRoutePoints().add(curRoutePoint);
				}
				
				addRoutePart( lastRoutePart );
				routePart = new RoutePart();
				routePart.startLinkedLandmarkPOI = curRoutePoint.landmarkPOI;
				lastRoutePart = routePart;
			}

			routePart = lastRoutePart;
			routePart.getRoutePoints().add(curRoutePoint);
			prevRoutePoint = curRoutePoint;		
		}

		addRoutePart(lastRoutePart);
		
		// Teilstücke doppelt verketten
		for( int i=1; i<items.size(); i++ )
		{
			RoutePart prevRP = items.get(i-1);
			RoutePart curRP = items.get(i);
			prevRP.nextRoutePart = curRP;
			curRP.prevRoutePart = prevRP;
			// The first part keeps index 0 and a null previous link from the RoutePart
			// constructor.
			curRP.routePartInd = i;
		}
	}

	public ArrayList<RoutePart> getItems() {
		return items;
	}
	
}
