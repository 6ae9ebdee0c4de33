/*
 * Filters a reference point pool, keeping only those points whose reference scan has at least one
 * beacon with a signal strength above zero.
 */
package android.calterix.com.library.locator.beacon.ref_point_pool_processor;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.beacon.BeaconInfo;
import android.calterix.com.library.locator.beacon.Beacon_RefPoint;
import android.calterix.com.library.locator.beacon.Beacon_Scan;

import java.util.ArrayList;

class Beacon_RefPointPoolFunctionRemoveEmptyAndWeak extends Beacon_RefPointPoolFunction
{

	public Beacon_RefPointPoolFunctionRemoveEmptyAndWeak()
	{
		super("RemoveEmptyAndWeak");
	}

	@Override
	public ArrayList<Beacon_RefPoint> apply(ArrayList<Beacon_RefPoint> firstRefPointPool, MacAddress[] usedMacAdrArray)
	{
		// Builds a new list rather than changing the input; kept points stay in input order, and
		// usedMacAdrArray is not read.
		ArrayList<Beacon_RefPoint> pool = new ArrayList<>();
		for (Beacon_RefPoint refPoint : firstRefPointPool)
		{
			Beacon_Scan refScan = refPoint.getRefScan();
			int numBeacons = refScan.getNumBeacons();
			// A scan with no beacons is dropped before its beacon array is read.
			if (numBeacons < 1)
				continue;
			BeaconInfo[] beaconInfoArray = refScan.getBeaconInfos();
			for (BeaconInfo beaconInfo : beaconInfoArray)
			{
				// keep the ref point once if any of its beacons has a signal
				if (beaconInfo.getSignalStrength() > 0)
				{
					pool.add(refPoint);
					break;
				}
			}
		}
		return pool;
	}

	/**
	 * The filter keeps no state between calls, so restart has nothing to reset.
	 */
	@Override
	public void restart()
	{}
}
