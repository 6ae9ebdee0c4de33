/*
 * Picks the drawable resource id shown for one route step. A step with no travel-object name gets
 * the destination icon whatever its direction. Otherwise the direction decides, and only upstairs
 * or downstairs moves look at the name to choose stairs, escalator or lift.
 */
package ch.sbb.oevnavi.listitems;

import android.calterix.com.library.mapbox.map.routeManager.RouteDirection;
import android.calterix.com.library.mapbox.map.routeManager.Step;

import ch.sbb.oevnavi.R;

public class StepToIconTransformer {

    private static final String ESCALATOR = "ESCALATOR";
    private static final String LIFT = "LIFT";
    private static final String STAIRS = "STAIRS";

    public static int getIconIdForStep(Step step) {

        RouteDirection direction = RouteDirection.fromInteger(step.direction);
        String travelObjectName = step.travelObjectName;
        // This check runs before the switch, so the equals calls below never run on null.
        if(travelObjectName == null) {
            return R.drawable.icon_navigation_dest;
        }

        switch (direction) {
            case Left:
                return R.drawable.icon_navigation_arrow_left;
            case Right:
                return R.drawable.icon_navigation_arrow_right;
            case Upstairs:
            case Downstairs:
                // Names match case-sensitively, so "Stairs" falls through to the default icon.
                if (travelObjectName.equals(STAIRS)) {
                    return R.drawable.icon_navigation_stairs;
                } else if (travelObjectName.equals(ESCALATOR)) {
                    return R.drawable.icon_navigation_escalator;
                } else if (travelObjectName.equals(LIFT)) {
                    return R.drawable.icon_navigation_lift;
                } else {
                    return R.drawable.icon_navigation_default1;
                }
            case Straight:
                return R.drawable.icon_navigation_arrow_straight;
            // None, and any direction without its own case, share the generic icon.
            case None:
            default:
                return R.drawable.icon_navigation_default1;
        }
    }
}
