/*
 * Shows one category tile for a GeoItem. setGeoItem stores the item, fills the icon and headline,
 * and wires the button. A click records a tracking gesture and opens the POI search filtered by
 * the item's category reference. The view must already be inflated when setGeoItem runs, because
 * updateView looks up its child views by id.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.general.ImageLoader;
import ch.sbb.oevnavi.pois.POISearchActivity;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;

import com.calterix.geoitems.GeoItem;

public class HomeSubCategoriesElement extends RelativeLayout {
	
	// The shown category item
	private GeoItem geoItem;

	public HomeSubCategoriesElement(Context context) {
		super(context);
	}

	public HomeSubCategoriesElement(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setGeoItem(GeoItem geoItem)
	{
		this.geoItem = geoItem;
		updateView();
	}

	//Update this view
	private void updateView()
	{
		// With no item, the icon and headline keep their inflated content, but the click listener
		// and content description below are still set.
		if(geoItem != null)
		{
			ImageView imageViewIcon = (ImageView)findViewById(R.id.imageIcon);
			String imageURl = geoItem.getProperty("ICON");
			ImageLoader imageLoader = new ImageLoader(imageViewIcon);
			imageLoader.loadImage(imageURl,0);                        
			TextView textViewHeadline = (TextView) findViewById(R.id.labelHeadline);
			textViewHeadline.setText(geoItem.getProperty("NAME"));
		}
		
		Button b = (Button)findViewById(R.id.subcategoriesButton);
		TextView textViewHeadline = (TextView) findViewById(R.id.labelHeadline);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick();
			}
		});
		// The button's accessibility label copies whatever headline text is currently shown, so it
		// has to be set after the headline is filled.
		b.setContentDescription(textViewHeadline.getText());
	}
	
	private void onItemClick() {
		String category = geoItem.getProperty("CATEGORYREF");
		// An empty category reference flags the item itself with OTHER=TRUE before the search is
		// opened with that empty category.
		if (category.equalsIgnoreCase("")){
			geoItem.addProperty("OTHER", "TRUE");
		}
		
		ATITracker.startLoadTimeMeasurement();
		String stationIDs = AppLocation.getInstance(getContext())
				.info.getProperty("STATIONIDS");
		// Only the first of the semicolon-separated station ids is reported; for example, "12;34"
		// yields "12".
		String stationID = stationIDs.split(";")[0];
		// Any exception from tracking is swallowed, so the search still opens.
		try {
			ATITracker.addGestureWithName(GestureName.Click,
					ATITracker.getCurrentAppVariableScreen(), stationID,
					geoItem.getProperty("NAME"), GestureType.Touch);
		} catch (Exception e) {
			
		}
		
		POISearchActivity.showWithCategoriesFilter( getContext(), category);
	}
	
	@Override protected void onFinishInflate ()
	{
		super.onFinishInflate();
	}
}
