/*
 * Builds XML request bodies for a tiles web service, sends them through the call methods inherited
 * from BaseWebService, and parses the XML replies with an XmlPullParser. Each parser walks the
 * event stream and remembers the most recent start tag, so that a text event can be matched to the
 * element it sits in. The revision queries return an int, with 0 when no value was read. The tile
 * query returns an array, or null on failure.
 */
package com.calterix.webservices;

import android.content.Context;

import com.calterix.geoitems.GeoItemConfig;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TilesWebService extends BaseWebService {
	private static final String NAMESPACE = "http://tilesservices.webservice.example";
	private static final String ServiceURL = "/TilesServiceV2.asmx";
 
	public TilesWebService() {
		// The endpoint is the configured server URL followed by the service path, and NAMESPACE is
		// handed to the base class with it.
		super(GeoItemConfig.getServerURL() + ServiceURL, NAMESPACE);
	}

	/**
	 * 
	 * Reads the TileInfos from an XML string.
	 * Returns null if a parsing error occurred.
	 *  
	 * @param xmlString XML string
	 * @return list of TileInfo
	 */
	protected ArrayList<TileInfo> parseTiles(String xmlString) {
		// Tiles are collected in document order. A reply with no tile elements yields an empty
		// list rather than null.
		ArrayList<TileInfo> tileInfos = new ArrayList<TileInfo>();

		try {
			// Create parser
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(xmlString));
			int eventType = xpp.getEventType();
			String lastTag = "";

			TileInfo tileInfo = null;

			// A TileInfo is created at each tile start tag and filled from the text of its child
			// tags. It is appended only when the matching tile end tag arrives.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG: {
						lastTag = xpp.getName();

						if (lastTag.equalsIgnoreCase("tile")) {
							tileInfo = new TileInfo();
						}

						break;
					}
					case XmlPullParser.TEXT: {
						String text = xpp.getText();

						// A field tag that appears before any tile tag leaves tileInfo null and
						// throws. Non-numeric locationid or revision text makes parseInt throw.
						// Either way the catch below returns null.
						if (lastTag.equalsIgnoreCase("locationid")) {
							tileInfo.setLocationID(Integer.parseInt(text));
						} else if (lastTag.equalsIgnoreCase("tilename")) {
							tileInfo.setTilename(text);
						} else if (lastTag.equalsIgnoreCase("revision")) {
							tileInfo.setRevision(Integer.parseInt(text));
						} else if (lastTag.equalsIgnoreCase("DownloadURL")) {
							tileInfo.setUrl(text);
						}
						
						break;
					}
					case XmlPullParser.END_TAG: {
						// Text after a closing tag (whitespace between elements) belongs to no field.
						lastTag = "";

						if (xpp.getName().equalsIgnoreCase("tile")) {
							tileInfos.add(tileInfo);
						}
						
						break;
					}
				}

				eventType = xpp.next();
			}
		} catch (Exception e) {
			// Any exception discards every tile parsed so far, so callers see all tiles or
			// nothing.
			return null;
		}

		return tileInfos;
	}
	
	/**
	 * 
	 * Reads the revision from an XML string.
	 * Returns 0 if no revision was found or a parsing error occurred.
	 *  
	 * @param xmlString XML string
	 * @return revision
	 */
	protected int parseRevison(String xmlString) {
		int revision = 0;

		try {
			// Create parser
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(xmlString));
			int eventType = xpp.getEventType();
			String lastTag = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG: {
						lastTag = xpp.getName();
						break;
					}
					// lastTag is never cleared here, so whitespace after the closing tag still
					// matches. For example, after "<GetRevisionResult>7</GetRevisionResult>\n",
					// parseInt("\n") throws, the catch ends the loop, and 7 is returned.
					case XmlPullParser.TEXT: {
						String text = xpp.getText();

						if (lastTag.equalsIgnoreCase("GetRevisionResult")) {
							revision = Integer.parseInt(text);
						}
						
						break;
					}
				}

				eventType = xpp.next();
			}
		} catch (Exception e) {
			// parsing errors keep the revision read so far
		}

		return revision;
	}
	
	public int getRevision(String apiKey) {
		String xmlString = "";

		xmlString += "<apiKey>";
		xmlString += apiKey;
		xmlString += "</apiKey>";
		
		xmlString = super.call("GetRevision", xmlString);

		// The reply is passed unchecked to the parser. An empty or malformed reply ends in the
		// catch, which returns 0.
		return parseRevison(xmlString);
	}

	public TileInfo[] getTilesByBoundingBox(Context context, String apiKey,
			String tilename, int levelOfDetails, int tileX1, int tileY1,
			int tileX2, int tileY2, long expirationDate) {
		String xmlString = "";

		xmlString += "<apiKey>";
		xmlString += apiKey;
		xmlString += "</apiKey>";

		xmlString += "<levelOfDetails>";
		xmlString += levelOfDetails;
		xmlString += "</levelOfDetails>";

		xmlString += "<tileX1>";
		xmlString += tileX1;
		xmlString += "</tileX1>";
		xmlString += "<tileY1>";
		xmlString += tileY1;
		xmlString += "</tileY1>";
		xmlString += "<tileX2>";
		xmlString += tileX2;
		xmlString += "</tileX2>";
		xmlString += "<tileY2>";
		xmlString += tileY2;
		xmlString += "</tileY2>";

		// The single tilename is sent as the only string entry in the collection.
		xmlString += "<tileNameCollection>";
		xmlString += "<string>";
		xmlString += tilename;
		xmlString += "</string>";
		xmlString += "</tileNameCollection>";
		
		xmlString = super.call(context, "GetTilesByBoundingBox", xmlString, expirationDate);

		// call answers "" when the request failed, which is a failure here too, not "no tiles".
		ArrayList<TileInfo> tiles = xmlString.length() == 0 ? null : parseTiles(xmlString);
		// An empty list becomes a zero-length array, which keeps "no tiles" distinct from a failed
		// request or parse, both of which return null.
		return tiles == null ? null : tiles.toArray(new TileInfo[0]);
	}
	
	public int getRevisionOfTiles(String apiKey, String[] tileNames) {
		StringBuilder xmlStringBuilder = new StringBuilder();

		xmlStringBuilder.append("<apiKey>");
		xmlStringBuilder.append(apiKey);
		xmlStringBuilder.append("</apiKey>");

		xmlStringBuilder.append("<tileNameCollection>");
		// Each name becomes its own string element, in array order. An empty array sends an empty
		// collection.
		for (String tileName : tileNames) {
			xmlStringBuilder.append("<string>");
			xmlStringBuilder.append(tileName);
			xmlStringBuilder.append("</string>");
		}
		xmlStringBuilder.append("</tileNameCollection>");
		
		String xmlString = super.call("GetRevisionOfTiles", xmlStringBuilder.toString());

		return parseRevisonOfTiles(xmlString);
	}
	
	/**
	 * Works the same way as parseRevison, including keeping the last value read when an exception
	 * stops the loop, but matches the GetRevisionOfTilesResult tag.
	 */
	private int parseRevisonOfTiles(String xmlString) {
		int revision = 0;
		
		try {
			// Create parser
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(new StringReader(xmlString));
			int eventType = xpp.getEventType();
			String lastTag = "";
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG: {
						lastTag = xpp.getName();
						break;
					}
					case XmlPullParser.TEXT: {
						String text = xpp.getText();
						
						if (lastTag.equalsIgnoreCase("GetRevisionOfTilesResult")) {
							revision = Integer.parseInt(text);
						}
						
						break;
					}
				}
				
				eventType = xpp.next();
			}
		} catch (Exception e) {
			// parsing errors keep the revision read so far
		}
		
		return revision;
	}
}
