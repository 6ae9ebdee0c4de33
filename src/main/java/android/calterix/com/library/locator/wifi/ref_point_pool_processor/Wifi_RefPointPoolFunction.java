/*
 * Base for one step of the reference-point filter chain. Each step carries a fixed name, maps an
 * input point list to an output list in apply, and resets any state it carries in restart.
 */
package android.calterix.com.library.locator.wifi.ref_point_pool_processor;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.wifi.Wifi_RefPoint;

import java.util.ArrayList;

abstract class Wifi_RefPointPoolFunction {

	
	private final String functionName;
	
	public String getFunctionName()
	{
		return functionName;
	}
	
	public Wifi_RefPointPoolFunction(String functionName)
	{
		this.functionName = functionName;
		
	}
	
	public abstract void restart();
	public abstract ArrayList<Wifi_RefPoint> apply(ArrayList<Wifi_RefPoint> refPts, MacAddress[] macAdr);
}
