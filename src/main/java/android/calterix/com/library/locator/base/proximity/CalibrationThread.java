/*
 * Runs the region configuration request off the caller's thread, collects each entry's proximity
 * UUID in reply order, and passes the list to the delegate on this same thread.
 */
package android.calterix.com.library.locator.base.proximity;

import java.util.ArrayList;

public class CalibrationThread extends Thread {

    private String apiKey;
    private IReturnProximityUUID delegate;

    public CalibrationThread(String apiKey, IReturnProximityUUID delegate) {
        this.apiKey = apiKey;
        this.delegate = delegate;
    }


    @Override
    public void run() {
        CLBeaconRegionConfig result = new CLBeaconWebService().GetCLBeaconRegionConfig(apiKey);

        ArrayList<String> uuids = new ArrayList<>();
        for (CLBeaconResult resultItem : result.configs) {

            uuids.add(resultItem.proximityUUID);
        }


        // With no delegate the loaded UUIDs are dropped.
        if (delegate != null)
            delegate.returnProximityUUIDs(uuids);

    }
}
