/*
 * Holds one route point: its position, level, level-change kind, stop flag and optional landmark,
 * and writes itself as a self-closing pos XML element.
 */
package com.calterix.routes;

import java.util.TreeMap;

public final class RoutePoint {

	
	public int getStopIndex() { return stopIndex; }
	public void setStopIndex( int value ) { this.stopIndex = value; }

	public boolean isStop() { return stop; }
	
	public LandmarkPOI getLandmarkPOI() { return landmarkPOI; }
	public RoutePointLevelChangeKind getLevelChangeKind() { return levelChangeKind; }

	public TreeMap<String, String> getPropertiesByKey() { return propertiesByKey; };
	public float getDistanceToStartInMeters() { return distanceToStartInMeters; }
	public float getRelPosOnWay() { return relPosOnWay; }
	public double getLongitude() { return longitude; }
	public double getLatitude() { return latitude; }
	public int getLevel() { return level; }
	
	public RoutePoint getPrevRoutePoint() { return prevRoutePoint; }
	public RoutePoint getNextRoutePoint() { return nextRoutePoint; }
	
	public RoutePoint() { prevRoutePoint = null; nextRoutePoint = null; }
	
	protected double longitude = 0;
	protected double latitude = 0;
	protected int level = 0;
	
	protected RoutePoint prevRoutePoint;
	protected RoutePoint nextRoutePoint;
	
	// Entfernung zum Start in Metern
	protected float distanceToStartInMeters = 0;

	/**
	 * Keys are kept in sorted order; these properties are not written by toXml.
	 */
	protected TreeMap<String, String> propertiesByKey = new TreeMap<String, String>();
	
	// Wenn Way über mehrere Etagen geht
	// z.B. Wenn neue Etage ...
	protected RoutePointLevelChangeKind levelChangeKind = RoutePointLevelChangeKind.None;
	// Position von Punkt Relativ zum Startpunkt
	protected float relPosOnWay = 0;

	protected LandmarkPOI landmarkPOI = null;
	
	protected boolean stop = false;
	
	/**
	 * Stays -1 until setStopIndex assigns a value; toXml writes it only for stop points.
	 */
	protected int stopIndex = -1;
	
	/**
	 * The ampersand is replaced first so the entities added by the later replacements are not
	 * escaped again; a null value becomes the text null. The result is name="value" followed by a
	 * space that separates it from the next attribute.
	 */
	protected String createXmlProperty( String name, String value ) {
		// Attributwert für XML maskieren
		String escaped = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
		return name+"=\""+escaped+"\" ";
	}
	 
	/**
	 * The level-change kind is written by its enum name (None, Up, Down), which
	 * RoutePoints.parseTiles matches case-insensitively; the distance and landmark attributes are
	 * not read back there.
	 */
	public String toXml() {
		StringBuilder s = new StringBuilder();
		s.append( "<pos " );
		s.append( createXmlProperty("lat", ""+latitude) );
		s.append( createXmlProperty("lon", ""+longitude) );
		s.append( createXmlProperty("level", ""+level) );
		s.append( createXmlProperty("level-change-kind", ""+levelChangeKind) );
		s.append( createXmlProperty("dist-to-start-in-meters", ""+distanceToStartInMeters) );;
		
		// Landmark attributes appear only when a landmark is attached.
		if( landmarkPOI != null ) {
			s.append( createXmlProperty("landmark-label", landmarkPOI.displayName) );
			s.append( createXmlProperty("landmark-tag", landmarkPOI.tag ));
			s.append( createXmlProperty("landmark-uid", landmarkPOI.uid.toString()) );
		}

		if(stop) {
			s.append( createXmlProperty("stop", "true" ) );
			s.append( createXmlProperty("stop-index", stopIndex+"" ) );
		}
		
		s.append( "/>" );
		return s.toString();
	}

}
