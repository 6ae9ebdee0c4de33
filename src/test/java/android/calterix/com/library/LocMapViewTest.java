package android.calterix.com.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.calterix.com.library.locator.Location;
import android.calterix.com.library.locator.LocatorTesting;
import android.calterix.com.library.mapbox.Position;
import android.calterix.com.library.mapbox.location_component.LocAwareLocationProvider;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.MapService;
import stubs.TilesService;

/** The station map view with the sample data's Zurich station, in a host activity. */
@RunWith(RobolectricTestRunner.class)
public class LocMapViewTest {
    private static final double BAKERY_LAT = 47.37795, BAKERY_LON = 8.54035; // level -1

    private final List<String> calls = new ArrayList<>();
    private final LocMapViewListener listener = new LocMapViewListener() {
        public void onTrackingModeChanged(boolean active) { calls.add("tracking " + active); }
        public void positionReceived(double latitude, double longitude, int level) { calls.add("position " + level); }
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
    public void openMap() throws Exception {
        open(null);
    }

    private void open(Position initialPosition) throws Exception {
        TilesService.start();
        MapService.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new LocMapView(activity);
        activity.setContentView(view);
        view.setInitialPosition(initialPosition);
        view.init(activity, activity, listener, "YOUR_MAP_STYLE_ID", "station-zurich-hb", true);
        waitFor(() -> calls.contains("ready"));
        final MapboxMap[] found = new MapboxMap[1];
        ((MapView) view.findViewById(R.id.mapView)).getMapAsync(m -> found[0] = m);
        waitFor(() -> found[0] != null);
        map = found[0];
    }

    /** The provider and the locator engine it started are process singletons: drop them. */
    @After
    public void tearDown() throws Exception {
        LocatorTesting.reset();
        for (String name : new String[]{"ourInstance", "locationService"}) {
            Field field = LocAwareLocationProvider.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void readyMapShowsTheLevelsAsButtonsFilteredToTheLevelNearestZero() {
        assertEquals("[0, -1]", buttonTexts());
        assertEquals(0, filterLevel("locls-pois"));
        assertEquals(47.37802, map.getCameraPosition().target.getLatitude(), 1e-9);
    }

    @Test
    public void positionSetBeforeInitIsTheFirstViewAndLevel() throws Exception {
        calls.clear();
        open(new Position(BAKERY_LAT, BAKERY_LON, -1));
        assertEquals(BAKERY_LAT, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(-1, filterLevel("locls-pois"));
    }

    @Test
    public void levelPressRefiltersTheLevelLayersAndRedrawsTheMarkerOnItsLevel() {
        view.putMarker(BAKERY_LAT, BAKERY_LON, -1, "Corner Bakery");
        pressLevel("0");
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(0, filterLevel("locls-loc2d-floors"));

        pressLevel("-1");
        assertEquals(-1, filterLevel("locls-pois"));
        assertEquals(-1, filterLevel("locls-route-lines"));
        Marker marker = map.getMarkers().get(0);
        assertEquals(BAKERY_LAT, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(BAKERY_LON, marker.getPosition().getLongitude(), 1e-9);
    }

    @Test
    public void tapOnAPoiOfTheShownLevelSelectsItAndATapElsewhereDeselects() {
        view.animateTo(BAKERY_LAT, BAKERY_LON, -1, 18);
        tap(map.getProjection().toScreenLocation(new LatLng(BAKERY_LAT, BAKERY_LON)));
        assertEquals("poi Corner Bakery", calls.get(calls.size() - 1));
        assertEquals(BAKERY_LAT, map.getMarkers().get(0).getPosition().getLatitude(), 1e-9);

        tap(new PointF(5, 5 + view.getHeight() / 2f));
        assertEquals("deselected", calls.get(calls.size() - 1));
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void trackingFollowsTheUserUntilTheMapIsDraggedAnd3dSwapsTheLayers() {
        LocAwareLocationProvider.getInstance(activity, "station-zurich-hb", 101997)
                .onLocationChanged(new Location(BAKERY_LAT, BAKERY_LON, -1, 0, 3, 0, 0, null));
        assertEquals(-1, (int) view.getUserLevel());

        view.findViewById(R.id.buttonMyLocation).performClick();
        assertEquals(CameraMode.TRACKING_COMPASS, map.getLocationComponent().getCameraMode());
        assertEquals(19, map.getCameraPosition().zoom, 1e-9);
        assertEquals(-1, filterLevel("locls-pois"));

        drag();
        assertEquals("tracking false", calls.get(calls.size() - 1));
        assertFalse(view.isTrackingModeActive());

        Button dimensions = view.findViewById(R.id.dimension_button);
        dimensions.performClick();
        assertEquals(45, map.getCameraPosition().tilt, 1e-9);
        assertEquals("visible", map.getStyle().getLayer("locls-loc3d-floors").getVisibility().getValue());
        assertEquals("none", map.getStyle().getLayer("locls-loc2d-floors").getVisibility().getValue());
        assertEquals("2D", dimensions.getText().toString());
    }

    private String buttonTexts() {
        LinearLayout levels = view.findViewById(R.id.level_layout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < levels.getChildCount(); i++) {
            texts.add(((Button) levels.getChildAt(i)).getText().toString());
        }
        return texts.toString();
    }

    private void pressLevel(String name) {
        LinearLayout levels = view.findViewById(R.id.level_layout);
        for (int i = 0; i < levels.getChildCount(); i++) {
            if (((Button) levels.getChildAt(i)).getText().toString().equals(name)) {
                levels.getChildAt(i).performClick();
            }
        }
    }

    /** The level value of a layer's filter. */
    private int filterLevel(String layerId) {
        String filter = map.getStyle().getLayer(layerId).getFilter().toString();
        String after = filter.substring(filter.indexOf("\"level\"]") + 9);
        return (int) Float.parseFloat(after.substring(0, after.indexOf(']')));
    }

    private void tap(PointF at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
    }

    private void drag() {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 3f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 80, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + 80, y, 0));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
