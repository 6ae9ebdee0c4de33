package ch.sbb.oevnavi.walkingtime;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.pois.POICalcRouteButton;

import com.calterix.geoitems.GeoItem;

/**
 * Helper Class for Walking Time: updates Labels showing walking time of POIs.
 */

public class WalkingTimeHelper {


    /**
     * Update walking time label and its background in a POI item view
     *
     * @param view : view where Labels are (e.g.: object_item)
     */
    public static void updateLabels(View view, GeoItem poi) {
        Context context = view.getContext();

        // walking time label
        // "..." is shown as three middle dots
        TextView walkingTimeLabel = (TextView) view.findViewById(R.id.walkingTime);
        String walkingTime = poi.getProperty("WALKING_TIME_DISPLAY");
        // The properties must already be set by calculateWalkingTimesFor, since the values are
        // used without a null check.
        if (walkingTime.equalsIgnoreCase("...")) {
            // Three periods are shown as three middle dots (U+00B7).
            walkingTime = "\u00b7\u00b7\u00b7";
        }
        walkingTimeLabel.setText(walkingTime);

        // walking time background
        // shadow background, in case there is a valid WALKING TIME value,
        // "not in range" background otherwise
        RelativeLayout walkingTimeLayout = (RelativeLayout) view.findViewById(R.id.poi_walking_time_layout);
        String walkingTimeValid = poi.getProperty("WALKING_TIME_VALID");
        // The flag is written upper-cased; the comparison ignores case anyway.
        if (walkingTimeValid.equalsIgnoreCase("TRUE")) {
            walkingTimeLayout.setBackground(context.getResources().getDrawable(R.drawable.shadow_walking_selector));

        } else {
            walkingTimeLayout.setBackground(context.getResources().getDrawable(R.drawable.shadow_walking_not_in_range));

        }
    }


    /**
     * POICalcRouteButton: update label text to walking time, and background and content description
     * dependent on having a valid walking time
     *
     * @param routeButton
     * @param poi
     */
    public static void updateLabels(POICalcRouteButton routeButton, GeoItem poi) {

        Context context = routeButton.getContext();
        TextView t = (TextView) routeButton.findViewById(R.id.labelWalkingTimes);
        // Shown as stored, without the middle-dot substitution done for item views.
        t.setText(poi.getProperty("WALKING_TIME_DISPLAY"));

        RelativeLayout layout = (RelativeLayout) routeButton.findViewById(R.id.layoutButton);
        TextView titleLabel = (TextView) routeButton.findViewById(R.id.labelTitle);

        String walkingTimeValid = poi.getProperty("WALKING_TIME_VALID");
        // A valid time enables the route look and the "show route" description. Otherwise a grey
        // shape and the service-disabled description are used.
        if (walkingTimeValid.equalsIgnoreCase("TRUE")) {
            layout.setBackground(context.getResources().getDrawable(
                    R.drawable.routebutton_selector));
            titleLabel.setContentDescription(AppStrings.getLCIDString(routeButton.getContext(),
                    "POI.SHOWROUTE"));

        } else {
            layout.setBackground(context.getResources().getDrawable(
                    R.drawable.round_corner_shape_grey));
            titleLabel.setContentDescription(AppStrings.getLCIDString(routeButton.getContext(),
                    "ACCESSIBILITY.SERVICE_DISABLED"));
        }
    }

}
