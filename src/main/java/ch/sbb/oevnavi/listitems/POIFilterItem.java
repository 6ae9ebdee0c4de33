/*
 * Shows three tappable text labels for choosing a POI list filter (All, Open or Near) and reports
 * each choice to an ISelectFilter delegate. setTableItem reads the current POIFilter from
 * tableItem.obj and calls setSelectedFilter, which wires the click listeners and styles the
 * labels. Only after that does it store the delegate from the Filter property. A tap sets
 * selectedFilter, notifies the delegate if there is one, and restyles the labels: the active one
 * is underlined and black, the others grey. The tap also rewrites every label's content
 * description so that only the active label carries the ACTIVE prefix.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.pois.POIFilter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemProperty;

import com.calterix.geoitems.GeoItem;

public class POIFilterItem extends RelativeLayout
{
	/**
	 * The current choice; any other value, including null, leaves the label texts and colours
	 * unchanged in updateFilterButton.
	 */
	private POIFilter selectedFilter;
	private TextView filterAll;
	private TextView filterOpen;
	private TextView filterNear;
	private ISelectFilter del;
	private TableItem tableItem;
	private GeoItem item;

	public POIFilterItem(Context context)
	{
		super(context);
	}

	public POIFilterItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		filterAll = (TextView) findViewById(R.id.filter_poi_left);
		// Before any tap, only the left label has a content description, and it is announced as
		// active whatever filter is passed in later.
		filterAll.setContentDescription(AppStrings.getLCIDString(getContext(), "POIFILTER.ACTIVE") + " " + AppStrings.getLCIDString(getContext(), "POIFILTER.ALL"));
	}

	public void setSelectedFilter(POIFilter filter)
	{
		selectedFilter = filter;
		updateView();
	}

	/**
	 * Finds the three labels again and installs new listeners on every call. Each listener reads
	 * filterAll, filterOpen and filterNear when it is clicked, so all three fields must be
	 * assigned here before any tap can arrive.
	 */
	private void updateView()
	{
		// Start: Filter "ALL"
		filterAll = (TextView) findViewById(R.id.filter_poi_left);
		filterAll.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				allSelected();
				// Set desired content description for accessibility:
				filterAll.setContentDescription(AppStrings.getLCIDString(getContext(), "POIFILTER.ACTIVE") + " " + AppStrings.getLCIDString(getContext(), "POIFILTER.ALL"));
				filterOpen.setContentDescription(AppStrings.getLCIDString(getContext(), "POIFILTER.OPENED"));
				filterNear.setContentDescription(AppStrings.getLCIDString(getContext(), "POIFILTER.AROUND"));
			}
		});
		// End: Filter "ALL"

		// Start: Filter "Open"
		filterOpen = (TextView) findViewById(R.id.filter_poi_middle);
		filterOpen.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				openSelected();
				// Set desired content description for accessibility:
				filterAll.setContentDescription(AppStrings.getLCIDString(getContext(), "POIFILTER.ALL"));
				filterOpen.setContentDescription(AppStrings.getLCIDString(getContext(), "POIFILTER.ACTIVE") + " " + AppStrings.getLCIDString(getContext(), "POIFILTER.OPENED"));
				filterNear.setContentDescription(AppStrings.getLCIDString(getContext(), "POIFILTER.AROUND"));
			}
		});
		// End: Filter "Open"

		// Start: Filter "Near"
		filterNear = (TextView) findViewById(R.id.filter_poi_right);
		filterNear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				nearSelected();
				// Set desired content description for accessibility:
				filterAll.setContentDescription(AppStrings.getLCIDString(getContext(), "POIFILTER.ALL"));
				filterOpen.setContentDescription(AppStrings.getLCIDString(getContext(), "POIFILTER.OPENED"));
				filterNear.setContentDescription(AppStrings.getLCIDString(getContext(), "POIFILTER.ACTIVE") + " " + AppStrings.getLCIDString(getContext(), "POIFILTER.AROUND"));
			}
		});
		// End: Filter "Near"

		updateFilterButton();
	}

	/**
	 * allSelected, openSelected and nearSelected differ only in the enum value. Each calls the
	 * delegate before restyling the labels, and a null delegate simply skips the notification.
	 */
	private void allSelected()
	{
		selectedFilter = POIFilter.All;
		if (del != null)
		{
			del.onFilterSelected(selectedFilter);
		}
		updateFilterButton();
	}

	private void openSelected()
	{
		selectedFilter = POIFilter.Open;
		if (del != null)
		{
			del.onFilterSelected(selectedFilter);
		}
		updateFilterButton();
	}

	private void nearSelected()
	{
		selectedFilter = POIFilter.Near;
		if (del != null)
		{
			del.onFilterSelected(selectedFilter);
		}
		updateFilterButton();
	}

	/**
	 * The localized strings are fetched on each call. For example, with Open selected the middle
	 * label becomes "<u>text</u>" in rgb(0,0,0), and the other two labels show plain text in
	 * rgb(105,105,105).
	 */
	private void updateFilterButton()
	{
		String all = AppStrings.getLCIDString(getContext(), "POIFILTER.ALL");
		String opened = AppStrings.getLCIDString(getContext(), "POIFILTER.OPENED");
		String near = AppStrings.getLCIDString(getContext(), "POIFILTER.AROUND");

		if (selectedFilter == POIFilter.All)
		{
			filterAll.setText(Html.fromHtml("<u>" + all + "</u>"));
			filterAll.setTextColor(Color.rgb(0, 0, 0));
			filterNear.setText(near);
			filterNear.setTextColor(Color.rgb(105, 105, 105));
			filterOpen.setText(opened);
			filterOpen.setTextColor(Color.rgb(105, 105, 105));
		}
		else if (selectedFilter == POIFilter.Open)
		{
			filterOpen.setText(Html.fromHtml("<u>" + opened + "</u>"));
			filterOpen.setTextColor(Color.rgb(0, 0, 0));
			filterNear.setText(near);
			filterNear.setTextColor(Color.rgb(105, 105, 105));
			filterAll.setText(all);
			filterAll.setTextColor(Color.rgb(105, 105, 105));
		}
		else if (selectedFilter == POIFilter.Near)
		{
			filterNear.setText(Html.fromHtml("<u>" + near + "</u>"));
			filterNear.setTextColor(Color.rgb(0, 0, 0));
			filterOpen.setText(opened);
			filterOpen.setTextColor(Color.rgb(105, 105, 105));
			filterAll.setText(all);
			filterAll.setTextColor(Color.rgb(105, 105, 105));
		}
	}

	/**
	 * tableItem.obj must be a POIFilter, and the Filter property must be an ISelectFilter or null.
	 * The delegate is replaced on every call, so a reused view reports to the delegate of the item
	 * most recently set.
	 */
	public void setTableItem(TableItem item)
	{
		tableItem = item;
		setSelectedFilter((POIFilter) item.obj);
		setFilterDelegate((ISelectFilter) item.getObject(TableItemProperty.Filter));
	}

	public void setFilterDelegate(ISelectFilter delegate)
	{
		del = delegate;
	}
}
