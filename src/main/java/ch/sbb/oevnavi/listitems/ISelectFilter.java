/*
 * Callback that receives the POIFilter a user picked.
 */
package ch.sbb.oevnavi.listitems;

import ch.sbb.oevnavi.pois.POIFilter;

public interface ISelectFilter {

	public void onFilterSelected(POIFilter filter);
}
