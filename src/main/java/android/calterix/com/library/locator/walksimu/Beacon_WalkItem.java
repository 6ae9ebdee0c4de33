package android.calterix.com.library.locator.walksimu;

import android.calterix.com.library.locator.beacon.Beacon_MyScanResult;
import android.calterix.com.library.locator.math.MathLocator;

import java.util.ArrayList;

/**
 * One beacon scan snapshot holding the results of several beacons.
 */
public class Beacon_WalkItem extends SimuWalkItem
{
	private ArrayList<Beacon_MyScanResult>	scanResults;

	/**
	 * Each "<bt .../>" tag becomes one scan result. The rssi attribute must be an integer, because
	 * a missing attribute yields "" and parseInt throws. The item takes the scan's timestamp (0
	 * without one).
	 */
	public static Beacon_WalkItem parseServerBeaconWalkItem(String xml)
	{
		Beacon_WalkItem readItem = new Beacon_WalkItem();

		String tag_ap = "<bt ";
		
		xml = xml.replace("&gt;", ">");
		xml = xml.replace("&lt;", "<");
		String timestampAttr = getParamValue(xml, "timestamp=\"");
		if (timestampAttr.length() > 0)
			readItem.timestamp = Long.parseLong(timestampAttr);
		
		int nextPos = xml.indexOf(tag_ap);
		while(nextPos >= 0)
		{
			xml  = xml.substring(nextPos+tag_ap.length());
			int posEndOfTag = xml.indexOf("/>");
			
			// create an empty beacon scan result...
			Beacon_MyScanResult theScanResult = new Beacon_MyScanResult();
			
			// If no "/>" follows the tag name, an empty scan result is still added.
			if (posEndOfTag > 0)
			{
				// get the tag content by substring...
				String tagContent = xml.substring(0, posEndOfTag);
				// now cut the processed content from the xml...
				xml = xml.substring(posEndOfTag+2);
				
				// now parse the xml
				String mac =  getParamValue(tagContent, "mac=\"");
				int rssi = Integer.parseInt(getParamValue(tagContent, "rssi=\""));
				String levelPercentAttr = getParamValue(tagContent, "levelPercent=\"");
				int levelPercent;
				if (levelPercentAttr != null && levelPercentAttr.length()>0)
				{
					levelPercent = Integer.parseInt(levelPercentAttr);
				}
				else
				{
					// Without a levelPercent attribute, the percentage is derived from rssi.
					levelPercent = MathLocator.transformBeaconSignalStrengthToPercentage(rssi);
				}
				String name = getParamValue(tagContent, "name=\"");
				
				theScanResult.rssi = rssi;
				theScanResult.levelPercent= levelPercent;
				theScanResult.BSSID = mac;
				theScanResult.NAME = name;
			}
			
			readItem.addScanResult(theScanResult);
			
	        nextPos = xml.indexOf(tag_ap);
		}

		return readItem;
	}

	/**
	 * Creates an empty instance.
	 */
	public Beacon_WalkItem()
	{
		super();
		timestamp = 0;
		scanResults = new ArrayList<Beacon_MyScanResult>();
	}

	/**
	 * Standard constructor.
	 * 
	 * @param _timestamp
	 * @param _scanResults
	 */
	public Beacon_WalkItem(long _timestamp, ArrayList<Beacon_MyScanResult> _scanResults)
	{
		super(_timestamp);
		
		// The list is kept as given, so later changes by the caller show up in this item.
		scanResults = _scanResults;
	}

	public void addScanResult(Beacon_MyScanResult theResult)
	{
		scanResults.add(theResult);
	}

	public Beacon_MyScanResult[] getScanResults()
	{
		Beacon_MyScanResult[] result = new Beacon_MyScanResult[scanResults.size()];

		return scanResults.toArray(result);
	}

	@Override
	public String toXML()
	{
		StringBuilder buf = new StringBuilder();

		buf.append( "<bt_scan" );
		buf.append( " timestamp=\"" + timestamp + "\"" );
		buf.append( "> " );
		for(Beacon_MyScanResult theAP: scanResults)
		{
			buf.append( theAP.toXML() );
		}
		buf.append( "</bt_scan>" );
		
		return buf.toString();
	}

	@Override
	public String toString()
	{
		return toXML();
	}

}
