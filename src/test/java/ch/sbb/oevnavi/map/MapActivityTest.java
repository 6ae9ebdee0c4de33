/*
 * Runs the station map screen under Robolectric against a stubbed map service, reached the way a
 * user reaches it. setUp resets the app host and starts the map stub; tearDown resets both the
 * host and MapTesting. open() starts the app and makes station 101997 the current location. It
 * launches that station's home screen, or first shows a POI's detail screen when a uid is given,
 * then taps the map row on that screen to reach MapActivity. This sets rowMap to the ready map
 * inside the tapped row, and activity, view and map to the map screen, its LocMapView and its
 * ready map. The tests then cover the plain map, a map opened for a POI, tap panels, search, and
 * user tracking with the 3D tilt.
 */
package ch.sbb.oevnavi.map;

import static android.calterix.com.library.MapTesting.filterLevel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.calterix.com.library.LocMapView;
import android.calterix.com.library.MapTesting;
import android.calterix.com.library.locator.LocatorTesting;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.listitems.HomeMap;
import ch.sbb.oevnavi.pois.POIDetailsActivity;
import ch.sbb.oevnavi.route.choose.ChooseLocRouteActivity;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItemKind;
import ch.sbb.oevnavi.tagging.ATITracker;

import com.calterix.geoitems.GeoItem;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.MapService;

/** The station map of the sample station Zurich HB, opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * Uid of the sample POI every POI test uses. After a search pick it is also expected as the
     * marker's title.
     */
    private static final String BAKERY = "b0000001-0000-4000-8000-000000000001";
    private Context context;
    private AppLocation zurich;
    private MapActivity activity;
    private LocMapView view;
    /**
     * map, view and activity are set by openFrom and rowMap by mapRow, so they hold values only
     * after open has run.
     */
    private MapboxMap map;
    private MapboxMap rowMap;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        context = RuntimeEnvironment.getApplication();
        MapService.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
        // MapTesting keeps state of its own, so it is reset as well as the host.
        MapTesting.reset();
    }

    /** Starts the app, chooses Zurich HB and opens its home page as the chooser does. */
    private Activity home() throws Exception {
        AppHost.start();
        // The intents from the app's start are read and not used. The home screen is launched
        // directly below instead of through the chooser.
        AppHost.startedIntents();
        // If the sample data has no station with this ID, zurich is null and the later calls fail.
        zurich = AppData.getInstance(context).locationByLocationID.get("101997");
        AppLocation.setInstance(context, zurich);
        return AppHost.launch(new Intent(context, LocationHomeActivity.class));
    }

    /** The map row of a screen's list, ready. */
    private HomeMap mapRow(Activity screen) throws Exception {
        ListView list = screen.findViewById(R.id.stepListItems);
        TableAdapter adapter = (TableAdapter) list.getAdapter();
        // The loop has no bound: a list without a HomeMap row ends in IndexOutOfBoundsException,
        // which fails the test.
        for (int i = 0; ; i++) {
            if (adapter.getItems().get(i).itemKind == TableItemKind.HomeMap) {
                // A null convertView makes the adapter build a new row, and the map inside that
                // row is the one stored in rowMap.
                HomeMap row = (HomeMap) adapter.getView(i, null, list);
                rowMap = MapTesting.ready(row.findViewById(R.id.locMapViewHome));
                return row;
            }
        }
    }

    /** Opens the map from the map row of a screen, as a tap on it does. */
    private void openFrom(Activity screen) throws Exception {
        mapRow(screen).findViewById(R.id.layoutClick).performClick();
        // AppHost.next gives the activity the tap started. The cast fails if the row opened
        // anything other than MapActivity.
        activity = (MapActivity) AppHost.next();
        view = activity.findViewById(R.id.locMapViewMap);
        map = MapTesting.ready(view);
    }

    private void open(String poiUid) throws Exception {
        Activity home = home();
        if (poiUid == null) {
            openFrom(home);
        } else {
            // With a POI, the map is opened from the detail screen's own map row, so rowMap is
            // that row's map and not the home screen's.
            POIDetailsActivity.show(home, zurich.poisById.get(poiUid));
            openFrom(AppHost.next());
        }
    }

    private void tapAt(double latitude, double longitude) {
        // The point is projected with the camera's current position, so the camera must first be
        // moved over the point, as the tests do with animateTo.
        MapTesting.tap(view, map.getProjection().toScreenLocation(new LatLng(latitude, longitude)));
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void mapOfTheStationShowsItsLevelsUnderItsTitleAndBackLeaves() throws Exception {
        open(null);

        // Opened from the home row, neither map has a marker and the intent carries no POI extra.
        assertTrue(rowMap.getMarkers().isEmpty());
        assertNull(activity.getIntent().getSerializableExtra("POI"));
        // The row started the load-time measurement, the map screen's start took it; its view was tagged.
        assertFalse(ATITracker.isMeasuringLoadTime());
        List<String> hits = ATITracker.getTracker().getHits();
        assertTrue(hits.get(hits.size() - 1).startsWith("screen Bahnhofskarte [Bahnhof::8503000::Bahnhofskarte]"));
        assertEquals(AppStrings.getLCIDString(context, "MAP.TITLE"),
                ((TextView) activity.findViewById(R.id.labelTitleBarTitle)).getText().toString());
        // Level buttons are listed in the order [0, -1].
        assertEquals("[0, -1]", MapTesting.levelButtons(view).toString());
        // The camera starts at the station's latitude, within its zoom bounds of 9 to 19.
        assertEquals(47.37802, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(19, map.getMaxZoomLevel(), 0);
        assertEquals(9, map.getMinZoomLevel(), 0);
        assertEquals(View.GONE, visibility(R.id.mapPOISelectedView));
        assertEquals(View.GONE, visibility(R.id.mapConstructionView));
        assertEquals(View.GONE, visibility(R.id.search_background));

        // With no panel or search open, back finishes the screen; the search test checks that back
        // first closes the search.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mapOpenedFromAPoisDetailsMarksItOnItsLevelAsItsMapRowDoes() throws Exception {
        open(BAKERY);

        assertEquals("Corner Bakery", rowMap.getMarkers().get(0).getTitle());
        assertEquals(47.37795, rowMap.getCameraPosition().target.getLatitude(), 1e-9);
        // Both the row map and the map screen filter the POI layer to the POI's level, -1.
        assertEquals(-1, filterLevel(rowMap, "locls-pois"));
        // The POI passed on in the intent is the same bakery, compared by uid.
        assertEquals(BAKERY, ((GeoItem) activity.getIntent().getSerializableExtra("POI")).getUid().toString());

        Marker marker = map.getMarkers().get(0);
        assertEquals("Corner Bakery", marker.getTitle());
        assertEquals(47.37795, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(8.54035, marker.getPosition().getLongitude(), 1e-9);
        // Opening for a POI zooms to 18; a search pick zooms to 19.
        assertEquals(18, map.getCameraPosition().zoom, 0);
        assertEquals(-1, filterLevel(map, "locls-pois"));
    }

    @Test
    public void tappedPoiAndConstructionAreaShowTheirPanelsWhoseButtonsOpenWhatTheyName() throws Exception {
        open(null);
        View poiView = activity.findViewById(R.id.mapPOISelectedView);
        View areaView = activity.findViewById(R.id.mapConstructionView);

        // The camera is moved to the POI's level and position first, so the tap lands on screen
        // and hits the feature on level -1.
        view.animateTo(47.37795, 8.54035, -1, 18);
        tapAt(47.37795, 8.54035);
        assertEquals(View.VISIBLE, poiView.getVisibility());
        assertEquals(View.GONE, areaView.getVisibility());
        assertEquals("Corner Bakery", ((TextView) poiView.findViewById(R.id.headline)).getText().toString());
        assertEquals("Food and drink", ((TextView) poiView.findViewById(R.id.subline)).getText().toString());
        // Each button starts one intent, and nextIntent returns the intents in the order they were
        // started.
        poiView.findViewById(R.id.info_container).performClick();
        assertEquals(POIDetailsActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
        poiView.findViewById(R.id.poi_walking_time_layout).performClick();
        assertEquals(ChooseLocRouteActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());

        // The construction area lies on level 0. Selecting it swaps the panels, so only one panel
        // shows at a time.
        view.animateTo(47.37840, 8.54030, 0, 18);
        tapAt(47.37840, 8.54030);
        assertEquals(View.GONE, poiView.getVisibility());
        assertEquals(View.VISIBLE, areaView.getVisibility());
        assertEquals("Closed until 31 May", ((TextView) areaView.findViewById(R.id.subline)).getText().toString());
        areaView.findViewById(R.id.moreInfoButton).performClick();
        Intent link = AppHost.nextIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // More info hands the area's link to any app through ACTION_VIEW.
        assertEquals("https://pages.oevnavi.example/works/north-passage", link.getDataString());

        // A tap at the left edge, halfway down, hits no feature. It closes the panel and clears
        // the markers.
        MapTesting.tap(view, new PointF(5, view.getHeight() / 2f));
        assertEquals(View.GONE, areaView.getVisibility());
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void searchListsPoisByNameAndMarksThePickedOneAndBackClosesItFirst() throws Exception {
        open(null);
        AutoCompleteTextView search = activity.findViewById(R.id.search);
        ListView results = activity.findViewById(R.id.listItemsSearch);

        search.requestFocus();
        // The mixed-case "bAK" still finds Corner Bakery, so the name match ignores case.
        search.setText("bAK");
        assertEquals(View.VISIBLE, visibility(R.id.search_background));
        assertEquals(2, results.getAdapter().getCount()); // Corner Bakery and its separator
        // Position 0 is the bakery row; the separator follows it.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);

        Marker marker = map.getMarkers().get(0);
        // After a search pick the marker's title is the POI's uid, not its name as on the
        // detail-screen map.
        assertEquals(BAKERY, marker.getTitle());
        assertEquals(19, map.getCameraPosition().zoom, 0);
        assertEquals(-1, filterLevel(map, "locls-pois"));
        assertEquals(View.VISIBLE, visibility(R.id.mapPOISelectedView));
        // Picking a result empties the search field and hides its background.
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, visibility(R.id.search_background));

        search.requestFocus();
        // While the search field has focus, back only clears that focus and leaves the screen
        // open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(search.hasFocus());
    }

    @Test
    public void trackingFollowsTheUserOnlyOnSiteAnd3dTiltsTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission, an enabled GPS provider and the bound locator service are all set before
        // open, so the map view can receive fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocatorTesting.bindService();
        open(null);
        View tracking = view.findViewById(android.calterix.com.library.R.id.buttonMyLocation);

        // Without any user location yet, the first tap leaves tracking mode off.
        tracking.performClick();
        assertFalse(view.isTrackingModeActive());

        // Fixes are sent again until the view reports a last user location, since the first ones
        // may arrive before it listens.
        MapTesting.waitFor(() -> {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(47.37810);
            fix.setLongitude(8.54010);
            fix.setAccuracy(5f);
            fix.setTime(System.currentTimeMillis());
            shadowOf(system).simulateLocation(fix);
            return view.getLastUserLocation() != null;
        });
        // With a known location, the tap turns tracking on, with the compass camera mode, and
        // centres the camera on the fix.
        tracking.performClick();
        assertTrue(view.isTrackingModeActive());
        assertEquals(CameraMode.TRACKING_COMPASS, map.getLocationComponent().getCameraMode());
        assertEquals(47.37810, map.getCameraPosition().target.getLatitude(), 1e-5);

        Button dimensions = view.findViewById(android.calterix.com.library.R.id.dimension_button);
        // The 3D button tilts the camera to 45 degrees, and its label changes to "2D", the mode a
        // further tap would return to.
        dimensions.performClick();
        assertEquals(45, map.getCameraPosition().tilt, 0);
        assertEquals("2D", dimensions.getText().toString());
    }
}
