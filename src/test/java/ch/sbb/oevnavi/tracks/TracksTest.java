/*
 * Opens the sample station's home page, clicks its category tiles and checks the tracks screen
 * that starts: its title, its track rows in order with their subline and walking-time text, and
 * that clicking a row asks for the POI details screen.
 */
package ch.sbb.oevnavi.tracks;

import static ch.sbb.oevnavi.pois.POIScreens.list;
import static ch.sbb.oevnavi.pois.POIScreens.names;
import static ch.sbb.oevnavi.pois.POIScreens.row;
import static ch.sbb.oevnavi.pois.POIScreens.text;
import static ch.sbb.oevnavi.pois.POIScreens.title;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.listitems.HomeCategorieElement;
import ch.sbb.oevnavi.pois.POIDetailsActivity;
import ch.sbb.oevnavi.pois.POIScreens;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tableview.TableItemKind;

import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The tracks screen of the sample station Zurich HB, opened by the home page's tracks tile. */
@RunWith(RobolectricTestRunner.class)
public class TracksTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void theTracksTileListsTheTracksByNameAndATrackOpensItsDetails() throws Exception {
        LocationHomeActivity home = POIScreens.openHome();
        // This POI has a NAME and a position but no other property, so it belongs to no category;
        // the exact list asserted below shows it does not appear among the tracks.
        GeoPosItem uncategorised = new GeoPosItem();
        uncategorised.addProperty("NAME", "Info point");
        uncategorised.setPos(new GeoPoint(47.37800, 8.54020, 0));
        AppLocation.getInstance(home).pois.add(uncategorised);
        ViewGroup tiles = row(list(home), TableItemKind.HomeCategories, 0).findViewById(R.id.row);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            // Only tiles whose METHODE property is CATEGORY are clicked; other children of the row
            // are skipped.
            if (tile instanceof HomeCategorieElement && ((HomeCategorieElement) tile).getGeoItem().getProperty("METHODE").equals("CATEGORY")) {
                tile.findViewById(R.id.categorieButton).performClick();
            }
        }
        // AppHost.next() gives the activity that the click started; the cast fails the test if
        // that is not the tracks screen.
        TracksActivity tracks = (TracksActivity) AppHost.next();

        assertEquals("Tracks", title(tracks));
        // Names are ordered as strings, not as numbers: "Track 12" comes before "Track 3" because
        // '1' sorts before '3'.
        assertEquals(List.of("Track 12", "Track 3", "Track 7"), names(list(tracks), TableItemKind.TrackItem));
        View track = row(list(tracks), TableItemKind.TrackItem, 1);
        assertEquals("Station hall", text(track, R.id.subline));
        assertEquals("\u00b7\u00b7\u00b7", text(track, R.id.walkingTime));

        track.performClick();
        // Only the intent's target class is checked; the details screen itself is never started.
        assertEquals(POIDetailsActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
    }
}
