/*
 * A single row of a floor picker that shows one level's short name and can be switched between an
 * active and an inactive colour scheme, with two extra images marking the user's own floor.
 * onFinishInflate looks up the child views and hides the marker images. setLevel, setActiveStatus
 * and setMyLevel all write to those views, so they only work once inflation has finished.
 */
package ch.sbb.oevnavi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;

import com.calterix.geoitems.GeoItem;

public class MapLevelItem extends RelativeLayout {

	/**
	 * Row's floor item: its SHORTNAME is shown as the label, and MapLevelItems parses its LEVEL as
	 * an integer.
	 */
	private GeoItem level;
	private LinearLayout backgroundLevel;
	private TextView labelLevel;
	
	private ImageView backgroundSelected1;
	private ImageView backgroundSelected2;
	
	public MapLevelItem(Context context) {
		super(context);
	}
	
	public MapLevelItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		backgroundLevel = (LinearLayout)findViewById(R.id.backgroundLevel);
		labelLevel = (TextView)findViewById(R.id.labelLevel);
		backgroundSelected1 = (ImageView)findViewById(R.id.backgroundSelected1);
		backgroundSelected2 = (ImageView)findViewById(R.id.backgroundSelected2);
		
		// Rows start unmarked until MapLevelItems.syncSelectedLevel says which one holds the user.
		setMyLevel(false);
	}
	
	public void setLevel(GeoItem level) {
		this.level = level;
		labelLevel.setText(level.getProperty("SHORTNAME"));
	}
	
	public GeoItem getLevel() {
		return level;
	}
	
	public void setActiveStatus(boolean active) {
		// Inactive rows get grey text (133,133,133) on white, and active rows get white text on
		// dark grey (68,68,68), all fully opaque.
		if(!active) {
			labelLevel.setTextColor(Color.argb(255, 133, 133, 133));
			backgroundLevel.setBackgroundColor(Color.argb(255, 255, 255, 255));
		}
		else {
			labelLevel.setTextColor(Color.argb(255, 255, 255, 255));
			backgroundLevel.setBackgroundColor(Color.argb(255, 68, 68, 68));
		}
	}
	
	public void setMyLevel(boolean myLevel) {
		if(myLevel) {
			backgroundSelected1.setVisibility(View.VISIBLE);
			backgroundSelected2.setVisibility(View.VISIBLE);
		}
		else {
			// GONE rather than INVISIBLE, so the hidden images take no layout space.
			backgroundSelected1.setVisibility(View.GONE);
			backgroundSelected2.setVisibility(View.GONE);
		}
	}
}
