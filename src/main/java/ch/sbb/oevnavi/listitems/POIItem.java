/*
 * Renders one POI list row from the GeoItem in a TableItem and wires its taps. updateView fills
 * the logo, name and category subline, and hands the opening-hours and walking-time labels to
 * OpeningHoursHelper and WalkingTimeHelper. It then decides whether the GnR button shows and
 * attaches the listeners. The walking-time area opens ChooseLocRouteActivity with the POI as a
 * NamedGeoPoint, and the GnR button opens a built URL through an ACTION_VIEW intent. The row
 * itself opens POIDetailsActivity. Each handler first starts the ATITracker load-time measurement.
 */
package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.GlobalData;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.data.NamedGeoPoint;
import ch.sbb.oevnavi.general.ImageLoader;
import ch.sbb.oevnavi.openinghours.OpeningHoursHelper;
import ch.sbb.oevnavi.pois.FastlaneUrlBuilder;
import ch.sbb.oevnavi.pois.POIDetailsActivity;
import ch.sbb.oevnavi.route.choose.ChooseLocRouteActivity;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;
import ch.sbb.oevnavi.walkingtime.WalkingTimeHelper;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPosItem;

public class POIItem extends RelativeLayout
{
	private TableItem tableItem;
	private GeoItem item;
	private ImageView logo;
	private TextView headline;
	private TextView subline;
	private TextView walkingTime;

	public POIItem(Context context)
	{
		super(context);
	}

	public POIItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTableItem(TableItem item)
	{
		tableItem = item;
		updateView();
	}

	private void updateView()
	{
		// tableItem.obj must be a GeoItem; onRouteClick later casts the same object to GeoPosItem.
		item = (GeoItem) tableItem.obj;

		// Logo:
		logo = (ImageView) findViewById(R.id.poi_image);
		String logoUrl = item.getProperty("LOGO");
		ImageLoader imageLoader = new ImageLoader(logo);
		imageLoader.loadImage(logoUrl, 0);

		// Header:
		headline = (TextView) findViewById(R.id.headline);
		headline.setText(item.getProperty("NAME"));

		// Untertitel:
		subline = (TextView) findViewById(R.id.subline);
		AppData appData = AppData.getInstance(getContext());
		// categoryByUID is keyed by lower-case uids.
		String categoryUid = item.getProperty("CATEGORY").toLowerCase();
		// The subline is cleared when the category is empty or not in the map, so no earlier text
		// remains in it.
		if (categoryUid.length() != 0 && appData.categoryByUID.get(categoryUid) != null)
		{
			GeoItem category = appData.categoryByUID.get(categoryUid);
			subline.setText(category.getProperty("NAME"));
		}
		else
		{
			subline.setText("");
		}

		// Label "opened/closed":
		OpeningHoursHelper.updateLabels(this, item);

		// Label "on route":
		WalkingTimeHelper.updateLabels(this, item);

		// GnR Button
		checkGnR();

		View route = findViewById(R.id.poi_walking_time_layout);
		route.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onRouteClick();
			}
		});
		// The route area gets the same fixed content description on every update, whatever the
		// walking-time labels show.
		route.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.POI.ON_ROUTE.TIME_ERROR"));

		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onItemClick();
			}
		});
	}

	/**
	 * The button and its background are shown only when all four checks pass: AppData and its
	 * version exist, the version's USEEVALTILES is "TRUE", the current location's locationID
	 * equals a fixed value, and the item's GRABANDRELAXDEV is "TRUE". Every other branch makes
	 * both INVISIBLE, which keeps their layout space. The comparisons are case-sensitive and call
	 * equals on the property values, so those values must be non-null. The click listener is
	 * attached only in the branch that shows the button.
	 */
	public void checkGnR()
	{
		ImageButton GnRButton = (ImageButton) findViewById(R.id.gnrButton);
		RelativeLayout backgroundGnRButton = (RelativeLayout) findViewById(R.id.backgroundGnrButton);
		AppData appData = AppData.getInstance(getContext());

		if (appData != null && appData.version != null)
		{
			if (appData.version.getProperty("USEEVALTILES").equals("TRUE"))
			{
				if (AppLocation.getInstance(getContext()).info.getProperty("locationID").equals("101997"))
				{
					if (item.getProperty("GRABANDRELAXDEV").equals("TRUE"))
					{
						GnRButton.setOnClickListener(new OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								onGnRClick();
							}
						});
						GnRButton.setVisibility(VISIBLE);
						backgroundGnRButton.setVisibility(VISIBLE);
					}
					else
					{
						GnRButton.setVisibility(INVISIBLE);
						backgroundGnRButton.setVisibility(INVISIBLE);
					}
				}
				else
				{
					GnRButton.setVisibility(INVISIBLE);
					backgroundGnRButton.setVisibility(INVISIBLE);
				}
			}
			else
			{
				GnRButton.setVisibility(INVISIBLE);
				backgroundGnRButton.setVisibility(INVISIBLE);
			}
		}
		else
		{
			GnRButton.setVisibility(INVISIBLE);
			backgroundGnRButton.setVisibility(INVISIBLE);
		}
	}

	private void onRouteClick()
	{
		ATITracker.startLoadTimeMeasurement();
		// The cast requires item to be a GeoPosItem.
		NamedGeoPoint point = new NamedGeoPoint((GeoPosItem) item);
		ChooseLocRouteActivity.show(this.getContext(), point);
	}

	private void onGnRClick()
	{
		ATITracker.startLoadTimeMeasurement();
		// The Fastlane link is built from the web base URL, the POI and the current location's
		// DIDOK property.
		String webUrl = GlobalData.getInstance(getContext()).getWebUrl();
		FastlaneUrlBuilder builder = new FastlaneUrlBuilder();
		String didok = AppLocation.getInstance(getContext()).info.getProperty("DIDOK");
		String url = builder.createFastlaneLink(getContext(), webUrl, item, didok);
		Intent openFastlane = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getContext().startActivity(openFastlane);
	}

	private void onItemClick()
	{
		ATITracker.startLoadTimeMeasurement();
		// Logs a touch gesture with fixed labels under the current screen before the details
		// activity starts.
		ATITracker.addGestureWithName(GestureName.Click, ATITracker.getCurrentAppVariableScreen(), "Routenplaner", "Routenplaner aktivieren", GestureType.Touch);
		POIDetailsActivity.show(this.getContext(), item);
	}
}
