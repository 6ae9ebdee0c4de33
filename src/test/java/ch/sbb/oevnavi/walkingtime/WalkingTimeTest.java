/*
 * Checks WalkingTimeCalculator against a server location fix at the station. Items at the fix, two
 * levels below it and a little north get an eight-digit, zero-padded second count, a display text
 * and a validity flag. Once the fix moves away, the time is marked invalid. A second test pins the
 * minute formatting at its boundaries.
 */
package ch.sbb.oevnavi.walkingtime;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.location.SBBLocation;
import ch.sbb.oevnavi.location.SBBLocationProvider;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Walking times: distance plus 210 m a level at 1.2 m/s, only on site, and how they are shown. */
@RunWith(RobolectricTestRunner.class)
public class WalkingTimeTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    private static GeoPosItem at(double latitude, double longitude, int level) {
        GeoPosItem item = new GeoPosItem();
        item.setPos(new GeoPoint(latitude, longitude, level));
        return item;
    }

    /**
     * Returns the raw seconds, the display text and the validity flag, in that order, so one list
     * comparison checks all three.
     */
    private static List<String> walkingTime(GeoItem item) {
        return List.of(item.getProperty("WALKING_TIME"), item.getProperty("WALKING_TIME_DISPLAY"), item.getProperty("WALKING_TIME_VALID"));
    }

    @Test
    public void levelsAddTheirWayAndOffSiteTheTimeIsUnknown() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        AppLocation.setInstance(context, AppData.getInstance(context).locationByLocationID.get("101997"));
        SBBLocation here = new SBBLocation();
        here.latitude = 47.37802;
        here.longitude = 8.54021;
        here.ts = System.currentTimeMillis();
        // The fix has the same coordinates as the level-0 items and a current timestamp.
        SBBLocationProvider.getInstance(context).onServerLocationChanged(here);
        GeoPosItem same = at(47.37802, 8.54021, 0), twoBelow = at(47.37802, 8.54021, -2), nearby = at(47.37812, 8.54021, 0);
        ArrayList<GeoItem> items = new ArrayList<>(List.of(same, twoBelow, nearby));

        WalkingTimeCalculator.calculateWalkingTimesFor(context, items);

        assertEquals(List.of("00000000", "< 1 min", "TRUE"), walkingTime(same));
        // Two levels add 2 × 210 = 420 m; 420 / 1.2 = 350 s, padded to "00000350" and shown as 350
        // / 60 = 5 whole minutes.
        assertEquals(List.of("00000350", "5 mins", "TRUE"), walkingTime(twoBelow));
        // The distance is rounded up to whole metres, then divided by 1.2 and truncated; 12 m, for
        // example, gives 10 s, "00000010".
        int metres = (int) Math.ceil(here.distanceTo(47.37812, 8.54021));
        assertEquals(String.format("%08d", (int) (metres / 1.2)), nearby.getProperty("WALKING_TIME"));

        // Changes the reported fix in place, without a new onServerLocationChanged call, moving it
        // far south of the station.
        here.latitude = 47.0;
        WalkingTimeCalculator.calculateWalkingTimesFor(context, same);
        assertEquals(List.of("00010000", "...", "FALSE"), walkingTime(same));
    }

    @Test
    public void timesShowInWholeMinutesUpToAHundred() {
        assertEquals("< 1 min", WalkingTimeCalculator.formatWalkingTimeFromSec(59));
        assertEquals("1 min", WalkingTimeCalculator.formatWalkingTimeFromSec(119));
        // Minutes are whole and rounded down: 119 s is 1 min and 120 s is 2, with the plural from
        // 2 on.
        assertEquals("2 mins", WalkingTimeCalculator.formatWalkingTimeFromSec(120));
        assertEquals("100 mins", WalkingTimeCalculator.formatWalkingTimeFromSec(6000));
        assertEquals("...", WalkingTimeCalculator.formatWalkingTimeFromSec(6001));
    }
}
