package ch.sbb.oevnavi.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.calterix.com.library.locator.LocatorTesting;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.sbb.oevnavi.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SBBLocationProviderTest {

    @Before
    @After
    public void reset() throws Exception {
        LocatorTesting.reset();
    }

    /**
     * The app's start: MainActivity starts the location provider, whose locator engine turns a GPS
     * fix of the device into the app's current location.
     */
    @Test
    public void gpsFixReachesTheAppsLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocatorTesting.bindService();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        final SBBLocationProvider provider = SBBLocationProvider.getInstance(app);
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
}
