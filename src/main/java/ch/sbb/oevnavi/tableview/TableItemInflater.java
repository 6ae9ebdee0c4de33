/*
 * Turns a TableItem into the Android row View that shows it, reusing a recycled view when that
 * view was built for the same kind of row. inflateItemView compares item.itemKind with each
 * TableItemKind in turn and hands off to one private helper per kind. Each helper checks the
 * passed view with isValidViewInstance and inflates that kind's layout when the check fails. Most
 * helpers then hand the item to the view through setTableItem, and every helper writes its KIND_
 * string into the view's tag. The class keeps no mutable state of its own, so the tag on each view
 * is what decides, on a later call with the same view, whether it is reused or replaced.
 */
package ch.sbb.oevnavi.tableview;

import android.calterix.com.library.mapbox.map.routeManager.Step;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.drawer.DrawerItemView;
import ch.sbb.oevnavi.drawer.DrawerTopView;
import ch.sbb.oevnavi.listitems.DepartureItem;
import ch.sbb.oevnavi.listitems.GrabAndRelaxSection;
import ch.sbb.oevnavi.listitems.HomeCategories;
import ch.sbb.oevnavi.listitems.HomeInfo;
import ch.sbb.oevnavi.listitems.HomeMap;
import ch.sbb.oevnavi.listitems.HomeNews;
import ch.sbb.oevnavi.listitems.HomeNewsInfo;
import ch.sbb.oevnavi.listitems.HomeNewsMore;
import ch.sbb.oevnavi.listitems.HomePOIMore;
import ch.sbb.oevnavi.listitems.HomeSearch;
import ch.sbb.oevnavi.listitems.HomeSection;
import ch.sbb.oevnavi.listitems.HomeSeperator;
import ch.sbb.oevnavi.listitems.HomeSubCategories;
import ch.sbb.oevnavi.listitems.InfoTextItem;
import ch.sbb.oevnavi.listitems.LocationRow;
import ch.sbb.oevnavi.listitems.OpeningHour;
import ch.sbb.oevnavi.listitems.OpeningHoursTitle;
import ch.sbb.oevnavi.listitems.POICategroies;
import ch.sbb.oevnavi.listitems.POIDescription;
import ch.sbb.oevnavi.listitems.POIFilterItem;
import ch.sbb.oevnavi.listitems.POIItem;
import ch.sbb.oevnavi.listitems.POIKeywordItem;
import ch.sbb.oevnavi.listitems.POIPicture;
import ch.sbb.oevnavi.listitems.POISearch;
import ch.sbb.oevnavi.listitems.POISearchNoResult;
import ch.sbb.oevnavi.listitems.POIWaypointElement;
import ch.sbb.oevnavi.listitems.ProgressElement;
import ch.sbb.oevnavi.listitems.RouteDirectionItem;
import ch.sbb.oevnavi.listitems.ShadowSeperator;
import ch.sbb.oevnavi.listitems.TrackItem;
import ch.sbb.oevnavi.listitems.WhiteSpacing;

/**
 * Static helpers only; callers go through inflateItemView or one of the public per-kind methods,
 * and a view returned here must be passed back in unchanged for its tag to keep working.
 */
public class TableItemInflater
{
	/**
	 * Each KIND_ value is what a helper stores in a view's tag and what isValidViewInstance
	 * compares against. The values all differ even when case is ignored, so a view tagged for one
	 * kind never passes the check for another.
	 */
	public final static String KIND_SPACING							= "KIND_SPACING";
	public final static String KIND_DRAWER_TOP						= "KIND_DRAWER_TOP";
	public final static String KIND_DRAWER_ITEM						= "KIND_DRAWER_ITEM";
	public final static String KIND_LOCATION_ROW					= "KIND_LOCATION_ROW";
	public final static String KIND_HOME_SEARCH						= "KIND_HOME_SEARCH";
	public final static String KIND_HOME_CATEGORIES					= "KIND_HOME_CATEGORIES";
	public final static String KIND_HOME_SEPERATOR					= "KIND_HOME_SEPERATOR";
	public final static String KIND_SHADOW_SEPERATOR				= "KIND_SHADOW_SEPERATOR";
	public final static String KIND_WHITE_SPACING					= "KIND_WHITE_SPACING";
	public final static String KIND_HOME_POI_MORE					= "KIND_HOME_POI_MORE";
	public final static String KIND_HOME_NEWS_MORE					= "KIND_HOME_NEWS_MORE";
	public final static String KIND_POI_SEARCH_KEYWORD				= "KIND_POI_SEARCH_KEYWORD";
	public final static String KIND_POI_SEARCH_NORESULT_ITEM		= "KIND_POI_SEARCH_NORESULT_ITEM";
	public final static String KIND_POI_ITEM						= "KIND_POI_ITEM";
	public final static String KIND_HOME_MAP						= "KIND_HOME_MAP";
	public final static String KIND_HOME_SECTION					= "KIND_HOME_SECTION";
	public final static String KIND_HOME_INFO						= "KIND_HOME_INFO";
	public final static String KIND_HOME_NEWS						= "KIND_HOME_NEWS";
	public final static String KIND_HOME_NEWS_INFO					= "KIND_HOME_NEWS_INFO";
	public final static String KIND_HOME_SUBCATEGORIES				= "KIND_HOME_SUBCATEGORIES";
	public final static String KIND_POI_PICTURE						= "KIND_POI_PICTURE";
	public final static String KIND_POI_DESC						= "KIND_POI_DESC";
	public final static String KIND_OPENINGHOURS_TITLE				= "KIND_OPENINGHOURS_TITLE";
	public final static String KIND_OPENINGHOURS					= "KIND_OPENINGHOURS";
	public final static String KIND_POI_WAYPOINT					= "KIND_POI_WAYPOINT";
	public final static String KIND_DEPARTURE						= "KIND_DEPARTURE";
	public final static String KIND_PROGRESS						= "KIND_PROGRESS";
	public final static String KIND_POI_SEARCH						= "KIND_POI_SEARCH";
	public final static String KIND_POI_CATEGORIES					= "KIND_POI_CATEGORIES";
	public final static String KIND_POI_FILTER						= "KIND_POI_FILTER";
	public final static String KIND_ROUTE_DIRECTION					= "KIND_ROUTE_DIRECTION";
	public final static String KIND_GNR_SECTION						= "KIND_GNR_SECTION";
	/**
	 * The stored string has no KIND_ prefix, which is harmless because the tag is only compared
	 * for equality with this same constant.
	 */
	public final static String KIND_INFO_TEXT						= "INFO_TEXT";
	/**
	 * Private, so only helpers in this class ever set or test this tag.
	 */
	private final static String KIND_TRACK_ITEM						= "KIND_TRACK_ITEM";
	/**
	 * Last and non-last sub-category rows use different layouts, so they need separate tags.
	 * Otherwise a view inflated from one layout could be handed back for a row that needs the
	 * other.
	 */
	private final static String KIND_HOME_SUBCATEGORIES_LAST		= "KIND_HOME_SUBCATEGORIES_LAST";

	// A recycled view can be reused only if its tag matches the requested kind
	protected static boolean isValidViewInstance( View view, final String ID )
	{
		// A null view is what the list passes when it has nothing to recycle, so this is the
		// ordinary first-use path that leads to inflation.
		if( view == null )
			return false;
		if( view.getTag() == null )
			return false;
		// Any non-String tag set on the view elsewhere makes this cast throw ClassCastException
		// rather than return false.
		String tag = (String) view.getTag();
		// The match ignores case, so "kind_poi_item" would also be accepted for KIND_POI_ITEM.
		if( tag.equalsIgnoreCase( ID ) == false )
			return false;
		return true;
	}

	/**
	 * Builds an empty row whose height comes from the item's Spacing property. This lets gaps of
	 * any size share one layout and one tag.
	 */
	private static View inflateSpacing( LayoutInflater inflater, View view, TableItem item )
	{
		if( isValidViewInstance( view, KIND_SPACING ) == false )
			view = (LinearLayout) inflater.inflate( R.layout.list_spacing_item, null );
		// The value is taken as density-independent units and converted to pixels below.
		int spacing = item.getInt( TableItemProperty.Spacing );
		LinearLayout v = (LinearLayout) view.findViewById( R.id.spacing );
		// Multiplies by the screen density and adds 0.5 before the int cast, which rounds to the
		// nearest pixel. For example, spacing 5 at density 1.5 gives 7.5 + 0.5 = 8.0, so 8 pixels;
		// spacing 8 at density 2.0 gives 16.5, which truncates to 16.
		int pixels = (int) ( spacing * view.getContext().getResources().getDisplayMetrics().density + 0.5f );
		// Changes the existing LayoutParams object of the inner spacing view in place. This relies
		// on that view already having params from the layout file.
		v.getLayoutParams().height = pixels;
		// The tag is rewritten even on a reused view, so a freshly inflated view becomes reusable
		// on the next pass.
		view.setTag( KIND_SPACING );
		return view;
	}

	/**
	 * A purely visual divider; the item is not read, so a reused view needs no rebinding.
	 */
	private static View inflateShadoweparatorItemView( LayoutInflater inflater, View convertView, TableItem item )
	{
		View view = convertView;
		if( isValidViewInstance( convertView, KIND_SHADOW_SEPERATOR ) == false )
		{
			// The cast only checks that the layout root is a ShadowSeperator; the result is kept
			// as a plain View.
			view = (ShadowSeperator) inflater.inflate( R.layout.list_shadow_separator, null );
		}
		view.setTag( KIND_SHADOW_SEPERATOR );
		return view;
	}

	/**
	 * Public so code outside the table can build the drawer header with the same reuse rule.
	 */
	public static View inflateDrawerTopView( final LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_DRAWER_TOP ) == false )
			convertView = (DrawerTopView) inflater.inflate(R.layout.list_drawer_top, null );
		DrawerTopView view = (DrawerTopView)convertView;
		// Rebinding happens on every call, reused or new, so a recycled view drops the previous
		// item's content.
		view.setTableItem( item );
		view.setTag( KIND_DRAWER_TOP );
		return view;
	}
	
	/**
	 * Same reuse, bind and tag sequence as the drawer header, using the location row layout.
	 */
	private static View inflateLocationRow( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_LOCATION_ROW ) == false )
			convertView = (LocationRow) inflater.inflate( R.layout.list_location_row, null );
		LocationRow row = (LocationRow)convertView;
		row.setTableItem( item );
		row.setTag( KIND_LOCATION_ROW );
		return row;
	}
	
	// Only tags the given view; nothing is inflated here
	public static View inflateDrawerItemView( final LayoutInflater inflater, View convertView,  String category, String thumbUrl, boolean hasChildren, int numChild )
	{
		convertView.setTag( KIND_DRAWER_ITEM );
		return convertView;
	}
	
	/**
	 * The TableItem variant used by inflateItemView. It inflates list_drawer_item when the view
	 * cannot be reused and binds the item before tagging.
	 */
	public static View inflateDrawerItemView( final LayoutInflater inflater, View convertView,  TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_DRAWER_ITEM ) == false )
			convertView = (DrawerItemView) inflater.inflate(R.layout.list_drawer_item, null );
		DrawerItemView v = (DrawerItemView)convertView;
		v.setTableItem( item );
		v.setTag(KIND_DRAWER_ITEM);
		return convertView;
	}
	
	/**
	 * The search row takes no data from the item; the same inflated view can be shown again as is.
	 */
	private static View inflatHomeSearchItemView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_HOME_SEARCH ) == false )
			convertView = (HomeSearch) inflater.inflate( R.layout.list_home_search , null );
		convertView.setTag( KIND_HOME_SEARCH );
		return convertView;
	}
	
	/**
	 * Like the search row, the categories row is inflated or reused but never bound to the item
	 * here.
	 */
	private static View inflateHomeCategoriesItemView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_HOME_CATEGORIES ) == false )
			convertView = (HomeCategories) inflater.inflate( R.layout.list_home_categories , null );
		convertView.setTag( KIND_HOME_CATEGORIES );
		return convertView;
	}
	
	/**
	 * Static separator: reuse or inflate, then tag, with no per-item data.
	 */
	private static View inflateHomeSeparatorItemView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_HOME_SEPERATOR ) == false )
			convertView = (HomeSeperator) inflater.inflate( R.layout.list_home_separator , null );
		convertView.setTag( KIND_HOME_SEPERATOR );
		return convertView;
	}

	/**
	 * White spacing has a fixed size from its layout, unlike inflateSpacing, which sizes the gap
	 * from the item.
	 */
	private static View inflateWhiteSpacingItemView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_WHITE_SPACING ) == false )
			convertView = (WhiteSpacing) inflater.inflate( R.layout.list_white_spacing , null );
		convertView.setTag( KIND_WHITE_SPACING );
		return convertView;
	}

	
	/**
	 * The "more" row for points of interest receives the item so it can show item-specific
	 * content.
	 */
	private static View inflateHomePOIMoreItemView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_HOME_POI_MORE ) == false )
			convertView = (HomePOIMore) inflater.inflate( R.layout.list_home_poi_more , null );
		HomePOIMore view = (HomePOIMore)convertView;
		view.setTableItem( item );
		view.setTag( KIND_HOME_POI_MORE );
		return view;
	}

	/**
	 * Same pattern as the points-of-interest "more" row, for the news list.
	 */
	private static View inflateHomeNewsMoreItemView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_HOME_NEWS_MORE ) == false )
			convertView = (HomeNewsMore) inflater.inflate( R.layout.list_home_news_more , null );
		HomeNewsMore view = (HomeNewsMore)convertView;
		view.setTableItem( item );
		view.setTag( KIND_HOME_NEWS_MORE );
		return view;
	}

	private static View inflateHomeMapView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_HOME_MAP ) == false )
			convertView = inflater.inflate( R.layout.list_home_map , null );
		// After a successful tag check, this cast relies on a view carrying this tag having been
		// built from list_home_map.
		HomeMap v = (HomeMap)convertView;
		v.setTableItem( item );
		v.setTag( KIND_HOME_MAP );
		return convertView;
	}

	/**
	 * Binds a single point-of-interest row; the view reads what it shows from the item.
	 */
	private static View inflatePOIItemView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_POI_ITEM ) == false )
			convertView = (POIItem) inflater.inflate( R.layout.list_poi_item , null );
		POIItem v = (POIItem)convertView;
		v.setTableItem(item);
		v.setTag( KIND_POI_ITEM );
		return convertView;
	}
	
	/**
	 * Row shown when a point-of-interest search returns nothing; it still receives the item.
	 */
	private static View inflatePOISearchNoResult( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_POI_SEARCH_NORESULT_ITEM ) == false )
			convertView = (POISearchNoResult) inflater.inflate( R.layout.list_poi_search_noresult , null );
		POISearchNoResult v = (POISearchNoResult)convertView;
		v.setTableItem(item);
		v.setTag( KIND_POI_SEARCH_NORESULT_ITEM );
		return convertView;
	}
	
	/**
	 * Uses the private track tag, so track rows are reused only among themselves.
	 */
	private static View inflateTrackItemView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_TRACK_ITEM ) == false )
			convertView = (TrackItem) inflater.inflate( R.layout.list_track_item , null );
		TrackItem v = (TrackItem)convertView;
		v.setTableItem(item);
		v.setTag( KIND_TRACK_ITEM );
		return convertView;
	}
	
	/**
	 * Keyword rows of the point-of-interest search, inflated without a cast and cast to
	 * POIKeywordItem afterwards.
	 */
	private static View inflatePOISearchKeywordView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_POI_SEARCH_KEYWORD ) == false )
			convertView = inflater.inflate( R.layout.list_poi_keyword_item , null );
		POIKeywordItem view = (POIKeywordItem)convertView;
		view.setTableItem(item);
		view.setTag( KIND_POI_SEARCH_KEYWORD );
		return convertView;
	}

	/**
	 * Section header on the home list, bound to the item like the other content rows.
	 */
	private static View inflateHomeSectionView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_HOME_SECTION ) == false )
			convertView = inflater.inflate( R.layout.list_home_section, null );
		HomeSection s = (HomeSection)convertView;
		s.setTableItem( item );
		s.setTag( KIND_HOME_SECTION );
		return convertView;
	}

	/**
	 * Info block on the home list; reuse, bind, tag.
	 */
	private static View inflateHomeInfoView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_HOME_INFO ) == false )
			convertView = (HomeInfo) inflater.inflate( R.layout.list_home_info, null );
		HomeInfo v = (HomeInfo)convertView;
		v.setTableItem( item );
		v.setTag( KIND_HOME_INFO );
		return convertView;
	}

	/**
	 * News entry on the home list; reuse, bind, tag.
	 */
	private static View inflateHomeNewsView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_HOME_NEWS ) == false )
			convertView = (HomeNews) inflater.inflate( R.layout.list_home_news, null );
		HomeNews v = (HomeNews)convertView;
		v.setTableItem( item );
		v.setTag( KIND_HOME_NEWS );
		return convertView;
	}

	/**
	 * Public, unlike most helpers, so a news info row can be built outside inflateItemView too.
	 */
	public static View inflateHomeNewsInfoView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_HOME_NEWS_INFO ) == false )
			convertView = inflater.inflate( R.layout.list_home_news_info, null );
		HomeNewsInfo v = (HomeNewsInfo)convertView;
		v.setTableItem( item );
		v.setTag( KIND_HOME_NEWS_INFO );
		return convertView;
	}

	/**
	 * Picks between two layouts depending on whether the row is the last sub-category.
	 */
	private static View inflateHomeSubCategoriesView( LayoutInflater inflater, View convertView, TableItem item )
	{
		View view = convertView;
		HomeSubCategories v;
		
		// item.obj must hold a Boolean. A null obj throws NullPointerException on unboxing, and
		// any other type throws ClassCastException.
		boolean lastItem = (Boolean) item.obj;
		if( lastItem){
			// A recycled view passes only if it was built from the same variant. For example, a
			// view tagged KIND_HOME_SUBCATEGORIES arriving with lastItem true fails here and the
			// last-row layout is inflated.
			if( isValidViewInstance( convertView, KIND_HOME_SUBCATEGORIES_LAST ) == false )
				view = (HomeSubCategories) inflater.inflate( R.layout.list_home_subcategories_last, null );
		}
		else{
			if( isValidViewInstance( convertView, KIND_HOME_SUBCATEGORIES ) == false )
				view = (HomeSubCategories) inflater.inflate( R.layout.list_home_subcategories, null );
		}
		// At this point view is either the reused convertView of the right variant or the new
		// inflation, so the cast holds in both branches.
		v = (HomeSubCategories)view;
		v.setTableItem( item );
		// The tag records which variant was inflated, so the check above works on the next pass.
		view.setTag( lastItem ? KIND_HOME_SUBCATEGORIES_LAST : KIND_HOME_SUBCATEGORIES );
		return view;
	}
	
	/**
	 * Picture row of a point-of-interest detail; reuse, bind, tag.
	 */
	private static View inflatePOIPictureView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_POI_PICTURE ) == false )
			convertView = (POIPicture) inflater.inflate( R.layout.list_poi_picture, null );
		POIPicture v = (POIPicture)convertView;
		v.setTableItem(item);
		v.setTag( KIND_POI_PICTURE );
		return convertView;
	}
	
	/**
	 * Description row of a point-of-interest detail; reuse, bind, tag.
	 */
	private static View inflatePOIDescView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_POI_DESC ) == false )
			convertView = (POIDescription) inflater.inflate( R.layout.list_poi_description, null );
		POIDescription v = (POIDescription)convertView;
		v.setTableItem(item);
		v.setTag( KIND_POI_DESC );
		return convertView;
	}
	
	/**
	 * Heading above the opening-hour rows.
	 */
	private static View inflateOpeningHoursTitleView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_OPENINGHOURS_TITLE ) == false )
			convertView = (OpeningHoursTitle) inflater.inflate( R.layout.list_openinghours_title, null );
		OpeningHoursTitle v = (OpeningHoursTitle)convertView;
		v.setTableItem(item);
		v.setTag( KIND_OPENINGHOURS_TITLE );
		return convertView;
	}
	
	/**
	 * One opening-hour line, bound from the item.
	 */
	private static View inflateOpeningHourView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_OPENINGHOURS ) == false )
			convertView = (OpeningHour) inflater.inflate( R.layout.list_openinghour, null );
		OpeningHour v = (OpeningHour)convertView;
		v.setTableItem(item);
		v.setTag( KIND_OPENINGHOURS );
		return convertView;
	}
	
	/**
	 * Waypoint element of a point of interest; reuse, bind, tag.
	 */
	private static View inflatePOIWaypointElementView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_POI_WAYPOINT ) == false )
			convertView = (POIWaypointElement) inflater.inflate( R.layout.list_poi_waypoint, null );
		POIWaypointElement v = (POIWaypointElement)convertView;
		v.setTableItem(item);
		v.setTag( KIND_POI_WAYPOINT );
		return convertView;
	}
	
	/**
	 * Departure row; the DepartureItem view reads its data from the item.
	 */
	private static View inflateDepartureItemView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_DEPARTURE ) == false )
			convertView = (DepartureItem) inflater.inflate( R.layout.list_departure, null );
		DepartureItem v = (DepartureItem)convertView;
		v.setTableItem(item);
		v.setTag( KIND_DEPARTURE );
		return convertView;
	}
	
	/**
	 * Progress row, also bound through setTableItem, so the view can read the item.
	 */
	private static View inflateProgressItemView( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_PROGRESS ) == false )
			convertView = (ProgressElement) inflater.inflate( R.layout.list_progress, null );
		ProgressElement v = (ProgressElement)convertView;
		v.setTableItem(item);
		v.setTag( KIND_PROGRESS );
		return convertView;
	}
	
	/**
	 * Search field row on the point-of-interest screen.
	 */
	private static View inflatePOISearch( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_POI_SEARCH ) == false )
			convertView = (POISearch) inflater.inflate( R.layout.list_poi_search, null );
		POISearch v = (POISearch)convertView;
		v.setTableItem(item);
		v.setTag( KIND_POI_SEARCH );
		return convertView;
	}
	
	/**
	 * Categories row on the point-of-interest screen.
	 */
	private static View inflatePOICategories( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_POI_CATEGORIES ) == false )
			convertView = (POICategroies) inflater.inflate( R.layout.list_poi_categroies, null );
		POICategroies v = (POICategroies)convertView;
		v.setTableItem(item);
		v.setTag( KIND_POI_CATEGORIES );
		return convertView;
	}
	
	/**
	 * Filter row; it uses list_filter_item, whose name differs from the kind's.
	 */
	private static View inflatePOIFilter( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_POI_FILTER ) == false )
			convertView = (POIFilterItem) inflater.inflate( R.layout.list_filter_item, null );
		POIFilterItem v = (POIFilterItem)convertView;
		v.setTableItem(item);
		v.setTag( KIND_POI_FILTER );
		return convertView;
	}
	
	/**
	 * The only helper that binds something other than the TableItem: it passes the route Step
	 * stored in item.obj.
	 */
	private static View inflateRouteDirection( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_ROUTE_DIRECTION ) == false )
			convertView = (RouteDirectionItem) inflater.inflate( R.layout.list_route_direction, null );
		RouteDirectionItem v = (RouteDirectionItem)convertView;
		// item.obj must be a Step; any other non-null type throws ClassCastException here.
		v.setRoutePart((Step) item.obj);
		v.setTag(KIND_ROUTE_DIRECTION);
		return convertView;
	}
	
	/**
	 * Section row of the GnR kind, inflated from list_gnr_section.
	 */
	private static View inflateGrabAndRelaxSection( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_GNR_SECTION ) == false )
			convertView = (GrabAndRelaxSection) inflater.inflate( R.layout.list_gnr_section, null );
		GrabAndRelaxSection v = (GrabAndRelaxSection)convertView;
		v.setTableItem(item);
		v.setTag(KIND_GNR_SECTION);
		return convertView;
	}
	
	/**
	 * Text row tagged with the unprefixed INFO_TEXT value.
	 */
	private static View inflateInfoText( LayoutInflater inflater, View convertView, TableItem item )
	{
		if( isValidViewInstance( convertView, KIND_INFO_TEXT ) == false )
			convertView = (InfoTextItem) inflater.inflate( R.layout.list_info_text_item, null );
		InfoTextItem v = (InfoTextItem)convertView;
		v.setTableItem(item);
		v.setTag(KIND_INFO_TEXT);
		return convertView;
	}
	
	/**
	 * Entry point for the list: checks each itemKind in turn and returns the first matching
	 * helper's view. The result is either the passed view, rebound, or a newly inflated one that
	 * the caller must use in its place.
	 */
	public static View inflateItemView( LayoutInflater inflater, View view, TableItem item )
	{
		// item must not be null; reading itemKind on a null item throws before any branch is
		// tried.
		if( item.itemKind == TableItemKind.Spacing )
			return inflateSpacing( inflater, view, item );
		
		if( item.itemKind == TableItemKind.LocationRow )
			return inflateLocationRow( inflater, view, item );
		
		if( item.itemKind == TableItemKind.DrawerTop )
			return inflateDrawerTopView( inflater, view, item );
	
		// Goes to the TableItem overload of inflateDrawerItemView, which inflates and binds.
		if( item.itemKind == TableItemKind.DrawerItem )
			return inflateDrawerItemView( inflater, view, item );
		
		if( item.itemKind == TableItemKind.HomeSearch )
			return inflatHomeSearchItemView( inflater, view, item );
		
		if( item.itemKind == TableItemKind.HomeCategories )
			return inflateHomeCategoriesItemView( inflater, view, item );
		
		if( item.itemKind == TableItemKind.HomeSeparator )
			return inflateHomeSeparatorItemView( inflater, view, item );
		
		if( item.itemKind == TableItemKind.ShadowSeparator )
			return inflateShadoweparatorItemView( inflater, view, item );
		if( item.itemKind == TableItemKind.WhiteSpacing )
			return inflateWhiteSpacingItemView( inflater, view, item );
		if( item.itemKind == TableItemKind.HomePOIMore )
			return inflateHomePOIMoreItemView( inflater, view, item );
		if( item.itemKind == TableItemKind.POIItem )
			return inflatePOIItemView( inflater, view, item );
		if( item.itemKind == TableItemKind.POISearchNoResult )
			return inflatePOISearchNoResult( inflater, view, item );
		if( item.itemKind == TableItemKind.TrackItem )
			return inflateTrackItemView( inflater, view, item );
		
		if( item.itemKind == TableItemKind.HomeMap )
			return inflateHomeMapView( inflater, view, item );
		if( item.itemKind == TableItemKind.POISearchKeyword )
			return inflatePOISearchKeywordView( inflater, view, item );
		if( item.itemKind == TableItemKind.HomeSection )
			return inflateHomeSectionView( inflater, view, item );
		if( item.itemKind == TableItemKind.HomeInfo)
			return inflateHomeInfoView( inflater, view, item );
		if( item.itemKind == TableItemKind.HomeNews)
			return inflateHomeNewsView( inflater, view, item );
		// HomeNewsShowMore maps to the news "more" row, though the kind and helper names differ.
		if( item.itemKind == TableItemKind.HomeNewsShowMore )
			return inflateHomeNewsMoreItemView( inflater,view, item );
		if( item.itemKind == TableItemKind.HomeNewsInfo)
			return inflateHomeNewsInfoView( inflater, view, item );
		// The sub-category helper also reads item.obj as a Boolean, so items of this kind must
		// carry one.
		if( item.itemKind == TableItemKind.HomeSubCategories)
			return inflateHomeSubCategoriesView( inflater, view, item );
		if( item.itemKind == TableItemKind.POIPicture)
			return inflatePOIPictureView( inflater, view, item );
		if( item.itemKind == TableItemKind.POIDesc)
			return inflatePOIDescView( inflater, view, item );
		if( item.itemKind == TableItemKind.OpeningHoursTitle)
			return inflateOpeningHoursTitleView( inflater, view, item );
		if( item.itemKind == TableItemKind.OpeningHour)
			return inflateOpeningHourView( inflater, view, item );
		if( item.itemKind == TableItemKind.POIWaypointElement)
			return inflatePOIWaypointElementView( inflater, view, item );
		if( item.itemKind == TableItemKind.Departure)
			return inflateDepartureItemView( inflater, view, item );
		if( item.itemKind == TableItemKind.Progress)
			return inflateProgressItemView( inflater, view, item );	
		if( item.itemKind == TableItemKind.POISearch)
			return inflatePOISearch( inflater, view, item );
		if( item.itemKind == TableItemKind.POICategories)
			return inflatePOICategories( inflater, view, item );
		if( item.itemKind == TableItemKind.POIFilter)
			return inflatePOIFilter( inflater, view, item );
		// Items of this kind must carry a Step in obj, not the usual fields read through
		// setTableItem.
		if( item.itemKind == TableItemKind.RouteDirection)
			return inflateRouteDirection( inflater, view, item );	
		if( item.itemKind == TableItemKind.GnRSection)
			return inflateGrabAndRelaxSection( inflater, view, item );
		if( item.itemKind == TableItemKind.InfoText)
			return inflateInfoText( inflater, view, item );	
		// Reached when no branch matched itemKind; the error is logged under the tag "ERROR".
		Log.e("ERROR", "TYPE NOT DEF");
		// Callers receive null in this case and must handle it, since no view was created or
		// tagged.
		return null;
	}

}
