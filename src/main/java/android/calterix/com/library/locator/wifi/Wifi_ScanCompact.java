package android.calterix.com.library.locator.wifi;

import java.util.TreeMap;

/**
 * The signal strengths (0..100) of a scan keyed by the access points' addresses as longs, the
 * form the position finder compares scans in.
 */
public class Wifi_ScanCompact {

	private final TreeMap<Long, Integer> signalStrengthByMacAddresses = new TreeMap<Long, Integer>();

	Wifi_ScanCompact(Iterable<AccessPointInfo> infos) {
		for (AccessPointInfo info : infos) {
			signalStrengthByMacAddresses.put(info.getMacAddress().getLongVal(), info.getSignalStrength());
		}
	}

	public TreeMap<Long, Integer> getSignalStrengthByMacAddresses() {
		return signalStrengthByMacAddresses;
	}
}
