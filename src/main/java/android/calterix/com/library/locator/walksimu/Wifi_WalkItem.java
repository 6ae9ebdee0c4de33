package android.calterix.com.library.locator.walksimu;

import android.calterix.com.library.locator.math.MathLocator;
import android.calterix.com.library.locator.wifi.Wifi_MyScanResult;
import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One wifi scan snapshot holding the results of several access points.
 */
public class Wifi_WalkItem extends SimuWalkItem
{
	private ArrayList<Wifi_MyScanResult>	scanResults;

	/**
	 * Each "<ap .../>" tag becomes one scan result with mac, rssi, levelPercent, frequency and
	 * ssid; the item takes the scan's timestamp (0 without one).
	 */
	public static Wifi_WalkItem parseServerWifiWalkItem(String xml)
	{
		Wifi_WalkItem readItem = new Wifi_WalkItem();

		String tag_ap = "<ap ";
		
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
			
			// create an empty simu wif scan...
			Wifi_MyScanResult theScanResult = new Wifi_MyScanResult();
			
			// If no "/>" follows the tag name, an empty scan result is still added.
			if (posEndOfTag > 0)
			{
				// get the tag content by substring...
				String tagContent = xml.substring(0, posEndOfTag);
				// now cut the processed content from the xml...
				xml = xml.substring(posEndOfTag+2);
				
				// now parse the xml
				String mac =  getParamValue(tagContent, "mac=\"");
				// The rssi attribute must be an integer, because a missing attribute yields "" and
				// parseInt throws.
				int rssi = Integer.parseInt(getParamValue(tagContent, "rssi=\""));
				String levelPercentAttr = getParamValue(tagContent, "levelPercent=\"");
				int levelPercent;
				if (levelPercentAttr != null && levelPercentAttr.length()>0)
				{
					levelPercent =  Integer.parseInt(levelPercentAttr);
				}
				else
				{
					// Without a levelPercent attribute, the percentage is derived from rssi.
					levelPercent = MathLocator.transformWifiSignalStrengthToPercentage(rssi);
				}
				
				String freq = getParamValue(tagContent, "frequency=\"");
				String ssid = getParamValue(tagContent, "ssid=\"");
				
				theScanResult.rssi = rssi;
				theScanResult.levelPercent=levelPercent;
				theScanResult.BSSID = mac;
				// Without a frequency attribute, the scan result keeps its default frequency.
				if (freq != null && freq.length()>0)
				{
					theScanResult.frequency = Integer.parseInt(freq);
				}
				theScanResult.SSID = ssid;
				
			}
			
			readItem.addScanResult(theScanResult);
			
	        nextPos = xml.indexOf(tag_ap);
		}

		// create the wifi item
		return readItem;
	}

	/**
	 * Creates an empty instance.
	 */
	public Wifi_WalkItem()
	{
		super();
		timestamp = 0;
		scanResults = new ArrayList<Wifi_MyScanResult>();
	}

	/**
	 * Standard constructor.
	 * 
	 * @param _timestamp
	 * @param _scanResults
	 */
	public Wifi_WalkItem(long _timestamp, ArrayList<Wifi_MyScanResult> _scanResults)
	{
		super(_timestamp);
		
		// The list is kept as given, so later changes by the caller show up in this item.
		scanResults = _scanResults;
	}

	// constructor: populate by a list of WiFi scanresults
	public Wifi_WalkItem(long _timestamp, List<ScanResult> resultList)
	{
		super(_timestamp);
		scanResults = new ArrayList<Wifi_MyScanResult>();
		
		for(ScanResult sr: resultList)
		{
			Wifi_MyScanResult msr = new Wifi_MyScanResult(sr);
			scanResults.add(msr);
		}
	}
	
	public void addScanResult(Wifi_MyScanResult theResult)
	{
		scanResults.add(theResult);
	}

	public Wifi_MyScanResult[] getScanResults()
	{
		Wifi_MyScanResult[] result = new Wifi_MyScanResult[scanResults.size()];

		return scanResults.toArray(result);
	}

	@Override
	public String toXML()
	{
		StringBuilder buf = new StringBuilder();

		buf.append( "<scan" );
		buf.append( " timestamp=\"" + timestamp + "\"" );
		buf.append( "> " );
		for(Wifi_MyScanResult theAP: scanResults)
		{
			buf.append( theAP.toXML() );
		}
		buf.append( "</scan>" );
		
		return buf.toString();
	}

	@Override
	public String toString()
	{
		return toXML();
	}

}
