/*
 * Shows a station's points of interest as one scrolling list with a search row, a category row, a
 * filter row and the POIs themselves, and lets the user narrow it by category, keyword and an All,
 * Near or Open filter. Each input handler changes a field (categoryFilter, currentFilter,
 * selectedFilter or mode) and then calls reload, which rebuilds every row through
 * createCurrentItems and hands the new list to the shared POITableAdapter. Mode changes go through
 * applyMode, which shows or hides the keyword panel run by POISearchKeywordsController. The
 * controller reports chosen keywords back through onKeywordSelected, which switches the screen to
 * Filtered mode. Taps and screen views are sent to ATITracker, tagged with the first station
 * identifier of the current location.
 */
package ch.sbb.oevnavi.pois;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.general.TitleBarController;
import ch.sbb.oevnavi.general.TitleBarDelegate;
import ch.sbb.oevnavi.listitems.IContainSearchLayout;
import ch.sbb.oevnavi.listitems.IHomeCategoriesElementControllerDelegate;
import ch.sbb.oevnavi.listitems.ISelectFilter;
import ch.sbb.oevnavi.openinghours.OpeningHours;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemCreator;
import ch.sbb.oevnavi.tagging.ATITracker;
import ch.sbb.oevnavi.tagging.ATITrackerActivity;
import ch.sbb.oevnavi.tagging.GestureName;
import ch.sbb.oevnavi.tagging.GestureType;
import ch.sbb.oevnavi.walkingtime.WalkingTimeCalculator;

import com.atinternet.tracker.Gesture;
import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItemComparator;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Collections;

public class POISearchActivity extends ATITrackerActivity implements TitleBarDelegate, IPOISearchKeywordsDelegate,
																	IHomeCategoriesElementControllerDelegate, IContainSearchLayout, ISelectFilter
{
	// view titles
	
	private TitleBarController titleBarController;
	
	// POIS
	
	private POIHeaderListView listItems;
	/**
	 * Rows currently shown; rebuilt on every reload and passed to the adapter.
	 */
	private ArrayList<TableItem> currentItems = null;
	private POITableAdapter adapter;
	private POIFilter selectedFilter;
	/**
	 * Runs the keyword overlay; it calls back into this activity when a keyword is tapped.
	 */
	private POISearchKeywordsController searchKeyWordCotnroller;
	private ImageButton closeSearchButton;
	private POISearchMode mode;
	/**
	 * Raw OTHER extra, passed unchanged to the categories row.
	 */
	private String other;

	// current search

	private ArrayList<String> categoryFilter = new ArrayList<>();
	/**
	 * Passed to the categories row; cleared once the user taps a category element.
	 */
	private boolean zoomToCategory = true;
	/**
	 * Search text; POIs are matched against it only while mode is Filtered.
	 */
	private String currentFilter = "";
	/**
	 * Whether the categories row is built; applyMode sets it true only for NotFiltered.
	 */
	private boolean scrollViewVisible = true;

	/**
	 * Setup order matters: the title bar controller and adapter must exist before applyMode runs.
	 * mode starts null, so applyMode(NotFiltered) passes its change check and does the first real
	 * layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poisearch);

		Mint.initAndStartSession(this.getApplication(), "MINT_APP_ID");

		int search = getIntent().getIntExtra("search", 0);
		other = getIntent().getStringExtra("OTHER");

		if(getIntent().hasExtra("CATEGORYREF"))
		{
			String categoryRef = getIntent().getStringExtra("CATEGORYREF");
			// An empty CATEGORYREF, which showWithCategoriesFilter sends together with OTHER,
			// leaves the filter empty; "a;b" becomes [a, b].
			if(categoryRef.length() != 0) {
                String[] array = categoryRef.split(";");
                categoryFilter = new ArrayList<>();
                for (String anArray : array) {
                    categoryFilter.add(anArray);
                }
            }
		}

		// Walking times are computed before the first list build because the Near filter sorts
		// POIs by WALKING_TIME.
		WalkingTimeCalculator.calculateWalkingTimesFor(this, AppLocation.getInstance(this).pois);

		// The filter the opening row asks for (the home page's "more" rows), else All.
		selectedFilter = getIntent().hasExtra("FILTER") ? (POIFilter) getIntent().getSerializableExtra("FILTER") : POIFilter.All;
		
		closeSearchButton = (ImageButton) findViewById(R.id.close_search_button);
		
		searchKeyWordCotnroller = new POISearchKeywordsController();
		searchKeyWordCotnroller.init(this);

		// setup title bar
		
		View titleBarView = findViewById(R.id.titleBarCtrl);
		titleBarController = new TitleBarController(titleBarView, this);
		titleBarController.setDelegate(this);
		String title = AppStrings.getLCIDString(this, "SEARCH.TITLE.NOT_FILTERED");
		titleBarController.setTitle(title);

		// POIs

        listItems = new POIHeaderListView(this);
		
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.headerList);
        layout.addView(listItems);

		if(currentItems==null)
		{
			currentItems = createCurrentItems();
			adapter = new POITableAdapter(this, currentItems);
		}
		
		listItems.setAdapter(adapter);

		// If this runs before the keyword branch below, taggingTitle reads "Orte" unless the
		// search branch switches mode to Search.
		applyMode(POISearchMode.NotFiltered);

        // When the search extra is 1234, the screen opens straight in Search mode, and the title
        // bar stays hidden for 200 ms while the keyword panel appears.
        if(search == 1234)
        {
            titleBarController.setVisibility(View.INVISIBLE);
            this.onSearchClicked();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    titleBarController.setVisibility(View.VISIBLE);
                }
            }, 200);
        }

		this.taggingTitle = this.getTaggingTitle();
		this.screen = ATITracker.addScreenWithName(this.taggingTitle);

		// notify system that rendering has finished
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			this.reportFullyDrawn();
		}

		this.sendScreenTaggingEvent();
	}

	private void sendScreenTaggingEvent()
	{
		// Only the first entry of the semicolon-separated STATIONIDS is tagged, so "A;B" gives
		// "A".
		String mainStationIdentifier = AppLocation.getInstance(this).info.getProperty("STATIONIDS").split(";")[0];
		ATITracker.addChapterToScreen(this.screen, "Bahnhof", mainStationIdentifier, this.taggingTitle);
		ATITracker.addCustomVariableToScreen(this.screen, ATITracker.TaggingTypes.CurrentScreen, this.taggingTitle);
		ATITracker.sendScreen(this.screen);
	}

	private String getTaggingTitle()
	{
		String title = "Orte";
		if (this.mode == POISearchMode.Search)
		{
			title = "Suche";
		}
		else if (this.mode == POISearchMode.Filtered)
		{
			title = "Suchresultat";
		}
		return title;
	}

	/**
	 * Tapping a category element toggles it. If any of the item's refs is already in the filter,
	 * the filter is cleared and all categories show. Otherwise the filter becomes exactly that
	 * item's refs. With filter [x], tapping an item with refs "x;y" clears it, and tapping one
	 * with "z" gives [z].
	 */
	@Override
	public void onElementSelected(GeoItem item)
	{
		ATITracker.startLoadTimeMeasurement();

		this.taggingTitle = this.getTaggingTitle();

		String mainStationIdentifier = AppLocation.getInstance(this).info.getProperty("STATIONIDS").split(";")[0];
		ATITracker.addGestureWithName(GestureName.Click, this.taggingTitle, mainStationIdentifier, item.getProperty("NAME"), GestureType.Touch);

		zoomToCategory = false;
		
		String catRefs = item.getProperty("CATEGORYREF");
		String[] refs = catRefs.split(";");
		
		boolean currentlyInFilter = false;
		for(String ref : refs)
		{
			if(categoryFilter.contains(ref)) {
				currentlyInFilter = true;
			}
		}
		
		categoryFilter = new ArrayList<>();
		
		if(!currentlyInFilter) {
			for (String ref : refs) {
				categoryFilter.add(ref);
			}
		}
		
		reload();
	}
	

	private void reload()
	{
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Rows are built in a fixed order: search row, categories row (NotFiltered only), filter row,
	 * then a separator and POI pair for each POI that passes all active filters.
	 */
	private ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> items = new ArrayList<>();

		items.add(TableItemCreator.createPOISearch(this, currentFilter));

		if(scrollViewVisible)
		{
			items.add(TableItemCreator.createPOICategories(this, categoryFilter, zoomToCategory, other));
		}

		items.add(TableItemCreator.createPOIFilter(this, getSelectedFilter()));
		
		
		ArrayList<GeoItem> pois = null;
		if(selectedFilter == POIFilter.Near)
		{
			pois = getSortedPOIs(true);
		}
		else
		{
			pois = getSortedPOIs(false);
		}
		
		

		for(GeoItem item : pois)
		{
			if(this.mode == POISearchMode.Filtered)
			{
				String[] tagStrings = new String[] {item.getProperty("NAME"), item.getProperty("TAGS")};
				// The text match checks both the name and the tags, so a POI can match on a tag
				// alone.
				if(!FilterTools.fullfillsFilter(tagStrings, currentFilter))
					continue;
			}
			
			if(this.categoryFilter != null && this.categoryFilter.size() != 0) {
				boolean accept = false;
				for (String cat : categoryFilter) {
					// A ref passes on a case-insensitive match with CATEGORY, or on a
					// case-sensitive substring match within SUBCATEGORIES.
					if (cat.equalsIgnoreCase(item.getProperty("CATEGORY")) || item.getProperty("SUBCATEGORIES").contains(cat))
						accept = true;
				}
				if (!accept) {
					continue;
				}
			}

			String openingHoursDescription = item.getProperty("OPENINGHOURS");
			// POIs with an empty OPENINGHOURS description are kept under the Open filter; only
			// those with hours that say closed are dropped.
			if(selectedFilter == POIFilter.Open && !openingHoursDescription.equalsIgnoreCase("")) {
				OpeningHours hours = new OpeningHours(openingHoursDescription);
				if (!hours.isOpened())
					continue;
			}

			items.add(TableItemCreator.createHomeSeparator());
			items.add(TableItemCreator.createPOI(item));
		}

		return items;
	}

	private ArrayList<GeoItem> getSortedPOIs(boolean useWalkingTime)
	{
		AppLocation loc = AppLocation.getInstance(this);
		// The POIs are copied first, so sorting does not reorder the shared AppLocation.pois list.
		ArrayList<GeoItem> sortedPOIs = new ArrayList<>();
		sortedPOIs.addAll(loc.pois);
		if(!useWalkingTime)
			Collections.sort(sortedPOIs, new GeoItemComparator(new String[] {"NAME"}));
		else
			Collections.sort(sortedPOIs, new GeoItemComparator(new String[] {"WALKING_TIME"}));
		return sortedPOIs;
	}
	
	@Override
	public void onTitleBarBackClicked()
	{
		// Back leaves the screen only from the unfiltered view; from Search or Filtered it clears
		// the text and returns to NotFiltered.
		if(mode == POISearchMode.NotFiltered)
		{
			this.finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		else
		{
			currentFilter = "";
			applyMode(POISearchMode.NotFiltered);
		}
	}
	
	private void applyMode(POISearchMode aMode)
	{
		// Asking for the current mode again does nothing, not even a reload.
		if(aMode!=mode)
		{
			mode = aMode;
			
			if(mode==POISearchMode.NotFiltered)
			{
				hideSearchKeyword();
				// This is set before reload so the rebuilt list contains the categories row again.
				scrollViewVisible = true;
				reload();
				
				titleBarController.setTitle(AppStrings.getLCIDString(this, "SEARCH.TITLE.NOT_FILTERED"));

				scrollViewVisible = true;
				
				if(closeSearchButton!=null)
				{
					closeSearchButton.setVisibility(View.INVISIBLE);
				}
			}
			else if(mode == POISearchMode.Search)
			{
				showSearchKeyword();

				titleBarController.setTitle(AppStrings.getLCIDString(this, "SEARCH.TITLE.SEARCH"));
				// This is cleared before the reload below, so the list drops the categories row.
				scrollViewVisible = false;
				
				if(closeSearchButton!=null)
				{
					closeSearchButton.setVisibility(View.VISIBLE);
				}

				reload();
			}
			else if(mode == POISearchMode.Filtered)
			{
				hideSearchKeyword();
				
				titleBarController.setTitle(AppStrings.getLCIDString(this, "SEARCH.TITLE.FILTERED"));
				scrollViewVisible = false;
				
				if(closeSearchButton!=null)
				{
					closeSearchButton.setVisibility(View.INVISIBLE);
				}
				
				reload();
			}
		}
	}
	
	private void showSearchKeyword()
	{
		searchKeyWordCotnroller.setVisibility(View.VISIBLE);
	}
	
	private void hideSearchKeyword()
	{
		searchKeyWordCotnroller.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}
	

	private void hideKeyboard() 
	{
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    
	    // The list's window token is used to find the window whose soft keyboard is hidden.
	    imm.hideSoftInputFromWindow(listItems.getWindowToken(), 0);
	}
	
	/**
	 * Any category filter is dropped, so keyword results cover all categories. The search gesture
	 * records the keyword and its position as computed by the controller.
	 */
	@Override
	public void onKeywordSelected(String keyword, final int keywordIndex)
	{
		categoryFilter = new ArrayList<>();
		currentFilter = keyword;

		Gesture gesture = ATITracker.getTracker().Gestures().add("Suchresultat");
		gesture.InternalSearch(keyword, 1).setResultPosition(keywordIndex);
		gesture.sendSearch();

		applyMode(POISearchMode.Filtered);
	}
	
	/**
	 * Clears the search text and rebuilds the list without changing the mode.
	 */
	public void onCloseSearch(View view)
	{
		currentFilter = "";
		reload();
	}


	@Override
	public void onKeywordListStatusChange(boolean visible)
	{

	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	public static void show(Context context)
	{
		Intent intent = new Intent(context, POISearchActivity.class);
		
		context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_left, 0).toBundle());
	}

	public static void show(Context context, POIFilter filter)
	{
		Intent intent = new Intent(context, POISearchActivity.class).putExtra("FILTER", filter);

		context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_left, 0).toBundle());
	}

	/**
	 * A null ref opens the screen unfiltered. An empty ref also sets OTHER to "TRUE" for the
	 * categories row.
	 */
	public static void showWithCategoriesFilter(Context context, String categoryRef)
	{
		Intent intent = new Intent(context, POISearchActivity.class);

		if(categoryRef!=null)
		{
			if(categoryRef.equalsIgnoreCase(""))
			{
				intent.putExtra("OTHER", "TRUE");
			}

			intent.putExtra("CATEGORYREF", categoryRef);
		}

		context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_left, 0).toBundle());
	}

	@Override
	public void onSearchClicked()
	{
		ATITracker.startLoadTimeMeasurement();
		searchKeyWordCotnroller.setVisibility(View.VISIBLE);
		applyMode(POISearchMode.Search);
	}

	public POIFilter getSelectedFilter() {
		return selectedFilter;
	}

	/**
	 * The gesture label depends on the chosen filter. The list is rebuilt, so Near re-sorts by
	 * walking time and Open re-checks opening hours against the current time.
	 */
	@Override
	public void onFilterSelected(POIFilter filter)
	{
		this.selectedFilter = filter;

		this.taggingTitle = this.getTaggingTitle();

		String mainStationIdentifier = AppLocation.getInstance(this).info.getProperty("STATIONIDS").split(";")[0];
		if (this.selectedFilter == POIFilter.All)
		{
			ATITracker.addGestureWithName(GestureName.Click, this.taggingTitle, mainStationIdentifier, "Optionswahl Alle", GestureType.Touch);
		}
		else if (this.selectedFilter == POIFilter.Near)
		{
			ATITracker.addGestureWithName(GestureName.Click, this.taggingTitle, mainStationIdentifier, "Optionswahl In der N\u00e4he", GestureType.Touch);
		}
		else if (this.selectedFilter == POIFilter.Open)
		{
			ATITracker.addGestureWithName(GestureName.Click, this.taggingTitle, mainStationIdentifier, "Optionswahl Jetzt ge\u00f6ffnet", GestureType.Touch);
		}

		reload();
	}

	/**
	 * Used by POITableAdapter to wire the filter header view back to this activity.
	 */
	public ISelectFilter getISelectFilterDelegate()
	{
		return this;
	}

}
