/*
 * Fills a POI detail view from the GeoItem held in a TableItem. setTableItem stores the item and
 * runs updateView, which looks up child views by id and loads the LOGO image. It then sets the
 * name, the category name and the description. The phone, URL and e-mail labels are filled and
 * made visible only when their property is non-empty. The child views must already be inflated,
 * because every lookup goes through findViewById.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.general.ImageLoader;
import ch.sbb.oevnavi.tableview.TableItem;

import com.calterix.geoitems.GeoItem;

public class POIDescription extends LinearLayout
{
	private TableItem tableItem;
	private GeoItem item;
	
	public POIDescription(Context context)
	{
		super(context);
	}
	
	public POIDescription(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}
	
	/**
	 * tableItem.obj must be a GeoItem, or the cast in updateView throws ClassCastException.
	 */
	public void setTableItem(TableItem item)
	{
		this.tableItem = item;
		updateView();
	}
	
	/**
	 * Returns true only when the property is present and non-empty, so both null and "" give
	 * false.
	 */
	private boolean hasProperty(String propertyKey)
	{
		if(item.getProperty(propertyKey) == null)
			return false;
		
		return item.getProperty(propertyKey).length() == 0 ? false : true;
	}
	
	private void updateView()
	{
		item = (GeoItem)tableItem.obj;
		
		// Logo:
		ImageView logo = (ImageView)findViewById(R.id.poi_image);
		String logoUrl = item.getProperty("LOGO");
		ImageLoader imageLoader = new ImageLoader(logo);
		imageLoader.loadImage(logoUrl, 0);
		
		// Header:
		TextView headline = (TextView)findViewById(R.id.headline);
		headline.setText(item.getProperty("NAME"));
		
		// Untertitel:
		TextView subline = (TextView)findViewById(R.id.subline);
		AppData appData = AppData.getInstance(getContext());
		// The CATEGORY property must be non-null here, because toLowerCase is called on it
		// directly; for example "ABC" becomes "abc" before the map lookup.
		String categoryUid = item.getProperty("CATEGORY").toLowerCase();
		// The subline is set only for a non-empty category UID that is found in categoryByUID
		// (keyed by lower-case uids); otherwise it keeps whatever text it had.
		if(categoryUid.length() != 0 && appData.categoryByUID.get(categoryUid) != null)
		{
			GeoItem category = appData.categoryByUID.get(categoryUid);
			subline.setText(category.getProperty("NAME"));
		}		
		// Description:
		TextView desc = (TextView)findViewById(R.id.labelDesc);
		desc.setText(item.getProperty("DESC"));
		
		
		// Telefon:
		TextView phone = (TextView)findViewById(R.id.labelExtra1);
		// When a property is null or empty, its label keeps its current text and visibility, since
		// the code only ever switches these labels to VISIBLE.
		String phoneNumber = item.getProperty("PHONE");
		if(phoneNumber!=null && phoneNumber.length() > 0)
		{
			phone.setText(phoneNumber);
			phone.setVisibility(VISIBLE);
		}
		
		// Webadresse:
		TextView webAddress = (TextView)findViewById(R.id.labelExtra2);
		String webAddressUrl = item.getProperty("URL");
		if(webAddressUrl!=null && webAddressUrl.length() > 0)
		{
			webAddress.setText(webAddressUrl);
			webAddress.setVisibility(VISIBLE);
		}
		
		// E-Mail-Adresse:
		TextView mail = (TextView)findViewById(R.id.labelExtra3);
		String mailAddress = item.getProperty("EMAIL");
		if(mailAddress!=null && mailAddress.length() > 0)
		{
			mail.setText(mailAddress);
			mail.setVisibility(VISIBLE);
		}
	}
}
