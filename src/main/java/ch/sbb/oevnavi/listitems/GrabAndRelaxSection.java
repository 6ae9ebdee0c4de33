/*
 * Section holding an info text and a button that opens a link built by FastlaneUrlBuilder in a
 * viewer app. onFinishInflate finds both views and attaches the click handler; setTableItem later
 * supplies the row whose GeoItem, if present, goes into the link. The button's spoken description
 * copies the info text and is refreshed after inflation and on each setTableItem call.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.GlobalData;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.pois.FastlaneUrlBuilder;
import ch.sbb.oevnavi.tableview.TableItem;

import com.calterix.geoitems.GeoItem;

public class GrabAndRelaxSection extends RelativeLayout {
	private TextView textGnR;
	private Button buttonGnR;
	/**
	 * May stay null; the click handler then builds the link with a null item.
	 */
	private TableItem tableItem;

	public GrabAndRelaxSection(Context context) {
		super(context);
	}

	public GrabAndRelaxSection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		updateView();
	}

	private void updateView(){
		setupAccessibility();
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textGnR = (TextView)findViewById(R.id.text_gnr_info);
		buttonGnR = (Button)findViewById(R.id.button_GnR);
		buttonGnR.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				GeoItem currentItem = null;
				if(tableItem != null){
					currentItem = (GeoItem)tableItem.obj;
					
				}
				Context context = getContext();
				String mainUrl = GlobalData.getInstance(context).getWebUrl();
				FastlaneUrlBuilder builder = new FastlaneUrlBuilder();
				String didok = AppLocation.getInstance(context).info.getProperty("DIDOK");
				// The link combines the configured web URL, the row's item and the current
				// location's DIDOK property.
				String fullFastlaneUrl = builder.createFastlaneLink(context, mainUrl, currentItem, didok);

				// ACTION_VIEW with the parsed URL lets the system choose which app opens it.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullFastlaneUrl));
				context.startActivity(browserIntent);
			}				
		});
		setupAccessibility();
	}
	/**
	 * Needs onFinishInflate to have found both views; the button then speaks the same text that
	 * the info label shows.
	 */
	private void setupAccessibility(){
		buttonGnR.setContentDescription(textGnR.getText());
	}

}
