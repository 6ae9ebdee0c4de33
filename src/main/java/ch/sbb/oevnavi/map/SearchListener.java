/*
 * Callback through which MapSearch reports the GeoItem of a picked result row.
 */
package ch.sbb.oevnavi.map;

import com.calterix.geoitems.GeoItem;

public interface SearchListener {
	void searchItemSelected(GeoItem item);
}
