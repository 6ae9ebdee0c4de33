/*
 * Shows the departures for the current station. onCreate starts a DepartureDownloadTask with the
 * station's LOCATIONID and shows a single progress row until onDepartures delivers the parsed list
 * on the UI thread. onDepartures adds the track name, walking time and position from the station's
 * matching TIMETABLEREF POI and stores the results in items. reload rebuilds the table rows from
 * items, filtered by the search text, which the TextWatcher updates on every edit.
 */
package ch.sbb.oevnavi.departures;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.general.TitleBarController;
import ch.sbb.oevnavi.general.TitleBarDelegate;
import ch.sbb.oevnavi.pois.FilterTools;
import ch.sbb.oevnavi.tableview.TableAdapter;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemCreator;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;
import ch.sbb.oevnavi.walkingtime.WalkingTimeCalculator;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;
import com.splunk.mint.Mint;

import java.util.ArrayList;

public class DepartureActivity extends ATITrackerActivity 
    implements TitleBarDelegate ,IDepartureDownloadTask
{
	  /**
	   * Set in onCreate and cleared in onDestroy only while it still refers to this object, so
	   * destroying an older activity never clears a newer one.
	   */
	  private static DepartureActivity instance;
		/**
		 * Current search text, matched by FilterTools against each departure's DESTINATION; the
		 * empty string keeps every row.
		 */
		String filter = "";
		/**
		 * Null until the download delivers, and createCurrentItems shows a progress row while it
		 * is null.
		 */
		private ArrayList<GeoItem> items = null;
		private ListView listItems;

		
	    //-------------------------------------------------
	    
	    public static Context getInstance() {
	    	return instance;
	    }

		//-------------------------------------------------
	    
	    @Override
	    public void onDepartures(ArrayList<GeoItem> deps) 
	    {
	    	// Called from DepartureDownloadTask.onPostExecute; an empty list, which is also what a
	    	// failed download yields, replaces the progress row with an empty table.
	    	ArrayList<GeoItem> list = new ArrayList<GeoItem>();
	    	
	    	for (GeoItem dep:deps)
	    	{	
	    		GeoPosItem item = new GeoPosItem();
	    		AppLocation location = AppLocation.getInstance(this);		
	    		String value = dep.getProperty("TRACK");
	    		// The departure's TRACK value is matched against the TIMETABLEREF of the station's
	    		// POIs. When no POI matches, the name stays "-" and no position or walking time is
	    		// copied.
	    		GeoItem track = location.getPoiForKey("TIMETABLEREF",value);
	    		String trackname = "-";
	    		if (track != null && !track.getProperty("NAME").equalsIgnoreCase(""))
	    		{
	    			trackname = track.getProperty("NAME");
	    		}
	    		if (track != null && !track.getProperty("WALKING_TIME").equalsIgnoreCase(""))
	    		{
	    			item.addProperty("WALKING_TIME", track.getProperty("WALKING_TIME"));
	    		}
				if (track != null)
				{
					// A new GeoPoint is built from the track's latitude, longitude and level
					// rather than reusing the track's point object.
					GeoPosItem posItem = (GeoPosItem)track;
	    			item.setPos(new GeoPoint(
    	    				posItem.getPos().getLatitude(), 
    	    				posItem.getPos().getLongitude(), 
    	    				posItem.getPos().getLevel()	    					
	    					));
				}
	    		item.addProperty("NAME", trackname);
	    		item.addProperty("TIME", dep.getProperty("TIME"));
	    		item.addProperty("DESTINATION", dep.getProperty("DESTINATION"));
	    		item.addProperty("TRACK", dep.getProperty("TRACK"));
	    		// The departure's own NAME is stored as PRODUCT here because NAME already holds
	    		// the track name.
	    		item.addProperty("PRODUCT", dep.getProperty("NAME"));
	    		item.addProperty("ICON", dep.getProperty("ICON"));
	    		item.addProperty("ACC_PROD", dep.getProperty("ACC_PROD"));
	    		WalkingTimeCalculator.calculateWalkingTimesFor(this, item);
	    		list.add(item);
	    	}
	    	
			items = list;
	    	
			// reload applies the current filter, so text typed before the download finished still
			// filters the result.
			reload();
	    }
	    
	    
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.activity_departures);
			// Must run after setContentView, because updateLabels looks up views from this layout.
			updateLabels();
			Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_APP_KEY");
			
			// Published before the rest of setup, so getInstance returns this activity from here
			// until it is destroyed.
			instance = this;

			// Get current location
			AppLocation location = AppLocation.getInstance(this);
			
			// Titelzeile
			View title = findViewById(R.id.titleBarCtrl);
			titleBarController = new TitleBarController(title,this);
			titleBarController.setDelegate(this);

			String titleText = AppStrings.getLCIDString(this,"DEPARTURES.TITLE");
			titleBarController.setTitle(titleText);
			
			//Abfahrtszeiten rauslesen.
			String query = "https://timetables.example/api/Query?locationID="
					  +location.info.getProperty("LOCATIONID");
			// The download starts before the adapter exists. This works because onPostExecute runs
			// on the UI thread, which can only happen after onCreate has returned.
			DepartureDownloadTask task = new DepartureDownloadTask(this,this);
			task.execute(query);
			
			listItems = (ListView) findViewById(R.id.stepListItems);
			listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> a, View v, int i, long lo) {
	            }
	        });

			// On a fresh activity currentItems is null, so the adapter is created here holding one
			// progress row, since items is still null.
			if (currentItems == null)
			{
				currentItems = createCurrentItems("");
				adapter = new TableAdapter(this, currentItems);
			}
			
			listItems.setAdapter(adapter);
			AutoCompleteTextView search = (AutoCompleteTextView)findViewById(R.id.search);
			search.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Each edit stores the text and rebuilds the rows; before the departures
					// arrive, the rebuild still yields only the progress row.
					filter = s.toString();
					reload();
				}
			});  

			taggingTitle = "Abfahrten";
			// The screen is tagged with the title "Abfahrten" and then sent together with the
			// station's first id.
			screen = ATITracker.addScreenWithName(taggingTitle);
			sendScreenTaggingEvent();

			// reportFullyDrawn is called only from API level 19 (KITKAT) upward.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				reportFullyDrawn();
			}
		}
		
		private void sendScreenTaggingEvent()
		{
			AppLocation appLocation = AppLocation.getInstance(this);
			String value1 = appLocation.info.getProperty("STATIONIDS");
			// STATIONIDS is split on ";" and only the first entry is reported; for example,
			// "111;222" yields "111".
			String[] ids = value1.split(";");
			String value = ids[0];
			
			ATITracker.addCustomVariableToScreen(screen, ATITracker.TaggingTypes.CurrentScreen, taggingTitle);
			ATITracker.addChapterToScreen(screen, "Bahnhof", value, taggingTitle);
			ATITracker.sendScreen(screen);
		}

		private void updateLabels()
		{
			TextView view = (TextView)findViewById(R.id.labelTime);
			view.setText(AppStrings.getLCIDString(this,"DEPARTURES.TIME"));
			view = (TextView)findViewById(R.id.labelTrack);
			view.setText(AppStrings.getLCIDString(this,"DEPARTURES.TRACK"));
			view = (TextView)findViewById(R.id.labelTo);
			view.setText(AppStrings.getLCIDString(this,"DEPARTURES.DESTINATION"));
			
			AutoCompleteTextView search = (AutoCompleteTextView)findViewById(R.id.search);
			String value = AppStrings.getLCIDString(this,"DEPARTURES.SEARCH_HINT");
			search.setHint(value);
		}

		private ArrayList<TableItem> currentItems = null;
		private TableAdapter adapter;

		//-------------------------------------------------
		private TitleBarController titleBarController;
		
	    //-------------------------------------------------
		private ArrayList<TableItem> createCurrentItems(String filter) 
		{
			ArrayList<TableItem> list = new ArrayList<TableItem>();
			if(items == null ) 
			{
				TableItem item = TableItemCreator.createProgress("");
				list.add(item);
				return list;
			}
			
			for(GeoItem i:items) {
				// Departures whose DESTINATION fails the filter are skipped. Each kept departure
				// adds a departure row and a separator, so n matches give 2n rows.
				if(FilterTools.fullfillsFilter(i.getProperty("DESTINATION"), filter) == false)
					continue;
				
				TableItem item = TableItemCreator.createDeparture(i);
				list.add(item);
				item = TableItemCreator.createHomeSeparator();
				list.add(item);
			}
			return list;
		}

		private void reload() 
		{
			currentItems = createCurrentItems(filter);
			// The adapter takes the new list, and notifyDataSetChanged makes the ListView redraw
			// from it.
			adapter.setItems(currentItems);
			adapter.notifyDataSetChanged();
		}
		
		//-------------------------------------------------

		public void onCloseSearchDeparture(View v) 
		{
		}

		@Override
		public void onTitleBarBackClicked() 
		{
			finish();
			// The same slide animation pair is used here and for the system back key in
			// onBackPressed.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}

		@Override
		public void onBackPressed() 
		{
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

		}
		
		public static void show(Context context)
		{
			Intent intent = new Intent(context,DepartureActivity.class);
			
			// The activity opens with a slide-in-left enter animation and no exit animation.
			context.startActivity(intent,
					ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_left, 0).toBundle());		
		}

		@Override
		protected void onDestroy()
		{
			super.onDestroy();
			if (instance == this)
				instance = null;
		}
}
