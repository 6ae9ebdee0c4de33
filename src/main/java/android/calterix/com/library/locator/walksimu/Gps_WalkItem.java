/*
 * Wraps an Android Location as a walk item, writes it as a self-closing gps tag carrying time,
 * latitude, longitude, altitude and accuracy, and reads such a tag back. parseGpsServerWalkItem
 * undoes the &gt; and &lt; escapes, pulls each attribute with getParamValue, parses them into a
 * new Location and passes it to the Location constructor, so the item's timestamp equals the
 * location time.
 */
package android.calterix.com.library.locator.walksimu;

import android.location.Location;
import android.location.LocationManager;

public class Gps_WalkItem extends SimuWalkItem
{

	private static final String	LONGITUDE	= "longitude=\"";
	private static final String	LATITUDE	= "latitude=\"";
	private static final String	ALTITUDE	= "altitude=\"";
	private static final String	ACCURACY	= "accuracy=\"";
	private static final String	QUOTE_BLANK	= "\" ";
	private static final String	TIMESTAMP	= "timestamp=\"";

	private Location			scan;

	/**
	 * Creates an empty instance.
	 */
	public Gps_WalkItem()
	{
		// The implicit super call leaves the item timestamp at 0.
		scan = new Location(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Default constructor.
	 * 
	 * @param scan
	 */
	public Gps_WalkItem(Location scan)
	{
		super();

		this.scan = scan;
		// Copies the location time into the timestamp that SimuWalk.merge orders items by.
		this.timestamp = scan.getTime();
	}

	public Location getLocation()
	{
		return scan;
	}

	@Override
	public String toXML()
	{
		StringBuilder buf = new StringBuilder();
		// Every attribute ends with a quote and a blank, giving for example <gps timestamp="5"
		// latitude="1.0" longitude="2.0" altitude="0.0" accuracy="3.0" />.
		buf.append("<gps" + " " + TIMESTAMP + scan.getTime() + QUOTE_BLANK);
		buf.append(LATITUDE + scan.getLatitude() + QUOTE_BLANK);
		buf.append(LONGITUDE + scan.getLongitude() + QUOTE_BLANK);
		buf.append(ALTITUDE + scan.getAltitude() + QUOTE_BLANK);
		buf.append(ACCURACY + scan.getAccuracy() + QUOTE_BLANK);
		buf.append("/>");

		return buf.toString();
	}

	@Override
	public String toString()
	{
		return toXML();
	}

	/**
	 * Parses a gps walk item.
	 * 
	 * @param xml
	 *            The xml with a gps walk item.
	 * @return The walk item.
	 */
	public static Gps_WalkItem parseGpsServerWalkItem(String xml)
	{
		xml = xml.replace("&gt;", ">");
		xml = xml.replace("&lt;", "<");

		// create a gps location
		Location location = new Location(LocationManager.GPS_PROVIDER);
		
		String timestamp = getParamValue(xml, TIMESTAMP);
		String longitude = getParamValue(xml, LONGITUDE);
		String latitude = getParamValue(xml, LATITUDE);
		String altitude = getParamValue(xml, ALTITUDE);
		String accuracy = getParamValue(xml, ACCURACY);

		// Every attribute is required: a missing one comes back as "" and the parse call throws
		// NumberFormatException.
		final long longTimestamp = Long.parseLong(timestamp);
		final double dLongitude = Double.parseDouble(longitude);
		final double dLatitude = Double.parseDouble(latitude);
		final double dAltitude = Double.parseDouble(altitude);
		final float dAccuracy = Float.parseFloat(accuracy);

		location.setTime(longTimestamp);
		location.setLongitude(dLongitude);
		location.setLatitude(dLatitude);
		location.setAltitude(dAltitude);
		location.setAccuracy(dAccuracy);

		return new Gps_WalkItem(location);
	}
}
