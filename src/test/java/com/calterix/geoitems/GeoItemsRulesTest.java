/*
 * Checks three parts of the geo data loading. A GeoPosItem written by saveToFile must come back
 * from loadFromFile with its uid, position and properties. RevisionCache must keep its revision
 * when the tiles service answers 503. GeoItemProvider must deliver only items of tiles inside a
 * small box. The network tests start TilesService first and swap its route through StandIns to
 * answer with an error.
 */
package com.calterix.geoitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ch.sbb.oevnavi.data.AppDataLoadTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.UUID;

import stubs.StandIns;
import stubs.TilesService;

/** The rules the data loading rests on: the item stream, the revision cache and tile selection. */
@RunWith(RobolectricTestRunner.class)
public class GeoItemsRulesTest {

    @Test
    public void itemsReadBackAsWritten() throws Exception {
        GeoPosItem item = new GeoPosItem();
        UUID uid = UUID.randomUUID();
        item.setUid(uid);
        // A level of -1 and a longitude with an exact binary value let the read-back compare with
        // delta 0.
        item.setPos(new GeoPoint(47.5, 8.25, -1));
        item.addProperty("name", "Zürich Café");
        item.addProperty("EMPTY", null);
        item.addProperty("AB", "first");
        item.addProperty("FA", "second"); // its key hash equals that of AB
        File file = File.createTempFile("items", ".dat");
        assertTrue(new GeoItems(new GeoItem[]{item}).saveToFile(file));

        GeoItems read = new GeoItems();
        assertTrue(read.loadFromFile(file));
        GeoPosItem back = (GeoPosItem) read.getItems()[0];
        assertEquals(uid, back.getUid());
        assertEquals(-1, back.getPos().getLevel());
        assertEquals(8.25, back.getPos().getLongitude(), 0);
        // The key written as name is read as NAME, so property keys match regardless of case.
        assertEquals("Zürich Café", back.getProperty("NAME"));
        // A null value still leaves its key present.
        assertTrue(back.hasProperty("EMPTY"));
        assertEquals("first", back.getProperty("AB"));
        // AB and FA must keep separate values even though their keys collide.
        assertEquals("second", back.getProperty("FA"));
    }

    @Test
    public void revisionCacheKeepsItsRevisionWhenTheServerFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RevisionCache cache = RevisionCache.getInstance(activity, "YOUR_API_KEY", "POIS-ENG[BUNDLE]");
        TilesService.start();
        cache.updateRevision(activity);
        // The first update takes revision 3 from the service.
        assertEquals(3, cache.getRevision());

        // Routes the tiles service endpoint to a 503 answer so the next update fails.
        StandIns.route("tilesservices.webservices.example", "/TilesServiceV2.asmx",
                exchange -> StandIns.send(exchange, 503, "text/plain", "down"));
        // The finally block calls TilesService.start again whether or not the update throws.
        try {
            cache.updateRevision(activity);
        } finally {
            TilesService.start();
        }
        // After the failed update the cache must still hold 3 and report it valid.
        assertEquals(3, cache.getRevision());
        assertTrue(cache.hasValidRevision());
    }

    @Test
    public void boundingBoxLoadsOnlyTheTilesInside() throws Exception {
        TilesService.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<GeoItem> loaded = new ArrayList<>();
        GeoItemProvider provider = new GeoItemProvider(activity, "YOUR_API_KEY", "POIS-ENG[BUNDLE]", new int[]{15},
                new IGeoItemProviderCallback() {
                    public void onFinished(GeoItemProvider p) {
                    }

                    public void OnCancel(GeoItemProvider p) {
                    }

                    public void OnError(GeoItemProvider p) {
                    }

                    public void OnLoaded(GeoItemProvider p, ArrayList<GeoItem> result) {
                        loaded.addAll(result);
                    }
                });
        provider.setUseCompression(true);
        // around Bern station only
        provider.start(46.9510, 7.4360, 46.9460, 7.4420);
        // Idles until OnLoaded has delivered items.
        AppDataLoadTestSupport.idleUntil(() -> !loaded.isEmpty());

        TreeSet<Integer> locations = new TreeSet<>();
        TreeSet<String> names = new TreeSet<>();
        for (GeoItem item : loaded) {
            locations.add(item.getLocationID());
            names.add(item.getProperty("NAME"));
        }
        // Only location 102000 may appear, so no item from a tile outside the box was loaded.
        assertEquals("[102000]", locations.toString());
        assertTrue(names.contains("Bern"));
        assertTrue(names.contains("Underpass Bakery"));
    }
}
