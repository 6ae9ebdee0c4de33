/*
 * Display modes of the POI search screen, switched by POISearchActivity.applyMode.
 */
package ch.sbb.oevnavi.pois;

public enum POISearchMode 
{
	Undef,
	NotFiltered,
	Search,
	Filtered
}
