/*
 * Filters a reference-point list down to the points whose reference scan lists at least one access
 * point, collecting them into a new list. It keeps no state, so restart has nothing to reset.
 */
package android.calterix.com.library.locator.wifi.ref_point_pool_processor;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.wifi.Wifi_RefPoint;

import java.util.ArrayList;

class Wifi_FunctionRemoveEmptyRefPts extends Wifi_RefPointPoolFunction {
	
	public Wifi_FunctionRemoveEmptyRefPts() {
		super("RemoveEmptyRefPts");
	}

	@Override
	public void restart() {
	}
	
	@Override
	public ArrayList<Wifi_RefPoint> apply(ArrayList<Wifi_RefPoint> refPts, MacAddress[] macAdr)
	{
		ArrayList<Wifi_RefPoint> result = new ArrayList<Wifi_RefPoint>();
		
		for(Wifi_RefPoint entry : refPts)
		{
			// A point whose scan map has zero entries is skipped; every other point is copied in
			// its original order.
			if(entry.getRefScan().getAccessPointInfoByMacAdr().size()==0)
			{
				continue; // ignore (empty)
			}
			result.add(entry); // keep
		}
		return result;
	}
}
