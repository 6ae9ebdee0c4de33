package ch.sbb.oevnavi.general;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import ch.sbb.oevnavi.data.AppDataLoadTestSupport;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.location.SBBLocation;
import ch.sbb.oevnavi.location.SBBLocationProvider;

import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PingService;
import stubs.StandIns;

/** The connection check's hints, from the device's state as Robolectric's shadows give it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionCheckTest {
    private Application app;
    private SBBLocationProvider provider;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PingService.start();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the chosen station (Zurich HB) and a fix in its hall
        AppLocation station = new AppLocation();
        GeoPosItem info = new GeoPosItem();
        info.setPos(new GeoPoint(47.37802, 8.54021, 0));
        station.info = info;
        AppLocation.setInstance(app, station);
        provider = SBBLocationProvider.getInstance(app);
        provider.currentLocation = fix(47.3779, 8.5400);
    }

    private static SBBLocation fix(double latitude, double longitude) {
        SBBLocation location = new SBBLocation();
        location.latitude = latitude;
        location.longitude = longitude;
        return location;
    }

    /** One round of the check as the hint view runs it (on-site check on). */
    private String check() throws InterruptedException {
        String[] hint = {null};
        ConnectionCheck check = new ConnectionCheck(app, text -> hint[0] = text);
        check.checkOnSite = true;
        check.start();
        AppDataLoadTestSupport.idleUntil(() -> hint[0] != null);
        check.cleanUp();
        return hint[0];
    }

    @Test
    public void allChecksPassingGiveNoHint() throws Exception {
        assertEquals("", check());
    }

    /** Each failing check gives its hint; a later check's hint replaces an earlier one's. */
    @Test
    public void theLastFailingCheckNamesTheHint() throws Exception {
        provider.currentLocation = fix(46.94883, 7.43916);
        assertEquals("HINT.NOT_ON_SITE", check());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("HINT.NO_BLUETOOTH", check());

        // with location services off, Bluetooth is not looked at
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("HINT.LOCATIONSERVICS_DISABLED", check());

        // a page without the marker (e.g. a captive portal) is no internet
        StandIns.route("ping.webservices.example", "/Ping.html",
                exchange -> StandIns.send(exchange, 200, "text/html", "<html>Please log in</html>"));
        assertEquals("HINT.NO_INTERNET", check());
    }
}
