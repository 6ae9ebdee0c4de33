package android.calterix.com.library.locator.beacon;

import java.util.TreeMap;

/**
 * The signal strengths (0..100) of a beacon scan keyed by the beacons' addresses as longs, the
 * form the position finder compares scans in.
 */
public class Beacon_ScanCompact {

	private final TreeMap<Long, Integer> signalStrengthByMacAddresses = new TreeMap<Long, Integer>();

	Beacon_ScanCompact(Iterable<BeaconInfo> infos) {
		for (BeaconInfo info : infos) {
			signalStrengthByMacAddresses.put(info.getMacAddress().getLongVal(), info.getSignalStrength());
		}
	}

	public TreeMap<Long, Integer> getSignalStrengthByMacAddresses() {
		return signalStrengthByMacAddresses;
	}
}
