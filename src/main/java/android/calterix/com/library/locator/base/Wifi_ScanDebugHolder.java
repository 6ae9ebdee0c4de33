/*
 * Holds a pair of Wifi_Scan values, one labelled before AP and one after; every method locks the
 * same instance, so setScans replaces both under one lock.
 */
package android.calterix.com.library.locator.base;

import android.calterix.com.library.locator.wifi.Wifi_Scan;

public class Wifi_ScanDebugHolder {
    private Wifi_Scan scanBeforeAP;
    private Wifi_Scan scanAfterAP;

    public Wifi_ScanDebugHolder(Wifi_Scan scanBeforeAP, Wifi_Scan scanAfterAP) {
        this.scanBeforeAP = scanBeforeAP;
        this.scanAfterAP = scanAfterAP;
    }

    /**
     * Two separate getter calls can still return halves of different pairs if setScans runs
     * between them.
     */
    public synchronized Wifi_Scan getScanBeforeAP() {
        return scanBeforeAP;
    }

    public synchronized Wifi_Scan getScanAfterAP() {
        return scanAfterAP;
    }

    public synchronized void setScans(Wifi_Scan scanBeforeAP, Wifi_Scan scanAfterAP) {
        this.scanBeforeAP = scanBeforeAP;
        this.scanAfterAP = scanAfterAP;
    }
}
