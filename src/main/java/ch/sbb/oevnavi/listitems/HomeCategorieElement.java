/*
 * One home-screen tile bound to a GeoItem. setGeoItem loads the ICON image and NAME text, shows
 * the "new" badge and red corner only for GRABANDRELAX tiles, and sets the button's spoken
 * description. A tap is passed to the delegate, which decides what the tile does. setElementActive
 * toggles the selection indicator found in onFinishInflate and adds a localized active prefix to
 * the description.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.general.ImageLoader;

import com.calterix.geoitems.GeoItem;

public class HomeCategorieElement extends RelativeLayout {
	private GeoItem geoItem;
	private View selectionIndicator;
	/**
	 * Receives tile taps; while it is null, taps are ignored.
	 */
	private IHomeCategoriesElementControllerDelegate delegate;
	private TextView grabNRelaxCorner;
	private ImageView redCorner;

	/**
	 * Tile UID that gets its own localized accessibility text in place of its label.
	 */
	String SBB_MOBILE_UID = "920D2AD1-0C1C-4A32-92F1-C1D4B3C09566";
	
	public HomeCategorieElement(Context context) {
		super(context);
	}

	public HomeCategorieElement(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGeoItem(GeoItem geoItem) {
		this.geoItem = geoItem;
		updateView();
	}

	private void updateView() {
		TextView textView = (TextView)findViewById(R.id.text_home_categorie_element);

		if(geoItem != null){
			ImageView imageView = (ImageView)findViewById(R.id.image_home_categorie_element);
			String path = geoItem.getProperty("ICON");

			ImageLoader imageLoader = new ImageLoader(imageView);
			imageLoader.loadImage(path, 0);

			// the escaped "\n" sequence in the name marks a line break
			String text = geoItem.getProperty("NAME");
			// A backslash followed by n inside NAME is replaced with the platform line separator,
			// so such a name shows on two lines.
			if(text != null && text.contains("\\n")){
				text = text.replace("\\n", System.getProperty("line.separator"));
			}
			textView.setText(text);
		}

		grabNRelaxCorner = (TextView)findViewById(R.id.grabNRelax);
		// The badge view is optional in the layout; its text is set only when it exists.
		if(grabNRelaxCorner != null){
			String textNew = AppStrings.getLCIDString(this.getContext(), "INDICATOR.NEW");
			grabNRelaxCorner.setText(textNew);
		}

		redCorner = (ImageView)findViewById(R.id.redCorner);
		// The comparison ignores case, so "GrabAndRelax" also matches.
		if (geoItem != null && geoItem.getProperty("METHODE").equalsIgnoreCase("GRABANDRELAX")){


			// If the badge or corner view is missing, an exception is raised here; it is printed,
			// and the rest of the setup still runs.
			try {
				grabNRelaxCorner.setVisibility(View.VISIBLE);
				redCorner.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				grabNRelaxCorner.setVisibility(View.GONE);
				redCorner.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		Button button = (Button)findViewById(R.id.categorieButton);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				onItemClick();
			}				
		});
		
		
		// A UID match replaces the label-based description; setElementActive later overwrites the
		// description in both cases.
		if (geoItem.getUid().toString().equalsIgnoreCase(SBB_MOBILE_UID)){
			button.setContentDescription(AppStrings.getLCIDString(this.getContext(), "ACCESSIBILITY_SBB_MOBILE_TILE"));
		}else{
			button.setContentDescription(textView.getText());
		}
		
	}

	public GeoItem getGeoItem(){
		return this.geoItem;
	}

	private void onItemClick() {
		// Taps do nothing until both a delegate and an item are set.
		if(this.delegate != null && this.geoItem != null){
			this.delegate.onElementSelected(geoItem);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		selectionIndicator = findViewById(R.id.selectionIndicator);
		// Tiles start out unselected.
		selectionIndicator.setVisibility(View.GONE);
	}

	public void setDelegate(IHomeCategoriesElementControllerDelegate delegate) {
		this.delegate = delegate;
	}

	public void setElementActive(boolean active) {
		TextView categoryLabel = (TextView)findViewById(R.id.text_home_categorie_element);
		Button button = (Button)findViewById(R.id.categorieButton);
		if(active){
			this.selectionIndicator.setVisibility(View.VISIBLE);
			// The active prefix is joined directly to the label, with no separator added here.
			button.setContentDescription(AppStrings.getLCIDString(this.getContext(), "POISEARCH.CATEGORY_ACTIVE")+categoryLabel.getText());
		}else{
			this.selectionIndicator.setVisibility(View.GONE);
			button.setContentDescription(categoryLabel.getText());
		}
	}
}
