package android.calterix.com.library.locator.wifi;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.math.MathLocator;

import com.calterix.geoitems.Deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeMap;

/**
 * One Wi-Fi scan: at most one entry per access point address (a later entry for the same address
 * replaces the earlier one). Live scans come from Wifi_Scanner, reference scans from the map
 * bundle.
 */
public class Wifi_Scan {

	private static final int OBJ_HASH_ID = MathLocator.GetHash("WifiScan");

	private final TreeMap<MacAddress, AccessPointInfo> accessPointInfoByMacAdr = new TreeMap<MacAddress, AccessPointInfo>();
	private Wifi_ScanCompact compact;

	public Wifi_Scan() {
	}

	public synchronized void addAP(AccessPointInfo info) {
		accessPointInfoByMacAdr.put(info.getMacAddress(), info);
		compact = null;
	}

	public synchronized Collection<AccessPointInfo> getAccessPointInfos() {
		return new ArrayList<AccessPointInfo>(accessPointInfoByMacAdr.values());
	}

	public synchronized TreeMap<MacAddress, AccessPointInfo> getAccessPointInfoByMacAdr() {
		return accessPointInfoByMacAdr;
	}

	/**
	 * Strongest signal first.
	 */
	public synchronized Collection<AccessPointInfo> getSortedAccessPointInfosByQuality1MaxFirst() {
		ArrayList<AccessPointInfo> sorted = new ArrayList<AccessPointInfo>(accessPointInfoByMacAdr.values());
		Collections.sort(sorted, (a, b) -> Integer.compare(b.getSignalStrength(), a.getSignalStrength()));
		return sorted;
	}

	public synchronized MacAddress[] getUsedMacAdr() {
		return accessPointInfoByMacAdr.keySet().toArray(new MacAddress[0]);
	}

	public synchronized Wifi_ScanCompact getScanCompcact() {
		if (compact == null) {
			compact = new Wifi_ScanCompact(accessPointInfoByMacAdr.values());
		}
		return compact;
	}

	/**
	 * Stream layout: hash id, version, count, then per access point its address and its signal
	 * strength (0..100) as a short.
	 */
	public boolean deserialize(Deserializer reader) throws IOException {
		if (!reader.readAndTestObjectHashID(OBJ_HASH_ID)) {
			return false;
		}
		reader.readVersion();
		int count = reader.readCount();
		for (int i = 0; i < count; i++) {
			AccessPointInfo info = new AccessPointInfo();
			MacAddress mac = new MacAddress();
			mac.deserialize(reader);
			info.setMacAddress(mac);
			info.setSignalStrength(reader.readShort());
			addAP(info);
		}
		return true;
	}
}
