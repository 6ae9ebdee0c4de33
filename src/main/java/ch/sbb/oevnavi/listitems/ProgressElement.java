/*
 * A list row that binds a TableItem without changing any view: setTableItem stores the item and
 * calls updateView, which is empty, so the row shows only what its inflated layout defines.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ch.sbb.oevnavi.tableview.TableItem;

import com.calterix.geoitems.GeoItem;

public class ProgressElement extends RelativeLayout
{
	private TableItem tableItem;
	private GeoItem item;
	
	public ProgressElement(Context context)
	{
		super(context);
	}
	
	public ProgressElement(Context context, AttributeSet attrs)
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
	}
}
