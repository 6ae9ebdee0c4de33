/*
 * Header row whose title label shows the String carried by a TableItem, looked up by id on each
 * setTableItem call.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.tableview.TableItem;

public class HomeInfo extends LinearLayout {
	private TableItem tableItem;

	public HomeInfo(Context context) {
		super(context);
	}

	public HomeInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	/**
	 * Stores the row and copies its text into labelTitle at once; obj must be a String for the
	 * cast to succeed.
	 */
	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		TextView textView = (TextView)findViewById(R.id.labelTitle);
		textView.setText((String)tableItem.obj);
	}
}
