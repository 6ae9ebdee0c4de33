/*
 * Drives the personalization screen end to end under Robolectric. The station chooser is started
 * through AppHost, and its drawer entry "Personalise" yields the intent for the screen. The
 * screen's two DragListViews hold the tiles and the modules. A drag and checkbox taps change order
 * and visibility. After the screen is paused, a newly launched station home page shows the new
 * tile order and only the visible modules. A second test alters the loaded AppData before building
 * the screen, to check data without the order-ahead entry and a tile with an empty icon.
 */
package ch.sbb.oevnavi.personalization;

import static ch.sbb.oevnavi.pois.POIScreens.list;
import static ch.sbb.oevnavi.pois.POIScreens.row;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.drawer.HeaderListView;
import ch.sbb.oevnavi.listitems.HomeCategorieElement;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemKind;
import ch.sbb.oevnavi.tableview.TableItemProperty;

import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.MapService;

/** The personalization screen, opened from the station chooser's drawer, and the home page it arranges. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizationTest {

    @After
    public void tearDown() throws Exception {
        // Resets AppHost so the next test does not start from this test's launched screens and
        // intents.
        AppHost.reset();
    }

    /**
     * Resets the host, starts the map stub and the app, and launches the first started intent, the
     * station chooser. It then clicks every drawer entry labelled "Personalise" and returns the
     * next intent without launching it.
     */
    private static Intent openFromDrawer() throws Exception {
        AppHost.reset();
        MapService.start();
        AppHost.start();
        Activity chooser = AppHost.launch(AppHost.startedIntents().get(0));
        // The drawer's first child is a HeaderListView, and its inner ListView carries the
        // TableAdapter whose items hold the labels.
        ListView drawer = ((HeaderListView) ((ViewGroup) chooser.findViewById(R.id.listDrawer)).getChildAt(0)).getmListView();
        List<TableItem> entries = ((TableAdapter) drawer.getAdapter()).getItems();
        for (int i = 0; i < entries.size(); i++) {
            if ("Personalise".equals(entries.get(i).getString(TableItemProperty.DrawerItem_Label))) {
                // The row view is passed as null. The position and the id are both the item index.
                drawer.performItemClick(null, i, i);
            }
        }
        return AppHost.nextIntent();
    }

    private static List<String> names(DragListView list) {
        List<String> names = new ArrayList<>();
        for (Object item : list.getAdapter().getItemList()) {
            // Each adapter entry is a Pair of an id and the tile; only the tile is read.
            PersonalizedGeoItem tile = ((Pair<Long, PersonalizedGeoItem>) item).second;
            names.add(tile.getGeoItem().getProperty("NAME") + (tile.getPersonalization().isVisible() ? "" : " (hidden)"));
        }
        return names;
    }

    private static View rowOf(DragListView list, int position) {
        // RecyclerView returns null for a position without a bound view holder, so the position
        // must be laid out.
        return list.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags the row at from by its handle onto the row at to, as a finger would. */
    private static void drag(DragListView list, int from, int to) {
        View handle = rowOf(list, from).findViewById(R.id.dragableIcon);
        int[] at = new int[2], listAt = new int[2], target = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        rowOf(list, to).getLocationInWindow(target);
        // The list receives events in its own coordinates, so the handle's window position is
        // shifted by the list's window position.
        float x = at[0] + handle.getWidth() / 2f - listAt[0];
        float fromY = at[1] + handle.getHeight() / 2f - listAt[1];
        // Aims a quarter of the way into the target row. For example, a 120 px row at y 600 gives
        // 630.
        float toY = target[1] + rowOf(list, to).getHeight() / 4f - listAt[1];
        long down = SystemClock.uptimeMillis();
        // The same down is sent first to the handle, at its own centre, and then to the list in
        // list coordinates, so both see the gesture begin on the handle.
        handle.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, handle.getWidth() / 2f, handle.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves, 16 ms apart, each cover one tenth of the distance. The main looper is idled
        // 16 ms after each move so scrolling and animation callbacks run before the next one.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * step / 10, 0));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, toY, 0));
        // Idling a further second lets the drop settle before the list order is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void tilesAndModulesAreArrangedHereAndTheHomePageFollows() throws Exception {
        // setup() takes the activity through create, start and resume.
        ActivityController<PersonalizationActivity> controller = Robolectric.buildActivity(PersonalizationActivity.class, openFromDrawer()).setup();
        PersonalizationActivity screen = controller.get();
        DragListView tiles = screen.findViewById(R.id.tilesList);
        DragListView modules = screen.findViewById(R.id.modulesList);

        // The Java literal holds a backslash followed by n, as the tile name in the data does. The
        // row's label, checked below, shows "Stationservices" without them.
        assertEquals(List.of("Order ahead", "Tracks", "Shops", "Departures", "Restrooms", "Lockers", "Station\\nservices",
                "Timetable app (hidden)"), names(tiles));
        assertEquals(List.of("Map", "Nearby", "Shops", "News (hidden)"), names(modules));
        assertEquals("Stationservices", ((TextView) rowOf(tiles, 6).findViewById(R.id.textUiName)).getText().toString());

        // Moves Departures, at position 3, to the top, which shifts Order ahead and Tracks down by
        // one.
        drag(tiles, 3, 0);
        // After the drag, position 2 holds Tracks, so this tap hides Tracks.
        rowOf(tiles, 2).findViewById(R.id.displayedCheckBox).performClick();
        // Switches to the modules list and idles 100 ms before its first row, Map, is tapped.
        screen.findViewById(R.id.modulesButton).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        rowOf(modules, 0).findViewById(R.id.displayedCheckBox).performClick();
        assertEquals(List.of("Departures", "Order ahead", "Tracks (hidden)", "Shops", "Restrooms", "Lockers", "Station\\nservices",
                "Timetable app (hidden)"), names(tiles));
        // The home page is built only after the screen has been paused.
        controller.pause();

        // Station 101997 becomes the current location before the home page is created.
        AppLocation.setInstance(screen, AppData.getInstance(screen).locationByLocationID.get("101997"));
        LocationHomeActivity home = (LocationHomeActivity) AppHost.launch(new Intent(screen, LocationHomeActivity.class));
        // The home page's first HomeCategories row holds the tiles as HomeCategorieElement
        // children. Each tile is identified by its METHODE property.
        ViewGroup homeTiles = row(list(home), TableItemKind.HomeCategories, 0).findViewById(R.id.row);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < homeTiles.getChildCount(); i++) {
            if (homeTiles.getChildAt(i) instanceof HomeCategorieElement) {
                shown.add(((HomeCategorieElement) homeTiles.getChildAt(i)).getGeoItem().getProperty("METHODE"));
            }
        }
        // TIMETABLES (Departures) now leads. Tracks and the hidden Timetable app are absent, and
        // the rest keep the screen's order.
        assertEquals(List.of("TIMETABLES", "GRABANDRELAX", "SHOPS", "RESTROOMS", "LOCKER", "SERVICES"), shown);
        List<Object> sections = new ArrayList<>();
        // HomeSection items carry the module name in obj, so the hidden News module is absent from
        // this list.
        for (TableItem item : ((TableAdapter) list(home).getAdapter()).getItems()) {
            if (item.itemKind == TableItemKind.HomeSection) {
                sections.add(item.obj);
            }
        }
        assertEquals(List.of("Nearby", "Shops"), sections);
    }

    @Test
    public void dataWithoutTheOrderAheadTileOrWithATileWithoutIconIsShown() throws Exception {
        // The intent is taken first, so the data changes below are made before the screen is built
        // from them.
        Intent intent = openFromDrawer();
        AppData data = AppData.getInstance(RuntimeEnvironment.getApplication());
        // Without the grabandrelax entry, the Order ahead tile is not listed, so Tracks becomes
        // the first row.
        data.grabandrelax = null;
        data.homeTiles.get(0).addProperty("ICON", "");

        DragListView tiles = Robolectric.buildActivity(PersonalizationActivity.class, intent).setup().get().findViewById(R.id.tilesList);

        assertEquals("Tracks", names(tiles).get(0));
        // The tile with an empty ICON has its icon view set to GONE, while the next row keeps a
        // visible icon.
        assertEquals(View.GONE, rowOf(tiles, 0).findViewById(R.id.iconImageView).getVisibility());
        assertEquals(View.VISIBLE, rowOf(tiles, 1).findViewById(R.id.iconImageView).getVisibility());
    }
}
