package ch.sbb.oevnavi.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.tableview.TableItem;
import ch.sbb.oevnavi.tableview.TableItemProperty;

import com.calterix.geoitems.GeoItem;

/**
 * Renders a row of up to two subcategory elements.
 */
public class HomeSubCategories extends LinearLayout {

    private TableItem tableItem;

    /**
     * Constructs a new HomeSubCategories.
     * @param context
     */
    public HomeSubCategories(Context context) {
        super(context);
    }

    /**
     * Constructs a new HomeSubCategories.
     * @param context
     * @param attrs
     */
    public HomeSubCategories(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * Sets the table item this control is bound to. Updates automaticly the view.
	 * @param tableItem
	 */
	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
        updateView();
	}

    /**
     * Update controls.
     */
    private void updateView() {
        // Item1 is expected to be present. Item2 may be null when the row holds a single element.
        GeoItem sub1 = (GeoItem)tableItem.getObject(TableItemProperty.Item1);
        GeoItem sub2 = (GeoItem)tableItem.getObject(TableItemProperty.Item2);

        HomeSubCategoriesElement ctrl1 =(HomeSubCategoriesElement)findViewById(R.id.ctrl1);
        ctrl1.setGeoItem(sub1);

        HomeSubCategoriesElement ctrl2 = (HomeSubCategoriesElement)findViewById(R.id.ctrl2);
        if (sub2 != null) {
            ctrl2.setGeoItem(sub2);
            // A reused row may come from a row with one element.
            ctrl2.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the second slot's space in the row, so a lone first
            // element sits where it would in a full row.
            ctrl2.setVisibility(INVISIBLE);
        }
    }
}
