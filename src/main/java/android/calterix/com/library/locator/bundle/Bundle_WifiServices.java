package android.calterix.com.library.locator.bundle;

import android.calterix.com.library.locator.base.GOinError;
import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.init.BaseWebServiceHTTPS;

/**
 * Asks the bundle service which location (station) the scanned access points or beacons belong
 * to, for when the local database does not know them. The action name and its answer element
 * follow the service's other calls (SOAP 1.2, &lt;action&gt;Result); they are inferred, no caller
 * shows them.
 */
public class Bundle_WifiServices extends BaseWebServiceHTTPS {

	private static final String SERVICE_URL = "https://tilesservices.webservices.vendor.example/BundleServices.asmx";
	private static final String SERVICE_NAMESPACE = "http://tilesservices.webservice.vendor.example";

	public Bundle_WifiServices() {
		super(SERVICE_URL, SERVICE_NAMESPACE);
	}

	/**
	 * The location id, or -1 when the service knows none; err gets the cause when the service
	 * gave no answer.
	 */
	public int getLocationID(MacAddress[] macs, GOinError err) {
		StringBuilder parameters = new StringBuilder("<macAddresses>");
		for (MacAddress mac : macs) {
			parameters.append("<string>").append(mac.toString()).append("</string>");
		}
		parameters.append("</macAddresses>");
		String answer = call("GetLocationID", parameters.toString());
		int start = answer.indexOf("<GetLocationIDResult>");
		int end = answer.indexOf("</GetLocationIDResult>");
		if (start < 0 || end < start) {
			err.setCause("NoConnection");
			return -1;
		}
		try {
			return Integer.parseInt(answer.substring(start + "<GetLocationIDResult>".length(), end).trim());
		} catch (NumberFormatException e) {
			err.setException(e);
			return -1;
		}
	}
}
