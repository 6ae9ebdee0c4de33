/*
 * Runs a Wifi_Scan through the chain of processing functions built in init, feeding each step the
 * output of the previous one; the chain holds one step, which removes excluded SSIDs.
 */
package android.calterix.com.library.locator.wifi.ap_processor;

import android.calterix.com.library.locator.wifi.Wifi_Scan;

public class Wifi_ApProcessor {

	private Wifi_ApProcessorFunction[] functions;

	public Wifi_ApProcessor(){
		init();
	}

	private void init() {
		functions = new Wifi_ApProcessorFunction[1];

		functions[0] = new Wifi_ApProcessorFunctionRemoveSsid();
	}

	public Wifi_Scan doApProcessing(Wifi_Scan s){

		for(Wifi_ApProcessorFunction f: functions) {
			// A step may return a new scan object, so the result is reassigned and order of the
			// array matters.
			s = f.apply(s);
		}

		return s;
	}
}
