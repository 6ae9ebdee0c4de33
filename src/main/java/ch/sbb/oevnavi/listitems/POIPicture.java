/*
 * Displays the IMAGE property of the GeoItem in tableItem.obj in the imagePicture view, by passing
 * its URL to a new ImageLoader with 0 as the second argument. Each call to setTableItem starts a
 * new load.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.general.ImageLoader;
import ch.sbb.oevnavi.tableview.TableItem;

import com.calterix.geoitems.GeoItem;

public class POIPicture extends RelativeLayout
{
	private TableItem tableItem;
	private GeoItem item;
	
	public POIPicture(Context context)
	{
		super(context);
	}
	
	public POIPicture(Context context, AttributeSet attrs)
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
		// tableItem.obj must be a GeoItem, or this cast throws ClassCastException.
		item = (GeoItem)tableItem.obj;
		
		ImageView imagePicture = (ImageView)findViewById(R.id.imagePicture);
		String imageUrl = item.getProperty("IMAGE");
		
		ImageLoader imageLoader = new ImageLoader(imagePicture);
		imageLoader.loadImage(imageUrl, 0);
	}
}
