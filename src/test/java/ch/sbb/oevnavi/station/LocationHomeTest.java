/*
 * Checks the station home page: the app is started, the station with location id 101997 is made
 * current, and LocationHomeActivity is launched through AppHost, after which taps on rows leave
 * intents that AppHost.nextIntent hands back for checking. Rows are read from the list's
 * TableAdapter, and a row's view is bound with getView to reach its buttons. Personalization for
 * modules and tiles is written to PersonalizationCache to set the order, and the on-site test
 * feeds GPS fixes through a bound locator. Each test starts and ends with AppHost.reset.
 */
package ch.sbb.oevnavi.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.calterix.com.library.locator.LocatorTesting;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.chooselocation.ChooseLocationActivity;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.departures.DepartureActivity;
import ch.sbb.oevnavi.listitems.HomeCategorieElement;
import ch.sbb.oevnavi.location.SBBLocationTool;
import ch.sbb.oevnavi.personalization.Personalization;
import ch.sbb.oevnavi.personalization.PersonalizationCache;
import ch.sbb.oevnavi.pois.POIDetailsActivity;
import ch.sbb.oevnavi.pois.POIFilter;
import ch.sbb.oevnavi.pois.POISearchActivity;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemKind;
import ch.sbb.oevnavi.tracks.TracksActivity;

import com.calterix.geoitems.GeoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.MapService;

/** The station home page of the sample station Zurich HB, its rows and what a tap on them opens. */
@RunWith(RobolectricTestRunner.class)
public class LocationHomeTest {
    private Context context;
    /**
     * Set by startApp, so launchHome needs startApp to have run first.
     */
    private AppLocation zurich;

    @Before
    public void setUp() throws Exception {
        // Reset first, so host state left by an earlier test cannot reach this one.
        AppHost.reset();
        context = RuntimeEnvironment.getApplication();
        MapService.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** Starts the app, chooses Zurich HB and opens its home page as the chooser does. */
    private LocationHomeActivity openHome() throws Exception {
        startApp();
        return launchHome();
    }

    private void startApp() throws Exception {
        AppHost.start();
        // The result is discarded, so nextIntent later returns only what the test's taps start.
        AppHost.startedIntents();
        zurich = AppData.getInstance(context).locationByLocationID.get("101997");
    }

    private LocationHomeActivity launchHome() throws Exception {
        // Set right before launch; without a current station the home closes, as the last test
        // shows.
        AppLocation.setInstance(context, zurich);
        return (LocationHomeActivity) AppHost.launch(new Intent(context, LocationHomeActivity.class));
    }

    private static ListView list(Activity home) {
        return home.findViewById(R.id.stepListItems);
    }

    private static List<TableItem> items(Activity home) {
        return ((TableAdapter) list(home).getAdapter()).getItems();
    }

    /** The objects (GeoItems by their NAME) of the items of the kind, or of every item for null. */
    private static List<Object> objects(Activity home, TableItemKind kind) {
        List<Object> objects = new ArrayList<>();
        for (TableItem item : items(home)) {
            if (kind == null || item.itemKind == kind) {
                // GeoItems are mapped to their NAME so assertions compare strings; other objects
                // stay as they are, e.g. section titles or the booleans of sub-category rows.
                objects.add(item.obj instanceof GeoItem ? ((GeoItem) item.obj).getProperty("NAME") : item.obj);
            }
        }
        return objects;
    }

    /** The bound row view of the first item of the kind. */
    private static View row(Activity home, TableItemKind kind) {
        for (int i = 0; i < items(home).size(); i++) {
            // Items are read again on each round; the view is bound from a null convertView, so it
            // is a fresh row.
            if (items(home).get(i).itemKind == kind) {
                return list(home).getAdapter().getView(i, null, list(home));
            }
        }
        throw new AssertionError("no " + kind);
    }

    private static String uidOf(List<GeoItem> items, String methode) {
        for (GeoItem item : items) {
            // Throws NullPointerException if a tile has no METHODE, and AssertionError if no tile
            // matches.
            if (item.getProperty("METHODE").equals(methode)) {
                return item.getUid().toString();
            }
        }
        throw new AssertionError(methode);
    }

    @Test
    public void theHomePageListsItsRowsAndOffSiteOffersAllShops() throws Exception {
        LocationHomeActivity home = openHome();

        // The search row and the tile row always come first.
        assertEquals(List.of(TableItemKind.HomeSearch, TableItemKind.HomeCategories),
                List.of(items(home).get(0).itemKind, items(home).get(1).itemKind));
        assertEquals(1, objects(home, TableItemKind.InfoText).size());
        assertEquals(List.of("Map", "Nearby", "Shops"), objects(home, TableItemKind.HomeSection));
        assertEquals(1, objects(home, TableItemKind.HomeMap).size());
        assertEquals(List.of("Shown when you are at the station."), objects(home, TableItemKind.HomeInfo));
        // Only the third sub-category row holds true; the tap further down uses that row.
        assertEquals(List.of(false, false, true), objects(home, TableItemKind.HomeSubCategories));
        // Binding every row once checks that none of them throws while its view is built.
        for (int i = 0; i < items(home).size(); i++) {
            list(home).getAdapter().getView(i, null, list(home));
        }

        row(home, TableItemKind.HomePOIMore).findViewById(R.id.buttonMore).performClick();
        Intent search = AppHost.nextIntent();
        assertEquals(POISearchActivity.class.getName(), search.getComponent().getClassName());
        // Off site, More opens the search with every shop.
        assertEquals(POIFilter.All, search.getSerializableExtra("FILTER"));

        row(home, TableItemKind.HomeSearch).findViewById(R.id.buttonSearch).performClick();
        assertEquals(1234, AppHost.nextIntent().getIntExtra("search", 0));
        // reduce keeps the last sub-category item, and lastIndexOf gives its position in the list.
        int otherShops = items(home).lastIndexOf(items(home).stream().filter(item -> item.itemKind == TableItemKind.HomeSubCategories).reduce((x, y) -> y).get());
        list(home).getAdapter().getView(otherShops, null, list(home)).findViewById(R.id.ctrl1).findViewById(R.id.subcategoriesButton).performClick();
        assertEquals("TRUE", AppHost.nextIntent().getStringExtra("OTHER"));
    }

    @Test
    public void eachTileOpensWhatItsMethodeNames() throws Exception {
        startApp();
        // Stored before launchHome, so the home reads it when it builds the tiles.
        String otherApp = uidOf(AppData.getInstance(context).homeTiles, "SBBMOBILE");
        HashMap<String, Personalization> stored = new HashMap<>();
        stored.put(otherApp, new Personalization(otherApp, 0, true));
        new PersonalizationCache(context).cachePersonalization("TILES", stored);
        LocationHomeActivity home = launchHome();
        ViewGroup tiles = row(home, TableItemKind.HomeCategories).findViewById(R.id.row);

        List<String> opened = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // Only HomeCategorieElement children are tiles; other children of the row are skipped.
            if (tiles.getChildAt(i) instanceof HomeCategorieElement) {
                tiles.getChildAt(i).findViewById(R.id.categorieButton).performClick();
                Intent intent = AppHost.nextIntent();
                // A tile that opens a link has no component, so its data string is recorded; the
                // others record their class and CATEGORYREF.
                opened.add(intent.getComponent() == null ? intent.getDataString()
                        : intent.getComponent().getClassName() + " " + intent.getStringExtra("CATEGORYREF"));
            }
        }
        // Listed in the row's child order; the three searches differ only in their category
        // reference.
        assertEquals(List.of("https://shops.oevnavi.example/app/shops/selection/8503000",
                TracksActivity.class.getName() + " null",
                POISearchActivity.class.getName() + " null",
                DepartureActivity.class.getName() + " null",
                POISearchActivity.class.getName() + " c0a80001-0000-4000-8000-000000000005",
                POISearchActivity.class.getName() + " c0a80001-0000-4000-8000-000000000006",
                POISearchActivity.class.getName() + " c0a80001-0000-4000-8000-000000000004",
                "sbbmobileb2c://"), opened);
    }

    @Test
    public void aClosedHintStaysHiddenUntilItsTextChanges() throws Exception {
        LocationHomeActivity home = openHome();
        // Closing removes the hint row, and HintLoader then refuses to show it.
        row(home, TableItemKind.InfoText).findViewById(R.id.closeButton).performClick();

        assertTrue(objects(home, TableItemKind.InfoText).isEmpty());
        assertFalse(new HintLoader(context).displayHintAllowed());
        // Changing the first hint's HINT text makes it allowed again, so the refusal holds only
        // for the text that was closed.
        AppData.getInstance(context).hints.get(0).addProperty("HINT", "The north passage is open again.");
        assertTrue(new HintLoader(context).displayHintAllowed());
    }

    @Test
    public void newsArePinnedFirstThenNewestFirstFiveAtATime() throws Exception {
        // The news module is stored before launch so that the page shows news.
        String news = PersonalizableHomeModuleUtil.getNewsUid();
        HashMap<String, Personalization> modules = new HashMap<>();
        modules.put(news, new Personalization(news, 9, true));
        new PersonalizationCache(context).cachePersonalization("MODULES", modules);
        LocationHomeActivity home = openHome();

        // The pinned info item stands apart from the dated news below it.
        assertEquals(List.of("News from Zurich main station"), objects(home, TableItemKind.HomeNewsInfo));
        // The first page shows five news items, newest first; More adds the remaining two and its
        // own row goes.
        assertEquals(List.of("Station hall works", "New at the Corner Bakery", "Longer hours at Fresh Market",
                "Coffee to order", "Travel Centre moved"), objects(home, TableItemKind.HomeNews));
        row(home, TableItemKind.HomeNewsShowMore).findViewById(R.id.buttonMore).performClick();

        assertEquals(List.of("Station hall works", "New at the Corner Bakery", "Longer hours at Fresh Market",
                "Coffee to order", "Travel Centre moved", "Noodle Bar opens", "Spring market"),
                objects(home, TableItemKind.HomeNews));
        assertTrue(objects(home, TableItemKind.HomeNewsShowMore).isEmpty());

        // With a null kind every item counts, so this index is the adapter position for
        // performItemClick.
        int bakeryNews = objects(home, null).indexOf("New at the Corner Bakery");
        list(home).performItemClick(list(home).getAdapter().getView(bakeryNews, null, list(home)), bakeryNews, bakeryNews);
        Intent details = AppHost.nextIntent();
        assertEquals(POIDetailsActivity.class.getName(), details.getComponent().getClassName());
        // A news item tied to a shop opens that shop's details.
        assertEquals("Corner Bakery", ((GeoItem) details.getSerializableExtra("GEOITEM")).getProperty("NAME"));
    }

    @Test
    public void theStoredOrderArrangesModulesAndTilesNewOnesFirst() throws Exception {
        HashMap<String, Personalization> modules = new HashMap<>();
        // Maps is stored with false and drops out of the sections, while the others appear by
        // position: News 0, Shops 1, Nearby 3.
        for (Object[] module : new Object[][]{{PersonalizableHomeModuleUtil.getNewsUid(), 0, true},
                {PersonalizableHomeModuleUtil.getShopsUid(), 1, true}, {PersonalizableHomeModuleUtil.getMapsUid(), 2, false},
                {PersonalizableHomeModuleUtil.getNearbyShopsUid(), 3, true}}) {
            modules.put((String) module[0], new Personalization((String) module[0], (int) module[1], (boolean) module[2]));
        }
        new PersonalizationCache(context).cachePersonalization("MODULES", modules);
        LocationHomeActivity home = openHome();
        List<GeoItem> homeTiles = AppData.getInstance(context).homeTiles;
        // Tiles are stored after the home is launched; the row bound afterwards still follows
        // them, with CATEGORY (false) missing and TIMETABLES last behind every tile that has no
        // stored entry.
        HashMap<String, Personalization> tiles = new HashMap<>();
        tiles.put(uidOf(homeTiles, "TIMETABLES"), new Personalization(uidOf(homeTiles, "TIMETABLES"), 0, true));
        tiles.put(uidOf(homeTiles, "CATEGORY"), new Personalization(uidOf(homeTiles, "CATEGORY"), 1, false));
        new PersonalizationCache(context).cachePersonalization("TILES", tiles);

        assertEquals(List.of("News", "Shops", "Nearby"), objects(home, TableItemKind.HomeSection));
        ViewGroup row = row(home, TableItemKind.HomeCategories).findViewById(R.id.row);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof HomeCategorieElement) {
                shown.add(((HomeCategorieElement) row.getChildAt(i)).getGeoItem().getProperty("METHODE"));
            }
        }
        assertEquals(List.of("GRABANDRELAX", "SHOPS", "RESTROOMS", "LOCKER", "SERVICES", "TIMETABLES"), shown);
    }

    @Test
    public void onSiteTheNearbyShopsComeByWalkingTimeAndMoreOpensTheOpenOnes() throws Exception {
        // Permission, an enabled GPS provider and a bound locator let the simulated fixes reach
        // the home.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocatorTesting.bindService();
        LocationHomeActivity home = openHome();
        // The fix is sent again on every poll until nearby POI rows appear.
        LocatorTesting.waitFor("the nearby shops", 20000, () -> {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(47.37802);
            fix.setLongitude(8.54021);
            fix.setAccuracy(5f);
            fix.setTime(System.currentTimeMillis());
            shadowOf(system).simulateLocation(fix);
            return !objects(home, TableItemKind.POIItem).isEmpty();
        });

        // The fix inside the station makes the home count as on site.
        assertTrue(SBBLocationTool.isInLocation(home));
        List<String> walkingTimes = new ArrayList<>();
        for (TableItem item : items(home)) {
            if (item.itemKind == TableItemKind.POIItem) {
                assertEquals("TRUE", ((GeoItem) item.obj).getProperty("NEARBY"));
                walkingTimes.add(((GeoItem) item.obj).getProperty("WALKING_TIME"));
            }
        }
        assertEquals(5, walkingTimes.size());
        List<String> sorted = new ArrayList<>(walkingTimes);
        java.util.Collections.sort(sorted);
        // Collections.sort compares the WALKING_TIME values as strings, so the rows must already
        // be in that order.
        assertEquals(sorted, walkingTimes);
        row(home, TableItemKind.HomePOIMore).findViewById(R.id.buttonMore).performClick();
        // On site, More opens the search with the open-shops filter.
        assertEquals(POIFilter.Open, AppHost.nextIntent().getSerializableExtra("FILTER"));
    }

    @Test
    public void aQuickResumeKeepsTheListWhichAPauseClearsLater() throws Exception {
        // openHome sets up the app and the station; a second home is then built directly with
        // Robolectric.
        openHome();
        ActivityController<LocationHomeActivity> controller =
                Robolectric.buildActivity(LocationHomeActivity.class, new Intent(context, LocationHomeActivity.class)).setup();
        int rows = list(controller.get()).getAdapter().getCount();

        // A pause followed by a resume within 600 ms keeps every row.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(rows, list(controller.get()).getAdapter().getCount());

        // A pause that is not followed by a resume empties the list within 600 ms.
        controller.pause();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(0, list(controller.get()).getAdapter().getCount());
    }

    @Test
    public void withoutAStationTheHomeClosesAndItsCloseButtonLeadsToTheChooser() throws Exception {
        // Built before any station is set, the home finishes itself while being created.
        assertTrue(Robolectric.buildActivity(LocationHomeActivity.class).create().get().isFinishing());

        LocationHomeActivity home = openHome();
        // The close button opens the location chooser and finishes the home.
        home.findViewById(R.id.buttonTitleBarClose).performClick();
        assertEquals(ChooseLocationActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
