/*
 * Scans the reply text with plain string searches, with no XML parser. Each pass reads Identifier,
 * ScanIntervalInMSecs and ProximityUUID from the front of the remaining text, then cuts the text
 * just past the next closing CLBeaconRegionConfig tag. The result is assigned only when the loop
 * ends normally.
 */
package android.calterix.com.library.locator.init;

public class CLBeaconRegionConfigParser
{
	public CLBeaconRegionConfig result;
	
	public void parse(String result)
	{
		CLBeaconRegionConfig cl = new CLBeaconRegionConfig();
		while (result.contains("</CLBeaconRegionConfig>"))
		{
			InitResult res = new InitResult();

			int startIndex = result.indexOf("<Identifier>");
			int endIndex = result.indexOf("</Identifier>", startIndex);
			
			// If any tag pair is missing, the method returns at once. Entries collected so far are
			// then dropped and this.result keeps its previous value.
			if (startIndex < 0 || endIndex < 0) return;
			// 12 is the length of "<Identifier>", so startIndex moves to the first character of
			// the value.
			startIndex += 12;
	
			try
			{
				res.identifier = result.substring(startIndex, endIndex);
			}
			catch (Exception ex)
			{
			}
			
			// Scan interval
			startIndex = result.indexOf("<ScanIntervalInMSecs>");
			endIndex = result.indexOf("</ScanIntervalInMSecs>", startIndex);
			
			if (startIndex < 0 || endIndex < 0) return;
			startIndex += 21;
	
			try
			{
				// A non-numeric value is swallowed, and scanIntervalInMSecs keeps its default of
				// 0.
				res.scanIntervalInMSecs = Integer.parseInt(result.substring(startIndex, endIndex));
			}
			catch (Exception ex)
			{
			}
			
			//Proximity UUID
			startIndex = result.indexOf("<ProximityUUID>");
			endIndex = result.indexOf("</ProximityUUID>", startIndex);
			
			if (startIndex < 0 || endIndex < 0) return;
			startIndex += 15;
	
			try
			{
				res.proximityUUID = result.substring(startIndex, endIndex);
			}
			catch (Exception ex)
			{
			}
			
			cl.configs.add(res);
			// 23 is the length of the closing tag. For "…</CLBeaconRegionConfig><CLB…", the next
			// pass starts at "<CLB…".
			result = result.substring(result.indexOf("</CLBeaconRegionConfig>") + 23);
		}
		this.result = cl;
	}
	
}
