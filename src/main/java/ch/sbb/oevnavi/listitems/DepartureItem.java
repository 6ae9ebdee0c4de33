/*
 * Renders one departure row from the GeoItem held in a TableItem. setTableItem stores the row, and
 * updateView copies the item's PRODUCT, ICON, TIME, DESTINATION and TRACK properties into the
 * labels. updateView also builds a spoken content description and wires the walking-time area to
 * start route selection. The item field is set only inside updateView, so every getter and
 * onRouteClick depend on setTableItem having run first.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.data.NamedGeoPoint;
import ch.sbb.oevnavi.general.ImageLoader;
import ch.sbb.oevnavi.route.choose.ChooseLocRouteActivity;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.walkingtime.WalkingTimeHelper;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPosItem;

public class DepartureItem extends RelativeLayout {

	/**
	 * Row supplied by the list; its obj is cast to GeoItem in updateView.
	 */
	private TableItem tableItem;
	/**
	 * GeoItem taken from tableItem.obj, refreshed on every updateView call and read by all the
	 * private getters.
	 */
	private GeoItem item;

	public DepartureItem(Context context) {
		super(context);
	}
	
	public DepartureItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each call replaces the row and redraws every label and description from the new item.
	 */
	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		updateView();
	}
	
	/**
	 * Reads TIME again on each call; updateView uses it for both the time label and the spoken
	 * description.
	 */
	private String getTime() {
		// first five characters, e.g. "HH:MM"
		return item.getProperty("TIME").substring(0, 5);
	}

	private void updateView() {

		item = (GeoItem)tableItem.obj;
		TextView labelView = (TextView)findViewById(R.id.labelTrain);
		labelView.setText(item.getProperty("PRODUCT"));

		// show produkt image
		ImageView imageView = (ImageView)findViewById(R.id.imageTrain);
		String iconFilename = item.getProperty("ICON");
		// An empty ICON shows the PRODUCT text label and hides the image; a non-empty ICON hides
		// the label and passes the file name to an ImageLoader bound to this ImageView.
		if (iconFilename.length() == 0){
			
			imageView.setVisibility(View.GONE);
			labelView.setVisibility(View.VISIBLE);
		}
		else {
			imageView.setVisibility(View.VISIBLE);
			labelView.setVisibility(View.GONE);
			ImageLoader imageLoader = new ImageLoader(imageView);
			imageLoader.loadImage(iconFilename, 0);
			
		}

		labelView = (TextView)findViewById(R.id.labelTime);
		labelView.setText(getTime());

		labelView = (TextView)findViewById(R.id.labelTo);
		labelView.setText(item.getProperty("DESTINATION"));

		labelView = (TextView)findViewById(R.id.labelTrack);
		labelView.setText(item.getProperty("TRACK"));
		String siconCheckContentDescription = item.getProperty("ICON");
		// The description format also depends on ICON. With an icon, ACC_PROD is spoken in place
		// of the hidden product label, and getLabelDest adds the destination heading; parts are
		// joined with double spaces. Without an icon, PRODUCT is spoken through getName, and parts
		// are joined with single spaces.
		if((siconCheckContentDescription!=null)&&(siconCheckContentDescription.length()!=0)){
			setContentDescription(""+getImageProduct()+"  "+AppStrings.getLCIDString(this.getContext(), "DEPARTURES.TIME")+"  "+getTime()+"  "+getLabelDest()+"  " +AppStrings.getLCIDString(this.getContext(), "DEPARTURES.TRACK")+"  "+item.getProperty("TRACK"));
		
		}else{
			setContentDescription(""+getName()+" "+AppStrings.getLCIDString(this.getContext(), "DEPARTURES.TIME")+" "+getTime()+" "+AppStrings.getLCIDString(this.getContext(), "DEPARTURES.DESTINATION")+" "+item.getProperty("DESTINATION")+" "+AppStrings.getLCIDString(this.getContext(), "DEPARTURES.TRACK")+" "+getTrack());
			
		}

		//POI on Route button
		View walkingLayout = findViewById(R.id.poi_walking_time_layout);
		// Tapping the walking-time area opens route choice with this departure as the target.
		walkingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRouteClick();
			}
		});
		// A fixed localized description is set first; WalkingTimeHelper.updateLabels is then
		// called last, with this view and the current item.
		walkingLayout.setContentDescription(AppStrings.getLCIDString(this.getContext(), "ACCESSIBILITY.POI.ON_ROUTE.TIME_ERROR"));
		WalkingTimeHelper.updateLabels(this, item);
	}
	
	/**
	 * The load-time measurement starts before ChooseLocRouteActivity is shown. The cast requires
	 * the item to be a GeoPosItem.
	 */
	private void onRouteClick() {

		//route
		ATITracker.startLoadTimeMeasurement();
		NamedGeoPoint to = new NamedGeoPoint((GeoPosItem)item);
		ChooseLocRouteActivity.show(getContext(), to);
	}
	
	private String getName() {

		// the product's name as the board shows it; NAME holds the track POI's name
		return item.getProperty("PRODUCT");
	}
	
	/**
	 * Product text spoken in the description when an icon takes the place of the product label.
	 */
	private String getImageProduct() {

		return item.getProperty("ACC_PROD");
	}
	
	/**
	 * Localized destination heading, one space, then the DESTINATION value.
	 */
	private String getLabelDest() {

		return AppStrings.getLCIDString(this.getContext(), "DEPARTURES.DESTINATION")+ " "+item.getProperty("DESTINATION");
	}
	
	/**
	 * Public accessor for TRACK; like the private getters, it needs setTableItem to have run.
	 */
	public String getTrack() {

		return item.getProperty("TRACK");
	}

}
