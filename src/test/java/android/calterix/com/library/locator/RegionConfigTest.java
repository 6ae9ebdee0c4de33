/*
 * Tests that the beacon-region configuration for an API key, served by the stub region service
 * that LocatorTesting.bindService starts, reaches the engine. One test checks the key's BLE scan
 * interval; the other checks that beacons outside the key's regions are left out of scans.
 */
package android.calterix.com.library.locator;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.beacon.Beacon_ActScanResultProvider;
import android.calterix.com.library.locator.beacon.Beacon_ScanResult;
import android.calterix.com.library.locator.beacon.BeaconInfo;
import android.calterix.com.library.locator.data.MacTools;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The beacon regions of an API key (stubs/data/locator.txt), from the region service. */
@RunWith(RobolectricTestRunner.class)
public class RegionConfigTest {
    /**
     * UUID of beacons inside the regions of the "station-bern" key.
     */
    private static final String BERN_UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        LocatorTesting.reset();
    }

    /** The engine, as it starts, asks for the BLE scan interval of the key its client stored. */
    @Test
    public void engineStartTakesTheKeysScanInterval() throws Exception {
        // Stored with commit, which writes synchronously, before the service is bound, so the key
        // is already there when the engine starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("API_KEY", "station-bern").commit();
        LocatorTesting.bindService();

        // The expected 2000 ms is the interval the stub data gives this key.
        LocatorTesting.waitFor("the scan interval", 10000,
                () -> GlobalDataLocator.getInstance().getScanIntervalInMsec() == 2000);
    }

    /** A station's key gets its own regions only: other stations' beacons are not scanned. */
    @Test
    public void beaconsOutsideTheKeysRegionsAreLeftOut() throws Exception {
        LocatorTesting.bindService();
        // The listener does nothing; requesting updates is only needed to start beacon scanning.
        LocationManager.getService(app, "station-bern").requestLocationUpdates(null, 1000L, 1f, location -> {
        });

        // Both beacons are re-fed on each poll, because feedBeacon reaches only the LE scan
        // callbacks registered at that moment; the first UUID lies outside the key's regions.
        LocatorTesting.waitFor("a beacon scan", 20000, () -> {
            LocatorTesting.feedBeacon("3dcdd6cf-971c-4a91-ad1c-1013b398ec99", 1, 4, -58, -59);
            LocatorTesting.feedBeacon(BERN_UUID, 2, 2, -60, -61);
            Beacon_ScanResult scan = Beacon_ActScanResultProvider.getInstance().getActScanResult();
            return scan != null && scan.getScan().getNumBeacons() > 0;
        });
        BeaconInfo[] heard = Beacon_ActScanResultProvider.getInstance().getActScanResult().getScan().getBeaconInfos();
        assertEquals(1, heard.length);
        // Only the Bern beacon (major 2, minor 2) is left, identified by the MAC that MacTools
        // builds from major, minor and UUID.
        assertEquals(new MacAddress(MacTools.getMacAdress(2, 2, BERN_UUID)), heard[0].getMacAddress());
    }
}
