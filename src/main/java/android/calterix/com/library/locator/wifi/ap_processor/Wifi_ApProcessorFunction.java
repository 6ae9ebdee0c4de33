/*
 * Base type for one step of the access point chain: apply takes a scan and returns the scan to
 * pass on.
 */
package android.calterix.com.library.locator.wifi.ap_processor;

import android.calterix.com.library.locator.wifi.Wifi_Scan;

abstract class Wifi_ApProcessorFunction {

	public abstract Wifi_Scan apply(Wifi_Scan input);
}
