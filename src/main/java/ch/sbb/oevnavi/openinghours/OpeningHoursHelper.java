/*
 * Sets the open or closed icon and label inside a POI row view from the item's OPENINGHOURS
 * property, which OpeningHours parses.
 */
package ch.sbb.oevnavi.openinghours;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;

import com.calterix.geoitems.GeoItem;

public class OpeningHoursHelper {

	public static void updateLabels(View v, GeoItem item) {
		Context context = v.getContext();
		ImageView imageOpened = (ImageView) v.findViewById(R.id.imageOpened);
		TextView labelOpened = (TextView) v.findViewById(R.id.labelOpened);
		String value = item.getProperty("OPENINGHOURS");
		// Without opening hours no state is shown: the label is cleared and the icon is removed
		// from the layout.
		if(value==null || value.length()==0) {
			labelOpened.setText("");
			imageOpened.setVisibility(View.GONE);
			return;
		}
		OpeningHours openingHours = new OpeningHours(value);
		if(openingHours.isOpened()) {
			imageOpened.setImageResource(R.drawable.poi_opened);
			imageOpened.setVisibility(View.VISIBLE);
			String open = AppStrings.getLCIDString(context, "OPENINGHOURS.OPEN");
			// The open text carries an [OPENINGHOUR] placeholder, filled with today's latest
			// closing time or left empty when no entry lists today.
			open = open.replace("[OPENINGHOUR]", openingHours.getTodayLastOpeningHour());
			labelOpened.setText(open);
		} else {
			imageOpened.setImageResource(R.drawable.poi_closed);
			imageOpened.setVisibility(View.VISIBLE);
			labelOpened.setText(AppStrings.getLCIDString(context, "OPENINGHOURS.CLOSED"));
		}
	}
	
}
