package android.calterix.com.library.locator.beacon;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.bundle.LocationServiceBundleDataProvider;
import android.calterix.com.library.locator.math.MathLocator;

import com.calterix.geoitems.Deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

/**
 * One beacon scan: at most one BeaconInfo per beacon address (a later one replaces the earlier).
 * Live scans come from ScanCollector, reference scans from the measure files of the map bundle.
 */
public class Beacon_Scan {

	private static final int OBJ_HASH_ID = MathLocator.GetHash("BeaconScan");

	private final TreeMap<MacAddress, BeaconInfo> beaconInfoByMacAdr = new TreeMap<MacAddress, BeaconInfo>();
	private Beacon_ScanCompact compact;

	public Beacon_Scan() {
	}

	public synchronized void addBeaconInfo(BeaconInfo info) {
		beaconInfoByMacAdr.put(info.getMacAddress(), info);
		compact = null;
	}

	public synchronized BeaconInfo[] getBeaconInfos() {
		return beaconInfoByMacAdr.values().toArray(new BeaconInfo[0]);
	}

	public synchronized int getNumBeacons() {
		return beaconInfoByMacAdr.size();
	}

	public synchronized ArrayList<BeaconInfo> getSortedBeaconInfosByRSSIMaxFirst() {
		ArrayList<BeaconInfo> sorted = new ArrayList<BeaconInfo>(beaconInfoByMacAdr.values());
		Collections.sort(sorted, (a, b) -> Integer.compare(b.getRssi(), a.getRssi()));
		return sorted;
	}

	/**
	 * Highest quality first, by the location's Quality1 table when one is loaded (level percent =
	 * signal strength), else by signal strength; equal qualities by signal strength.
	 */
	public synchronized Iterable<BeaconInfo> getSortedBeaconInfosByQuality1MaxFirst() {
		final Beacon_Quality1Table table = LocationServiceBundleDataProvider.getInstance().getBeaconQuality1Table();
		ArrayList<BeaconInfo> sorted = new ArrayList<BeaconInfo>(beaconInfoByMacAdr.values());
		Collections.sort(sorted, (a, b) -> {
			if (table != null) {
				int byQuality = Integer.compare(
						table.GetQuality(b.getMacAddress(), (short) b.getSignalStrength()),
						table.GetQuality(a.getMacAddress(), (short) a.getSignalStrength()));
				if (byQuality != 0) {
					return byQuality;
				}
			}
			return Integer.compare(b.getSignalStrength(), a.getSignalStrength());
		});
		return sorted;
	}

	public synchronized MacAddress[] getUsedMacAdr() {
		return beaconInfoByMacAdr.keySet().toArray(new MacAddress[0]);
	}

	public synchronized Beacon_ScanCompact getScanCompcact() {
		if (compact == null) {
			compact = new Beacon_ScanCompact(beaconInfoByMacAdr.values());
		}
		return compact;
	}

	/**
	 * Stream layout: hash id, version, count, then the BeaconInfos.
	 */
	public boolean deserialize(Deserializer reader) throws IOException {
		if (!reader.readAndTestObjectHashID(OBJ_HASH_ID)) {
			return false;
		}
		reader.readVersion();
		int count = reader.readCount();
		for (int i = 0; i < count; i++) {
			BeaconInfo info = new BeaconInfo();
			if (!info.deserialize(reader)) {
				return false;
			}
			addBeaconInfo(info);
		}
		return true;
	}
}
