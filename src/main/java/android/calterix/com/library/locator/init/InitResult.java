package android.calterix.com.library.locator.init;

/**
 * One beacon region entry parsed from the service response.
 */
public class InitResult
{
	public String identifier = null;
	/** interval in milliseconds for periodic scans of active beacon regions*/
	public int scanIntervalInMSecs;
	/** proximity UUID of the beacon region to be scanned */
	public String proximityUUID;
}
