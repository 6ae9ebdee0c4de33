/*
 * Row showing one opening-hours entry: the table item's object is a string holding a day and its
 * hours, separated by ';' or '+'.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.tableview.TableItem;

public class OpeningHour extends RelativeLayout {
	
	// The tableitem
	private TableItem tableItem;

	public OpeningHour(Context context) {
		super(context);
	}

	public OpeningHour(Context context,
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
		String obPart = (String) tableItem.obj;
		// Turning '+' into ';' lets either separator split the entry; for example,
		// "Mon+08:00-18:00" gives "Mon" and "08:00-18:00". The string needs at least one
		// separator, since parts[1] is read.
		obPart = obPart.replace('+', ';');
		String[] parts = obPart.split(";");
		
		((TextView) findViewById(R.id.labelDay)).setText(parts[0]);
		((TextView) findViewById(R.id.labelHours)).setText(parts[1]);
	}
}
