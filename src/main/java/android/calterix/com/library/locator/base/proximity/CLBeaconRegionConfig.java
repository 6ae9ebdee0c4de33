/*
 * Holds the list of beacon region entries read from one configuration reply.
 */
package android.calterix.com.library.locator.base.proximity;

import java.util.ArrayList;

public class CLBeaconRegionConfig {
    public ArrayList<CLBeaconResult> configs = null;

    public CLBeaconRegionConfig() {
        this.configs = new ArrayList<CLBeaconResult>();
    }
}
