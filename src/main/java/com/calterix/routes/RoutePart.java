package com.calterix.routes;

import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.MapTileSystem;
import com.calterix.geoitems.Pos2D;
import com.calterix.geoitems.Pos3D;

import java.util.ArrayList;

// Teil des gesamten Routenverlaufs
// Teil einer Route auf einer Ebene 
// Start und Zielpunkt direkt mit einer Location verknüpft
// ebenfalls direkt verlinkt ==> Doppelt Linke Liste
public class RoutePart {
	/**
	 * An empty part reports level 0; otherwise the first point's level stands for the whole part.
	 */
	public int getLevel() {
		if( routePoints.size() == 0 ) return 0;
		else return routePoints.get(0).level;
	}
	/**
	 * Both ends throw on an empty point list, so the methods below check the size before calling
	 * them.
	 */
	public RoutePoint getFirstPoint() { return routePoints.get(0); };
	public RoutePoint getLastPoint() { return routePoints.get( routePoints.size()-1 ); }
	public ArrayList<RoutePoint> getRoutePoints() { return routePoints; }
	public void setRoutePoints( ArrayList<RoutePoint> value ) { this.routePoints = value; }
	public RoutePart getNextRoutePart() { return nextRoutePart; };
	public RoutePart getPrevRoutePart() { return prevRoutePart; };
	public int getRoutePartInd() { return routePartInd; }
	public LandmarkPOI getDestLinkedLandmarkPOI() { return destLinkedLandmarkPOI; }
	public LandmarkPOI getStartLinkedLandmarkPOI() { return startLinkedLandmarkPOI; }
	public RoutePart() { nextRoutePart = null; prevRoutePart = null; routePartInd = 0; }
	protected RoutePart nextRoutePart;
	protected RoutePart prevRoutePart;
	protected int routePartInd;
	protected ArrayList<RoutePoint> routePoints = new ArrayList<RoutePoint>();
	protected LandmarkPOI destLinkedLandmarkPOI;
	protected LandmarkPOI startLinkedLandmarkPOI;

	protected ArrayList<Pos3D> pos3DCollection = null;
	protected Line3DCollection lines;
	
	/**
	 * Built once on first use and then reused, so points added later are not picked up. The first
	 * point is the origin, and z is level times 3, so level 2 lies at z 6.
	 */
	private void createPos3DCollection()
	{
		if( pos3DCollection != null ) return;
		pos3DCollection = new ArrayList<Pos3D>();
		
		// Wenn Route mindestens 1 Punkt hat (default)
		if( routePoints.size() == 0 ) return;
		
		// Gps Referenz Punkt festlegen (Beginn der Route als Referenz)
		RouteGpsRef ref = new RouteGpsRef( this.getFirstPoint().latitude, this.getFirstPoint().longitude );
		
		// Positionen erstellen
		for( RoutePoint rp : routePoints )
		{
			// Koordinate der Route ermitteln
			Pos2D loc = MapTileSystem.latLongToLocationPos( rp.latitude, rp.longitude, ref.getLatitude(), ref.getLongitude() );
			// Zu Position eintragen, Ebene definiert z
			Pos3D pos = new Pos3D( loc.x, loc.y, rp.getLevel() * 3 );
			// Zur Route-Positions-Collection eintragen
			pos3DCollection.add(pos);
		}
		
	}
	
	private void createLines() {
		if( lines != null ) return;
		
		// Positionen sicherstellen
		createPos3DCollection();
		
		// Referenz Linien-Sammlung erstellen
		lines = new Line3DCollection();
		
		Pos3D preLoc, curLoc;
		Line3D line;
		// Only neighbours with equal z become lines, so a step between levels adds no segment.
		// With fewer than two positions the bound is 0 or -1 and the list stays empty.
		for( int i=0; i<(pos3DCollection.size()-1); i++)
		{
			preLoc = pos3DCollection.get(i);
			curLoc = pos3DCollection.get(i+1);
			// Nur aufnehmen wenn Ebenen gleich (x,y)
			if( preLoc.z != curLoc.z ) continue;
			line = new Line3D( preLoc, curLoc );
			lines.add( line );
		}
		
	}
	
	/**
	 * Positive infinity for an empty part, so RouteParts never picks it as nearest.
	 */
	public double getDistanceTo( double latitude, double longitude, int level )
	{
		// Sind Positionen vorhanden?
		if( routePoints.size() == 0 ) return Double.POSITIVE_INFINITY;
		
		// Sind Linien erstellt (+Positionen)
		createLines();

		// Gps Referenz Punkt festlegen (Beginn der Route als Referenz)
		RouteGpsRef ref = new RouteGpsRef( this.getFirstPoint().latitude, this.getFirstPoint().longitude );
		
		// Gesucht: Nächst gelegener Punkt zur übergebenen Position
		Pos2D loc = MapTileSystem.latLongToLocationPos( latitude, longitude, ref.getLatitude(), ref.getLongitude() );
		// The query uses the same origin and level*3 scaling as the route, so both lie in one
		// space.
		Pos3D pos = new Pos3D( loc.x, loc.y, level*3 );

		// Abstand zur nächst gelegenen Linie
		return lines.getDistance(pos);
		
	}

	/**
	 * Null for an empty part. The point found on the lines is converted back with the first point
	 * as origin and gets the queried level, not the route's level.
	 */
	public GeoPoint getNearestPointOnLine( double latitude, double longitude, int level )
	{
		
		// Sind Positionen vorhanden?
		if( routePoints.size() == 0 ) return null;
		
		// Sind Linien erstellt (+Positionen)
		createLines();

		// Gps Referenz Punkt festlegen (Beginn der Route als Referenz)
		RouteGpsRef ref = new RouteGpsRef( this.getFirstPoint().latitude, this.getFirstPoint().longitude );
		
		// Gesucht: Nächst gelegener Punkt zur übergebenen Position
		GeoPoint geoPos = new GeoPoint( latitude, longitude );
		Pos2D loc = MapTileSystem.latLongToLocationPos( geoPos.getLatitude(), geoPos.getLongitude(), ref.getLatitude(), ref.getLongitude() );
		Pos3D pos = new Pos3D( loc.x, loc.y, level*3 );

		// Prozentangabe am nächst gelegenen Punkt auf der Linie
		double relper = lines.getRelLengthAt( pos, 1000.0F );
		
		// Dazugehörende Position auf der Linie (%-Position)
		Pos3D pos3d = lines.getPosAtPercentage((float)relper);

		// Umrechnen in Lat Long
		GeoPoint temp = MapTileSystem.locationPosToLatLong(pos3d.x, pos3d.y, new GeoPoint( this.getFirstPoint().latitude, this.getFirstPoint().longitude ));
		
		// Tranform in aktuelle Ebene mit entsprechenden Koordinaten
		return new GeoPoint( temp, level );
		
	}

	/**
	 * Degrees in (-180, 180] of the nearest line from pos1 to pos2, with y negated: a step of +10
	 * in y gives -90, and a step of +10 in x gives 0. An empty part gives positive infinity.
	 */
	public double getOrientationAt( double latitude, double longitude, int level )
	{
		// Sind Positionen vorhanden?
		if( routePoints.size() == 0 ) return Double.POSITIVE_INFINITY;

		// Sind Linien erstellt (+Positionen)
		createLines();

		// Gps Referenz Punkt festlegen (Beginn der Route als Referenz)
		RouteGpsRef ref = new RouteGpsRef( this.getFirstPoint().latitude, this.getFirstPoint().longitude );
		
		// Gesucht: Nächst gelegener Punkt zur übergebenen Position
		Pos2D loc = MapTileSystem.latLongToLocationPos( latitude, longitude, ref.getLatitude(), ref.getLongitude() );
		Pos3D pos = new Pos3D( loc.x, loc.y, level*3 );

		// Welche Linie liegt am nächsten?
		Line3D line = lines.getBestLine(pos);
		
		Pos2D p1 = line.pos1;
		Pos2D p2 = line.pos2;
		
		// Winkel der Linie in Grad (y-Achse invertiert)
		return 180.0 * Math.atan2( +(-(p2.y-p1.y)), (p2.x-p1.x) ) / Math.PI;
		
	}
	
	public String toXml() {
		StringBuilder s = new StringBuilder();
		s.append( "<route>" );
		for (RoutePoint item : routePoints) {
			s.append( item.toXml() );
		}
		s.append( "</route>" );
		return s.toString();
	}
}
