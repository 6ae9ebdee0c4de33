/*
 * Picks one of two preset layers for GeoItemProvider, each fixing a zoom level and kind string.
 */
package com.calterix.geoitems;

public enum GeoItemKind {
	POIs,
	Buildings
}
