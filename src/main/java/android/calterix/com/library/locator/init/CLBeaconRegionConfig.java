/*
 * Holds the beacon region entries parsed from one service reply.
 */
package android.calterix.com.library.locator.init;

import java.util.ArrayList;

public class CLBeaconRegionConfig
{
	public ArrayList<InitResult> configs = new ArrayList<InitResult>();
}
