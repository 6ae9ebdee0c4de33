/*
 * Lists table item property keys as plain constants with no data.
 */
package ch.sbb.oevnavi.tableview;

public enum TableItemProperty {
    Spacing,
    Item1,
    Item2,
    DrawerItemHeadline,
    DrawerTopHeadline,
    DrawerItem_Label,
    Filter,
    ZoomTo,
    Lifecycle,
    Other,
}
