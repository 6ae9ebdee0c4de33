/*
 * Robolectric tests that open LocMapView in a bare Activity against stub tile and map services,
 * wait for its style to load, and then check the map's layers, camera and markers. The listener
 * turns every callback into a string in calls, so a test asserts either on the last entry or on
 * whether an entry has appeared. open builds the activity, attaches the view, sets the optional
 * initial position before init, and then waits for the map. tearDown clears the provider and
 * locator singletons so that one test's state cannot carry into the next.
 */
package android.calterix.com.library;

import static android.calterix.com.library.MapTesting.filterLevel;
import static android.calterix.com.library.MapTesting.pressLevel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.calterix.com.library.locator.Location;
import android.calterix.com.library.mapbox.Position;
import android.calterix.com.library.mapbox.location_component.LocAwareLocationProvider;
import android.graphics.PointF;
import android.widget.Button;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.MapService;
import stubs.TilesService;

/** The station map view with the sample data's Zurich station, in a host activity. */
@RunWith(RobolectricTestRunner.class)
public class LocMapViewTest {
    /**
     * A point on level -1 of the sample station; the tap test expects the stub data to have a POI
     * named Corner Bakery here.
     */
    private static final double BAKERY_LAT = 47.37795, BAKERY_LON = 8.54035; // level -1

    /**
     * Each listener callback is added here in the order it arrives.
     */
    private final List<String> calls = new ArrayList<>();
    private final LocMapViewListener listener = new LocMapViewListener() {
        public void onTrackingModeChanged(boolean active) { calls.add("tracking " + active); }
        public void positionReceived(double latitude, double longitude, int level) { calls.add("position " + level); }
        // This always answers true, so the listener never refuses tracking.
        public boolean isTrackingAllowed() { return true; }
        public void poisDeselected() { calls.add("deselected"); }
        public boolean poiClicked(Feature feature) { calls.add("poi " + feature.getStringProperty("name")); return true; }
        public void initializationFailed() { calls.add("failed"); }
        public void onReady() { calls.add("ready"); }
        public void finishedRouteCalculation(boolean gotRoute) { }
    };
    private Activity activity;
    private LocMapView view;
    private MapboxMap map;

    @Before
    public void setUp() {
        TilesService.start();
        MapService.start();
    }

    @After
    public void tearDown() throws Exception {
        MapTesting.reset();
    }

    private void open(Position initialPosition) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new LocMapView(activity);
        activity.setContentView(view);
        view.setInitialPosition(initialPosition);
        view.init(activity, activity, listener, "YOUR_MAP_STYLE_ID", "station-zurich-hb", true);
        // MapTesting.ready returns only after the view reports routing ready and the MapboxMap has
        // been handed out.
        map = MapTesting.ready(view);
        // The last callback must be ready, which means no failure or other callback came after it.
        assertEquals("ready", calls.get(calls.size() - 1));
    }

    @Test
    public void readyMapShowsTheLevelsAsButtonsFilteredToTheLevelNearestZero() throws Exception {
        open(null);
        // The sample station has two levels; the buttons show them as 0 and then -1, and the
        // filter starts on 0 because it is nearest to zero.
        assertEquals("[0, -1]", MapTesting.levelButtons(view).toString());
        assertEquals(0, filterLevel(map, "locls-pois"));
        // Without an initial position, the camera opens on this latitude of the station.
        assertEquals(47.37802, map.getCameraPosition().target.getLatitude(), 1e-9);
    }

    @Test
    public void anUnknownStationFailsTheInitialization() throws Exception {
        open(null); // a station shown before lends the unknown one none of its data
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new LocMapView(activity);
        activity.setContentView(view);
        view.init(activity, activity, listener, "YOUR_MAP_STYLE_ID", "no-such-station", true);
        // Failure arrives asynchronously, so the test runs the looper until failed shows up, with
        // a limit of 15 seconds of steps.
        MapTesting.waitFor(() -> calls.contains("failed"));
    }

    @Test
    public void positionSetBeforeInitIsTheFirstViewAndLevel() throws Exception {
        open(new Position(BAKERY_LAT, BAKERY_LON, -1));
        assertEquals(BAKERY_LAT, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(-1, filterLevel(map, "locls-pois"));
    }

    @Test
    public void levelPressRefiltersTheLevelLayersAndRedrawsTheMarkerOnItsLevel() throws Exception {
        open(null);
        view.putMarker(BAKERY_LAT, BAKERY_LON, -1, "Corner Bakery");
        pressLevel(view, "0");
        // The marker sits on level -1, so it is not drawn while level 0 is shown.
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(0, filterLevel(map, "locls-loc2d-floors"));

        // Going back to -1 refilters both the POI and route layers and draws the marker again at
        // its exact coordinates.
        pressLevel(view, "-1");
        assertEquals(-1, filterLevel(map, "locls-pois"));
        assertEquals(-1, filterLevel(map, "locls-route-lines"));
        Marker marker = map.getMarkers().get(0);
        assertEquals(BAKERY_LAT, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(BAKERY_LON, marker.getPosition().getLongitude(), 1e-9);
    }

    @Test
    public void tapOnAPoiOfTheShownLevelSelectsItAndATapElsewhereDeselects() throws Exception {
        open(null);
        // The camera goes to level -1 at zoom 18 so that the bakery POI is on the shown level and
        // large enough to hit with a tap.
        view.animateTo(BAKERY_LAT, BAKERY_LON, -1, 18);
        MapTesting.tap(view, map.getProjection().toScreenLocation(new LatLng(BAKERY_LAT, BAKERY_LON)));
        assertEquals("poi Corner Bakery", calls.get(calls.size() - 1));
        // Selecting the POI also puts a marker on it.
        assertEquals(BAKERY_LAT, map.getMarkers().get(0).getPosition().getLatitude(), 1e-9);

        // A point near the left edge, halfway down the view, that the test takes to hit no POI.
        MapTesting.tap(view, new PointF(5, 5 + view.getHeight() / 2f));
        assertEquals("deselected", calls.get(calls.size() - 1));
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void trackingFollowsTheUserUntilTheMapIsDraggedAnd3dSwapsTheLayers() throws Exception {
        open(null);
        // The location is pushed through the provider singleton that the view reads, and it puts
        // the user on level -1.
        LocAwareLocationProvider.getInstance(activity, "station-zurich-hb", 101997)
                .onLocationChanged(new Location(BAKERY_LAT, BAKERY_LON, -1, 0, 3, 0, 0, null));
        assertEquals(-1, (int) view.getUserLevel());

        // The my-location button switches to compass tracking at zoom 19 and moves the level
        // filter to the user's level, -1.
        view.findViewById(R.id.buttonMyLocation).performClick();
        assertEquals(CameraMode.TRACKING_COMPASS, map.getLocationComponent().getCameraMode());
        assertEquals(19, map.getCameraPosition().zoom, 1e-9);
        assertEquals(-1, filterLevel(map, "locls-pois"));

        // Dragging the map ends tracking, and the listener hears tracking false.
        MapTesting.drag(view);
        assertEquals("tracking false", calls.get(calls.size() - 1));
        assertFalse(view.isTrackingModeActive());

        Button dimensions = view.findViewById(R.id.dimension_button);
        // The dimension button tilts the camera to 45 degrees, shows the 3D floor layer, hides the
        // 2D one, and relabels itself 2D so the next press switches back.
        dimensions.performClick();
        assertEquals(45, map.getCameraPosition().tilt, 1e-9);
        assertEquals("visible", map.getStyle().getLayer("locls-loc3d-floors").getVisibility().getValue());
        assertEquals("none", map.getStyle().getLayer("locls-loc2d-floors").getVisibility().getValue());
        assertEquals("2D", dimensions.getText().toString());
    }
}
