/*
 * A route button built from a layout. Once inflated, it sets its localized title and content
 * description. setGeoItem fills the walking-time labels for the item and installs the click
 * listener, so taps do nothing until it has been called. A tap logs a tracked gesture and opens
 * route choice for the current item.
 */
package ch.sbb.oevnavi.pois;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.route.choose.ChooseLocRouteActivity;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;
import ch.sbb.oevnavi.walkingtime.WalkingTimeHelper;

import com.calterix.geoitems.GeoItem;

public class POICalcRouteButton extends RelativeLayout {

	private GeoItem item;

	public POICalcRouteButton(Context context) {
		super(context);
	}

	public POICalcRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final TextView labelTitle = (TextView) this.findViewById(R.id.labelTitle);
		labelTitle.setText(AppStrings.getLCIDString(getContext(), "POI.SHOWROUTE"));
		labelTitle.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.SERVICE_DISABLED"));
	}

	public void setGeoItem(GeoItem item) {
		this.item = item;
		// Each call refreshes the labels and re-registers the listener; the listener reads the
		// item field at click time, so the latest item is used.
		WalkingTimeHelper.updateLabels(this, item);
		updateView();
	}

	private void updateView() {
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onItemClick();
			}
		});
	}

	private void onItemClick() {
		// The load-time measurement starts before the route screen is opened.
		ATITracker.startLoadTimeMeasurement();

		ATITracker.addGestureWithName(
				GestureName.Click,
				ATITracker.getCurrentAppVariableScreen(),
				"Routenplaner",
				"Routenplaner aktivieren",
				GestureType.Touch
		);

		ChooseLocRouteActivity.show(getContext(), item);
	}

}
