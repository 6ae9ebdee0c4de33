package ch.sbb.oevnavi.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.calterix.com.library.locator.LocatorTesting;
import android.calterix.com.library.locator.base.GlobalDataLocator;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.debug.DebugInfo;

@RunWith(RobolectricTestRunner.class)
public class SBBLocationProviderTest {
    private static final String ZURICH_UUID = "3dcdd6cf-971c-4a91-ad1c-1013b398ec99";
    private Application app;
    private SBBLocationProvider provider;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** The app's start: MainActivity, once the data is in, starts the location provider and its locator engine. */
    private void start() throws Exception {
        LocatorTesting.bindService();
        AppHost.start();
        provider = SBBLocationProvider.getInstance(app);
    }

    @Test
    public void gpsFixReachesTheAppsLocation() throws Exception {
        LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start();
        LocatorTesting.waitFor("the app's location", 20000, () -> {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(47.3785);
            fix.setLongitude(8.5410);
            fix.setAccuracy(5f);
            fix.setTime(System.currentTimeMillis());
            shadowOf(system).simulateLocation(fix);
            return provider.getCurrentLocation() != null;
        });

        assertEquals(47.3785, provider.getCurrentLocation().latitude, 1e-5);
        assertEquals(8.5410, provider.getCurrentLocation().longitude, 1e-5);
        assertEquals(0, provider.getCurrentLocation().level);
    }

    /**
     * A Wi-Fi scan as measured in Zurich HB's hall (stubs/data/locator.txt): the bundle service
     * names the station, the engine downloads its Wi-Fi map and places the app there.
     */
    @Test
    public void wifiScanPlacesTheAppAtItsReferencePoint() throws Exception {
        List<ScanResult> scan = new ArrayList<>();
        String[][] heard = {{"00:1A:2B:00:00:01", "-66"}, {"00:1A:2B:00:00:02", "-44"}, {"00:1A:2B:00:00:03", "-70"},
                {"00:1A:2B:00:00:04", "-78"}};
        for (String[] ap : heard) {
            ScanResult result = new ScanResult();
            result.BSSID = ap[0];
            result.SSID = "SBB-FREE";
            result.level = Integer.parseInt(ap[1]);
            result.frequency = 2437;
            scan.add(result);
        }
        start();

        LocatorTesting.waitFor("a Wi-Fi position", 30000, () -> {
            LocatorTesting.feedWifiScan(scan);
            return provider.getCurrentLocation() != null;
        });
        assertEquals(47.37802, provider.getCurrentLocation().latitude, 5e-5);
        assertEquals(8.54021, provider.getCurrentLocation().longitude, 5e-5);
        assertEquals(0, provider.getCurrentLocation().level);
    }

    /**
     * Beacons as heard on Zurich HB's shopping level: the station is found from them, the engine
     * downloads its beacon map and places the app there, on that level.
     */
    @Test
    public void beaconsPlaceTheAppAtTheirReferencePoint() throws Exception {
        start();

        LocatorTesting.waitFor("a beacon position", 30000, () -> {
            LocatorTesting.feedBeacon(ZURICH_UUID, 1, 2, -88, -59);
            LocatorTesting.feedBeacon(ZURICH_UUID, 1, 4, -58, -59);
            LocatorTesting.feedBeacon(ZURICH_UUID, 1, 5, -70, -59);
            return provider.getCurrentLocation() != null;
        });
        assertEquals(47.37790, provider.getCurrentLocation().latitude, 5e-5);
        assertEquals(8.54010, provider.getCurrentLocation().longitude, 5e-5);
        assertEquals(-1, provider.getCurrentLocation().level);
    }

    /** The app's key gets the beacon regions of every station, whose UUIDs filter the BLE scan. */
    @Test
    public void regionConfigGivesTheBeaconFilter() throws Exception {
        start();

        GlobalDataLocator locator = GlobalDataLocator.getInstance();
        LocatorTesting.waitFor("the proximity UUIDs", 10000, () -> locator.getProximityUUIDs() != null);
        assertEquals(Arrays.asList(ZURICH_UUID, "f7826da6-4fa2-4e98-8024-bc5b71e0893e"), locator.getProximityUUIDs());
    }

    /** With the debug switch on, the device service's realtime positions become the app's location. */
    @Test
    public void serverLocationArrivesWhenTheSwitchIsOn() throws Exception {
        DebugInfo.setUseServerLocation(app, true);
        start();

        LocatorTesting.waitFor("a server position", 20000, () -> provider.getCurrentLocation() != null);
        SBBLocation location = provider.getCurrentLocation();
        assertEquals(20.0, location.accuracy, 0);
        // on the tester's walk in the hall (stubs/data/devices.txt)
        assertTrue(location.latitude >= 47.37770 && location.latitude <= 47.37802);
        assertTrue(location.longitude >= 8.53990 && location.longitude <= 8.54070);
        assertEquals(0, location.level);
    }
}
