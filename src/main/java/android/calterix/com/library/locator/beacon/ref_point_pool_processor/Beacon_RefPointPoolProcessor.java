/*
 * Builds the candidate reference point pool for a scan. It takes the reference points of the
 * routes that the route map needs for that scan and passes them through a list of filter functions
 * in order, each function receiving the previous one's output. The function list is rebuilt from
 * settings either lazily on the first createRefPoints call or whenever notifySettingsChanged
 * reports a change. Both entry points are synchronized, so a rebuild cannot interleave with a pool
 * being processed.
 */
package android.calterix.com.library.locator.beacon.ref_point_pool_processor;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.beacon.Beacon_RefPoint;
import android.calterix.com.library.locator.beacon.Beacon_ReferenceRouteMap;
import android.calterix.com.library.locator.beacon.Beacon_Scan;
import android.calterix.com.library.locator.interfaces.ISettingsChanged;

import java.util.ArrayList;

public class Beacon_RefPointPoolProcessor implements ISettingsChanged
{

	private Beacon_RefPointPoolSettings settings;
	private ArrayList<Beacon_RefPointPoolFunction> functions = new ArrayList<>();

	private boolean isInitDone = false;

	private Beacon_RefPointPoolSettings buildSettingsByAppConfigAndDefault()
	{
		return new Beacon_RefPointPoolSettings();
	}

	protected void init(Beacon_RefPointPoolSettings settings)
	{
		this.settings = settings;
		// Replaces the list instead of clearing it, so each init starts from an empty pipeline,
		// and the RemoveEmptyAndWeak step is added only when its flag is set.
		functions = new ArrayList<>();
		if (settings.getRemoveEmptyAndWeakRefPoints_On())
		{
			Beacon_RefPointPoolFunctionRemoveEmptyAndWeak functionRemoveEmptyAndWeak = new Beacon_RefPointPoolFunctionRemoveEmptyAndWeak();
			functions.add(functionRemoveEmptyAndWeak);
		}

		isInitDone = true;
	}

	public synchronized ArrayList<Beacon_RefPoint> createRefPoints(Beacon_ReferenceRouteMap beaconReferenceRouteMap, Beacon_Scan scan)
	{
		// If no settings notification has run init yet, the first call falls back to default
		// settings.
		if (!isInitDone)
		{
			Beacon_RefPointPoolSettings settings = buildSettingsByAppConfigAndDefault();
			init(settings);
		}
		MacAddress[] usedMacAdrArray = scan.getUsedMacAdr();
		ArrayList<Beacon_RefPoint> pool;
		if (beaconReferenceRouteMap != null)
		{
			pool = beaconReferenceRouteMap.getMacAdrRouteHelper().getRefPointsOfNeededRoutesForScan(scan);
		} else
		{
			// With no route map the pool starts empty, and the functions then run on an empty
			// list.
			pool = new ArrayList<Beacon_RefPoint>();
		}
		for (Beacon_RefPointPoolFunction function : functions)
		{
			pool = function.apply(pool, usedMacAdrArray);
		}
		return pool;
	}


	@Override
	public synchronized void notifySettingsChanged(String nameSpace, String key)
	{
		// A notification that arrives before any init creates default settings, so the change can
		// be applied to them.
		if (settings == null)
			settings = new Beacon_RefPointPoolSettings();
		if (settings.doApplyAndReturnChanged(nameSpace, key))
		{
			init(settings);
		}
	}

	public String[] dumpSettings()
	{
		// Copies the field to a local because this method is not synchronized, so the null check
		// and the call use the same reference.
		Beacon_RefPointPoolSettings settings = this.settings;
		if (settings != null)
			return settings.dumpSettings();
		else
			return new String[0];
	}

}
