/*
 * Horizontal strip of category tiles for the POI list. setTableItem reads the selected category
 * filter and an Other flag, then updateView sorts AppData's tiles by their SORT property. Tiles
 * are inflated only on the first call, and each call marks the tiles whose categories match the
 * filter. When the table item's ZoomTo flag is set, the scroll view is moved to bring the chosen
 * tile toward the screen centre.
 */
package ch.sbb.oevnavi.listitems;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.general.ResolutionTools;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemProperty;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItemComparator;

import java.util.ArrayList;
import java.util.Collections;

public class POICategroies extends RelativeLayout
{
	
	// The tableitem
	private TableItem tableItem;

	public POICategroies(Context context)
	{
		super(context);
	}

	public POICategroies(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTableItem(TableItem tableItem)
	{
		this.tableItem = tableItem;
		// Filter must be non-null whenever Other is null, because updateSelectedFilters calls
		// contains on it.
		categoryFilter = (ArrayList<String>) tableItem.getObject(TableItemProperty.Filter);
		other = (String) tableItem.getObject(TableItemProperty.Other);
		updateView();
	}
	
	
	private ArrayList<HomeCategorieElement> tileCtrls = new ArrayList<HomeCategorieElement>();
	private ArrayList<String> categoryFilter = new ArrayList<String>();
	private String other;
	
	LinearLayout row;

	private void updateView()
	{
		row = (LinearLayout) findViewById(R.id.row);
		
		//Load the sorted home categories
		AppData appData = AppData.getInstance(getContext());
		ResolutionTools.applyResolution(getContext());
		
		ArrayList<GeoItem> locTiles = appData.locTiles;
		String[] sortAttr = { "SORT" };
		GeoItemComparator comparator = new GeoItemComparator(sortAttr);
		// The sort runs in place on the list held by AppData, so that list itself ends up in SORT
		// order.
		Collections.sort(locTiles, comparator);
		
		// Tiles are built only while tileCtrls is empty; later calls reuse them and only refresh
		// which ones are active.
		if (tileCtrls.size() <= 0)
		{
			tileCtrls = new ArrayList<HomeCategorieElement>();
			for(GeoItem taskTile : locTiles)
			{				
				//Create a new view for this element			
				HomeCategorieElement v = (HomeCategorieElement)View.inflate(LocationHomeActivity.getInstance(), R.layout.element_home_grab_and_relax, null);
				v.setGeoItem(taskTile);
				v.setDelegate((IHomeCategoriesElementControllerDelegate)tableItem.obj);
				// Each tile is 102 by 110 dp; the 102 dp width is used again below to compute
				// scroll offsets.
				row.addView(v,(int)ResolutionTools.transformDPToPixel(102),(int)ResolutionTools.transformDPToPixel(110));
				tileCtrls.add(v);
			}
			
			// A 21 dp spacer follows the last tile whenever at least one tile exists.
			if(locTiles.size() > 0 )
			{		
				LinearLayout	layout = new LinearLayout(this.getContext());
				row.addView(layout,(int)ResolutionTools.transformDPToPixel(21),(int)ResolutionTools.transformDPToPixel(110));
			}
		}
		updateSelectedFilters();
	}

	private void updateSelectedFilters() 
	{
		boolean out = false;
		int posToScrollTo = -1;
		if (other == null)
		{
			ArrayList<String> filterCat = categoryFilter;	
			
			int idx = 0;
			for(HomeCategorieElement element : tileCtrls)
			{
				// A tile may carry several ';'-separated categories and becomes active if any of
				// them is in the filter.
				String[] cats = element.getGeoItem().getProperty("CATEGORYREF").split(";");	
				// An empty CATEGORYREF sets the target to index 9, overriding any earlier match;
				// because the target is then no longer -1, later matches leave it alone.
				if(element.getGeoItem().getProperty("CATEGORYREF").equalsIgnoreCase(""))
				{
					posToScrollTo = 9;
				}
				
				boolean contains = false;
				for (String cat : cats) 
				{
					if(filterCat.contains(cat))
					{
						// Otherwise only the first matching tile becomes the scroll target.
						if(posToScrollTo == -1)
							posToScrollTo = idx;
						contains = true;
					}
				}
				element.setElementActive(contains);
				idx++;
			}
		}
		else if(other.equalsIgnoreCase("TRUE"))
		{
			// With Other=TRUE, tile states stay unchanged and index 9 is targeted with the edge
			// formula; any other non-null Other value does nothing.
			out = true;
			posToScrollTo = 9;
		}
		
		if(posToScrollTo >= 0 && tableItem.getBoolean(TableItemProperty.ZoomTo, false))
		{
			
			 final Activity act = (Activity)this.getContext();
			 DisplayMetrics displaymetrics = new DisplayMetrics();
			 act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			
			// Puts the middle of the target tile at screen centre; for example, if
			// transformDPToPixel(102) is 306, index 3 on a 1080 px wide screen gives 306*3.5 - 540
			// = 531.
			int scrollTo = (int)((ResolutionTools.transformDPToPixel(102)*(posToScrollTo + 0.5)) - (displaymetrics.widthPixels/2));
			if(out)
			{
				// For the Other case, the tile's left edge is placed at screen centre instead of
				// its middle.
				scrollTo = (int)((ResolutionTools.transformDPToPixel(102)*(posToScrollTo) - (displaymetrics.widthPixels/2)));
			}
			// Offsets of zero or less skip scrolling entirely; a positive offset is applied 100 ms
			// later through a Handler.
			if (scrollTo > 0) {
				final int posX = scrollTo;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				  public void run() {
					  ((HorizontalScrollView)findViewById(R.id.scrollView1)).scrollTo(posX, 0);
				  }
				}, 100);
			}
		}
	}	
}
