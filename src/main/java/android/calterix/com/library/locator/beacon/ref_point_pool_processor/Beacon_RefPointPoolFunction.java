/*
 * Base for one step in the reference point pool pipeline: each step has a fixed name, turns one
 * pool of reference points into another, and can be reset through restart.
 */
package android.calterix.com.library.locator.beacon.ref_point_pool_processor;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.beacon.Beacon_RefPoint;

import java.util.ArrayList;

abstract class Beacon_RefPointPoolFunction
{
	private final String functionName;

	public Beacon_RefPointPoolFunction(String functionName)
	{
		this.functionName = functionName;
	}

	public String getFunctionName()
	{
		return functionName;
	}

	public abstract ArrayList<Beacon_RefPoint> apply(ArrayList<Beacon_RefPoint> refPoint, MacAddress[] usedMacAdrArray);

	public abstract void restart();

}
