/*
 * Tests how PersonalizationUtil orders tiles and sets their visibility. Without stored settings,
 * it uses each GeoItem's SORT and INITIAL_HIDDEN properties. With stored settings, it uses the
 * Personalization entries cached per list key through PersonalizationCache. Settings stored under
 * one key leave another key's list untouched.
 */
package ch.sbb.oevnavi.personalization;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calterix.geoitems.GeoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/** The order and visibility that PersonalizationUtil gives tiles from the stored settings. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizationOrderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The uid is derived from the name's bytes, so the same name always gives the same uid, and
     * stored settings can be keyed by its string form.
     */
    private static GeoItem tile(String name, String sort, String initialHidden) {
        GeoItem item = new GeoItem();
        item.setUid(UUID.nameUUIDFromBytes(name.getBytes()));
        item.addProperty("NAME", name);
        item.addProperty("SORT", sort);
        item.addProperty("INITIAL_HIDDEN", initialHidden);
        return item;
    }

    /**
     * Joins the names in result order and marks invisible ones, for example "B(hidden) C A".
     */
    private static String names(List<PersonalizedGeoItem> items) {
        StringBuilder names = new StringBuilder();
        for (PersonalizedGeoItem item : items) {
            names.append(item.getGeoItem().getProperty("NAME"))
                    .append(item.getPersonalization().isVisible() ? "" : "(hidden)").append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void withoutStoredSettingsTilesFollowSortAndInitialHidden() {
        // B ("01") comes before C ("05"), and A with an empty SORT comes last. INITIAL_HIDDEN
        // "TRUE" hides B.
        ArrayList<GeoItem> tiles = new ArrayList<>(List.of(tile("C", "05", ""), tile("A", "", ""), tile("B", "01", "TRUE")));

        assertEquals("B(hidden) C A", names(PersonalizationUtil.personalizeGeoItems(context, "TILES", tiles)));
    }

    @Test
    public void newTilesComeFirstByTheirSortThenTheStoredOrder() {
        GeoItem a = tile("A", "01", ""), b = tile("B", "02", ""), c = tile("C", "05", ""), d = tile("D", "02", "true");
        HashMap<String, Personalization> stored = new HashMap<>();
        // The second argument is the stored position: B gets 0 and A gets 1. The third argument
        // decides visibility: B comes out hidden and A visible.
        stored.put(b.getUid().toString(), new Personalization(b.getUid().toString(), 0, false));
        stored.put(a.getUid().toString(), new Personalization(a.getUid().toString(), 1, true));
        new PersonalizationCache(context).cachePersonalization("TILES", stored);

        ArrayList<GeoItem> tiles = new ArrayList<>(List.of(a, b, c, d));

        // C and D have no stored entry, so they come first in SORT order, D ("02") before C
        // ("05"). The lowercase "true" still hides D. The stored tiles follow by position: B, then
        // A.
        assertEquals("D(hidden) C B(hidden) A", names(PersonalizationUtil.personalizeGeoItems(context, "TILES", tiles)));
        // Nothing is stored under MODULES, so all four follow SORT: A 01, B 02, D 02, C 05. B and
        // D share "02" and keep their input order.
        assertEquals("A B D(hidden) C", names(PersonalizationUtil.personalizeGeoItems(context, "MODULES", tiles)));
    }
}
