/*
 * Renders a search-bar row. It shows the TableItem's Filter text in black, or a localized hint in
 * grey when the filter is empty. Taps on the bar are forwarded to tableItem.obj, which must
 * implement IContainSearchLayout.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemProperty;

import com.calterix.geoitems.GeoItem;

public class POISearch extends RelativeLayout
{
	private TableItem tableItem;
	private GeoItem item;

	public POISearch(Context context)
	{
		super(context);
	}

	public POISearch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTableItem(TableItem item)
	{
		this.tableItem = item;
		updateView();
	}

	private void updateView()
	{
		// The content description overrides the visible text for accessibility services, so the
		// field is announced by its role rather than by the typed text or the hint.
		findViewById(R.id.search).setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.SEARCH_TEXTFIELD"));
		TextView search = (TextView) findViewById(R.id.search);

		// Show the current filter text, or the search hint if there is none.
		String filter = tableItem.getString(TableItemProperty.Filter, "");
		if (filter.length() > 0)
		{
			search.setText(filter);
			search.setTextColor(Color.parseColor("#000000"));
		}
		else
		{
			search.setText(AppStrings.getLCIDString(getContext(), "HOME.SEARCH_HINT"));
			search.setTextColor(Color.parseColor("#828282"));
		}

		if (tableItem != null)
		{
			RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.search_bar_layout);
			// The listener sits on the enclosing layout, so a tap anywhere on the bar calls
			// onSearchClicked. The cast happens at click time, so an obj of the wrong type fails
			// only when the bar is tapped.
			searchLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((IContainSearchLayout) tableItem.obj).onSearchClicked();
				}
			});
		}
	}
}
