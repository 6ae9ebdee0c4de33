/*
 * Opens the details screen of a sample-station POI as a user would. The test taps the home page's
 * search button, backs out of keyword mode to the full list and taps the named row. It then checks
 * the rows that are built: picture, description, a single map, opening hours, the order-ahead
 * button and the route button. A second test adds two kiosks of the same name and a GPS fix. It
 * checks that the details list the other same-named POIs by walking time, with their category
 * names.
 */
package ch.sbb.oevnavi.pois;

import static ch.sbb.oevnavi.pois.POIScreens.draw;
import static ch.sbb.oevnavi.pois.POIScreens.kinds;
import static ch.sbb.oevnavi.pois.POIScreens.list;
import static ch.sbb.oevnavi.pois.POIScreens.names;
import static ch.sbb.oevnavi.pois.POIScreens.row;
import static ch.sbb.oevnavi.pois.POIScreens.text;
import static ch.sbb.oevnavi.pois.POIScreens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppDataLoadTestSupport;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.route.choose.ChooseLocRouteActivity;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tableview.TableItemKind;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

/** The details of a POI of the sample station Zurich HB, opened from its row in the POI search. */
@RunWith(RobolectricTestRunner.class)
public class POIDetailsTest {

    @After
    public void tearDown() throws Exception {
        // Resets the host so the next test does not inherit this test's screens.
        AppHost.reset();
    }

    /**
     * Back from keyword mode shows the full POI list. An unknown name gives an indexOf of -1, and
     * row() then never reaches zero and throws "no POIItem".
     */
    private static POIDetailsActivity openDetails(LocationHomeActivity home, String name) throws Exception {
        row(list(home), TableItemKind.HomeSearch, 0).findViewById(R.id.buttonSearch).performClick();
        POISearchActivity search = (POISearchActivity) AppHost.next();
        search.findViewById(R.id.buttonTitleBarBack).performClick();
        row(list(search), TableItemKind.POIItem, names(list(search), TableItemKind.POIItem).indexOf(name)).performClick();
        return (POIDetailsActivity) AppHost.next();
    }

    @Test
    public void theDetailsShowPictureDescriptionOrderAheadMapAndOpeningHours() throws Exception {
        POIDetailsActivity details = openDetails(POIScreens.openHome(), "Corner Bakery");

        assertEquals("Corner Bakery", title(details));
        // The picture and the description are the first two rows.
        assertEquals(List.of(TableItemKind.POIPicture, TableItemKind.POIDesc), kinds(list(details)).subList(0, 2));
        View description = row(list(details), TableItemKind.POIDesc, 0);
        assertEquals("Food and drink", text(description, R.id.subline));
        assertEquals("+41 44 000 00 01", text(description, R.id.labelExtra1));
        assertEquals(View.VISIBLE, description.findViewById(R.id.labelExtra2).getVisibility());
        assertEquals(View.GONE, description.findViewById(R.id.labelExtra3).getVisibility());
        // Exactly one map row is built.
        assertEquals(1, kinds(list(details)).stream().filter(kind -> kind == TableItemKind.HomeMap).count());
        // The third HomeSection row, index 2, heads the opening hours.
        assertEquals("Opening hours", text(row(list(details), TableItemKind.HomeSection, 2), R.id.labelTitle));
        View saturday = row(list(details), TableItemKind.OpeningHour, 1);
        // The second OpeningHour row groups Saturday and Sunday into one day range with shared
        // hours.
        assertEquals("Sat-Sun 07:00-22:00", text(saturday, R.id.labelDay) + " " + text(saturday, R.id.labelHours));

        View picture = row(list(details), TableItemKind.POIPicture, 0);
        // The picture loads only once its row is drawn. So the row is measured, laid out and
        // drawn, and then the looper is idled until the drawable has a width.
        draw(picture);
        ImageView image = picture.findViewById(R.id.imagePicture);
        AppDataLoadTestSupport.idleUntil(() -> image.getDrawable().getIntrinsicWidth() > 0);
        assertEquals(160, image.getDrawable().getIntrinsicWidth()); // picture_food.png, 160 x 100

        // The order-ahead button fires an intent whose data is the product page URL. nextIntent()
        // reads that intent without launching it.
        row(list(details), TableItemKind.GnRSection, 0).findViewById(R.id.button_GnR).performClick();
        assertEquals("https://shops.oevnavi.example/app/products/overview/8503000/101", AppHost.nextIntent().getDataString());
        details.findViewById(R.id.buttonRoute).performClick();
        // The route button starts the route chooser with a DEST extra.
        Intent route = AppHost.nextIntent();
        assertEquals(ChooseLocRouteActivity.class.getName(), route.getComponent().getClassName());
        assertTrue(route.hasExtra("DEST"));
    }

    /**
     * Builds a positioned POI named "Station Kiosk" on the given level. The random uid keeps the
     * two kiosks distinct, and the POI is added to the station's list.
     */
    private static GeoPosItem kiosk(AppLocation station, double latitude, double longitude, int level) {
        GeoPosItem kiosk = new GeoPosItem();
        kiosk.setUid(UUID.randomUUID());
        kiosk.addProperty("NAME", "Station Kiosk");
        kiosk.setPos(new GeoPoint(latitude, longitude, level));
        station.pois.add(kiosk);
        return kiosk;
    }

    @Test
    public void otherPoisOfTheSameNameFollowNearestFirst() throws Exception {
        LocationHomeActivity home = POIScreens.openHome(true);
        // locateAt waits until the app's location provider holds this fix, so walking times are
        // computed from it.
        POIScreens.locateAt(47.37802, 8.54021);
        AppLocation zurich = AppLocation.getInstance(home);
        // This kiosk is about 12 m from the fix in a straight line but one level down. The next
        // one is about 51 m away on the fix's level.
        GeoItem below = kiosk(zurich, 47.37810, 8.54010, -1);
        GeoItem along = kiosk(zurich, 47.37840, 8.54060, 0);
        // a category named in capitals, as the stored uids are not
        below.addProperty("CATEGORY", "C0A80001-0000-4000-8000-000000000002");
        zurich.poisById.get("b0000001-0000-4000-8000-000000000002").addProperty("CATEGORY", "C0A80001-0000-4000-8000-000000000002");

        POIDetailsActivity details = openDetails(home, "Station Kiosk");

        // The third section heading names the other POIs that share the opened POI's name.
        assertEquals("More Station Kiosk", text(row(list(details), TableItemKind.HomeSection, 2), R.id.labelTitle));
        // The kiosk on the same level comes first even though it is farther in a straight line.
        // The order follows walking time, which includes the level change.
        assertEquals(List.of(along.getUid(), below.getUid()), List.of(
                ((GeoItem) POIScreens.items(list(details)).get(kinds(list(details)).indexOf(TableItemKind.POIItem)).obj).getUid(),
                ((GeoItem) POIScreens.items(list(details)).get(kinds(list(details)).lastIndexOf(TableItemKind.POIItem)).obj).getUid()));
        // Same-level kiosk: under a minute. Kiosk one level down: 3 minutes.
        assertEquals("< 1 min", text(row(list(details), TableItemKind.POIItem, 0), R.id.walkingTime));
        assertEquals("3 mins", text(row(list(details), TableItemKind.POIItem, 1), R.id.walkingTime));
        // The capitalised category set on the lower kiosk still resolves to the stored category's
        // name, "Shopping".
        assertEquals("Shopping", text(row(list(details), TableItemKind.POIItem, 1), R.id.subline));
        assertEquals("Shopping", text(row(list(details), TableItemKind.POIDesc, 0), R.id.subline));
        // The route button shows the walking time to the opened POI itself.
        assertEquals("< 1 min", text(details.findViewById(R.id.buttonRoute), R.id.labelWalkingTimes));
    }
}
