package android.calterix.com.library.locator.beacon;

import java.util.Map;
import java.util.TreeMap;

/**
 * Collects the advertisements of one scan interval per beacon address, keeping the strongest
 * rssi heard; extractBeaconScan hands them out as a scan and starts the next interval.
 */
class ScanCollector {

	private TreeMap<String, BeaconRawData> collected = new TreeMap<String, BeaconRawData>();

	public synchronized void onLeScan(String mac, int rssi, String name, short txPower, String minor, String major) {
		BeaconRawData data = collected.get(mac);
		if (data == null) {
			data = new BeaconRawData(txPower, name, minor, major);
			data.rssi = rssi;
			collected.put(mac, data);
		} else if (rssi > data.rssi) {
			data.rssi = rssi;
		}
	}

	public synchronized void reset() {
		collected.clear();
	}

	public synchronized Beacon_Scan extractBeaconScan() {
		Beacon_Scan scan = new Beacon_Scan();
		for (Map.Entry<String, BeaconRawData> entry : collected.entrySet()) {
			BeaconRawData data = entry.getValue();
			try {
				scan.addBeaconInfo(new BeaconInfo(entry.getKey(), data.rssi, data.name, data.txPower, data.minor, data.major));
			} catch (Exception e) {
				e.getMessage();
			}
		}
		collected = new TreeMap<String, BeaconRawData>();
		return scan;
	}
}
