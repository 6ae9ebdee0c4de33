/*
 * Builds the horizontal strip of home tiles once inflation finishes, and sends tile taps to the
 * matching screen. onFinishInflate gathers an optional grab-and-relax tile plus the home tiles
 * from AppData, and wraps them with personalization settings. It then inflates one
 * HomeCategorieElement per visible entry, with this class as delegate. onElementSelected picks an
 * action from the tile's METHODE, launches the matching activity or link, and records a navigation
 * click with the first station ID of the current location.
 */
package ch.sbb.oevnavi.listitems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.sbb.oevnavi.GlobalData;
import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppData;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.TileActionIDs;
import ch.sbb.oevnavi.departures.DepartureActivity;
import ch.sbb.oevnavi.general.ResolutionTools;
import ch.sbb.oevnavi.personalization.PersonalizationUtil;
import ch.sbb.oevnavi.personalization.PersonalizedGeoItem;
import ch.sbb.oevnavi.pois.FastlaneUrlBuilder;
import ch.sbb.oevnavi.pois.POISearchActivity;
import ch.sbb.oevnavi.station.LocationHomeActivity;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;
import ch.sbb.oevnavi.tracks.TracksActivity;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItemComparator;

import java.util.ArrayList;

public class HomeCategories extends RelativeLayout implements IHomeCategoriesElementControllerDelegate{
	/**
	 * Container that receives each tile view and the trailing spacer.
	 */
	LinearLayout row;
	public HomeCategories(Context context) {
		super(context);
	}

	public HomeCategories(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		row = (LinearLayout)findViewById(R.id.row);
		AppData appData = AppData.getInstance(getContext());
		// Resolution is applied before any dp values are converted to pixels below.
		ResolutionTools.applyResolution(this.getContext());

		// erstellen von Home Tiles
		new GeoItemComparator(new String[]{"SORT"});
		ArrayList<GeoItem> listFromServer = new ArrayList<GeoItem>();

		// add the grab and relax tile for the stations that support it
		if (appData != null && appData.version != null && appData.version.getProperty("USEEVALTILES").equals("TRUE")){
			String locationID = AppLocation.getInstance(getContext()).info.getProperty("locationID");
			if(locationID.equalsIgnoreCase("101997") || locationID.equalsIgnoreCase("101998") || locationID.equalsIgnoreCase("102000")){
				listFromServer.add(appData.grabandrelax);
			}
		}

		listFromServer.addAll(appData.homeTiles);

		// Personalization under the TILES key supplies each tile's visibility, which the loop
		// below checks.
		ArrayList<PersonalizedGeoItem> personalizedHomeTiles = PersonalizationUtil.personalizeGeoItems(this.getContext(), "TILES", listFromServer);


		for(PersonalizedGeoItem item : personalizedHomeTiles){
			if (item.getPersonalization().isVisible()){
				// Tiles are inflated with the LocationHomeActivity instance as context, not with
				// this view's context.
				HomeCategorieElement tile = (HomeCategorieElement)View.inflate(LocationHomeActivity.getInstance(), R.layout.element_home_grab_and_relax, null);
				tile.setGeoItem(item.getGeoItem());
				tile.setDelegate(this);


				// Each tile is 102 by 110 dp, converted to pixels.
				row.addView(tile, (int)ResolutionTools.transformDPToPixel(102),(int) ResolutionTools.transformDPToPixel(110));
			}
		}

		// leerer Space (Dummy) nach der Kachelansicht anzeigen
		if(personalizedHomeTiles.size() > 0){
			// The 21 dp spacer is added whenever personalization returned any entries, even if all
			// of them were hidden.
			LinearLayout ll = new LinearLayout(this.getContext());
			row.addView(ll, (int)ResolutionTools.transformDPToPixel(21),(int) ResolutionTools.transformDPToPixel(110));
		}

	}
	
	/**
	 * Tries the app's own URI scheme first; if starting it throws, the exception is caught and a
	 * store listing page is opened instead.
	 */
	private static void showSBBMobile(Activity activity)
    {
        try
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("sbbmobileb2c://")));
        }
        catch (Exception e)
        {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "ch.sbb.mobile.android.b2c")));
        }
    }
	

	@Override
	public void onElementSelected(GeoItem geoItem) {
		// METHODE selects the action and is compared, ignoring case, with the TileActionIDs
		// constants. A value that matches none of them launches nothing, but the gesture is still
		// recorded.
		String tileAction = geoItem.getProperty("METHODE");
		// The tracking label defaults to the tile NAME; some branches replace it with a fixed
		// label.
		String gestureObject = geoItem.getProperty("NAME");
		if(tileAction.equalsIgnoreCase(TileActionIDs.TAction_CATEGORIES)){
			// The load-time measurement starts just before each in-app screen launch; the two
			// branches that go outside the app skip it.
			ATITracker.startLoadTimeMeasurement();
			TracksActivity.show(getContext(), geoItem);
			gestureObject = "Gleise";
		}else if(tileAction.equalsIgnoreCase(TileActionIDs.TAction_SHOPS)){
			//POI
			ATITracker.startLoadTimeMeasurement();
			POISearchActivity.show(getContext());

		} else if(tileAction.equalsIgnoreCase(TileActionIDs.TAction_RESTROOMS)){
			//POI
			ATITracker.startLoadTimeMeasurement();

			//Get categories strings for the restrooms CAtegory
			String categoryRef = geoItem.getProperty("CATEGORYREF");			
			// Restroom, locker and services tiles follow the same path: the tile's CATEGORYREF
			// filters the POI search.
			POISearchActivity.showWithCategoriesFilter(getContext(), categoryRef);

		}else if(tileAction.equalsIgnoreCase(TileActionIDs.TAction_LOCKER)){
			//POI
			ATITracker.startLoadTimeMeasurement();
			
			//Get categories strings for the locker category
			String categoryRef = geoItem.getProperty("CATEGORYREF");
			POISearchActivity.showWithCategoriesFilter(getContext(), categoryRef);

		}else if(tileAction.equalsIgnoreCase(TileActionIDs.TAction_SBBSERVICES)){
			//POI
			ATITracker.startLoadTimeMeasurement();
			
			//Get categories strings for the SBB services category
			String categoryRef = geoItem.getProperty("CATEGORYREF");			
			POISearchActivity.showWithCategoriesFilter(getContext(), categoryRef);

		} else if(tileAction.equalsIgnoreCase(TileActionIDs.TAction_SBBMOBILE)){
			//SBB Mobile
		    showSBBMobile((Activity) getContext());
		    gestureObject = "SBB Mobile";
			
		}else if (tileAction.equalsIgnoreCase(TileActionIDs.TAction_TIMETABLES)){

			//Departures
			ATITracker.startLoadTimeMeasurement();
			DepartureActivity.show(getContext());
			
			gestureObject = "Abfahrten";

		} else if(tileAction.equalsIgnoreCase(TileActionIDs.TAction_GRABANDRELAX)){
			String mainUrl = GlobalData.getInstance(getContext()).getWebUrl();
			FastlaneUrlBuilder builder = new FastlaneUrlBuilder();
			String didok = AppLocation.getInstance(this.getContext()).info.getProperty("DIDOK");
			// The builder receives a null item here, together with the web URL and the station's
			// DIDOK.
			String fullFastlaneUrl = builder.createFastlaneLink(getContext(), mainUrl, null, didok);

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullFastlaneUrl));
			getContext().startActivity(browserIntent);



			gestureObject = "Fastlane";
		}

		String stationID = AppLocation.getInstance(this.getContext()).info.getProperty("STATIONIDS");
		// STATIONIDS is split on semicolons, and only the first entry is tracked; for example,
		// "A;B" gives "A".
		String stationIDs[] = stationID.split(";");
		ATITracker.addGestureWithName(GestureName.Click, ATITracker.getCurrentAppVariableScreen(), stationIDs[0], gestureObject, GestureType.Navigation);
	}

}
