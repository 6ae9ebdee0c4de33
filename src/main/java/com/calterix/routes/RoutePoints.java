/*
 * Holds an ordered list of RoutePoint objects, fills it by pull-parsing route XML, and writes it
 * back in the same element layout. The list methods pass straight through to the inner ArrayList,
 * which gives RouteParts indexed access while it splits the route.
 */
package com.calterix.routes;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RoutePoints {
	private static final long serialVersionUID = 1L;

	protected RoutePoints() { }
	
	protected String context = "";
	private ArrayList<RoutePoint> routePoints = new ArrayList<RoutePoint>();
	
	public String getContext() { return context; };

	
	/**
	 * Only pos elements are read; the root and any other elements are ignored, so output from
	 * RoutePoints.toXml or RoutePart.toXml parses back. Any failure, such as malformed XML or a
	 * non-numeric lat, returns null rather than a partial list.
	 */
	public static RoutePoints parseTiles(String content)
	{
		RoutePoints routePoints = new RoutePoints();

		try{
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(content));			
			int eventType = xpp.getEventType();
			
			RoutePoint startPosDefinition = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						
						// Each pos start tag builds a fresh point with the defaults 0, false and
						// None. Unknown attributes such as dist-to-start-in-meters or
						// landmark-label are skipped, so those values are lost on a round trip.
						if( xpp.getName().equalsIgnoreCase( "pos" )){
							RoutePointLevelChangeKind levelchange = RoutePointLevelChangeKind.None;
							double latitude = 0.0;
							double longitude = 0.0;
							int level = 0;
							boolean stop = false;
							for( int i=0; i<xpp.getAttributeCount(); i++)
							{
								String name = xpp.getAttributeName(i);
								String value = xpp.getAttributeValue(i);
								// Attribute names are matched case-insensitively. Stop is true
								// only for the text true in any case. Level must be an integer, so
								// a value of 1.5 throws and the whole parse yields null.
								if( name.equalsIgnoreCase( "lon" ))	longitude = Double.parseDouble(value);
								else if( name.equalsIgnoreCase( "lat" ))	latitude = Double.parseDouble(value);
								else if( name.equalsIgnoreCase( "stop" ))	stop =  value.equalsIgnoreCase("true");
								else if( name.equalsIgnoreCase( "level" ))	level =  Integer.parseInt(value);
								else if( name.equalsIgnoreCase( "level-change-kind" ))	{
									// Any other value leaves the kind at None.
									if( value.equalsIgnoreCase("UP") ) levelchange = RoutePointLevelChangeKind.Up;
									else if( value.equalsIgnoreCase("DOWN") ) levelchange = RoutePointLevelChangeKind.Down;
								}
							}
							
							startPosDefinition = new RoutePoint();
							startPosDefinition.stop = stop;
							startPosDefinition.level = level;
							startPosDefinition.latitude = latitude;
							startPosDefinition.longitude = longitude;
							startPosDefinition.levelChangeKind = levelchange;
						}
	
	
						break;
					case XmlPullParser.END_TAG:
	
						// The point is appended on the closing tag. The parser also reports a
						// closing tag for a self-closing pos, so <pos lat="1" lon="2"/> adds one
						// point.
						if( xpp.getName().equalsIgnoreCase( "pos" )){
							routePoints.add(startPosDefinition);
						}
	
	
						break;
				}
				eventType = xpp.next();
			}
		}
		catch(Exception ex){
			// Falscher Content
			return null;
		}
		return routePoints;
	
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
	
	
	
	public boolean add(RoutePoint object) {
		return routePoints.add(object);
	}

	public void clear() {
		routePoints.clear();
	}

	public boolean contains(RoutePoint object) {
		return routePoints.contains(object);
	}

	public RoutePoint get(int location) {
		return routePoints.get(location);
	}

	public int indexOf(RoutePoint object) {
		return routePoints.indexOf(object);
	}

	public boolean isEmpty() {
		return routePoints.isEmpty();
	}

	public Iterator iterator() {
		return routePoints.iterator();
	}

	public int lastIndexOf(RoutePoint object) {
		return routePoints.lastIndexOf(object);
	}

	public ListIterator listIterator() {
		return routePoints.listIterator();
	}

	public ListIterator listIterator(int location) {
		return routePoints.listIterator(location);
	}

	public RoutePoint remove(int location) {
		return routePoints.remove(location);
	}

	public boolean remove(RoutePoint object) {
		return routePoints.remove(object);
	}

	public RoutePoint set(int location, RoutePoint object) {
		return routePoints.set(location, object);
	}

	public int size() {
		return routePoints.size();
	}

	public List subList(int start, int end) {
		return routePoints.subList(start, end);
	}

	public RoutePoint[] toArray() {
		return routePoints.toArray(new RoutePoint[0]);
	}

	public RoutePoint[] toArray(RoutePoint[] array) {
		return routePoints.toArray(array);
	}
	
}
