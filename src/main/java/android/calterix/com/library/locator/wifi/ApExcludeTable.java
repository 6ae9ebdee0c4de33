package android.calterix.com.library.locator.wifi;

import java.util.TreeSet;

/**
 * Network names (SSIDs) whose access points are left out of positioning, e.g. mobile hotspots.
 * Read with the location's Wi-Fi map. Names compare case-sensitively, as the networks send them.
 */
public class ApExcludeTable {

	private final TreeSet<String> ssids = new TreeSet<String>();

	public void add(String ssid) {
		ssids.add(ssid);
	}

	public boolean excludeSsid(String ssid) {
		return ssid != null && ssids.contains(ssid);
	}
}
