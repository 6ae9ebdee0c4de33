/*
 * Exercises the POI search screen as it is reached from the home page: through the search button,
 * a category tile, a shop subcategory tile, and the "more" row when located. In keyword mode it
 * suggests keywords as text is typed. Picking one switches to results filtered by that keyword.
 * The first back step returns to the full list of 14 POIs with the category tiles, and the second
 * closes the screen. The category tiles toggle which category filters the list. With a GPS fix,
 * the filter row switches between open-now results, walking-time order and one other order.
 */
package ch.sbb.oevnavi.pois;

import static ch.sbb.oevnavi.pois.POIScreens.items;
import static ch.sbb.oevnavi.pois.POIScreens.kinds;
import static ch.sbb.oevnavi.pois.POIScreens.list;
import static ch.sbb.oevnavi.pois.POIScreens.names;
import static ch.sbb.oevnavi.pois.POIScreens.row;
import static ch.sbb.oevnavi.pois.POIScreens.text;
import static ch.sbb.oevnavi.pois.POIScreens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.calterix.com.library.locator.LocatorTesting;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.listitems.HomeCategorieElement;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tableview.TableItemKind;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The POI search of the sample station Zurich HB, opened from its home page. */
@RunWith(RobolectricTestRunner.class)
public class POISearchTest {

    @After
    public void tearDown() throws Exception {
        // Resets the host so the next test does not inherit this test's screens.
        AppHost.reset();
    }

    /**
     * Starts at the n-th row of the kind and descends through each given view id, then clicks the
     * innermost view. With no ids, the row itself is clicked. The screen that the click launches
     * is returned.
     */
    private static POISearchActivity openFrom(LocationHomeActivity home, TableItemKind kind, int n, int... ids) throws Exception {
        View view = row(list(home), kind, n);
        for (int id : ids) {
            view = view.findViewById(id);
        }
        view.performClick();
        return (POISearchActivity) AppHost.next();
    }

    @Test
    public void theSearchRowOpensTheKeywordSearchWhoseKeywordFiltersThePois() throws Exception {
        POISearchActivity search = openFrom(POIScreens.openHome(), TableItemKind.HomeSearch, 0, R.id.buttonSearch);
        ListView keywords = search.findViewById(R.id.listItemsSearch);
        TextView field = search.findViewById(R.id.search_keyword).findViewById(R.id.search);

        assertEquals(View.VISIBLE, search.findViewById(R.id.search_keyword).getVisibility());
        assertEquals("Search", title(search));
        // A single letter yields no rows at all, not even the "Nothing found" row. From two
        // letters on, matching keywords are listed.
        field.setText("c");
        assertTrue(items(keywords).isEmpty());
        field.setText("co");
        assertEquals(List.of("coffee"), objects(keywords, TableItemKind.POISearchKeyword));
        field.setText("cox");
        // When no keyword matches, a single POISearchNoResult row carries the message as its obj.
        assertEquals(List.of("Nothing found"), objects(keywords, TableItemKind.POISearchNoResult));
        field.setText("ti");
        assertEquals(List.of("tickets"), objects(keywords, TableItemKind.POISearchKeyword));

        // Picking the first suggestion, "tickets", runs the search with that keyword.
        keywords.performItemClick(keywords.getAdapter().getView(0, null, keywords), 0, 0);
        assertEquals("Results", title(search));
        // The keyword field is hidden but keeps its space, since it is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_keyword).getVisibility());
        // The results start with a search row echoing the keyword and a filter row, followed by
        // the matching POIs.
        assertEquals(List.of(TableItemKind.POISearch, TableItemKind.POIFilter), kinds(list(search)).subList(0, 2));
        assertEquals("tickets", text(row(list(search), TableItemKind.POISearch, 0), R.id.search));
        assertEquals(List.of("Travel Centre"), names(list(search), TableItemKind.POIItem));

        // The first back step leaves the results for the full list, with the categories row second
        // and all 14 POIs.
        search.findViewById(R.id.buttonTitleBarBack).performClick();
        assertEquals("Shops and services", title(search));
        assertEquals(TableItemKind.POICategories, kinds(list(search)).get(1));
        assertEquals(14, names(list(search), TableItemKind.POIItem).size());
        assertFalse(search.isFinishing());
        // The second back step, taken from the full list, finishes the screen.
        search.findViewById(R.id.buttonTitleBarBack).performClick();
        assertTrue(search.isFinishing());
    }

    /** Taps the tile of the row (a HomeCategories or POICategories row) whose field has the value. */
    private static void tapTile(View row, String field, String value) {
        // Only HomeCategorieElement children are treated as tiles; other children of the row are
        // skipped. If no tile has the value, an AssertionError names it.
        ViewGroup tiles = row.findViewById(R.id.row);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (tiles.getChildAt(i) instanceof HomeCategorieElement
                    && ((HomeCategorieElement) tiles.getChildAt(i)).getGeoItem().getProperty(field).equals(value)) {
                // The click goes to the tile's categorieButton, not to the tile view itself.
                tiles.getChildAt(i).findViewById(R.id.categorieButton).performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + value);
    }

    /** The names of the active tiles of the POI search's categories row. */
    private static List<String> activeTiles(POISearchActivity search) {
        // A tile counts as active when its selectionIndicator view is VISIBLE.
        ViewGroup tiles = row(list(search), TableItemKind.POICategories, 0).findViewById(R.id.row);
        List<String> active = new java.util.ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (tiles.getChildAt(i) instanceof HomeCategorieElement
                    && tiles.getChildAt(i).findViewById(R.id.selectionIndicator).getVisibility() == View.VISIBLE) {
                active.add(((HomeCategorieElement) tiles.getChildAt(i)).getGeoItem().getProperty("NAME"));
            }
        }
        return active;
    }

    @Test
    public void aCategoryTileOpensItsPoisAndTheSearchsTilesToggleTheirCategories() throws Exception {
        LocationHomeActivity home = POIScreens.openHome();
        // The home page's RESTROOMS tile opens the search restricted to the two restrooms, with
        // the Services tile shown as active.
        tapTile(row(list(home), TableItemKind.HomeCategories, 0), "METHODE", "RESTROOMS");
        POISearchActivity search = (POISearchActivity) AppHost.next();

        assertEquals(List.of("Restrooms Hall", "Restrooms Shopping Level"), names(list(search), TableItemKind.POIItem));
        assertEquals(List.of("Services"), activeTiles(search));
        // Tapping the active Services tile clears it. No tile is active, and all 14 POIs return.
        tapTile(row(list(search), TableItemKind.POICategories, 0), "NAME", "Services");
        assertEquals(14, names(list(search), TableItemKind.POIItem).size());
        assertEquals(List.of(), activeTiles(search));
        // Tapping Food and drink makes it the only active tile and leaves its three POIs.
        tapTile(row(list(search), TableItemKind.POICategories, 0), "NAME", "Food and drink");
        assertEquals(List.of("Corner Bakery", "Noodle Bar", "Platform Coffee"), names(list(search), TableItemKind.POIItem));
        assertEquals(List.of("Food and drink"), activeTiles(search));
    }

    @Test
    public void aShopTileFiltersByItsSubcategory() throws Exception {
        LocationHomeActivity home = POIScreens.openHome();
        // The first shop subcategory button narrows the list to two POIs without activating any
        // category tile.
        row(list(home), TableItemKind.HomeSubCategories, 0).findViewById(R.id.ctrl1).findViewById(R.id.subcategoriesButton).performClick();
        POISearchActivity search = (POISearchActivity) AppHost.next();

        assertEquals(List.of("Corner Bakery", "Fresh Market"), names(list(search), TableItemKind.POIItem));
        assertEquals(List.of(), activeTiles(search));

        // The same home activity is used again. The third subcategory's button opens a search
        // showing all 14 POIs.
        row(list(home), TableItemKind.HomeSubCategories, 2).findViewById(R.id.ctrl1).findViewById(R.id.subcategoriesButton).performClick();
        assertEquals(14, names(list((POISearchActivity) AppHost.next()), TableItemKind.POIItem).size());
    }

    @Test
    public void onSiteTheMoreRowOpensTheOpenPoisAndNearSortsThemByWalkingTime() throws Exception {
        LocationHomeActivity home = POIScreens.openHome(true);
        AppLocation zurich = AppLocation.getInstance(home);
        // One POI is made open all day and another never open. The open-now list therefore has a
        // known outcome whatever time the test runs.
        zurich.poisById.get("b0000001-0000-4000-8000-000000000007").addProperty("OPENINGHOURS", "MO,TU,WE,TH,FR,SA,SU:0000-2359");
        zurich.poisById.get("b0000001-0000-4000-8000-000000000003").addProperty("OPENINGHOURS", "XX:0000-2359");
        POIScreens.locateAt(47.37802, 8.54021);
        // The home page shows nearby POIItem rows only once the fix is in, so the test waits for
        // them before tapping the "more" button.
        LocatorTesting.waitFor("the nearby shops", 20000, () -> kinds(list(home)).contains(TableItemKind.POIItem));
        row(list(home), TableItemKind.HomePOIMore, 0).findViewById(R.id.buttonMore).performClick();
        POISearchActivity search = (POISearchActivity) AppHost.next();

        List<String> open = names(list(search), TableItemKind.POIItem);
        // The "more" row opens the open-now results, which include the always-open POI and leave
        // out City Pharmacy.
        assertTrue(open.containsAll(List.of("Travel Centre", "Lockers East")));
        assertFalse(open.contains("City Pharmacy"));
        // The middle label of the filter row reports the open-now mode.
        assertTrue(text(row(list(search), TableItemKind.POIFilter, 0), R.id.filter_poi_middle).contains("Open now"));

        // The right filter button orders by walking time from the fix and lists all 14 POIs,
        // closed ones included.
        row(list(search), TableItemKind.POIFilter, 0).findViewById(R.id.filter_poi_right).performClick();
        List<String> near = names(list(search), TableItemKind.POIItem);
        assertEquals(List.of("Station Kiosk", "Restrooms Hall", "Travel Centre"), near.subList(0, 3));
        assertEquals(14, near.size());
        View nearest = row(list(search), TableItemKind.POIItem, 0);
        assertEquals("< 1 min", text(nearest, R.id.walkingTime));
        // The nearest row's walking-time badge uses the shadow_walking_selector background.
        assertEquals(R.drawable.shadow_walking_selector,
                shadowOf(nearest.findViewById(R.id.poi_walking_time_layout).getBackground()).getCreatedFromResId());
        // Each row's label shows either the end of today's latest period or that the POI is closed
        // now.
        assertEquals("Open until 23:59", text(row(list(search), TableItemKind.POIItem, near.indexOf("Travel Centre")), R.id.labelOpened));
        assertEquals("Closed now", text(row(list(search), TableItemKind.POIItem, near.indexOf("City Pharmacy")), R.id.labelOpened));

        // The left filter button leaves walking-time order, and City Pharmacy, still listed, moves
        // to the top.
        row(list(search), TableItemKind.POIFilter, 0).findViewById(R.id.filter_poi_left).performClick();
        assertEquals("City Pharmacy", names(list(search), TableItemKind.POIItem).get(0));
    }

    /**
     * Collects the obj of each row of the kind, such as the keyword strings or the no-result
     * message.
     */
    private static List<Object> objects(ListView list, TableItemKind kind) {
        List<Object> objects = new java.util.ArrayList<>();
        for (ch.sbb.oevnavi.tableview.TableItem item : items(list)) {
            if (item.itemKind == kind) {
                objects.add(item.obj);
            }
        }
        return objects;
    }
}
