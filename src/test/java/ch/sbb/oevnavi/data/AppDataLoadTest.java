package ch.sbb.oevnavi.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.MainActivity;
import ch.sbb.oevnavi.R;

import com.calterix.geoitems.GeoItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.StandIns;
import stubs.TilesService;

/** The app's start loads the sample data (stubs/data/geoitems.txt) from the tiles stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppDataLoadTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    private static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void startLoadsTheSampleStationsPoisAndStrings() throws Exception {
        TilesService.start();
        Activity activity = launch();
        // The load reports on the main looper; idleUntil polls at most 400 times 50 ms, about 20
        // s, and idles once more at the end.
        AppDataLoadTestSupport.idleUntil(() -> AppData.getInstance(activity) != null);

        AppData data = AppData.getInstance(activity);
        List<String> names = new ArrayList<>();
        for (AppLocation location : data.locations) {
            names.add(location.info.getProperty("NAME"));
        }
        // More stations is loaded as a fourth location, in file order.
        assertEquals(List.of("Zurich HB", "Bern", "Basel SBB", "More stations"), names);
        // 101997 is Zurich HB's location ID.
        AppLocation zurich = data.locationByLocationID.get("101997");
        assertEquals(14, zurich.pois.size());
        assertEquals(2, zurich.floors.size());
        assertEquals(8, zurich.instPosts.size());
        assertEquals("TRUE", zurich.poisById.get("b0000001-0000-4000-8000-000000000001").getProperty("NEARBY"));
        assertEquals("Tracks", data.categoryByUID.get("48120fb2-d1ca-16ff-ccb2-1c3d5979a00d").getProperty("NAME"));
        assertEquals("1", data.version.getProperty("REVISION"));
        // Strings by key, the web shop URL and the four intros come from the same load as the
        // stations.
        assertEquals("News", AppStrings.getLCIDString(activity, "HOME.NEWS"));
        assertEquals("https://shops.oevnavi.example/app", ch.sbb.oevnavi.GlobalData.getInstance(activity).getWebUrl());
        assertEquals(4, data.intros.size());
        // The retry button stays hidden after a successful load.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonRetry).getVisibility());
    }

    @Test
    public void failedLoadOffersRetryWhichLoadsTheData() throws Exception {
        // With only this route, the tiles endpoint answers 503 "down", so the first load fails.
        StandIns.route("tilesservices.webservices.example", "/TilesServiceV2.asmx",
                exchange -> StandIns.send(exchange, 503, "text/plain", "down"));
        Activity activity = launch();
        View retry = activity.findViewById(R.id.buttonRetry);
        // The retry button turning visible is the sign that the load has reported its failure.
        AppDataLoadTestSupport.idleUntil(() -> retry.getVisibility() == View.VISIBLE);

        assertEquals(activity.getString(R.string.data_loading_failed),
                ((TextView) activity.findViewById(R.id.labelStatus)).getText().toString());
        // A failed load leaves no AppData behind.
        assertNull(AppData.getInstance(activity));

        TilesService.start();
        retry.performClick();
        AppDataLoadTestSupport.idleUntil(() -> AppData.getInstance(activity) != null);

        assertEquals(4, AppData.getInstance(activity).locations.size());
        assertFalse(retry.getVisibility() == View.VISIBLE);
        GeoItem bern = AppData.getInstance(activity).locationByLocationID.get("102000").info;
        assertTrue(bern.getProperty("ACTIVE").equals("TRUE"));
    }
}
