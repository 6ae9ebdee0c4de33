package ch.sbb.oevnavi.departures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppDataLoadTestSupport;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.NamedGeoPoint;
import ch.sbb.oevnavi.listitems.HomeCategorieElement;
import ch.sbb.oevnavi.location.SBBLocation;
import ch.sbb.oevnavi.location.SBBLocationProvider;
import ch.sbb.oevnavi.route.choose.ChooseLocRouteActivity;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemKind;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPosItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import stubs.MapService;
import stubs.PingService;
import stubs.StandIns;
import stubs.TimetableService;

/** The departure board of Zurich HB, opened from its home page's timetable tile. */
@RunWith(RobolectricTestRunner.class)
public class DepartureBoardTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        context = RuntimeEnvironment.getApplication();
        MapService.start();
        TimetableService.start();
        PingService.start();
        AppHost.start();
        // Drains the start's screens so AppHost.next in openBoard launches what the tile click
        // starts.
        AppHost.startedIntents();
        // 101997 is Zurich HB; setting it as the current station skips the chooser.
        AppLocation.setInstance(context, AppData.getInstance(context).locationByLocationID.get("101997"));
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** Opens the home page and taps its "Departures" tile; the board the tile starts. */
    private Activity openBoard() throws Exception {
        LocationHomeActivity home = (LocationHomeActivity) AppHost.launch(new Intent(context, LocationHomeActivity.class));
        ListView homeList = home.findViewById(R.id.stepListItems);
        List<TableItem> rows = ((TableAdapter) homeList.getAdapter()).getItems();
        for (int i = 0; i < rows.size(); i++) {
            // Only tiles in the HomeCategories row whose label reads Departures are clicked;
            // AppHost.next then launches the last intent started, which must be the board.
            if (rows.get(i).itemKind == TableItemKind.HomeCategories) {
                ViewGroup tiles = homeList.getAdapter().getView(i, null, homeList).findViewById(R.id.row);
                for (int t = 0; t < tiles.getChildCount(); t++) {
                    View tile = tiles.getChildAt(t);
                    if (tile instanceof HomeCategorieElement && ((TextView) tile.findViewById(
                            R.id.text_home_categorie_element)).getText().toString().equals("Departures")) {
                        tile.findViewById(R.id.categorieButton).performClick();
                    }
                }
            }
        }
        return AppHost.next();
    }

    private static List<TableItem> items(Activity board) {
        // Reads the adapter's items afresh on each call, so callers see the rows after any
        // filtering.
        return ((TableAdapter) ((ListView) board.findViewById(R.id.stepListItems)).getAdapter()).getItems();
    }

    private static List<GeoItem> departures(Activity board) {
        List<GeoItem> departures = new ArrayList<>();
        for (TableItem item : items(board)) {
            if (item.itemKind == TableItemKind.Departure) {
                departures.add((GeoItem) item.obj);
            }
        }
        return departures;
    }

    private static Activity waitForDepartures(Activity board) throws InterruptedException {
        // The first row stops being Progress once the answer arrives; this needs a non-empty list,
        // so it serves only where the download succeeds.
        AppDataLoadTestSupport.idleUntil(() -> items(board).get(0).itemKind != TableItemKind.Progress);
        return board;
    }

    /** The bound row view of the first departure whose property key has the value. */
    private static View row(Activity board, String key, String value) {
        ListView list = board.findViewById(R.id.stepListItems);
        // Returns the first matching departure's row, bound fresh by getView; if none matches, the
        // AssertionError names the key and value.
        for (int i = 0; i < items(board).size(); i++) {
            TableItem item = items(board).get(i);
            if (item.itemKind == TableItemKind.Departure && ((GeoItem) item.obj).getProperty(key).equals(value)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no departure with " + key + " " + value);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void timetableTileOpensTheBoardWithTheNextDepartures() throws Exception {
        Activity board = openBoard();
        assertEquals(DepartureActivity.class, board.getClass());
        assertEquals("Departures", text(board.findViewById(R.id.titleBarCtrl), R.id.labelTitleBarTitle));

        waitForDepartures(board);
        List<GeoItem> departures = departures(board);
        assertEquals(20, departures.size());
        // the earliest is the first after now (a minute ago, at the answer), unless none is left today
        LocalTime now = LocalTime.now(ZoneId.of("Europe/Zurich")).minusMinutes(1);
        LocalTime first = LocalTime.parse(departures.get(0).getProperty("TIME"));
        // Late in the evening the next departures fall after midnight: at 23:55, a first departure
        // of 00:10 is not after now but is before 06:00, so it still passes.
        assertTrue(first.isAfter(now) || first.isBefore(LocalTime.of(6, 0)));
        View s8 = row(board, "PRODUCT", "S8");
        assertEquals("Winterthur", text(s8, R.id.labelTo));
        assertEquals("12", text(s8, R.id.labelTrack));
    }

    @Test
    public void theDestinationFieldFiltersTheRows() throws Exception {
        Activity board = waitForDepartures(openBoard());
        TextView search = board.findViewById(R.id.search);

        // Upper-case WINTER still matches Winterthur, and the rows are read right after setText,
        // so the filter must apply at once.
        search.setText("WINTER");
        List<String> destinations = new ArrayList<>();
        for (GeoItem departure : departures(board)) {
            destinations.add(departure.getProperty("DESTINATION"));
        }
        assertTrue(destinations.size() > 0);
        assertTrue(destinations.stream().allMatch("Winterthur"::equals));

        search.setText("milano geneva");
        assertEquals(0, departures(board).size());
        search.setText("");
        // Clearing the field brings all 20 rows back.
        assertEquals(20, departures(board).size());
    }

    /** A departure's track is the POI whose TIMETABLEREF names it; its walking time leads there. */
    @Test
    public void theTrackPoiGivesTheWalkingTimeWhichOpensTheRoute() throws Exception {
        SBBLocation fix = new SBBLocation();
        fix.latitude = 47.37815;
        fix.longitude = 8.53875;
        // The fix is written straight into the provider's currentLocation, so the board computes
        // walking times from it.
        SBBLocationProvider.getInstance(context).currentLocation = fix;
        Activity board = waitForDepartures(openBoard());

        View s8 = row(board, "PRODUCT", "S8");
        // S8 leaves from track 12, which is under a minute's walk from the fix.
        assertEquals("< 1 min", text(s8, R.id.walkingTime));
        View bus = row(board, "PRODUCT", "Bus 31");
        // Bus 31 has no track: its track label is empty, its walking time shows three middle dots
        // and its NAME is "-".
        assertEquals("", text(bus, R.id.labelTrack));
        assertEquals("\u00b7\u00b7\u00b7", text(bus, R.id.walkingTime));
        GeoItem busItem = departures(board).stream().filter(d -> d.getProperty("PRODUCT").equals("Bus 31")).findFirst().get();
        assertEquals("-", busItem.getProperty("NAME"));

        // The click starts ChooseLocRouteActivity with the track 12 POI, found by its
        // TIMETABLEREF, as the DEST extra.
        s8.findViewById(R.id.poi_walking_time_layout).performClick();
        Intent route = AppHost.nextIntent();
        assertEquals(ChooseLocRouteActivity.class.getName(), route.getComponent().getClassName());
        NamedGeoPoint dest = (NamedGeoPoint) route.getSerializableExtra("DEST");
        GeoPosItem track = (GeoPosItem) AppLocation.getInstance(context).getPoiForKey("TIMETABLEREF", "12");
        assertEquals("Track 12", dest.displayName);
        assertEquals(track.getPos().getLatitude(), dest.latitude, 1e-9);
    }

    /** The row shows HH:MM, the product's icon or else its name, and speaks the product's name. */
    @Test
    public void aRowShowsTheTimeAndProductAndSpeaksTheProductName() throws Exception {
        // The two departures differ in the icon: IC 5 names an image URL, while S8 has an empty
        // one. Both times come as HH:MM:SS and show as HH:MM, so 08:02:00 shows as 08:02.
        StandIns.route("timetables.example", "/api/Query", exchange -> StandIns.send(exchange, 200, "application/json",
                "[{\"time\":\"08:02:00\",\"direction\":\"Geneva Airport\",\"track\":\"7\",\"name\":\"IC 5\","
                + "\"icon\":\"https://images.tiles.example/items/prod_ic.png\",\"trainCategory\":\"IC\",\"Product\":{\"line\":\"5\"}},"
                + "{\"time\":\"08:12:00\",\"direction\":\"Winterthur\",\"track\":\"12\",\"name\":\"S8\","
                + "\"icon\":\"\",\"trainCategory\":\"S\",\"Product\":{\"line\":\"8\"}}]"));
        Activity board = waitForDepartures(openBoard());

        View ic = row(board, "PRODUCT", "IC 5");
        assertEquals("08:02", text(ic, R.id.labelTime));
        assertEquals(View.VISIBLE, ic.findViewById(R.id.imageTrain).getVisibility());
        assertEquals(View.GONE, ic.findViewById(R.id.labelTrain).getVisibility());
        // IC's description spells the category out as InterCity and joins its parts with two
        // spaces, while S8's uses its name and single spaces; the test pins both strings.
        assertEquals("InterCity 5  at  08:02  to Geneva Airport  Track  7", ic.getContentDescription().toString());
        View s8 = row(board, "PRODUCT", "S8");
        assertEquals(View.GONE, s8.findViewById(R.id.imageTrain).getVisibility());
        assertEquals("S8", text(s8, R.id.labelTrain));
        assertEquals("S8 at 08:12 to Winterthur Track 12", s8.getContentDescription().toString());
    }

    /** The board shows its progress row until the answer comes; a failed download leaves it empty. */
    @Test
    public void aFailedDownloadLeavesAnEmptyBoard() throws Exception {
        // With no permits, the handler blocks until the release below, so the board can be checked
        // while its download is still pending. The release sits in finally so a failed assertion
        // does not leave the handler waiting.
        Semaphore answer = new Semaphore(0);
        StandIns.route("timetables.example", "/api/Query", exchange -> {
            answer.acquireUninterruptibly();
            StandIns.send(exchange, 503, "text/plain", "down");
        });
        Activity board = openBoard();
        try {
            assertEquals(TableItemKind.Progress, items(board).get(0).itemKind);
        } finally {
            answer.release();
        }
        // After the 503 the Progress row is removed and no row takes its place.
        AppDataLoadTestSupport.idleUntil(() -> items(board).isEmpty());
        assertEquals(0, items(board).size());
    }

    /** The board's hint view runs the connection check; off site it says so. */
    @Test
    public void theHintTellsThatTheUserIsNotAtTheStation() throws Exception {
        Activity board = openBoard();
        View hint = board.findViewById(R.id.labelHint);
        // The connection check reports later; the hint's parent turning visible shows it has
        // answered.
        AppDataLoadTestSupport.idleUntil(() -> ((View) hint.getParent()).getVisibility() == View.VISIBLE);
        assertEquals("You are not at the station.", ((TextView) hint).getText().toString());
    }
}
