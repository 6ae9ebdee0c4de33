/*
 * Header row for a place's opening hours. It parses the GeoItem's OPENINGHOURS property with
 * OpeningHours. An open place gets an open icon and today's last opening hour; a closed place gets
 * a closed icon and a localized label.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.openinghours.OpeningHours;
import ch.sbb.oevnavi.tableview.TableItem;

import com.calterix.geoitems.GeoItem;

public class OpeningHoursTitle extends RelativeLayout {
	
	// The tableitem
	private TableItem tableItem;

	public OpeningHoursTitle(Context context) {
		super(context);
	}

	public OpeningHoursTitle(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override protected void onFinishInflate ()
	{
		super.onFinishInflate();
	}
	
	public void setTableItem(TableItem tableItem)
	{
		this.tableItem = tableItem;
		
		//Update all views
		GeoItem obPart = (GeoItem) tableItem.obj;

		ImageView imageOpened = (ImageView) findViewById(R.id.imageOpened);
		TextView labelOpened = (TextView) findViewById(R.id.labelOpened);
		
		String openingHours = obPart.getProperty("OPENINGHOURS");
		OpeningHours openingHour = new OpeningHours(openingHours);
		if ( openingHour.isOpened() ) {
			imageOpened.setImageResource(R.drawable.poi_opened);
			
			String label = AppStrings.getLCIDString(getContext(),"OPENINGHOURS.OPEN");
			// The localized OPEN text has an [OPENINGHOUR] placeholder, which is replaced with
			// today's last opening hour; the rest of the text is kept as is.
			labelOpened.setText(label.replace("[OPENINGHOUR]", openingHour.getTodayLastOpeningHour()));
		}
		else {
			imageOpened.setImageResource(R.drawable.poi_closed);
			
			String label = AppStrings.getLCIDString(getContext(),"OPENINGHOURS.CLOSED");
			// The CLOSED text is shown unchanged, with no time inserted.
			labelOpened.setText(label);
		}
	}
}
