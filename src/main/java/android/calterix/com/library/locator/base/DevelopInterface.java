/*
 * Gives debug and diagnostic code one entry point to live sensor values and to the active Locator.
 * Pressure, height and GPS readings are pulled from the provider singletons on each call. Wifi,
 * beacon and raw-data requests are forwarded to the Locator stored by setLocator. Until setLocator
 * has been called, the Locator-backed getters return null and the start methods do nothing.
 */
package android.calterix.com.library.locator.base;

import android.calterix.com.library.locator.Locator;
import android.calterix.com.library.locator.gps.Gps_ActScanResultProvider;
import android.calterix.com.library.locator.math.MathLocator;
import android.calterix.com.library.locator.pressure.Pressure_ActScanResultProvider;
import android.calterix.com.library.locator.wifi.Wifi_PositionCalcThread;
import android.location.Location;

public class DevelopInterface {

    private static DevelopInterface              instance;
    private        Locator                       locator;

    /**
     * Lazily creates the single instance on first call; the constructor is private, so this is the
     * only way to obtain one.
     */
    public static DevelopInterface getInstance() {
        if (DevelopInterface.instance == null) {
            DevelopInterface.instance = new DevelopInterface();
        }
        return DevelopInterface.instance;
    }

    private DevelopInterface() {
    }

    public float getActPressureRelHeightInMeter() {
        Pressure_ActScanResultProvider theProv = Pressure_ActScanResultProvider.getInstance();
        // The watcher's offset is the reference pressure. Subtracting it gives the pressure
        // relative to that reference, which MathLocator then converts to a height in meters.
        float baseOffset = theProv.getPressureLevelWatcher().getPressureOffset();
        float pressURel = theProv.getPressure() - baseOffset;
        return MathLocator.relPressureToHeight(pressURel);
    }

    public Location getGps() {
        Gps_ActScanResultProvider prov = Gps_ActScanResultProvider.getInstance();
        return prov.getLocation();
    }

    public float getHeightSlope() {
        Pressure_ActScanResultProvider theProv = Pressure_ActScanResultProvider.getInstance();
        // Scales the watcher's slope down by ten, so a watcher slope of 2.5 is returned as 0.25.
        return theProv.getPressureLevelWatcher().getSlope() / 10.0f;
    }

    public float getPressure() {
        Pressure_ActScanResultProvider theProv = Pressure_ActScanResultProvider.getInstance();
        return theProv.getPressure();

    }

    public String[] getPoleDump() {
        Pressure_ActScanResultProvider theProv = Pressure_ActScanResultProvider.getInstance();
        return theProv.getPressureLevelWatcher().dumpPoles();
    }

    /**
     * Delegates to the LocationServiceManager singleton rather than the stored Locator, so it
     * works without setLocator.
     */
    public long passiveTimeInSeconds() {
        LocationServiceManager manager = LocationServiceManager.getInstance();
        return manager.getPassiveTimeInSeconds();
    }

    public void setLocator(Locator locator) {
        this.locator = locator;
    }

    public String[] getWifiScanResult() {
        if (this.locator != null) {
            return this.locator.getWifiScanResult();
        }
        return null;
    }

    public String[] getBeaconScanResult() {
        if (this.locator != null) {
            return this.locator.getBeaconScanResult();
        }
        return null;
    }

    public String getRawData() {
        if (this.locator != null) {
            return this.locator.getRawData();
        }
        return null;
    }

    public void startGetRawData() {
        if (this.locator != null) {
            this.locator.serviceStartGetRawData();
        }
    }

    public void startGetScanResult() {
        if (this.locator != null) {
            this.locator.serviceStartGetWifiScans();
        }
    }

    public void startGetScanResultAfterAp() {
        if (this.locator != null) {
            this.locator.serviceStartGetWifiScansAfterAp();
        }
    }

    public void startGetBeaconScanResult() {
        if (this.locator != null) {
            this.locator.serviceStartGetBeaconScans();
        }
    }

    /**
     * Reads the settings dump from the wifi position calculation thread singleton, independent of
     * the stored Locator.
     */
    public String[] getSettings() {
        return Wifi_PositionCalcThread.getInstance().dumpSettings();
    }
}
