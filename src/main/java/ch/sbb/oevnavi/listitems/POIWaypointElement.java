/*
 * Shows one waypoint row with the GeoItem's name. Unless the item's MYLOCATION flag is set, it
 * adds either its walking-time text or the localized LEVEL word followed by the short name of the
 * item's level.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLevelTools;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.tableview.TableItem;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPosItem;

public class POIWaypointElement extends RelativeLayout
{
	private TableItem tableItem;
	private GeoItem item;

	public POIWaypointElement(Context context)
	{
		super(context);
	}

	public POIWaypointElement(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTableItem(TableItem item)
	{
		this.tableItem = item;
		updateView();
	}

	public TableItem getTableItem()
	{
		return tableItem;
	}

	private void updateView()
	{
		item = (GeoItem) tableItem.obj;

		//Set Name and Walking time
		((TextView) findViewById(R.id.labelName)).setText(item.getProperty("NAME"));
		TextView labelWalkingTime = (TextView) findViewById(R.id.labelWalkingTime);
		// The label is cleared first so that a MYLOCATION item shows no second line. Both flags
		// are compared case-insensitively and must be non-null. For example, WALKING_TIME_VALID
		// "false" selects the level branch, which requires item to be a GeoPosItem.
		labelWalkingTime.setText("");
		if (!item.getProperty("MYLOCATION").equalsIgnoreCase("TRUE"))
		{
			if (item.getProperty("WALKING_TIME_VALID").equalsIgnoreCase("TRUE"))
			{
				labelWalkingTime.setText(item.getProperty("WALKING_TIME_DISPLAY"));
			}
			else
			{
				int level = ((GeoPosItem) item).getPos().getLevel();
				labelWalkingTime.setText(AppStrings.getLCIDString(getContext(), "LEVEL") + " " + AppLevelTools.getShortname(getContext(), level));
			}
		}
	}
}
