package android.calterix.com.library.locator.base;

import android.calterix.com.library.locator.beacon.Beacon_Scan;
import android.calterix.com.library.locator.wifi.Wifi_Scan;

/**
 * Provides thread safe access to the Bluetooth beacon scan kept for debugging
 */
public class Beacon_ScanDebugHolder {

    private Beacon_Scan scan;

    private Wifi_Scan scanAfterAP;

    public Beacon_ScanDebugHolder(Beacon_Scan initBeaconScan) {
        scan = initBeaconScan;
    }

    public synchronized Beacon_Scan getScan() {
        return scan;
    }

    public synchronized void setScan(Beacon_Scan scan) {
        this.scan = scan;
    }
}
