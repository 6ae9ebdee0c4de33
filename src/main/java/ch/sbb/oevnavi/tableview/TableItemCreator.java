/*
 * Static factories for each kind of TableItem: each picks a TableItemKind, puts the main payload
 * in obj and, where needed, adds further values under TableItemProperty keys. Code that reads
 * these items back must use the same slot and type that the matching factory filled, because
 * TableItem's typed getters cast the stored value and fail on a mismatch.
 */
package ch.sbb.oevnavi.tableview;

import android.calterix.com.library.mapbox.map.routeManager.Step;

import androidx.lifecycle.LifecycleOwner;

import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.listitems.IContainSearchLayout;
import ch.sbb.oevnavi.listitems.IHomeCategoriesElementControllerDelegate;
import ch.sbb.oevnavi.listitems.ISelectFilter;
import ch.sbb.oevnavi.pois.POIFilter;
import ch.sbb.oevnavi.station.LocationHomeActivity;

import com.calterix.geoitems.GeoItem;

import java.util.ArrayList;

public class TableItemCreator {
    // home
    public static TableItem createGrabAndRelaxSection(GeoItem poi) {
        // Kinds that carry a single value pass it as obj and set no properties, as here.
        return new TableItem(TableItemKind.GnRSection, poi);
    }

    public static TableItem createSpacing(int height) {
        TableItem item = new TableItem(TableItemKind.Spacing, null);
        // The height is boxed to Integer, so getInt on Spacing returns it.
        item.add(TableItemProperty.Spacing, height);
        return item;
    }

    public static TableItem createLocationRow(AppLocation loc1, AppLocation loc2) {
        // Both locations go under Item1 and Item2; obj stays null.
        TableItem item = new TableItem(TableItemKind.LocationRow, null);
        item.add(TableItemProperty.Item1, loc1);
        item.add(TableItemProperty.Item2, loc2);
        return item;
    }

    public static TableItem createProgress(String text) {
        return new TableItem(TableItemKind.Progress, text);
    }

    public static TableItem creatRouteDirectionItem(Step step) {
        return new TableItem(TableItemKind.RouteDirection, step);
    }

    public static TableItem createDrawerItem(String icon, String headline) {

        // The headline becomes obj and the icon string goes under DrawerItem_Label; no headline
        // property is set.
        TableItem item = new TableItem(TableItemKind.DrawerItem, headline);
        item.add(TableItemProperty.DrawerItem_Label, icon);
        return item;
    }


    public static TableItem createDrawerTop(String headline) {
        // Unlike createDrawerItem, the headline goes under DrawerTopHeadline with obj null, the
        // key TableAdapter.getSectionHeaderView reads.
        TableItem item = new TableItem(TableItemKind.DrawerTop, null);
        item.add(TableItemProperty.DrawerTopHeadline, headline);
        return item;
    }

    public static TableItem createHomeSearch() {
        return new TableItem(TableItemKind.HomeSearch, null);
    }

    public static TableItem createHomeCategories() {
        return new TableItem(TableItemKind.HomeCategories, null);
    }

    public static TableItem createHomeMap(GeoItem poi_bottom_points, LifecycleOwner lifecycleOwner) {
        // The lifecycle owner is stored as a property next to the GeoItem payload.
        TableItem item = new TableItem(TableItemKind.HomeMap, poi_bottom_points);
        item.add(TableItemProperty.Lifecycle, lifecycleOwner);
        return item;
    }

    public static TableItem createHomeInfo(String info) {
        return new TableItem(TableItemKind.HomeInfo, info);
    }

    public static TableItem createHomeNewsInfo(String info) {
        return new TableItem(TableItemKind.HomeNewsInfo, info);
    }

    public static TableItem createHomeSection(String info) {
        return new TableItem(TableItemKind.HomeSection, info);
    }

    public static TableItem createHomeSeparator() {
        return new TableItem(TableItemKind.HomeSeparator, null);
    }

    public static TableItem createShadowSeparator() {
        return new TableItem(TableItemKind.ShadowSeparator, null);
    }

    public static TableItem createWhiteSpacing() {
        return new TableItem(TableItemKind.WhiteSpacing, null);
    }

    public static TableItem createHomePOIMore(String title, POIFilter filter) {
        TableItem item = new TableItem(TableItemKind.HomePOIMore, title);
        // The Filter key holds different types by kind: a POIFilter here, a String in the keyword
        // and search factories, an ArrayList of String for categories, and the ISelectFilter view
        // in createPOIFilter; readers must cast by kind.
        item.add(TableItemProperty.Filter, filter);
        return item;
    }

    public static TableItem createHomeNewsMore(String title) {
        return new TableItem(TableItemKind.HomeNewsShowMore, title);
    }

    public static TableItem createPOI(GeoItem poi) {
        return new TableItem(TableItemKind.POIItem, poi);
    }

    public static TableItem createTrack(GeoItem poi) {
        return new TableItem(TableItemKind.TrackItem, poi);
    }

    public static TableItem createPOIWaypointElement(GeoItem poi) {
        return new TableItem(TableItemKind.POIWaypointElement, poi);
    }

    public static TableItem createPOIDesc(GeoItem poi) {
        return new TableItem(TableItemKind.POIDesc, poi);
    }

    public static TableItem createHomeNews(GeoItem poi) {
        return new TableItem(TableItemKind.HomeNews, poi);
    }

    public static TableItem createPOIPicture(GeoItem poi) {
        return new TableItem(TableItemKind.POIPicture, poi);
    }

    public static TableItem createDeparture(GeoItem poi) {
        return new TableItem(TableItemKind.Departure, poi);
    }

    public static TableItem createOpeningHoursTitle(GeoItem poi) {
        return new TableItem(TableItemKind.OpeningHoursTitle, poi);
    }

    public static TableItem createOpeningHour(String val) {
        return new TableItem(TableItemKind.OpeningHour, val);
    }

    public static TableItem createHomeSubCategories(GeoItem item1, GeoItem item2, boolean isRight) {
        // isRight is autoboxed to Boolean and used as obj, while the two GeoItems go under Item1
        // and Item2.
        TableItem item = new TableItem(TableItemKind.HomeSubCategories, isRight);
        item.add(TableItemProperty.Item1, item1);
        item.add(TableItemProperty.Item2, item2);
        return item;
    }

    public static TableItem createPOISearchKeyword(String keyword, String filter) {
        TableItem item = new TableItem(TableItemKind.POISearchKeyword, keyword);
        // Here the filter is a plain String, and the keyword is the payload.
        item.add(TableItemProperty.Filter, filter);
        return item;
    }

    public static TableItem createPOISearchNoResult(String message) {
        return new TableItem(TableItemKind.POISearchNoResult, message);
    }

    public static TableItem createPOISearch(IContainSearchLayout view, String filter) {
        TableItem item = new TableItem(TableItemKind.POISearch, view);
        item.add(TableItemProperty.Filter, filter);
        return item;
    }

    public static TableItem createPOICategories(IHomeCategoriesElementControllerDelegate view, ArrayList<String> filter, boolean zoomTo, String title) {
        // The delegate view is obj, ZoomTo holds a Boolean, and the title is stored under Other.
        TableItem item = new TableItem(TableItemKind.POICategories, view);
        item.add(TableItemProperty.Filter, filter);
        item.add(TableItemProperty.ZoomTo, zoomTo);
        item.add(TableItemProperty.Other, title);
        return item;
    }

    public static TableItem createPOIFilter(ISelectFilter view, POIFilter filter) {
        // The roles swap here: the POIFilter is obj and the ISelectFilter view sits under Filter.
        TableItem item = new TableItem(TableItemKind.POIFilter, filter);
        item.add(TableItemProperty.Filter, view);
        return item;
    }

    public static TableItem createInfoText(LocationHomeActivity activity) {
        // The activity itself is the payload, with no properties.
        return new TableItem(TableItemKind.InfoText, activity);
    }
}
