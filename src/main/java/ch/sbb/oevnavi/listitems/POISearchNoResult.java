/*
 * Shows a single title line for an empty search result; setTableItem writes tableItem.obj, which
 * must be a String, into the labelTitle view.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.tableview.TableItem;

public class POISearchNoResult extends LinearLayout
{
	private TableItem tableItem;

	public POISearchNoResult(Context context)
	{
		super(context);
	}

	public POISearchNoResult(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	public void setTableItem(TableItem item)
	{
		this.tableItem = item;
		((TextView) findViewById(R.id.labelTitle)).setText((String) tableItem.obj);
	}
}
