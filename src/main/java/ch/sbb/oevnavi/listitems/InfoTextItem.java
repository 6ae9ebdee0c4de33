/*
 * Row showing a dismissible hint. setTableItem reads the hint title and text from a HintLoader. It
 * wires the close button to hide the hint and then reload the LocationHomeActivity held in the
 * table item.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.station.HintLoader;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tableview.TableItem;

public class InfoTextItem extends LinearLayout {

	public InfoTextItem(Context context) {
		super(context);
	}

	public InfoTextItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override protected void onFinishInflate ()
	{
		super.onFinishInflate();
	}
	
	public void setTableItem(TableItem tableItem) {
		//Get navigation item for delegation
		final LocationHomeActivity ctrl = (LocationHomeActivity) tableItem.obj;
		
		final HintLoader hintloader = new HintLoader(getContext());
		
		TextView labelTitle = (TextView) findViewById(R.id.labelTitle);
		TextView labelHint = (TextView) findViewById(R.id.labelHint);
		
		String title = hintloader.getTitle();
		String text = hintloader.getText();
		
		// A null title or text leaves that label's inflated text in place.
		if ( title != null ) {
			labelTitle.setText(title);
		}
		if ( text != null ) {
			labelHint.setText(text);
		}
		
		ImageButton closeButton = (ImageButton) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hintloader.hideHint();
				
				// With a null activity the button only hides the hint and reloads nothing.
				if (ctrl != null) {
					ctrl.reload();
				}
			}
		});
		
	}
	
}
