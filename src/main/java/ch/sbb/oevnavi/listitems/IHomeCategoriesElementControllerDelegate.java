package ch.sbb.oevnavi.listitems;

import com.calterix.geoitems.GeoItem;

/**
 * Receives the tile a user picks; POICategroies passes tableItem.obj as this delegate.
 */
public interface IHomeCategoriesElementControllerDelegate {

	//raised when the user has selected a element
	public void onElementSelected(GeoItem element);
}
