/*
 * One beacon region entry: identifier, scan interval and proximity UUID.
 */
package android.calterix.com.library.locator.base.proximity;

public class CLBeaconResult {
    public String identifier = null;
    public int scanIntervalInMSecs;
    public String proximityUUID;
}
