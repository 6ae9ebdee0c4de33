/*
 * Drives the route screens end to end under Robolectric: each test opens route choosing either
 * from a route link or directly with a destination, waits on the main looper for a calculated
 * route, then checks the chooser, the waypoint picker or the navigation screen. Every screen built
 * by launch is kept in a list, so tearDown can destroy them newest first before it resets AppHost
 * and clears two static fields of LocAwareLocationProvider. waitFor and walk poll a condition by
 * idling the main looper between sleeps, and walk also feeds simulated GPS fixes. mapboxMap and
 * filterLevel read the map's style so tests can check layers and sources.
 */
package ch.sbb.oevnavi.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.calterix.com.library.LocMapView;
import android.calterix.com.library.locator.LocatorTesting;
import android.calterix.com.library.mapbox.location_component.LocAwareLocationProvider;
import android.calterix.com.library.mapbox.map.routeManager.Route;
import android.calterix.com.library.mapbox.map.routeManager.Step;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.NamedGeoPoint;
import ch.sbb.oevnavi.location.SBBLocationTool;
import ch.sbb.oevnavi.pois.POIDetailsActivity;
import ch.sbb.oevnavi.route.choose.ChooseLocRouteActivity;
import ch.sbb.oevnavi.route.choose.ChooseWaypointActivity;
import ch.sbb.oevnavi.route.routing.RouteActivity;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPosItem;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.MapService;
import stubs.RouteService;

/** Route choosing and navigation at the sample station Zurich HB, with routes from the route stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {
    /** From the kiosk (hall, level 0) to the bakery (shopping level, -1), by their PL numbers. */
    static final String LINK = "oevnavi://route?stationFrom=8503000&plFrom=ZH-103&stationTo=8503000&plTo=ZH-101";
    /** From track 12 at the hall's west end to the lockers at the shopping level's east end. */
    static final String LONG_LINK = "oevnavi://route?stationFrom=8503000&plFrom=ZH-112&stationTo=8503000&plTo=ZH-120";
    /**
     * The Robolectric application, fetched anew before each test.
     */
    private Context context;
    /**
     * Controllers in launch order; tearDown walks this list backwards so a screen is destroyed
     * before the screen that opened it.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Reset first, so host state left by an earlier test cannot reach the screens this test
        // builds.
        AppHost.reset();
        context = RuntimeEnvironment.getApplication();
        // Both services are started before any screen of the test is built.
        MapService.start();
        RouteService.start();
    }

    /** Ends the screens (their map, sync and connection threads) and drops the map's location provider. */
    @After
    public void tearDown() throws Exception {
        // Reverse order, e.g. RouteActivity goes before the chooser and the home that led to it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // Reset only after every screen is destroyed, leaving the host as setUp expects for the
        // next test.
        AppHost.reset();
        // Both fields are static (set is called with a null target); nulling them makes the next
        // test's maps start without the instance and service held from this one.
        for (String name : new String[]{"ourInstance", "locationService"}) {
            Field field = LocAwareLocationProvider.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Launches a screen as AppHost does, keeping it to end it after the test. */
    private Activity launch(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must be explicit: an implicit
        // one throws NullPointerException here, and a class that is not an Activity makes
        // asSubclass throw ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the lifecycle through resume and makes the window visible, so the views
        // exist and are laid out on return.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        // Runs the tasks posted during setup before the caller inspects the views.
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /** Runs the main looper until the condition holds (for at most 1500 rounds of 10 ms). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, so a condition that is already true costs no
        // idling; the assert fails on the check where i has reached 1500.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 1500);
            // Idling drains posted main-thread work, and the sleep gives the screens' own threads
            // time to post their results.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * The result type comes from the caller's assignment; a view of another type fails there with
     * ClassCastException.
     */
    static LocMapView map(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static String text(Activity activity, int id) {
        // Searches from the decor view, so views outside the content layout are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if no
        // view under root has it.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        // False for INVISIBLE as well as for GONE.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The travel objects of the route's level changes. */
    static List<String> levelChanges(Route route) {
        List<String> kinds = new ArrayList<>();
        for (Step step : route.getSteps()) {
            // Steps whose travelObjectName is null or empty are skipped, so a route whose only
            // floor change is by escalator gives ["ESCALATOR"].
            if (step.travelObjectName != null && !step.travelObjectName.isEmpty()) {
                kinds.add(step.travelObjectName);
            }
        }
        return kinds;
    }

    /** Launches the screen of the given class that the app started last (others are dropped). */
    private Activity launchStarted(Class<? extends Activity> type) throws Exception {
        // found is overwritten on each match, so the last matching intent wins; intents without a
        // component are skipped, and if none matches, launch(null) throws NullPointerException.
        Intent found = null;
        for (Intent started : AppHost.startedIntents()) {
            if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                found = started;
            }
        }
        return launch(found);
    }

    /** Started by the link, the app opens the station's home, which opens route choosing; both are launched. */
    private ChooseLocRouteActivity chooserFromLink(String uri) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Resolving through the package manager picks the activity whose manifest filter takes
        // this ACTION_VIEW link; handler is null, and the next line throws, if no activity
        // declares it.
        ResolveInfo handler = context.getPackageManager().resolveActivity(link, 0);
        link.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        // The home is launched before the chooser because the home is the screen that starts route
        // choosing.
        AppHost.start(link);
        launchStarted(LocationHomeActivity.class);
        ChooseLocRouteActivity chooser = (ChooseLocRouteActivity) launchStarted(ChooseLocRouteActivity.class);
        // Returns only after a route is shown, so every test started from a link begins with a
        // finished calculation.
        waitForRoute(chooser);
        return chooser;
    }

    /** Waits until the chooser shows a calculated route. */
    static void waitForRoute(ChooseLocRouteActivity chooser) throws Exception {
        // All three must hold together; the isCalculatingRoute check keeps a test from reading a
        // route that a calculation still running will replace.
        waitFor(() -> map(chooser, R.id.locMapViewChooseRoute).getRoute() != null && shown(chooser, R.id.layoutStartChosenRoute)
                && !map(chooser, R.id.locMapViewChooseRoute).isCalculatingRoute());
    }

    @Test
    public void aRouteLinkOpensItsStationAndRouteChoosingOnce() throws Exception {
        ChooseLocRouteActivity chooser = chooserFromLink(LINK);

        // The link's station becomes the app's current location.
        assertEquals("Zurich HB", AppLocation.getInstance(context).info.getProperty("NAME"));
        assertEquals("Station Kiosk", ((NamedGeoPoint) chooser.getIntent().getSerializableExtra("START")).displayName);
        assertEquals("Corner Bakery", ((NamedGeoPoint) chooser.getIntent().getSerializableExtra("DEST")).displayName);
        Route route = map(chooser, R.id.locMapViewChooseRoute).getRoute();
        assertEquals(-1, route.getDestination().level);
        // The kiosk is on level 0 and the bakery on -1, so the regular route has exactly one level
        // change, by escalator.
        assertEquals(List.of("ESCALATOR"), levelChanges(route));
        // With both ends known, no hint is shown.
        assertEquals(View.GONE, chooser.findViewById(R.id.layoutHint).getVisibility());

        // Launching the home again must not act on the link a second time: no started intent names
        // a component.
        launch(new Intent(context, LocationHomeActivity.class));
        for (Intent started : AppHost.startedIntents()) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void thePoiRouteButtonOffSiteTakesItsStartFromTheWaypointChooser() throws Exception {
        // Starts the app without a link; the result of startedIntents is discarded, so only
        // intents recorded later matter to the lookups below.
        AppHost.start();
        AppHost.startedIntents();
        AppLocation zurich = AppData.getInstance(context).locationByLocationID.get("101997");
        // Sets the current station directly instead of through a link.
        AppLocation.setInstance(context, zurich);
        Activity home = launch(new Intent(context, LocationHomeActivity.class));
        // show records an intent for the details screen, which launchStarted then builds.
        POIDetailsActivity.show(home, zurich.getPoiForKey("NAME", "Lockers East"));
        Activity details = launchStarted(POIDetailsActivity.class);

        // Off site there is no position, so the route button gives route choosing a destination
        // but no start.
        details.findViewById(R.id.buttonRoute).performClick();
        ChooseLocRouteActivity chooser = (ChooseLocRouteActivity) launchStarted(ChooseLocRouteActivity.class);
        // Without a start no route is calculated, so the test waits for the hint text instead.
        waitFor(() -> text(chooser, R.id.labelHintChooseRoute).length() > 0);
        assertTrue(shown(chooser, R.id.layoutHint));
        assertEquals(View.GONE, chooser.findViewById(R.id.layoutStartChosenRoute).getVisibility());
        assertEquals("Lockers East", text((View) chooser.findViewById(R.id.destCtrl), R.id.labelValue));

        chooser.findViewById(R.id.startCtrl).performClick();
        // The start control asks for a waypoint with request code 1, and that intent is launched
        // as a real picker.
        ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        ChooseWaypointActivity picker = (ChooseWaypointActivity) launch(pick.intent);
        ((AutoCompleteTextView) picker.findViewById(R.id.search)).setText("kio");
        ListView list = picker.findViewById(R.id.stepListItems);
        List<TableItem> rows = ((TableAdapter) list.getAdapter()).getItems();
        List<String> names = new ArrayList<>();
        for (TableItem row : rows) {
            if (row.obj instanceof GeoItem) {
                names.add(((GeoItem) row.obj).getProperty("NAME"));
            }
        }
        assertEquals(List.of("My position", "Station Kiosk"), names);
        // The index is taken in rows, not names, because rows also holds items that are not
        // GeoItems.
        int kiosk = rows.indexOf(rows.stream().filter(r -> r.obj instanceof GeoItem
                && ((GeoItem) r.obj).getProperty("NAME").equals("Station Kiosk")).findFirst().get());
        // The clicked view is bound fresh from the adapter; choosing a row must finish the picker.
        list.performItemClick(list.getAdapter().getView(kiosk, null, list), kiosk, kiosk);
        assertTrue(picker.isFinishing());

        // The picker's result code and data are handed to the chooser by hand, under the intent
        // the chooser started it with.
        shadowOf(chooser).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForRoute(chooser);
        assertEquals("Station Kiosk", text((View) chooser.findViewById(R.id.startCtrl), R.id.labelValue));
        Route route = map(chooser, R.id.locMapViewChooseRoute).getRoute();
        assertEquals(0, route.getStart().level);
        assertEquals(-1, route.getDestination().level);
        // In the chooser the last step keeps a literal [NAME], while the navigation test below
        // finds the destination's name in that step.
        assertTrue(route.getSteps()[route.getSteps().length - 1].instructions.contains("[NAME]"));
    }

    @Test
    public void theStepFreeKindIsRoutedByLiftAndTakesLonger() throws Exception {
        ChooseLocRouteActivity chooser = chooserFromLink(LONG_LINK);
        // Read before the kind changes, because it is compared after the switch.
        String regular = text((View) chooser.findViewById(R.id.distNormal), R.id.labelTime);
        assertEquals(List.of("ESCALATOR"), levelChanges(map(chooser, R.id.locMapViewChooseRoute).getRoute()));

        chooser.findViewById(R.id.distAccess).performClick();
        // Checked before waiting: the tap hides the start button while the new route is
        // calculated.
        assertEquals(View.GONE, chooser.findViewById(R.id.layoutStartChosenRoute).getVisibility());
        waitForRoute(chooser);

        assertEquals(List.of("LIFT"), levelChanges(map(chooser, R.id.locMapViewChooseRoute).getRoute()));
        // LONG_LINK runs from the hall's west end to the shopping level's east end, so the lift
        // detour gives 3 mins against 2 mins by escalator.
        assertEquals("2 mins", regular);
        assertEquals("3 mins", text((View) chooser.findViewById(R.id.distAccess), R.id.labelTime));
    }

    @Test
    public void startedNavigationShowsTheSameRouteStepByStep() throws Exception {
        ChooseLocRouteActivity chooser = chooserFromLink(LINK);
        Route chosen = map(chooser, R.id.locMapViewChooseRoute).getRoute();

        chooser.findViewById(R.id.layoutStartChosenRoute).performClick();
        // The start button goes through AppHost, so the navigation intent is taken with
        // nextIntent.
        Intent navigation = AppHost.nextIntent();
        assertEquals(RouteActivity.class.getName(), navigation.getComponent().getClassName());
        assertEquals("Corner Bakery", navigation.getStringExtra("DESTNAME"));
        RouteActivity route = (RouteActivity) launch(navigation);
        LocMapView map = map(route, R.id.routingLocMapViewRoute);
        // Waits until the navigation map holds a route of its own.
        waitFor(() -> map.getRoute() != null);
        assertEquals("To Corner Bakery", text(route, R.id.labelTitleBarTitle));

        Step[] steps = map.getRoute().getSteps();
        // The same step count as the chosen route shows that navigation follows it.
        assertEquals(chosen.getSteps().length, steps.length);
        assertTrue(steps[steps.length - 1].instructions.contains("Corner Bakery"));
        ViewPager pager = route.findViewById(R.id.pager);
        // The pager and the step list each hold one entry per step.
        assertEquals(steps.length, pager.getAdapter().getCount());
        assertEquals(steps.length, ((ListView) route.findViewById(R.id.stepListItems)).getAdapter().getCount());
        // On step 0 there is no previous step, so the button is hidden.
        assertEquals(View.INVISIBLE, route.findViewById(R.id.buttonPrevRoutePart).getVisibility());

        // The next button moves the map's current step and the pager together, from 0 to 1.
        route.findViewById(R.id.buttonNextRoutePart).performClick();
        assertEquals(1, (int) map.getCurrentStepId());
        assertEquals(1, pager.getCurrentItem());
        // Paging directly also moves the map's step, so the two stay in step both ways; on the
        // last page the next button is hidden.
        pager.setCurrentItem(steps.length - 1);
        ShadowLooper.idleMainLooper();
        assertEquals(steps.length - 1, (int) map.getCurrentStepId());
        assertEquals(View.INVISIBLE, route.findViewById(R.id.buttonNextRoutePart).getVisibility());
        // On the last step the route line layer is filtered to the destination's level, -1.
        assertEquals(-1, filterLevel(map, "locls-route-lines"));
        GeoJsonSource source = (GeoJsonSource) mapboxMap(map).getStyle().getSource("locls-route");
        assertNotNull(source);
    }

    @Test
    public void fromTheCurrentPositionAConnectionProblemIsToldAndHoldsTheRoute() throws Exception {
        AppHost.start();
        AppHost.startedIntents();
        AppLocation zurich = AppData.getInstance(context).locationByLocationID.get("101997");
        AppLocation.setInstance(context, zurich);
        // With GPS off, no position can serve as the start.
        LocationManager system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Only DEST is given, so the start is left to the current position.
        ChooseLocRouteActivity chooser = (ChooseLocRouteActivity) launch(new Intent(context, ChooseLocRouteActivity.class)
                .putExtra("DEST", new NamedGeoPoint((GeoPosItem) zurich.getPoiForKey("NAME", "Track 7"))));

        // the connection check reports every 5 s (no internet too, unless a test started the ping
        // stand-in); each kind tap calculates anew
        for (int i = 0; !text(chooser, R.id.labelHintChooseRoute).matches("Location services are off\\.|No internet connection\\."); i++) {
            // At most 300 rounds of 50 ms sleep, about 15 s, which spans three 5 s connection
            // reports.
            assertTrue("no connection hint", i < 300);
            chooser.findViewById(R.id.distNormal).performClick();
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // After the problem is told, no route is held and the progress bar is hidden.
        assertNull(map(chooser, R.id.locMapViewChooseRoute).getRoute());
        assertEquals(View.GONE, chooser.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void navigationFollowsTheWalkerRoutesAnewOffTheWayAndTellsTheArrival() throws Exception {
        // Fine-location permission and an enabled GPS provider let the simulated fixes through;
        // the locator is bound before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocatorTesting.bindService();
        ChooseLocRouteActivity chooser = chooserFromLink(LINK);
        chooser.findViewById(R.id.layoutStartChosenRoute).performClick();
        RouteActivity route = (RouteActivity) launchStarted(RouteActivity.class);
        LocMapView map = map(route, R.id.routingLocMapViewRoute);
        ViewPager pager = route.findViewById(R.id.pager);

        // in the hall on the way to the escalator (step 2): tracking on, the player follows
        walk(gps, 47.37800, 8.54005, () -> SBBLocationTool.isInLocation(route) && map.getLastUserLocation() != null);
        // If tracking did not turn on by itself, the resume button turns it on, since the next
        // wait needs the map to follow the walker.
        if (!map.isTrackingModeActive()) {
            route.findViewById(R.id.layoutResumeNavi).performClick();
        }
        // The same point in the hall lies on step 2 of LINK's route, so both the pager and the map
        // must reach 2.
        walk(gps, 47.37800, 8.54005, () -> pager.getCurrentItem() == 2 && map.getCurrentStepId() == 2);

        // A point away from the route forces a recalculation, told by toast; the new route starts
        // at that fix.
        walk(gps, 47.37830, 8.53900, () -> ShadowToast.showedToast("The route was recalculated."));
        assertEquals(47.37830, map.getRoute().getStart().latitude, 1e-5);
        // The pager is rebuilt for the new route's steps.
        assertEquals(map.getRoute().getSteps().length, pager.getAdapter().getCount());

        // A point at the bakery ends the walk with the arrival toast.
        walk(gps, 47.37796, 8.54034, () -> ShadowToast.showedToast("You have arrived."));
    }

    /** Sends GPS fixes at the place until the condition holds (for at most 400 rounds of 50 ms). */
    private static void walk(LocationManager gps, double latitude, double longitude, BooleanSupplier until) throws Exception {
        // Fails on the check where i has reached 400.
        for (int i = 0; !until.getAsBoolean(); i++) {
            assertTrue("no way to " + latitude + " " + longitude, i < 400);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            // Each fix carries the current time and a 5 m accuracy.
            fix.setAccuracy(5f);
            fix.setTime(System.currentTimeMillis());
            shadowOf(gps).simulateLocation(fix);
            // Idling with a duration also advances the looper's clock by 100 ms, so delayed
            // main-thread work comes due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    static MapboxMap mapboxMap(LocMapView view) {
        final MapboxMap[] found = new MapboxMap[1];
        ((MapView) view.findViewById(android.calterix.com.library.R.id.mapView)).getMapAsync(m -> found[0] = m);
        ShadowLooper.idleMainLooper();
        // Null if the map was not ready by then.
        return found[0];
    }

    /** The level value of a layer's filter. */
    static int filterLevel(LocMapView view, String layerId) {
        // Throws NullPointerException if the style has no such layer or the layer has no filter.
        String filter = mapboxMap(view).getStyle().getLayer(layerId).getFilter().toString();
        // Skips the 8 characters of "level"] plus one separator: for a filter text ending
        // ["get","level"],-1.0] the rest is -1.0] and -1 is returned.
        String after = filter.substring(filter.indexOf("\"level\"]") + 9);
        return (int) Float.parseFloat(after.substring(0, after.indexOf(']')));
    }
}
