/*
 * Declares the closed set of row kinds used by the table view package, covering location, drawer,
 * home screen, POI, opening-hour, spacing, departure and route entries. The constants carry no
 * data or methods.
 */
package ch.sbb.oevnavi.tableview;

public enum TableItemKind {
    LocationRow,
    Spacing,
    DrawerTop,
    DrawerItem,
    HomeSearch,
    HomeCategories,
    HomeSection,
    HomeNews,
    HomeNewsInfo,
    HomeNewsShowMore,
    HomeSubCategories,
    HomeMap,
    HomeInfo,
    HomeSeparator,
    POIItem,
    POISearchKeyword,
    POISearchNoResult,
    POIDesc,
    POIPicture,
    OpeningHoursTitle,
    OpeningHour,
    ShadowSeparator,
    WhiteSpacing,
    HomePOIMore,
    POIWaypointElement,
    Departure,
    Progress,
    POISearch,
    POICategories,
    POIFilter,
    RouteDirection,
    TrackItem,
    GnRSection,
    InfoText,
}
