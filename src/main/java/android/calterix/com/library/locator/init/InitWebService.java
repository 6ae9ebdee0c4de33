/*
 * Fixes the base SOAP client to a default endpoint and namespace, or to caller-supplied ones. It
 * exposes one operation that sends the API key and hands the reply to the imported parser.
 */
package android.calterix.com.library.locator.init;

import android.calterix.com.library.locator.base.proximity.CLBeaconRegionConfig;
import android.calterix.com.library.locator.base.proximity.CLBeaconRegionConfigParser;

public class InitWebService extends BaseWebServiceHTTPS
{
	private static String serviceURL = "https://beaconregion.example/RegionServices.asmx";
	private static String serviceNamespace = "http://beaconregion.example";	
	
	public InitWebService()
	{
		super(serviceURL, serviceNamespace);
	}
	public InitWebService(String url, String nameSpace)
	{
		super(url, nameSpace);
	}
	
	public CLBeaconRegionConfig GetScanInterval(String apiKey)
	{
		// The key is wrapped as the only parameter element. On a failed call the parser receives
		// an empty string.
		String result = super.call("GetCLBeaconRegionConfig", "<apiKey>" + apiKey + "</apiKey>");
		CLBeaconRegionConfigParser parser = new CLBeaconRegionConfigParser();
		parser.parse(result);
		return parser.result;
	}
	
}
