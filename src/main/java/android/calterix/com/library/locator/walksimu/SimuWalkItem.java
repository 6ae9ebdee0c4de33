package android.calterix.com.library.locator.walksimu;

public abstract class SimuWalkItem
{
	protected long					timestamp;

	public SimuWalkItem()
	{
		super();
		timestamp = 0;
	}

	public SimuWalkItem(long timestamp)
	{
		super();
		this.timestamp = timestamp;
	}

	public abstract String toXML();

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	@Override
	public String toString()
	{
		return toXML();
	}

	/**
	 * Returns "" when the key is absent, otherwise the text up to the next quote. Example: key
	 * rssi=" in rssi="-70" gives "-70". If there is no closing quote, substring throws.
	 */
	protected static String getParamValue(String xml, String key)
	{
		int posTag = xml.indexOf(key);
		if (posTag < 0)
		{
			return "";
		}
		else
		{
			// search the closing quote from the value start so that empty values are found as well
			String result = xml.substring(posTag + key.length(), xml.indexOf("\"", posTag + key.length()));
			return result;
		}
	}

	/**
	 * Parses a single walk item from xml that starts with the tag name (without the leading '&lt;'). Handles wifi,
	 * beacon, pressure, gps, orientation and magnetic items.
	 * 
	 * @param xml
	 * @return The item or null if the tag name is unknown.
	 */
	public static SimuWalkItem parseServerWalkItem(String xml)
	{
		SimuWalkItem result = null;

		if (xml.startsWith("scan"))
		{
			result = Wifi_WalkItem.parseServerWifiWalkItem(xml);
		}
		else if (xml.startsWith("bt_scan"))
		{
			result = Beacon_WalkItem.parseServerBeaconWalkItem(xml);
		}
		else if (xml.startsWith("pressure"))
		{
			result = Pressure_WalkItem.parsePressureServerWalkItem(xml);
		}
		else if (xml.startsWith("gps"))
		{
			result = Gps_WalkItem.parseGpsServerWalkItem(xml);
		}
		else if (xml.startsWith("orientation"))
		{
			result = Orientation_WalkItem.parseOrientationServerWalkItem(xml);
		}
		else if (xml.startsWith("magnetic"))
		{
			result = Magnetic_WalkItem.parseMagneticServerWalkItem(xml);
		}

		return result;
	}
}
