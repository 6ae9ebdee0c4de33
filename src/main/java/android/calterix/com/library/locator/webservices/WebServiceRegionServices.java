package android.calterix.com.library.locator.webservices;

import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.calterix.com.library.locator.base.proximity.CLBeaconRegionConfig;
import android.calterix.com.library.locator.init.InitWebService;

/**
 * Fetches the BLE scan interval of the key's beacon regions from the region service in the
 * background and stores it in GlobalDataLocator; the interval stays as it was (-1, unknown) when
 * the service gives none.
 */
public class WebServiceRegionServices {

	public void getScanInterval(final String apiKey) {
		new Thread("WebServiceRegionServices") {
			@Override
			public void run() {
				CLBeaconRegionConfig config = new InitWebService().GetScanInterval(apiKey);
				if (config != null && config.configs.size() > 0) {
					GlobalDataLocator.getInstance().setScanIntervalInMsec(config.configs.get(0).scanIntervalInMSecs);
				}
			}
		}.start();
	}
}
