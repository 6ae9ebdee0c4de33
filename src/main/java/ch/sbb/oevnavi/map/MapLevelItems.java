/*
 * Builds a floor picker with one MapLevelItem per distinct level of the current location and keeps
 * it in step with a map view. onFinishInflate takes the floors from getLevels in SORT order and
 * inflates a row for each into listLevels. A tap on a row parses its LEVEL and sends the map to
 * that level. syncSelectedLevel then recolours the map's level and marks the user's level on every
 * row. setMapView must be called before any tap or sync, since both read mapView.
 */
package ch.sbb.oevnavi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItemComparator;
import com.calterix.map.MapTrackingMode;
import com.calterix.map.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class MapLevelItems extends RelativeLayout  {

	/**
	 * Rows in getLevels order; filled by onFinishInflate and walked by syncSelectedLevel.
	 */
	private ArrayList<MapLevelItem> ctrls = new ArrayList<MapLevelItem>();
	
	public MapLevelItems(Context context) {
		super(context);
	}

	public MapLevelItems(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private ArrayList<GeoItem> getLevels() {
		AppLocation appLocation = AppLocation.getInstance(getContext());
		
		GeoItemComparator comparator = new GeoItemComparator(new String[] {"SORT"});
		comparator.multi = 1;
		// Sorts the shared appLocation.floors list in place, so its order also changes for every
		// other reader.
		Collections.sort(appLocation.floors, comparator);
		
		ArrayList<GeoItem> arLevels = new ArrayList<GeoItem>();
		HashSet<String> hsLevelSet = new HashSet<String>();
		for(GeoItem item : appLocation.floors) {
			String level = item.getProperty("LEVEL");
			
			// Skips floors without a LEVEL and any later floor whose level was already seen, e.g.
			// LEVEL values "0", "0", "1" give two rows: the first "0" in SORT order, then "1".
			if(level == null || level.length() == 0 || hsLevelSet.contains(level)) {
				continue;
			}
			hsLevelSet.add(level);
			arLevels.add(item);
		}
		return arLevels;
	}
	
	private MapView mapView ;
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}
	
	private void onItemClick(MapLevelItem item) {
		String strLevel = item.getLevel().getProperty("LEVEL");
		// parseInt throws NumberFormatException for a non-numeric LEVEL, since getLevels only
		// filters null and empty values.
		int level = Integer.parseInt(strLevel);
		mapView.setLevel(level);
		mapView.setTrackingMode(MapTrackingMode.None);
		mapView.postInvalidate();
		
		syncSelectedLevel();
	}
	
	public void syncSelectedLevel() {
		int activeLevel = mapView.getLevel();

		// -10000 is used when there is no location fix, so no row is marked unless a floor's LEVEL
		// is -10000.
		int myLevel = -10000;	
		if(mapView.getMyLocation() != null) {
			myLevel = mapView.getMyLocation().getLevel();
		}
		
		for(MapLevelItem ctrlItem : ctrls) {
			String strLevel = ctrlItem.getLevel().getProperty("LEVEL");
			int level = Integer.parseInt(strLevel);
			
			boolean active = level == activeLevel;
			ctrlItem.setActiveStatus(active);
			
			boolean myActive = level == myLevel;
			ctrlItem.setMyLevel(myActive);				
			// The active row's description is the accessibility text followed directly by the
			// number; other rows get the LEVEL text, a hyphen and the number, e.g. "…-2".
			if(level == activeLevel) {
				ctrlItem.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.MAP.ACTIVEPOSLEVEL")+level);
			}
			else {
				ctrlItem.setContentDescription(AppStrings.getLCIDString(getContext(), "LEVEL")+"-" + level );
			}
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ArrayList<GeoItem> arLevels = getLevels();
		ctrls = new ArrayList<MapLevelItem>();
		LinearLayout listLevels = (LinearLayout)findViewById(R.id.listLevels);
		
		for(GeoItem item : arLevels) {
			// Inflated without a parent and then added, so listLevels supplies the row's layout
			// parameters.
			MapLevelItem ctrlItem = (MapLevelItem)LayoutInflater.from(getContext()).inflate(R.layout.element_map_level, null);
			listLevels.addView(ctrlItem);
			// This first description has no hyphen; the next syncSelectedLevel overwrites it.
			ctrlItem.setContentDescription(AppStrings.getLCIDString(getContext(), "LEVEL")+item.getProperty("LEVEL"));
			ctrlItem.setLevel(item);
			ctrlItem.setActiveStatus(false);
			ctrls.add(ctrlItem);
			
			ctrlItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick((MapLevelItem)v);
				}
			});
		}
	}

}
