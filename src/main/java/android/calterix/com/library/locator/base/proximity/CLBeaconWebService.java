/*
 * Fetches the beacon region configuration for an API key from a web service and turns the reply
 * into a CLBeaconRegionConfig.
 */
package android.calterix.com.library.locator.base.proximity;

import android.calterix.com.library.locator.init.BaseWebServiceHTTPS;

public class CLBeaconWebService extends BaseWebServiceHTTPS {

    private static String serviceURL = "https://clbeaconregion.webservices.example/RegionServices.asmx";
    private static String serviceNamespace = "http://clbeaconregion.webservices.example";

    /**
     * Uses the fixed service address and namespace; the other constructor takes them from the
     * caller.
     */
    public CLBeaconWebService() {
        super(serviceURL, serviceNamespace);
    }

    public CLBeaconWebService(String url, String nameSpace) {
        super(url, nameSpace);
    }

    public CLBeaconRegionConfig GetCLBeaconRegionConfig(String APIkey) {

        String webServiceMethod = "GetCLBeaconRegionConfig";

        // The key is placed between apiKey tags as given.
        String webServiceParameter = "<apiKey>" + APIkey + "</apiKey>";

        String ret = super.call(webServiceMethod, webServiceParameter);

        CLBeaconRegionConfigParser parser = new CLBeaconRegionConfigParser();
        parser.parse(ret);

        return parser.result;
    }
}
