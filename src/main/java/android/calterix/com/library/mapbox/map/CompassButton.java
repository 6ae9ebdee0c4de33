/*
 * Sets up the map's compass widget. It sizes the given CompassView to a square of 46
 * density-independent pixels, then sets its image, left gravity and a 260-pixel top margin through
 * the map's UI settings. initCompass needs the LocMap to already hold its MapboxMap.
 */
package android.calterix.com.library.mapbox.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.calterix.com.library.LocMap;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.widgets.CompassView;

public class CompassButton {

	private LocMap locMap;
	private Context context;
	private CompassView compassView;
	private Drawable compassImage;

	public CompassButton(LocMap locMap, Context context, CompassView compassView, Drawable compassImage) {
		this.locMap = locMap;
		this.context = context;
		this.compassView = compassView;
		this.compassImage = compassImage;

	}

	public void initCompass() {
		int width = 46;
		setCompassSize(width);
		MapboxMap mapboxMap = this.locMap.getMapboxMap();

		mapboxMap.getUiSettings().setCompassImage(this.compassImage);
		mapboxMap.getUiSettings().setCompassGravity(Gravity.LEFT);
		mapboxMap.getUiSettings().setCompassMargins(
			0,
			260,
			0,
			0
		);
	}

	private void setCompassSize(int width) {
		int widthHeight = dpToPixels(width);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(widthHeight, widthHeight);
		// New layout parameters replace any the view had before, including its earlier margins.
		this.compassView.setLayoutParams(lp);
	}

	private int dpToPixels(int dp)  {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 46 dp at density 2.75 gives
		// 126.5 + 0.5 = 127.
		return (int) (dp * scale + 0.5f);
	}


}
