/*
 * Filters a scan by SSID through the exclusion table from the bundle data provider and returns a
 * new Wifi_Scan with only the access points the table does not exclude. The table is fetched on
 * the first apply and fetched again on later calls while it is still null; until it is available,
 * the input is returned unchanged.
 */
package android.calterix.com.library.locator.wifi.ap_processor;

import android.calterix.com.library.locator.bundle.LocationServiceBundleDataProvider;
import android.calterix.com.library.locator.wifi.AccessPointInfo;
import android.calterix.com.library.locator.wifi.ApExcludeTable;
import android.calterix.com.library.locator.wifi.Wifi_Scan;

import java.util.Collection;
import java.util.Iterator;

class Wifi_ApProcessorFunctionRemoveSsid extends Wifi_ApProcessorFunction {
		
		private ApExcludeTable apExcludeTable = null;
	
		public Wifi_ApProcessorFunctionRemoveSsid() {

		}


		public Wifi_Scan apply(Wifi_Scan input) {
			
			if(apExcludeTable == null)
					apExcludeTable = LocationServiceBundleDataProvider.getInstance().getApExcludeTable();
					
			if(apExcludeTable == null)
				return input;
			
			// A fresh scan is built, so the input scan keeps all its access points.
			Wifi_Scan scan = new Wifi_Scan();
			Collection<AccessPointInfo> accessPoints = input.getAccessPointInfos();
			
			Iterator<AccessPointInfo> it = accessPoints.iterator();
			
			while(it.hasNext()) {
				AccessPointInfo info = it.next(); 
				
				String ssid = info.getSsid();
				
				if(!apExcludeTable.excludeSsid(ssid))
					scan.addAP(info);	
			}

			return scan;
		}
	}
