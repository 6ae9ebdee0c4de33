/*
 * Checks, without building any screen, the rules under route choosing and the route player: how
 * RoutingDeepLink resolves a link's station and its two ends, which icon StepToIconTransformer
 * picks for a step, and how Step measures a distance along its polyline. Only the link test starts
 * the app, and tearDown resets AppHost after every test.
 */
package ch.sbb.oevnavi.route;

import static org.junit.Assert.assertEquals;

import android.calterix.com.library.mapbox.map.routeManager.Step;
import android.calterix.com.library.mapbox.map.routeManager.StepLocation;

import ch.sbb.oevnavi.AppHost;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.deepLinking.RoutingDeepLink;
import ch.sbb.oevnavi.listitems.StepToIconTransformer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules that route choosing and the route player rest on. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** The station's name, the start's and the end's, or null for each not found. */
    private static List<String> resolve(String link) {
        // Each missing part is kept as a null at its index, so the list always has three entries.
        RoutingDeepLink deepLink = new RoutingDeepLink();
        deepLink.handleStringDeeplink(link);
        List<String> names = new ArrayList<>();
        names.add(deepLink.getLocation() == null ? null : deepLink.getLocation().info.getProperty("NAME"));
        names.add(deepLink.getStart() == null ? null : deepLink.getStart().getProperty("NAME"));
        names.add(deepLink.getEnd() == null ? null : deepLink.getEnd().getProperty("NAME"));
        return names;
    }

    @Test
    public void aRouteLinkFindsTheStationByAnyOfItsIdsAndTheEndsByPlOrElseByTheStationsDdok() throws Exception {
        AppHost.start();

        // stationFrom and stationTo hold different ids here, yet both resolve to the same station.
        assertEquals(List.of("Zurich HB", "Corner Bakery", "Station Kiosk"),
                resolve("oevnavi://route?stationFrom=8503088&plFrom=ZH-102&stationTo=8503000&plTo=ZH-103"));
        // Without plFrom the start is taken from the station itself, and here it resolves to the
        // bakery.
        assertEquals(List.of("Zurich HB", "Corner Bakery", "Track 12"),
                resolve("oevnavi://route?stationFrom=8503000&stationTo=8503000&plTo=ZH-112"));
        // An unknown stationTo, or a missing one beside an unknown stationFrom, leaves the station
        // null; only index 0 is checked.
        assertEquals(null, resolve("oevnavi://route?stationFrom=8503000&plFrom=ZH-103&stationTo=8509999&plTo=ZH-999").get(0));
        assertEquals(null, resolve("oevnavi://route?stationFrom=8599999&plFrom=ZH-103&plTo=ZH-101").get(0));
    }

    private static int icon(Integer direction, String travelObject) {
        // A minimal step that holds only the two fields the icon depends on.
        Step step = new Step();
        step.direction = direction;
        step.travelObjectName = travelObject;
        return StepToIconTransformer.getIconIdForStep(step);
    }

    @Test
    public void aStepsIconFollowsItsDirectionAndTravelObjectAndTheLastStepShowsTheDestination() {
        // Directions 0, 1 and 4 give arrows, a travel object picks stairs, lift or escalator by
        // its name, a null direction gives the default, and a null travelObjectName gives the
        // destination icon even with direction 4.
        assertEquals(R.drawable.icon_navigation_arrow_left, icon(0, ""));
        assertEquals(R.drawable.icon_navigation_arrow_right, icon(1, ""));
        assertEquals(R.drawable.icon_navigation_stairs, icon(2, "STAIRS"));
        assertEquals(R.drawable.icon_navigation_lift, icon(3, "LIFT"));
        assertEquals(R.drawable.icon_navigation_escalator, icon(3, "ESCALATOR"));
        assertEquals(R.drawable.icon_navigation_arrow_straight, icon(4, ""));
        assertEquals(R.drawable.icon_navigation_default1, icon(null, ""));
        assertEquals(R.drawable.icon_navigation_dest, icon(4, null));
    }

    private static StepLocation at(double latitude, double longitude) {
        StepLocation location = new StepLocation();
        location.latitude = latitude;
        location.longitude = longitude;
        return location;
    }

    @Test
    public void aStepsDistanceFollowsItsPolylineAndNotAChordBetweenItsEnds() {
        Step step = new Step();
        // The first leg runs north along longitude 8.0 and the second runs east to the end, so the
        // chord between the ends leaves both legs.
        step.startLocation = at(47.0, 8.0);
        step.endLocation = at(47.001, 8.001);
        step.polyline = new StepLocation[]{step.startLocation, at(47.001, 8.0), step.endLocation};
        // the chord's middle lies 0.0005° east of the first leg: about 38 m
        assertEquals(38, step.getDistanceToStep(47.0005, 8.0005, 0), 1);
    }
}
