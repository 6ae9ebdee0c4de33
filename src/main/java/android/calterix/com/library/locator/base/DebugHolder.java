/*
 * Lazily created singleton that gives shared access to one Wi-Fi and one beacon debug scan holder;
 * callers get the same holder objects each time and read or replace scans on them.
 */
package android.calterix.com.library.locator.base;

public class DebugHolder {

    private static DebugHolder instance = null;

    private Wifi_ScanDebugHolder dbWifiScan;

    private Beacon_ScanDebugHolder dbBeaconScan;

    //~--- get methods --------------------------------------------------------

    public static DebugHolder getInstance() {
        if (instance == null) {
            instance = new DebugHolder();
        }

        return instance;
    }

    //~--- constructors -------------------------------------------------------

    private DebugHolder() {
        // Both holders start with no scan, so their getters return null until a scan is set.
        dbWifiScan   = new Wifi_ScanDebugHolder(null, null);
        dbBeaconScan = new Beacon_ScanDebugHolder(null);
    }

    public Wifi_ScanDebugHolder getWifiScan() {
        return dbWifiScan;
    }

    public Beacon_ScanDebugHolder getBeaconScan() {
        return dbBeaconScan;
    }
}
