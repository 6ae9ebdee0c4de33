/*
 * Tests how the departure download turns the timetable service's JSON answer into departures. The
 * download helper routes the service's host and path to a canned HTTP status and body, then runs
 * the task on the query URL. It waits until the task's callback has delivered a list and returns
 * the first list delivered. The test then checks which JSON fields become which GeoItem
 * properties, and where reading the list stops.
 */
package ch.sbb.oevnavi.departures;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import ch.sbb.oevnavi.data.AppDataLoadTestSupport;

import com.calterix.geoitems.GeoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.StandIns;

/** How the download reads the timetable service's answer. */
@RunWith(RobolectricTestRunner.class)
public class DepartureDownloadTaskTest {
    private static final String URL = "https://timetables.example/api/Query?locationID=1";

    private static List<GeoItem> download(String status, String answer) throws InterruptedException {
        // The route is registered before the task runs, so the task's request receives the canned
        // answer. The status is parsed from a string, so a non-numeric status throws before any
        // request is sent.
        StandIns.route("timetables.example", "/api/Query",
                exchange -> StandIns.send(exchange, Integer.parseInt(status), "application/json", answer));
        Context context = RuntimeEnvironment.getApplication();
        // The callback adds each delivered list here, and a non-empty list is the only sign that
        // the asynchronous task has finished.
        List<List<GeoItem>> result = new ArrayList<>();
        new DepartureDownloadTask(context, result::add).execute(URL);
        AppDataLoadTestSupport.idleUntil(() -> !result.isEmpty());
        return result.get(0);
    }

    /** Fields become properties; a track that is no string is ""; a malformed entry ends the list. */
    @Test
    public void entriesBecomeDeparturesUntilAMalformedOne() throws Exception {
        List<GeoItem> departures = download("200", "["
                + "{\"time\":\"08:02\",\"direction\":\"Geneva Airport\",\"track\":\"7\",\"name\":\"IC 5\","
                + "\"icon\":\"https://images.tiles.example/items/prod_ic.png\",\"trainCategory\":\"IC\",\"Product\":{\"line\":\"5\"}},"
                + "{\"time\":\"08:05\",\"direction\":\"Hegibachplatz\",\"track\":null,\"name\":\"Bus 31\","
                + "\"icon\":\"\",\"trainCategory\":\"B\",\"Product\":{\"line\":\"31\"}},"
                + "{\"time\":\"08:12\",\"direction\":\"Winterthur\",\"track\":\"12\",\"name\":\"S8\"},"
                + "{\"time\":\"08:27\",\"direction\":\"Ziegelbruecke\",\"track\":\"12\",\"name\":\"S2\","
                + "\"icon\":\"\",\"trainCategory\":\"S\",\"Product\":{\"line\":\"2\"}}]");

        // Four entries are sent but only two are kept. The third (S8) has no icon, trainCategory
        // or Product, so the list ends there and the well-formed fourth entry is dropped as well.
        assertEquals(2, departures.size());
        GeoItem ic = departures.get(0);
        assertEquals("08:02 Geneva Airport 7 IC 5", ic.getProperty("TIME") + " " + ic.getProperty("DESTINATION")
                + " " + ic.getProperty("TRACK") + " " + ic.getProperty("NAME"));
        assertEquals("https://images.tiles.example/items/prod_ic.png", ic.getProperty("ICON"));
        assertEquals("ACCESSIBILITY_PRODUCT_IC 5", ic.getProperty("ACC_PROD"));
        GeoItem bus = departures.get(1);
        // The bus's track is JSON null rather than a string, so TRACK becomes "".
        assertEquals("", bus.getProperty("TRACK"));
        // ACC_PROD is "" for the bus even though its entry has a category (B) and a line (31).
        assertEquals("", bus.getProperty("ACC_PROD"));
    }
}
